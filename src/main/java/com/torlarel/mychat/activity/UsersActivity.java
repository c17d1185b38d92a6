package com.torlarel.mychat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.torlarel.mychat.R;
import com.torlarel.mychat.adapter.AdapterSendReq;
import com.torlarel.mychat.model.MUser;
import com.torlarel.mychat.support.Global;
import com.torlarel.mychat.support.MyDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists users the signed-in user can send a request to. The list is kept current from Firestore
 * and can be searched by name or email.
 */
public class UsersActivity extends AppCompatActivity {
    private RecyclerView recycler;
    /**
     * The list the adapter shows. A search rebuilds it in place.
     */
    private List<MUser> users;
    /**
     * The source for search: the requestable users.
     */
    private List<MUser> allUsers;
    private AdapterSendReq adapter;

    private FirebaseAuth mAuth;
    private FirebaseFirestore db;

    private String mUserId;

    private SearchView searchView;


    //Method to display the users module
    public static void start(Context context) {
        context.startActivity(new Intent(context, UsersActivity.class));
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // Shows the Room contents before the first snapshot arrives.
        prepareDis();
        onGoing();

    }



    /* Search feature
    Note: You can remove if you don't want search on contact list */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);



        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                myActionMenuItem.collapseActionView();
                // Returning false leaves the default handling of the submit in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every keystroke, with no delay between them.
                prepareSearch(s);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);

    }




    private void init() {
        this.setContentView(R.layout.frag_users);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("Send Request");

        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        mUserId = mAuth.getCurrentUser().getUid(); //use this to get details of logged in user. To get details from database and to push chat history

        users = new ArrayList<>();
        allUsers = new ArrayList<>();
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterSendReq(this);
        recycler.setAdapter(adapter);

    }

    private void prepareDis() {
        //get the list of users
        users = MyDatabase.getInstance(getApplicationContext()).myDao().getUsersToReq(mUserId);
        allUsers = new ArrayList<>(users);
        adapter.setData(users);
    }

    private void onGoing() {
        db.collection(Global.USERS).addSnapshotListener(this, new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {

                if(queryDocumentSnapshots==null){
                    return;
                }
                for (DocumentChange d : queryDocumentSnapshots.getDocumentChanges()) {
                    MUser user = d.getDocument().toObject(MUser.class).with(d.getDocument().getId());
                    MyDatabase.getInstance(getApplicationContext()).myDao().addUser(user);
                }

                // Reloads both lists after every snapshot, then applies the search in effect again.
                prepareDis();
                if (searchView != null && searchView.getQuery().length() > 0) prepareSearch(searchView.getQuery().toString());

            }
        });
    }


    //Method to search the user list to whom you can send the request to
    private void prepareSearch(String search) {
        // Empties the list object the adapter was last given, then refills it with the matches.
        users.clear(); //make the list of display users empty
        //traverse  through the list of all the users
        for (MUser m : allUsers) {
            //checking that if the email or name starts with that search
            if (m.name.toLowerCase().startsWith(search.toLowerCase()) || m.email.toLowerCase().startsWith(search.toLowerCase()))
                users.add(m); //add the users to the display list
        }
        adapter.setData(users); //displays the required users


    }


}
