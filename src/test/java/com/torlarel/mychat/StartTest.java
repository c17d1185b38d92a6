/*
 * Drives the app from launch through registration, sign-out and sign-in against the in-memory
 * Firebase stubs. Each test checks which activity ends up in front, which toast appears and what
 * lands in the user's Users document. The helper user reads that document back, so the assertions
 * see stored fields and not the copy in Global.mine.
 */
package com.torlarel.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torlarel.mychat.activity.LoginActivity;
import com.torlarel.mychat.activity.MainActivity;
import com.torlarel.mychat.model.MUser;
import com.torlarel.mychat.support.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /**
     * found stays empty, and found.get(0) throws, unless the success listener has run by the time
     * AppHost.idle returns; a missing document adds null.
     */
    static MUser user(String userId) {
        final List<MUser> found = new ArrayList<>();
        FirebaseFirestore.getInstance().collection("Users").document(userId).get()
                .addOnSuccessListener(snapshot -> found.add(snapshot.toObject(MUser.class)));
        AppHost.idle();
        return found.get(0);
    }

    @Test
    public void signedOutStartShowsLogin() throws Exception {
        assertTrue(AppHost.start() instanceof LoginActivity);
    }

    @Test
    public void signedInStartMarksOnlineAndOpensHome() throws Exception {
        AppHost.register("Ann", "ann@example.com");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Forces the flag off, so the next check passes only if a signed-in start sets it back on.
        FirebaseFirestore.getInstance().collection("Users").document(uid).update("isOnline", false);

        assertTrue(AppHost.start() instanceof MainActivity);
        assertTrue(user(uid).isOnline);

        // A start must still reach MainActivity when the signed-in user's Users document no longer
        // exists.
        FirebaseFirestore.getInstance().collection("Users").document(uid).delete();
        assertTrue(AppHost.start() instanceof MainActivity);
    }

    @Test
    public void registerSignOutAndSignInAgain() throws Exception {
        Activity main = AppHost.register("Ann", "ann@example.com");
        assertTrue(main instanceof MainActivity);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Ann", Global.mine.name);
        assertEquals(uid, Global.mine.userId);

        Activity login = AppHost.signOut(main);
        assertTrue(login instanceof LoginActivity);
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        // Signing out must also write isOnline false to the stored document.
        assertEquals(false, user(uid).isOnline);

        // Clearing the cached profile lets the later userId check prove that sign-in reloads
        // Global.mine.
        Global.mine = null;
        assertTrue(AppHost.login(login, "", "ann@example.com", "wrong", R.id.btnLogin) instanceof LoginActivity);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sign in failed"));

        // This succeeds only because AppHost.register created the account with the password
        // secret1.
        main = AppHost.login(login, "", "ann@example.com", "secret1", R.id.btnLogin);
        assertTrue(main instanceof MainActivity);
        assertEquals(uid, Global.mine.userId);
        assertNotNull(user(uid).lastActivity);
    }

    @Test
    public void loginRefusesEmptyFieldsAndUsedEmail() throws Exception {
        Activity login = AppHost.start();
        assertTrue(AppHost.login(login, "", "ann@example.com", "secret1", R.id.btnRegister) instanceof LoginActivity);
        assertEquals("Enter your name, email and password", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.login(login, "", "", "secret1", R.id.btnLogin) instanceof LoginActivity);
        assertEquals("Enter your email and password", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.login(login, "", "nobody@example.com", "secret1", R.id.btnLogin) instanceof LoginActivity);

        // Registering again with an email the stub already holds makes
        // createUserWithEmailAndPassword fail, and that failure must show as a Registration failed
        // toast.
        AppHost.signOut(AppHost.register("Ann", "ann@example.com"));
        assertTrue(AppHost.login(AppHost.start(), "Bob", "ann@example.com", "other1", R.id.btnRegister) instanceof LoginActivity);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Registration failed"));
    }
}
