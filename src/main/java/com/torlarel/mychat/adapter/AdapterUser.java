/*
 * Lists users with name, last-seen time and an online marker, and opens a chat with the tapped
 * user. setData replaces the list reference and redraws. The click handler reads the row's user
 * through getAdapterPosition and passes its id and name to ChatActivity.
 */
package com.torlarel.mychat.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlarel.mychat.R;
import com.torlarel.mychat.activity.ChatActivity;
import com.torlarel.mychat.model.MUser;
import com.torlarel.mychat.support.Global;
import com.torlarel.mychat.support.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AdapterUser extends RecyclerView.Adapter<AdapterUser.MyViewHolder> {
    private Context mContext;
    private List<MUser> users;

    public AdapterUser(Context context) {
        mContext = context;
        users = new ArrayList<>();
    }

    public void setData(List<MUser> data) {
        users = data;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_user, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MUser user = users.get(position);
        holder.tvName.setText(user.name);
        // The row_user status view is reused for the "Last seen" line, built from lastActivity
        // through Utils.getDateTime.
        holder.tvLastTime.setText("Last seen " + Utils.getDateTime(user.lastActivity));

        // The marker is hidden unless isOnline is true; it is reset on every bind because rows are
        // recycled.
        holder.imgStatus.setVisibility(user.isOnline ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvLastTime;
        public CircleImageView imgProfile;
        public ImageView imgStatus;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvLastTime = view.findViewById(R.id.tvStatus);
            imgProfile = view.findViewById(R.id.imgProfile);
            imgStatus = view.findViewById(R.id.imgOnline);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sets the shared Global.isAppForground flag to true before the chat screen
                    // starts.
                    Global.isAppForground = true;
                    Intent in_group = new Intent(mContext, ChatActivity.class);
                    // The chosen user's id goes in under "fromId", the same key the recent list
                    // uses for the chat partner.
                    in_group.putExtra("fromId", users.get(getAdapterPosition()).userId);
                    in_group.putExtra("name", users.get(getAdapterPosition()).name);
                    mContext.startActivity(in_group);
                }
            });
        }
    }
}
