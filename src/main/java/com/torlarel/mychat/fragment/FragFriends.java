/*
 * Shows the signed-in user's friends in a list, reading them from the local Room database.
 * onCreateView builds the list, fills it from Room and starts a Firestore listener on the user's
 * "request" subcollection. Each snapshot mirrors the changed requests into Room and then reloads
 * the friend list from Room. Becoming visible again repeats the reload and the listener setup, so
 * the list is re-read each time the page returns.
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
import com.torlarel.mychat.adapter.AdapterUser;
import com.torlarel.mychat.model.MRequest;
import com.torlarel.mychat.model.MUser;
import com.torlarel.mychat.support.Global;
import com.torlarel.mychat.support.MyDatabase;

import java.util.ArrayList;
import java.util.List;

public class FragFriends extends Fragment {

    private AdapterUser adapter;
    private FirebaseFirestore db;
    private ArrayList<MUser> users;
    private RecyclerView recycler;
    private FirebaseAuth mAuth;
    private String mUserId;
    private List<MUser> friends;
    private MyDatabase myRoom;
    private ArrayList<String> friendIds;

    private View mainView;
    private ListenerRegistration registration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.frag_users, container, false);
        // init must run first, because prepareDis and onGoing use myRoom, adapter and db, which
        // init sets.
        init();
        prepareDis();
        onGoing();
        return mainView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView has run, and the mainView check skips the
        // refresh until init has created the adapter and database handles.
        if (isVisibleToUser && mainView != null) {
            prepareDis();
            onGoing();
        }
    }

    private void init() {
        myRoom = MyDatabase.getInstance(getContext());

        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        // A signed-in user is required here: with none, getCurrentUser returns null and the uid
        // call throws.
        mUserId = mAuth.getCurrentUser().getUid();
        friends = new ArrayList<>();
        users = new ArrayList<>();
        friendIds = new ArrayList<>();

        recycler = mainView.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new AdapterUser(getContext());
        // The adapter starts on the empty users list, and prepareDis swaps in the friends list
        // right after.
        adapter.setData(users);
        recycler.setAdapter(adapter);
    }

    /**
     * The listener is bound to the activity, so Firestore detaches it when the activity stops; each
     * call replaces the previous one.
     */
    private void onGoing() {
        if (registration != null) registration.remove();
        registration = db.collection(Global.USERS)
                .document(mUserId)
                .collection("request")
                .addSnapshotListener(getActivity(), new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                        // On a listener error the snapshot is null, so no rows change, but
                        // prepareDis still runs and reshows what Room holds.
                        if (documentSnapshots != null) {
                            for (DocumentChange doc : documentSnapshots.getDocumentChanges()) {
                                MRequest req = doc.getDocument().toObject(MRequest.class);
                                req.docId = doc.getDocument().getId();
                                // Removal is keyed by the request's userId, while other change
                                // types store the whole request.
                                if (doc.getType() == DocumentChange.Type.REMOVED) myRoom.myDao().deleteRequest(req.userId);
                                else myRoom.myDao().addRequest(req);
                            }

                        }
                        prepareDis();
                    }
                });
    }

    private void prepareDis() {
        // Each call replaces friends with the list returned by the DAO rather than filling the old
        // list in place.
        friends = myRoom.myDao().getFriends();
        adapter.setData(friends);
    }

}
