/*
 * setUp registers Ann and Bob on their own phones and writes accepted requests in both directions,
 * so each appears on the other's friends tab. The test then drives the chat screens through
 * AppHost and checks the rows shown, the local Room store, and the Messages and Notifications
 * collections. It switches phones with as() while earlier activities stay alive, which lets Ann's
 * still-open chat show Bob's reply.
 */
package com.torlarel.mychat;

import static com.torlarel.mychat.AppHost.as;
import static com.torlarel.mychat.AppHost.idle;
import static com.torlarel.mychat.AppHost.rows;
import static com.torlarel.mychat.AppHost.tab;
import static com.torlarel.mychat.RequestTest.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.torlarel.mychat.activity.ChatActivity;
import com.torlarel.mychat.model.MMessage;
import com.torlarel.mychat.support.MyDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ann and Bob, friends on their own phones, chat: sent messages, unread counts and live replies.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The uids that register returns, filled fresh for each test.
     */
    String ann, bob;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        ann = register("ann", "Ann");
        bob = register("bob", "Bob");
        friends(ann, bob);
        friends(bob, ann);
    }

    static void friends(String owner, String other) {
        Map<String, Object> request = new HashMap<>();
        request.put("userId", other);
        request.put("type", 3);
        // Type 3 is the value RequestTest sees on both sides after an accepted request, so writing
        // it directly skips the request flow. Each owner's subcollection holds a document keyed by
        // the other's id, so a mutual friendship takes two calls.
        FirebaseFirestore.getInstance().collection("Users/" + owner + "/request").document(other).set(request);
    }

    static List<MMessage> documents(Query query) {
        final List<MMessage> found = new ArrayList<>();
        // get() answers asynchronously; in a first snapshot every matching document shows up as an
        // added change, so the changes give all results.
        query.get().addOnSuccessListener(snapshot -> {
            for (DocumentChange change : snapshot.getDocumentChanges()) {
                found.add(change.getDocument().toObject(MMessage.class));
            }
        });
        // Runs the main looper so the success listener fills found before it is returned;
        // otherwise the list would still be empty.
        idle();
        return found;
    }

    /** The shown messages, oldest first, each as "me: text" or "other: text". */
    static List<String> shown(Activity chat) {
        List<String> shown = new ArrayList<>();
        for (View row : rows((RecyclerView) chat.findViewById(R.id.recycler))) {
            // Each row shows either its layMe side or the other side; the visible side picks both
            // the prefix and the text view to read.
            boolean mine = row.findViewById(R.id.layMe).getVisibility() == View.VISIBLE;
            TextView msg = row.findViewById(mine ? R.id.tvMsgMe : R.id.tvMsgOther);
            shown.add((mine ? "me: " : "other: ") + msg.getText());
        }
        return shown;
    }

    static void send(Activity chat, String text) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.edtMsg)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
        idle();
        // A short pause after each send so consecutive messages do not share a timestamp.
        Thread.sleep(5);
    }

    @Test
    public void chatSendReceiveAndUnreadCount() throws Exception {
        // A message to Bob from someone other than Ann, in another room; it shows that opening
        // Ann's chat marks only Ann's messages read.
        Map<String, Object> fromCarl = new HashMap<>();
        fromCarl.put("fromId", "carl");
        fromCarl.put("toId", bob);
        fromCarl.put("roomId", "carl_" + bob);
        fromCarl.put("msg", "Hi Bob");
        fromCarl.put("time", FieldValue.serverTimestamp());
        FirebaseFirestore.getInstance().collection("Messages").add(fromCarl);
        Thread.sleep(5);
        // Ann's first friends row is Bob; tapping it opens the chat.
        Activity annChat = open(rows(tab(as("ann", "ann@example.com"), RequestTest.FRIENDS))[0]);
        assertTrue(annChat instanceof ChatActivity);
        assertEquals("Bob", annChat.getTitle());
        send(annChat, "  Hello  ");
        // Whitespace only: nothing is sent, so only two messages appear, and the first one is
        // shown trimmed.
        send(annChat, "   ");
        send(annChat, "How are you?");
        assertEquals(List.of("me: Hello", "me: How are you?"), shown(annChat));
        List<MMessage> stored = MyDatabase.getInstance(annChat).myDao().getMessages(ann, bob);
        assertEquals(2, stored.size());
        assertNotNull(stored.get(1).docId);
        // One Notifications document per sent message, read here with MMessage's fields; the
        // second is the later send.
        List<MMessage> notes = documents(FirebaseFirestore.getInstance().collection("Notifications"));
        assertEquals(2, notes.size());
        assertEquals(bob, notes.get(1).toId);
        assertEquals(ann, notes.get(1).fromId);
        assertEquals("How are you?", notes.get(1).msg);

        Activity bobHome = as("bob", "bob@example.com");
        View row = rows(tab(bobHome, 0))[0];
        assertEquals("Ann", text(row, R.id.tvName));
        assertEquals("How are you?", text(row, R.id.tvLastMsg));
        // Two unread, from Ann's two messages; Carl's message is in another room and is not
        // counted in this row.
        assertEquals("2", text(row, R.id.tvUnreadCount));
        assertTrue(text(row, R.id.tvDate).length() > 0);

        Activity bobChat = open(row);
        assertEquals(List.of("other: Hello", "other: How are you?"), shown(bobChat));
        for (MMessage message : documents(FirebaseFirestore.getInstance().collection("Messages").whereEqualTo("fromId", ann))) {
            assertEquals(1, message.isRead);
        }
        assertEquals(0, documents(FirebaseFirestore.getInstance().collection("Messages").whereEqualTo("fromId", "carl")).get(0).isRead);
        // Once Bob's chat has been opened, the unread count in Ann's row is hidden.
        assertEquals(View.GONE, rows(tab(bobHome, 0))[0].findViewById(R.id.tvUnreadCount).getVisibility());

        send(bobChat, "Fine");
        // Ann's chat, still open from the first phone, picks up Bob's reply without being
        // reopened.
        assertEquals(List.of("me: Hello", "me: How are you?", "other: Fine"), shown(annChat));
    }

    /** Taps a row and returns the screen that it opens. */
    static Activity open(View row) throws Exception {
        row.performClick();
        idle();
        // Follows the activity that owns the row to the screen it starts.
        return AppHost.follow((Activity) row.getContext());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
