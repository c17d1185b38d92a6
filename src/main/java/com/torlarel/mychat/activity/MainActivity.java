package com.torlarel.mychat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.torlarel.mychat.R;
import com.torlarel.mychat.adapter.ViewPagerAdapter;
import com.torlarel.mychat.fragment.FragFriends;
import com.torlarel.mychat.fragment.FragProfile;
import com.torlarel.mychat.fragment.FragRecentChat;
import com.torlarel.mychat.fragment.FragRequest;
import com.torlarel.mychat.fragment.FragUsers;
import com.torlarel.mychat.model.MMessage;
import com.torlarel.mychat.model.MUser;
import com.torlarel.mychat.support.Global;
import com.torlarel.mychat.support.MyDatabase;
import com.torlarel.mychat.support.ServiceTaskClean;
import com.torlarel.mychat.support.Utils;

import java.util.List;

/**
 * Home screen with the Chats, Friends, Request, Users and Profile tabs. It redirects to login when
 * nobody is signed in, and otherwise syncs users and messages into Room.
 */
public class MainActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    //User Interface Variables
    private Toolbar toolbar;

    //Firebase variables
    private FirebaseAuth mAuth;
    private FirebaseFirestore db; //firestore db

    private String mUserId; //use this to get details of logged in user. To get details from database and to push chat history
    private Context mContext;

    //Room database to save users and messages locally
    private MyDatabase myRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this; //store the context
        myRoom = MyDatabase.getInstance(getApplicationContext());
        mAuth = FirebaseAuth.getInstance(); //authentication instance holding the logged in user
        db = FirebaseFirestore.getInstance(); //return database reference

//check if user is logged in or not
        if (mAuth.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            // finish so that Back does not return to this screen without a signed-in user.
            this.finish();
        } else {

            //Run methods to set up the logged in user
            init();
            // Users are kept in sync by a live listener, while messages are fetched once.
            getAllUsers();
            getAllMessages();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case R.id.mnuReq:
                // Set before opening UsersActivity so that onPause below does not mark the user
                // offline.
                Global.isAppForground = true; //keep the online status while the users screen is open
                UsersActivity.start(this);
                break;

            case R.id.mnuSignout:
                // Called before signOut, while the user is still signed in.
                Utils.changeStatus(false);
                mAuth.signOut();
                startActivity(new Intent(mContext, LoginActivity.class));
                this.finish();
                break;
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Utils.log("onPause");
        // Marks the user offline unless the pause comes from opening the users screen, which sets
        // the flag just before.
        if (!Global.isAppForground)
            Utils.changeStatus(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reset on return so that a later pause marks the user offline again.
        Global.isAppForground = false;
        Utils.changeStatus(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.changeStatus(false);
    }


    //Run app when open to set up Views and current user details and set up service
    private void init() {

        mUserId = mAuth.getCurrentUser().getUid(); //use this to get details of logged in user. To get details from database and to push chat history

        // Global.mine is filled asynchronously. Code that reads it must allow for this request not
        // having finished.
        db.collection(Global.USERS).document(mUserId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                Global.mine = documentSnapshot.toObject(MUser.class); //get details of the logged in user
            }
        });

        Utils.log("UserId:" + mUserId);


        //Load User Interface components
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(viewPager); //set the viewpager for our tablayout
        setSupportActionBar(toolbar);
        setupViewPager(viewPager);

        startService(new Intent(this, ServiceTaskClean.class));
    }

    private void getAllMessages() {

        // Sent and received messages are fetched separately, and all results are stored in Room.
        Task<QuerySnapshot> t1 = db.collection(Global.MESSAGES)
                .whereEqualTo("fromId", mUserId).get();

        Task<QuerySnapshot> t2 = db.collection(Global.MESSAGES)
                .whereEqualTo("toId", mUserId).get();



        // If either query fails, nothing is stored.
        Tasks.<QuerySnapshot>whenAllSuccess(t1, t2).addOnCompleteListener(new OnCompleteListener<List<QuerySnapshot>>() {
            @Override
            public void onComplete(@NonNull Task<List<QuerySnapshot>> task) {
                if (task.isSuccessful()) {
                    List<QuerySnapshot> list = task.getResult(); //get the query result in a list

                    for (QuerySnapshot query : list) { //traverse the documents to get the query result

                        for (DocumentChange d : query.getDocumentChanges()) {
                            MMessage msg = d.getDocument().toObject(MMessage.class).with(d.getDocument().getId());
                            myRoom.myDao().addMessage(msg);
                        }
                    }
                }
            }
        });

    }

    /**
     * Add all the Fragments in the ViewPager to added to the Application
     * Send them the ViewPagerAdapter to be added to ViewPager
     *
     * @param viewPager The view pager to be added
     */
    private void setupViewPager(ViewPager viewPager)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragRecentChat(),"Chats");
        adapter.addFragment(new FragFriends(),"Friends");
        adapter.addFragment(new FragRequest(),"Request");
        adapter.addFragment(new FragUsers(),"Users");
        adapter.addFragment(new FragProfile(),"Profile");

        // ViewPager raises values below 1 to 1, so the neighbouring pages are still kept alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(adapter);

    }

    //Get all the users to be in friends
    private void getAllUsers() {

        // Bound to this activity, so the listener stops with it. The first snapshot reports every
        // user as a change, and later ones report only the users that changed.
        db.collection(Global.USERS).addSnapshotListener(this, new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {

                if (queryDocumentSnapshots != null) {
                    for (DocumentChange d : queryDocumentSnapshots.getDocumentChanges()) {

                        MUser user = d.getDocument().toObject(MUser.class).with(d.getDocument().getId());
                        // Removed users are written too; nothing is deleted from Room.
                        myRoom.myDao().addUser(user);//database for storing users

                    }
                }

            }
        });

    }


}
