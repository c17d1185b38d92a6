/*
 * Renders a conversation as a list of rows, each showing a message either in the local user's
 * bubble or in the other party's bubble. The signed-in user's id is captured once in the
 * constructor and compared with each message's sender id at bind time. setData swaps in the whole
 * list and redraws every row. Each row layout holds both bubbles, and binding hides one and fills
 * the other.
 */
package com.torlarel.mychat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.torlarel.mychat.R;
import com.torlarel.mychat.model.MMessage;
import com.torlarel.mychat.support.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AdapterChat extends RecyclerView.Adapter<AdapterChat.MyViewHolder> {
    private Context mContext;
    private List<MMessage> messages;
    private String mUserId;

    public AdapterChat(Context context) {
        mContext = context;
        messages = new ArrayList<>();
        // getUid is called on the current user with no null check, so the adapter expects a user
        // to be signed in when it is built.
        mUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    public void setData(List<MMessage> data) {
        // Keeps the caller's list by reference, so later changes to that list show up on the next
        // redraw; null is allowed and counts as empty in getItemCount.
        messages = data;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_chat, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MMessage message = messages.get(position);
        // Rows are recycled, so both layouts are set on every bind. With mUserId "u1" and fromId
        // "u1" the "me" layout shows and the other hides, which undoes whatever a previous message
        // left in the row.
        if (mUserId.equals(message.fromId)) {
            holder.layOther.setVisibility(View.GONE);
            holder.layMe.setVisibility(View.VISIBLE);
            holder.tvMsgMe.setText(message.msg);
            holder.tvTimeMe.setText(Utils.getChatTime(message.time));
        } else {
            holder.layOther.setVisibility(View.VISIBLE);
            holder.layMe.setVisibility(View.GONE);
            holder.tvMsgOther.setText(message.msg);
            holder.tvTimeOther.setText(Utils.getChatTime(message.time));
        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvMsgMe, tvTimeMe, tvMsgOther, tvTimeOther;
        public CircleImageView imgProfile;
        public RelativeLayout layMe, layOther;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvMsgMe = itemView.findViewById(R.id.tvMsgMe);
            tvTimeMe = itemView.findViewById(R.id.tvTimeMe);
            tvMsgOther = itemView.findViewById(R.id.tvMsgOther);
            tvTimeOther = itemView.findViewById(R.id.tvTimeOther);
            layMe = itemView.findViewById(R.id.layMe);
            layOther = itemView.findViewById(R.id.layOther);
        }
    }
}
