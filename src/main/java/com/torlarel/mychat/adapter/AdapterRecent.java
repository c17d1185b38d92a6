/*
 * Shows the recent-conversation list, one row per MRecent with the contact name, last message, an
 * unread badge and a formatted date. Tapping a row works out which participant is the other person
 * and opens ChatActivity for them. It does this by comparing the row's ids with the signed-in
 * user's id, which is taken at construction. setData replaces the whole list reference and
 * redraws.
 */
package com.torlarel.mychat.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.torlarel.mychat.R;
import com.torlarel.mychat.activity.ChatActivity;
import com.torlarel.mychat.model.MRecent;
import com.torlarel.mychat.support.Global;
import com.torlarel.mychat.support.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AdapterRecent extends RecyclerView.Adapter<AdapterRecent.MyViewHolder> {
    private Context mContext;
    private List<MRecent> users;
    private String mUserId;

    public AdapterRecent(Context context) {
        mContext = context;
        users = new ArrayList<>();
        mUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    public void setData(List<MRecent> data) {
        users = data;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_recent, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MRecent user = users.get(position);
        holder.tvName.setText(user.toName);
        holder.tvMsg.setText(user.lastMsg);
        // isRead is used as an unread count: the badge appears only above zero, so 3 shows "3" and
        // 0 hides it.
        holder.tvUnread.setVisibility(user.isRead > 0 ? View.VISIBLE : View.GONE);
        holder.tvUnread.setText("" + user.isRead);
        holder.tvDate.setText(Utils.getDateTime(user.lastTime));
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvMsg, tvDate, tvUnread;
        CircleImageView imgProfile;

        MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvMsg = itemView.findViewById(R.id.tvLastMsg);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvUnread = itemView.findViewById(R.id.tvUnreadCount);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A conversation stores both ids: if the recipient is me, the partner is the
                    // sender, otherwise the recipient. For example, toId "u1" with my id "u1"
                    // picks fromId.
                    String userId = users.get(getAdapterPosition()).toId.equals(mUserId) ? users.get(getAdapterPosition()).fromId : users.get(getAdapterPosition()).toId;
                    // Sets the shared Global.isAppForground flag to true before the chat screen
                    // starts.
                    Global.isAppForground = true;
                    Intent in_group = new Intent(mContext, ChatActivity.class);
                    // ChatActivity receives the partner id under "fromId" and the row's toName as
                    // the name, whichever side the partner is on.
                    in_group.putExtra("fromId", userId);
                    in_group.putExtra("name",users.get(getAdapterPosition()).toName);
                    mContext.startActivity(in_group);
                }
            });
        }
    }
}
