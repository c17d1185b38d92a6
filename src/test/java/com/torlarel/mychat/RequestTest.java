/*
 * setUp registers Ann and Bob, each on a phone of their own, and signs each out. Tests act through
 * AppHost, switching phone and user with as() and driving the Send Request screen and the home
 * tabs. They then read the request documents under each user straight from Firestore. Type 1 marks
 * the sender's copy, 2 the receiver's, and 3 both copies once accepted.
 */
package com.torlarel.mychat;

import static com.torlarel.mychat.AppHost.as;
import static com.torlarel.mychat.AppHost.idle;
import static com.torlarel.mychat.AppHost.rows;
import static com.torlarel.mychat.AppHost.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torlarel.mychat.model.MMessage;
import com.torlarel.mychat.model.MRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Ann and Bob on their own phones: friend requests sent, declined and accepted through the tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    /**
     * Tab positions on the home screen; ChatTest reads position 0 as the recent-chats list.
     */
    static final int FRIENDS = 1, REQUEST = 2, USERS = 3;

    String ann, bob;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        ann = register("ann", "Ann");
        bob = register("bob", "Bob");
    }

    /** Registers on the user's own phone, then signs out; returns the user's id. */
    static String register(String phone, String name) throws Exception {
        AppHost.phone(phone);
        Activity home = AppHost.register(name, phone + "@example.com");
        // Read before signOut, since after it no user is signed in.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        AppHost.signOut(home);
        return uid;
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            names.add(((TextView) row.findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    static MRequest request(String owner, String other) {
        final List<DocumentSnapshot> found = new ArrayList<>();
        // Each user's request subcollection holds one document per other user, keyed by that
        // user's id.
        FirebaseFirestore.getInstance().collection("Users/" + owner + "/request").document(other).get()
                .addOnSuccessListener(found::add);
        idle();
        // toObject gives null for a document that does not exist, which lets tests check a deleted
        // request with assertNull; if the read never completed, found is empty and get(0) throws.
        return found.get(0).toObject(MRequest.class);
    }

    /** Ann opens Send Request from her home screen. */
    static Activity annOpensSendRequest() throws Exception {
        Activity home = as("ann", "ann@example.com");
        shadowOf(home).clickMenuItem(R.id.mnuReq);
        return AppHost.follow(home);
    }

    /** Ann opens Send Request and taps Bob. */
    RecyclerView annSendsRequest() throws Exception {
        RecyclerView users = annOpensSendRequest().findViewById(R.id.recycler);
        // The list leaves out Ann herself, so before any request Bob is the only user.
        assertEquals(List.of("Bob"), names(users));
        rows(users)[0].performClick();
        idle();
        assertEquals("Request sent!!!", ShadowToast.getTextOfLatestToast());
        return users;
    }

    @Test
    public void declinedRequestIsGoneOnBothSidesAndCanBeSentAgain() throws Exception {
        RecyclerView users = annSendsRequest();
        // Bob leaves the list once a request to him exists.
        assertEquals(List.of(), names(users));
        assertEquals(1, request(ann, bob).type);
        // Bob's copy holds type 2 with userId ann, naming the sender.
        assertEquals(2, request(bob, ann).type);
        assertEquals(ann, request(bob, ann).userId);
        List<MMessage> notes = ChatTest.documents(FirebaseFirestore.getInstance().collection("Notifications"));
        assertEquals(bob, notes.get(0).toId);
        assertEquals("You have new friend request", notes.get(0).msg);

        RecyclerView requests = tab(as("bob", "bob@example.com"), REQUEST);
        assertEquals(List.of("Ann"), names(requests));
        // Declining removes the row at once and deletes both copies of the request.
        rows(requests)[0].findViewById(R.id.imgCancel).performClick();
        idle();
        assertEquals(List.of(), names(requests));
        assertNull(request(ann, bob));
        assertNull(request(bob, ann));
        // A fresh start of Bob's app, with its own local store, still shows no request.
        assertEquals(List.of(), names(tab(as("bob", "bob@example.com"), REQUEST)));

        // With both copies gone Bob is askable again, and a second request goes through.
        annSendsRequest();
    }

    @Test
    public void acceptedRequestMakesFriendsOnBothSides() throws Exception {
        annSendsRequest();
        Activity bobHome = as("bob", "bob@example.com");
        RecyclerView requests = tab(bobHome, REQUEST);
        // Accepting turns both copies into type 3 and moves Ann from Bob's requests tab to his
        // friends tab.
        rows(requests)[0].findViewById(R.id.imgAccept).performClick();
        idle();
        assertEquals(List.of(), names(requests));
        assertEquals(3, request(ann, bob).type);
        assertEquals(3, request(bob, ann).type);
        assertEquals(List.of("Ann"), names(tab(bobHome, FRIENDS)));
        assertEquals(List.of("Ann"), names(tab(bobHome, USERS)));

        Activity annHome = as("ann", "ann@example.com");
        assertEquals(List.of("Bob"), names(tab(annHome, FRIENDS)));
        assertEquals(List.of("Bob"), names(tab(annHome, USERS)));
    }

    @Test
    public void searchNarrowsByNameOrEmailPrefix() throws Exception {
        AppHost.phone("carl");
        // Carl's email does not begin with his name, so a match by name can be told apart from a
        // match by email.
        AppHost.signOut(AppHost.register("Carl", "zed@example.com"));
        Activity sendRequest = annOpensSendRequest();
        RecyclerView users = sendRequest.findViewById(R.id.recycler);
        assertEquals(List.of("Bob", "Carl"), names(users));

        Toolbar actionBar = sendRequest.findViewById(R.id.action_bar);
        SearchView search = (SearchView) actionBar.getMenu().findItem(R.id.action_search).getActionView();
        // Matching is by prefix: "B" hits Bob and "ze" hits Carl's email. "a" hits nobody even
        // though Carl contains an a, since no name or email starts with it.
        search.setQuery("B", false);
        assertEquals(List.of("Bob"), names(users));
        search.setQuery("ze", false);
        assertEquals(List.of("Carl"), names(users));
        search.setQuery("q", false);
        assertEquals(List.of(), names(users));
        search.setQuery("a", false);
        assertEquals(List.of(), names(users));
    }

    @Test
    public void twoQuickTapsSendBothRequests() throws Exception {
        String carl = register("carl", "Carl");
        RecyclerView users = annOpensSendRequest().findViewById(R.id.recycler);
        View[] rows = rows(users);
        // Two taps come before any idle(), and both requests must still be written, with type 2 on
        // each receiver's copy.
        rows[0].performClick();
        rows[1].performClick();
        idle();
        assertEquals(List.of(), names(users));
        assertEquals(2, request(bob, ann).type);
        assertEquals(2, request(carl, ann).type);
    }
}
