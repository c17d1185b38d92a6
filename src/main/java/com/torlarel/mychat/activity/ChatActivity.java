package com.torlarel.mychat.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.torlarel.mychat.R;
import com.torlarel.mychat.adapter.AdapterChat;
import com.torlarel.mychat.model.MMessage;
import com.torlarel.mychat.model.MUser;
import com.torlarel.mychat.support.Global;
import com.torlarel.mychat.support.MyDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the conversation between the signed-in user and the user passed in the "fromId" and "name"
 * extras. Messages are displayed from Room, which Firestore reads and listeners keep filling.
 */
public class ChatActivity extends AppCompatActivity {
    private EditText edtMsg;
    private ImageButton btnSend;
    private List<MMessage> messages;
    private AdapterChat adapter;
    private RecyclerView recycler;
    private Toolbar toolbar;

    private String name; //use this get name of user you are chating
    private String sendToId; //use this to get details of user you want to send message. To get details from database and to push chat history

    private FirebaseAuth mAuth; //authentication instance holding the logged in user

    private String mUserId; //use this to get details of logged in user. To get details from database and to push in cloud

    private FirebaseFirestore db; //return database reference

    private Context mContext;
    private boolean isFirst = true;

    //Room database to save messages locally
    private MyDatabase myRoom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first, because prepareDis and both Firestore reads use myRoom, mUserId,
        // sendToId and the adapter it sets up.
        init();
        // Shows whatever Room already holds before the Firestore fetch completes.
        prepareDis();
        getOnlineMessages();
        onGoing();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the flag that MainActivity.onPause reads before marking the user offline.
        Global.isAppForground = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        setContentView(R.layout.chat);
        mContext = this;
        myRoom = MyDatabase.getInstance(getApplicationContext());

        edtMsg = findViewById(R.id.edtMsg);
        btnSend = findViewById(R.id.btnSend);
        toolbar = findViewById(R.id.toolbar);

        messages = new ArrayList<>();
        adapter = new AdapterChat(mContext);
        recycler = findViewById(R.id.recycler);

        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.setAdapter(adapter);
        adapter.setData(messages);

        sendToId = getIntent().getStringExtra("fromId"); //get id of user to send the message and to get his details from database

        name = getIntent().getStringExtra("name"); //user name whom you are chating



        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(name); //Set the title of the app bar or the header


        mAuth = FirebaseAuth.getInstance(); //authentication instance holding the logged in user
        db = FirebaseFirestore.getInstance(); //return database reference
        // getCurrentUser is dereferenced directly, so this screen expects a signed-in user.
        mUserId = mAuth.getCurrentUser().getUid(); //use this to get details of logged in user. To get details from database and to push chat history

