/*
 * Lists every user in the Firestore users collection except the signed-in one. It keeps no local
 * database: the listener's document changes are applied directly to an in-memory list that the
 * adapter shows. prepareDis, called from onCreateView, clears that list and registers a new
 * listener. That listener's first snapshot delivers every existing user as ADDED and so refills
 * the list.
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
import com.torlarel.mychat.model.MUser;
import com.torlarel.mychat.support.Global;

import java.util.ArrayList;

public class FragUsers extends Fragment {

    private AdapterUser adapter;
    private FirebaseFirestore db;
    private ArrayList<MUser> users;
    private RecyclerView recycler;
    private FirebaseAuth mAuth;
    private String mUserId;

    private View mainView;
    private ListenerRegistration registration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.frag_users, container, false);
        init();
        prepareDis();
        return mainView;
    }

    private void init() {
        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        // This needs a signed-in user, because otherwise getCurrentUser returns null and the uid
        // call throws.
        mUserId = mAuth.getCurrentUser().getUid();
        users = new ArrayList<>();

        recycler = mainView.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new AdapterUser(getContext());
        // The same users list object is handed to the adapter here and again after each snapshot.
        adapter.setData(users);
        recycler.setAdapter(adapter);
    }

    private void prepareDis() {
        // The list is cleared because the new listener delivers every user again as ADDED, and
        // without clearing, a recreated view would list everyone twice.
        users.clear();
        // A view created again replaces the previous view's listener.
        if (registration != null) registration.remove();
        registration = db.collection(Global.USERS)
                .addSnapshotListener(getActivity(), new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                        if (documentSnapshots != null) {
                            for (DocumentChange doc : documentSnapshots.getDocumentChanges()) {
                                MUser user = doc.getDocument().toObject(MUser.class);

                                if (doc.getType() == DocumentChange.Type.ADDED) {
                                    // The signed-in user's own document is skipped, so later
                                    // changes to it find no match in the MODIFIED branch and are
                                    // dropped.
                                    if (!user.userId.equals(mUserId)) {
                                        users.add(user);
                                    }
                                } else if (doc.getType() == DocumentChange.Type.MODIFIED) {
                                    // A modified user is found by userId with a linear scan and
                                    // replaced in place. For example, a match at index 1 becomes
                                    // users.set(1, user).
                                    for (int i = 0; i < users.size(); i++) {
                                        if (users.get(i).userId.equals(user.userId)) {
                                            users.set(i, user);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Only ADDED and MODIFIED change the list. Other change types, and error
                        // calls with a null snapshot, still refresh the adapter with the list as
                        // it stands.
                        adapter.setData(users);
                    }
                });
    }

}
