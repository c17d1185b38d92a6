/*
 * Lists users the signed-in user can send a friend request to, showing name, status text and an
 * online marker. Tapping a row runs sendReq. sendReq records the request locally as sent by me,
 * writes a pair of mirrored Firestore request documents, one under each user, and queues a
 * notification document if the local copy of the target says offline. The row is removed only when
 * the write on the sender's own side succeeds. Global.mine must hold the current user before a
 * tap.
 */
package com.torlarel.mychat.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.torlarel.mychat.R;
import com.torlarel.mychat.model.MRequest;
import com.torlarel.mychat.model.MUser;
import com.torlarel.mychat.support.Global;
import com.torlarel.mychat.support.MyDatabase;
import com.torlarel.mychat.support.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterSendReq extends RecyclerView.Adapter<AdapterSendReq.MyViewHolder> {
    private Context mContext;
    private List<MUser> users;
    private MyDatabase myRoom;

    public AdapterSendReq(Context context) {
        mContext = context;
        users = new ArrayList<>();
        myRoom = MyDatabase.getInstance(context);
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
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        MUser user = users.get(position);
        holder.tvName.setText(user.name);
        holder.tvStatus.setText(getStatus(user.status));
        // The marker shows only when isOnline is true and is hidden otherwise, since recycled rows
        // keep their previous visibility.
        holder.imgStatus.setVisibility(user.isOnline ? View.VISIBLE : View.GONE);

        // The listener is set on every bind and captures this bind's position, which sendReq then
        // uses as the list index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendReq(position);
            }
        });
    }

    private void sendReq(int position) {

        final MUser user = users.get(position);
        String userId = user.userId;
        String myId = Global.mine.userId;

        // One map serves both Firestore records. First it names me as sender to the target with
        // REQ_SEND_OTHERS; then it is overwritten with the target's id and REQ_SEND_ME for my own
        // copy.
        Map<String, Object> data = new HashMap<>();
        data.put("userId", myId);
        data.put("type", Global.REQ_SEND_OTHERS);
        data.put("date", FieldValue.serverTimestamp());

        MRequest myRequest = new MRequest();
        myRequest.userId = userId;
        myRequest.type = Global.REQ_SEND_ME;
        myRoom.myDao().addRequest(myRequest);

        // Merge mode writes only these keys and keeps any other fields already in the target's
        // document; the date is set by the server.
        FirebaseFirestore.getInstance().collection("Users/" + userId + "/request").document(myId).set(data, SetOptions.merge());

        data.put("userId", userId);
        data.put("type", Global.REQ_SEND_ME);
        FirebaseFirestore.getInstance().collection("Users/" + myId + "/request").document(userId).set(data, SetOptions.merge())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Utils.showToast("Request sent!!!");
                            // Removes by object rather than index, so the right row goes even if
                            // the list shifted between the tap and completion.
                            users.remove(user);
                            notifyDataSetChanged();
                        }
                    }
                });

        // Send notification if target is not online
        if (!myRoom.myDao().getUser(userId).isOnline) {
            // The online flag comes from the local Room copy of the target, not from Firestore;
            // the notification document carries toId, fromId and a fixed message.
            Map<String, Object> notify = new HashMap<>();

            notify.put("toId", userId);
            notify.put("fromId", myId);
            notify.put("msg", "You have new friend request");

            FirebaseFirestore.getInstance().collection(Global.NOTIFICATIONS).add(notify);
        }
    }

    private String getStatus(String status) {
        return status == null || status.length() < 1 ? "Hi there! I am using MyChat" : status;
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvStatus;
        public CircleImageView imgProfile;
        public ImageView imgStatus;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvStatus = view.findViewById(R.id.tvStatus);
            imgProfile = view.findViewById(R.id.imgProfile);
            imgStatus = view.findViewById(R.id.imgOnline);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }
}