        // When send button is pressed
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }


    //To mark the message as read
    private void saveAllAsRead() {
        // Rows come from Room, so only messages already saved locally get marked. Which rows count
        // as unread is decided by the DAO query for mUserId; only those from this chat's partner
        // are marked.
        List<MMessage> messages = myRoom.myDao().getUnreadMessages(mUserId); //unread messages of the logged in user
        for (MMessage m : messages) { //to traverse all the unread messages of the logged in user
            if (!sendToId.equals(m.fromId)) continue;

            m.isRead = 1;
            myRoom.myDao().addMessage(m); //save the message to the room database
            // Each row needs its Firestore docId, since the update addresses the message document
            // by that id.
            db.collection(Global.MESSAGES).document(m.docId).update("isRead",1); //mark the message as read in firestore
        }
    }

    private void changeStatus(boolean isOnline) {
        db.collection(Global.USERS).document(mUserId).update("isOnline", isOnline);
    }


    //Getting the roomId for two users chatting to each other
    private String getDocumentName() {

        //Order the two user ids so both users get the same room id
        if (mUserId.compareTo(sendToId) > 0) {
            // Example: ids "b7" and "a3" give "a3_b7" from either side, so both users write the
            // same roomId. Equal ids give mUserId_sendToId.
            return sendToId+"_"+mUserId;
        }
        else return mUserId + "_" + sendToId;

    }

    /**
     * Listens only for messages the other user sends to this user. The user's own messages reach
     * Room through the completion callback in sendMessage. The listener is bound to this activity
     * and stops with it.
     */
    private void onGoing() {

        db.collection(Global.MESSAGES).whereEqualTo("fromId", sendToId).whereEqualTo("toId", mUserId).addSnapshotListener(this, new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {

                    if(queryDocumentSnapshots !=null) {
                        for (DocumentChange d : queryDocumentSnapshots.getDocumentChanges()) {
                            // The document id is passed in so later updates, such as marking read,
                            // can address this document.
                            MMessage msg = d.getDocument().toObject(MMessage.class).with(d.getDocument().getId());
                            // Every change type is written to Room, removals included; nothing is
                            // deleted locally.
                            myRoom.myDao().addMessage(msg);
                        }
                        // Messages arriving while this chat is open have been seen.
                        saveAllAsRead();
                    }


                // Runs even when the snapshot is null and reloads the whole list from Room.
                prepareDis();
                }
            });
        }


    //Get all the messages between the two users
    private void getOnlineMessages() {

        // One query per direction, sent and received, so together they cover the whole
        // conversation.
        Task<QuerySnapshot> t1 = db.collection(Global.MESSAGES)
                .whereEqualTo("fromId", mUserId)
                .whereEqualTo("toId", sendToId).get();

        Task<QuerySnapshot> t2 = db.collection(Global.MESSAGES)
                .whereEqualTo("fromId", sendToId)
                .whereEqualTo("toId", mUserId).get();

        // whenAllSuccess fails if either query fails, and then nothing is stored or marked read.
        Tasks.<QuerySnapshot>whenAllSuccess(t1, t2).addOnCompleteListener(new OnCompleteListener<List<QuerySnapshot>>() {
            @Override
            public void onComplete(@NonNull Task<List<QuerySnapshot>> task) {
                if (task.isSuccessful()) {
                    List<QuerySnapshot> list = task.getResult(); //get the query result in a list

                    for (QuerySnapshot query : list) { //traverse the documents to get the query result

                        // On a one-off get every document comes back as an added change, so this
                        // walks all results.
                        for (DocumentChange d : query.getDocumentChanges()) {
                            MMessage msg = d.getDocument().toObject(MMessage.class).with(d.getDocument().getId());
                            myRoom.myDao().addMessage(msg);
                        }
                    }

                    // Displays first and then marks read, so the list shows the rows just fetched.
                    prepareDis();
                    saveAllAsRead();
                }
            }
        });

    }


    private void prepareDis() {
        // Replaces the list with the DAO result. sendMessage later appends to this same list
        // object.
        messages = myRoom.myDao().getMessages(mUserId, sendToId);
        recycler.scrollToPosition(messages.size() - 1);
        adapter.setData(messages);
    }


    private void sendMessage() {
        // Text is trimmed, so blank or whitespace-only input sends nothing.
        String msg = edtMsg.getText().toString().trim();
        if (!TextUtils.isEmpty(msg)) {

            Map<String,Object> hashMessages = new HashMap<>();
            hashMessages.put("fromId", mUserId);
            hashMessages.put("toId", sendToId);
            hashMessages.put("roomId", getDocumentName());
            hashMessages.put("msg", msg);
            // Firestore fills in the server time. The local copy below uses the device clock
            // instead.
            hashMessages.put("time", FieldValue.serverTimestamp());


            // The local copy is shown at once, before the write completes, and has no docId until
            // then.
            final MMessage m = new MMessage();
            m.fromId = mUserId;
            m.toId = sendToId;
            m.msg = msg;
            m.roomId = getDocumentName();
            m.time = new Date();
            messages.add(m);
            recycler.scrollToPosition(messages.size() - 1);
            adapter.notifyDataSetChanged();
            edtMsg.setText("");

            // The recipient's status comes from the cached Room row, so it is only as fresh as the
            // last users snapshot.
            MUser user = myRoom.myDao().getUser(sendToId); //get the details of the user to send the message to if they are online to add notification
            if (!user.isOnline) { //if user is not online
                Map<String, Object> n = new HashMap<>();
                n.put("toId", sendToId);
                n.put("fromId", mUserId);
                n.put("msg", msg);
                // The notification is written whether or not the message write later succeeds.
                db.collection(Global.NOTIFICATIONS).add(n); //add the notification if the person is not online
            }

            db.collection(Global.MESSAGES).add(hashMessages).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                @Override
                public void onComplete(@NonNull Task<DocumentReference> task) {
                    if (task.isSuccessful()) {
                        // Room stores the message only after Firestore assigns its id. If the
                        // write fails, the message stays only in the on-screen list.
                        m.docId = task.getResult().getId();
                        myRoom.myDao().addMessage(m);
                    }
                }
            });
        }
    }
}
