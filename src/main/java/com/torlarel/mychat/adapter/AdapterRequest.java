/*
 * Lists incoming friend requests as users, each row offering accept and cancel buttons. Both
 * actions change three stores in step: the local Room table through MyDatabase's dao, the
 * signed-in user's Firestore request document for that person, and the mirror document under the
 * other user's request collection. The row is then dropped from the list. The current user's id
 * comes from Global.mine, which must be set before a button is pressed. setData keeps the caller's
 * list, so these removals also change that list.
 */
package com.torlarel.mychat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.torlarel.mychat.R;
import com.torlarel.mychat.model.MRequest;
import com.torlarel.mychat.model.MUser;
import com.torlarel.mychat.support.Global;
import com.torlarel.mychat.support.MyDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AdapterRequest extends RecyclerView.Adapter<AdapterRequest.MyViewHolder> {
    private Context mContext;
    private List<MUser> requests;
    private MyDatabase myRoom;

    public AdapterRequest(Context context) {
        this.mContext = context;
        requests = new ArrayList<>();
        myRoom = MyDatabase.getInstance(mContext);
    }

    public void setData(List<MUser> data) {
        requests = data;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_request, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MUser model = requests.get(position);
        holder.tvName.setText(model.name);
    }

    @Override
    public int getItemCount() {
        return requests == null ? 0 : requests.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public CircleImageView imgProfile;
        public ImageView imgAccept, imgCancel;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            imgProfile = view.findViewById(R.id.imgProfile);
            imgAccept = view.findViewById(R.id.imgAccept);
            imgCancel = view.findViewById(R.id.imgCancel);

            imgAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The other user's id is read first, because the row is removed at the end of
                    // this handler and its position would then point at a different entry.
                    String userId = requests.get(getAdapterPosition()).userId;
                    String myId = Global.mine.userId;

                    MRequest myRequest = new MRequest();
                    myRequest.userId = userId;
                    // Accepting stores the request locally as accepted; the Firestore calls below
                    // only change the type field of the existing documents on both sides.
                    myRequest.type = Global.REQ_SEND_ACCEPTED;
                    myRoom.myDao().addRequest(myRequest);

                    FirebaseFirestore.getInstance().collection("Users/" + myId + "/request").document(userId).update("type", Global.REQ_SEND_ACCEPTED);
                    FirebaseFirestore.getInstance().collection("Users/" + userId + "/request").document(myId).update("type", Global.REQ_SEND_ACCEPTED);
                    // Drops the row and redraws the whole list right away; the Firestore writes
                    // above are not awaited.
                    requests.remove(getAdapterPosition());
                    notifyDataSetChanged();
                }
            });

            imgCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userId = requests.get(getAdapterPosition()).userId;
                    String myId = Global.mine.userId;

                    // Cancelling deletes the local record by user id and both Firestore request
                    // documents, so neither side keeps the pending request.
                    myRoom.myDao().deleteRequest(userId);

                    FirebaseFirestore.getInstance().collection("Users/" + myId + "/request").document(userId).delete();
                    FirebaseFirestore.getInstance().collection("Users/" + userId + "/request").document(myId).delete();
                    requests.remove(getAdapterPosition());
                    notifyDataSetChanged();
                }
            });
        }
    }
}
