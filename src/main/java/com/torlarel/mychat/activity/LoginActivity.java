/*
 * Both buttons lead to FirebaseAuth calls whose results arrive later in completion listeners. A
 * blank field stops the call before it is made, and a successful task ends in openMain().
 * Registration also builds a profile map from the typed name and email and writes it under the new
 * uid, then leaves without waiting for that write.
 */
package com.torlarel.mychat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torlarel.mychat.R;
import com.torlarel.mychat.support.Global;
import com.torlarel.mychat.support.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs a user in with email and password, or registers a new user with a name and writes their
 * Users document. On success it opens MainActivity; otherwise it says why and stays.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Read only when a button is pressed; edtName is used only by register().
     */
    private EditText edtName, edtEmail, edtPassword;

    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Set once here and used by login() and register(), so it must exist before the click
        // listeners can fire.
        mAuth = FirebaseAuth.getInstance();

        edtName = findViewById(R.id.edtName);
        edtEmail = findViewById(R.id.edtEmail);
        edtPassword = findViewById(R.id.edtPassword);

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void login() {
        // The email is trimmed but the password is taken as typed, so spaces around a password
        // count as part of it.
        String email = edtEmail.getText().toString().trim();
        String password = edtPassword.getText().toString();
        // TextUtils.isEmpty treats null and "" as empty; an email of only spaces becomes "" after
        // trim and is caught here.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Utils.showToast("Enter your email and password");
            return;
        }
        mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    openMain();
                } else {
                    Utils.showToast("Sign in failed: " + task.getException().getMessage());
                }
            }
        });
    }

    private void register() {
        // name and email are final because the anonymous listener below reads them after this
        // method has returned.
        final String name = edtName.getText().toString().trim();
        final String email = edtEmail.getText().toString().trim();
        String password = edtPassword.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Utils.showToast("Enter your name, email and password");
            return;
        }
        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    String userId = task.getResult().getUser().getUid();
                    Map<String, Object> user = new HashMap<>();
                    // The document id and the userId field hold the same uid; isOnline starts
                    // true, matching the immediate move to MainActivity.
                    user.put("userId", userId);
                    user.put("name", name);
                    user.put("email", email);
                    user.put("isOnline", true);
                    // Firestore fills serverTimestamp in when it applies the write, not from the
                    // device clock.
                    user.put("lastActivity", FieldValue.serverTimestamp());
                    // set replaces any document already at this id; its result is not observed, so
                    // openMain runs even if this write later fails.
                    FirebaseFirestore.getInstance().collection(Global.USERS).document(userId).set(user);
                    openMain();
                } else {
                    Utils.showToast("Registration failed: " + task.getException().getMessage());
                }
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the login screen, so Back from MainActivity does not return here.
        finish();
    }
}
