/*
 * Shows the requests stored in the local Room database. A Firestore listener on the signed-in
 * user's "request" subcollection mirrors each added, modified or removed request into Room and
 * then reloads the list from Room. onCreateView runs init, the first reload and the listener setup
 * in that order. Each later return to visibility repeats the reload and the listener setup.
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
import com.torlarel.mychat.adapter.AdapterRequest;
import com.torlarel.mychat.model.MRequest;
import com.torlarel.mychat.model.MUser;
import com.torlarel.mychat.support.Global;
import com.torlarel.mychat.support.MyDatabase;

import java.util.ArrayList;
import java.util.List;

public class FragRequest extends Fragment {

    private AdapterRequest adapter;
    private FirebaseFirestore db;
    private List<MUser> requests;
    private RecyclerView recycler;
    private FirebaseAuth mAuth;
    private String mUserId;
    private MyDatabase myRoom;

    private View mainView;
    private ListenerRegistration registration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The frag_users layout is shared with the other list fragments and holds the recycler
        // this code looks up.
        mainView = inflater.inflate(R.layout.frag_users, container, false);
        init();
        prepareDis();
        onGoing();
        return mainView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Until onCreateView has run, mainView is null and the adapter and DAO are unset, so an
        // early visibility hint is ignored.
        if (isVisibleToUser && mainView != null) {
            prepareDis();
            onGoing();
        }
    }

    private void init() {
        myRoom = MyDatabase.getInstance(getContext());

        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        // A signed-in user must exist, because otherwise getCurrentUser returns null and the uid
        // call throws.
        mUserId = mAuth.getCurrentUser().getUid();
        requests = new ArrayList<>();

        recycler = mainView.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new AdapterRequest(getContext());
        // The adapter starts on an empty list, so the recycler has data before Room is first read.
        adapter.setData(requests);
        recycler.setAdapter(adapter);
    }

    private void prepareDis() {
        // getAllRequest takes no user id, so the list shows whatever requests Room has stored, and
        // the field is replaced with the returned list.
        requests = myRoom.myDao().getAllRequest();
        adapter.setData(requests);
    }

    private void onGoing() {
        // The listener is bound to the activity, so Firestore detaches it when the activity stops;
        // each call replaces the previous one.
        if (registration != null) registration.remove();
        registration = db.collection(Global.USERS)
                .document(mUserId)
                .collection("request")
                .addSnapshotListener(getActivity(), new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                        // A null snapshot comes with a listener error, and returning here skips
                        // the reload, so the list keeps what was last shown.
                        if (documentSnapshots == null) return;
                        for (DocumentChange doc : documentSnapshots.getDocumentChanges()) {
                            // Added and modified changes both go through addRequest.
                            final MRequest req = doc.getDocument().toObject(MRequest.class);
                            // The document id is not among the mapped fields, so it is copied in
                            // by hand before addRequest stores the request; a removed request is
                            // deleted.
                            req.docId = doc.getDocument().getId();
                            if (doc.getType() == DocumentChange.Type.REMOVED) myRoom.myDao().deleteRequest(req.userId);
                            else myRoom.myDao().addRequest(req);
                        }
                        prepareDis();
                    }
                });
    }

}
