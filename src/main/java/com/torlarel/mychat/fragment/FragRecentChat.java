/*
 * Lists the signed-in user's recent chats from the local Room database. A Firestore listener on
 * the messages addressed to this user copies each changed message into Room, and prepareDisp then
 * reloads the list from Room, so the screen reads only from Room. onCreateView, and each return to
 * visibility, reload the list and set up the listener again.
 */
package com.torlarel.mychat.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.torlarel.mychat.R;
import com.torlarel.mychat.adapter.AdapterRecent;
import com.torlarel.mychat.model.MMessage;
import com.torlarel.mychat.model.MRecent;
import com.torlarel.mychat.support.Global;
import com.torlarel.mychat.support.MyDatabase;
import com.torlarel.mychat.support.Utils;

import java.util.ArrayList;
import java.util.List;

public class FragRecentChat extends Fragment {

    private AdapterRecent adapter;
    private FirebaseFirestore db;
    private List<MRecent> recentChats;
    private RecyclerView recycler;
    private FirebaseAuth mAuth;
    private String mUserId;
    private MyDatabase myRoom;

    private View mainView;
    private ListenerRegistration registration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared frag_users layout is reused, and only its recycler is looked up.
        mainView = inflater.inflate(R.layout.frag_users, container, false);
        init();
        prepareDisp();
        onGoing();
        return mainView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can come before onCreateView, and without the mainView check prepareDisp would
        // use an adapter and DAO that init has not yet set.
        if (isVisibleToUser && mainView != null) {
            Utils.log("Visible______RecentChat");
            prepareDisp();
            onGoing();
        }

    }

    private void init() {
        myRoom = MyDatabase.getInstance(getContext());
        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        // This requires a signed-in user, because otherwise getCurrentUser returns null and the
        // uid call throws.
        mUserId = mAuth.getCurrentUser().getUid();
        recentChats = new ArrayList<>();

        recycler = mainView.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new AdapterRecent(getContext());
        adapter.setData(recentChats);
        recycler.setAdapter(adapter);
    }

    private void prepareDisp() {
        // The query is keyed by this user's id, and the returned list replaces the field instead
        // of being merged into it.
        recentChats = myRoom.myDao().getRecentMessages(mUserId);
        adapter.setData(recentChats);
    }

    private void onGoing() {
        // Only messages whose toId is this user are received; messages this user sent fall outside
        // the query. Each call replaces the previous listener.
        if (registration != null) registration.remove();
        registration = db.collection(Global.MESSAGES)
                .whereEqualTo("toId", mUserId)
                .addSnapshotListener(getActivity(), new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                        // The first snapshot after registering lists every matching message as
                        // ADDED, so each new listener stores all of them in Room again.
                        if (documentSnapshots != null) {
                            for (DocumentChange doc : documentSnapshots.getDocumentChanges()) {
                                MMessage mMessage = doc.getDocument().toObject(MMessage.class).with(doc.getDocument().getId());
                                // Every change type, removals included, goes to addMessage, and
                                // the object stored is the one returned by with, given the
                                // document id.
                                myRoom.myDao().addMessage(mMessage);
                            }
                        }
                        // This also runs on errors, when the snapshot is null, and redraws from
                        // what Room already holds.
                        prepareDisp();
                    }
                });
    }
}
