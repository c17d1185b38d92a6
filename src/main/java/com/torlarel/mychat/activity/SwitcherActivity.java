package com.torlarel.mychat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torlarel.mychat.support.Global;
import com.torlarel.mychat.support.Utils;

/**
 * Start-up router. It sends signed-out users to login, and marks signed-in users online before
 * opening MainActivity.
 */
public class SwitcherActivity extends AppCompatActivity {

    private FirebaseFirestore db;
    private String mUserId;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        checkIsLogged(); //check if the user is connected or has logged in

    }



    //Method to check if the user has an authentication instance and is currently looged in or not
    private void checkIsLogged() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) { //no current user in firebase auth means they are not logged in
            startActivity(new Intent(this, LoginActivity.class)); //launch login activity
            finish(); //end activity
        } else //if user already exists in auth then they are logged in
            changeStatus();

    }

    //method to change the status of the user to online
    private void changeStatus() {
        db = FirebaseFirestore.getInstance();
        mUserId = FirebaseAuth.getInstance().getCurrentUser().getUid(); //get the userid of the person currently logged in
        db.collection(Global.USERS).document(mUserId).update("isOnline",true).addOnCompleteListener(new OnCompleteListener<Void>() { //go and update the value isOnline to true since they are loggedin
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Utils.log("online: " + task.isSuccessful());
                // MainActivity opens once the update has completed, whether or not it succeeded.
                startActivity(new Intent(SwitcherActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
