/*
 * setUp fills a fresh local store with five users, Me among them, so queries run for the user id
 * "me". Each test writes rows with message() or addRequest and checks what the DAO queries return,
 * by text or by name.
 */
package com.torlarel.mychat;

import static org.junit.Assert.assertEquals;

import com.torlarel.mychat.model.MMessage;
import com.torlarel.mychat.model.MRecent;
import com.torlarel.mychat.model.MRequest;
import com.torlarel.mychat.model.MUser;
import com.torlarel.mychat.support.MyDao;
import com.torlarel.mychat.support.MyDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The local store's queries, as MyDatabase serves them to the tabs and screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    MyDao dao;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // reset() clears the cached instance, so getInstance builds the store anew.
        dao = MyDatabase.getInstance(RuntimeEnvironment.getApplication()).myDao();
        for (String name : new String[]{"Me", "Ann", "Bob", "Carl", "Dan"}) {
            // User ids are the lower-case names, such as "carl" for Carl, which message() and the
            // request rows use.
            MUser user = new MUser().with("doc-" + name);
            user.userId = name.toLowerCase();
            user.name = name;
            dao.addUser(user);
        }
    }

    void message(String docId, String from, String to, long time, int isRead) {
        MMessage message = new MMessage().with(docId);
        message.fromId = from;
        message.toId = to;
        // The room id puts the smaller id first, so both directions share one room: bob and me
        // give "bob_me".
        message.roomId = from.compareTo(to) < 0 ? from + "_" + to : to + "_" + from;
        message.msg = docId;
        message.time = new Date(time);
        message.isRead = isRead;
        dao.addMessage(message);
    }

    static List<String> texts(List<MMessage> messages) {
        List<String> texts = new ArrayList<>();
        for (MMessage message : messages) texts.add(message.msg);
        return texts;
    }

    static List<String> names(List<MUser> users) {
        List<String> names = new ArrayList<>();
        for (MUser user : users) names.add(user.name);
        return names;
    }

    @Test
    public void conversationsAndMessages() {
        message("hi", "bob", "me", 1000, 0);
        message("hello", "me", "bob", 2000, 0);
        message("news", "bob", "me", 3000, 0);
        // Older than all the others and already read: it comes first in the conversation but adds
        // nothing to the unread count.
        message("old", "bob", "me", 500, 1);
        message("to carl", "me", "carl", 4000, 0);

        List<MRecent> recent = dao.getRecentMessages("me");
        assertEquals(2, recent.size());
        // Conversations come newest first: Carl's last message at 4000 is after Bob's at 3000.
        MRecent carl = recent.get(0), bob = recent.get(1);
        assertEquals("Carl", carl.toName);
        assertEquals("to carl", carl.lastMsg);
        assertEquals(0, carl.isRead);
        assertEquals("Bob", bob.toName);
        assertEquals("news", bob.lastMsg);
        assertEquals(new Date(3000), bob.lastTime);
        // Here isRead holds an unread count: hi and news are unread and from Bob, old is read, and
        // hello is outgoing, which gives 2. Carl's row is 0 because its only message is outgoing.
        assertEquals(2, bob.isRead);

        // The room's messages in ascending time: 500, 1000, 2000, 3000.
        assertEquals(List.of("old", "hi", "hello", "news"), texts(dao.getMessages("me", "bob")));
        // Only unread messages sent to me; hello and to carl are outgoing and are left out.
        assertEquals(List.of("hi", "news"), texts(dao.getUnreadMessages("me")));
    }

    @Test
    public void requestsFriendsAndUsersToAsk() {
        // Ann gets type 1, Bob 2 and Carl 3. Requests list type 2 and friends type 3, and users to
        // ask leave out anyone with a request row as well as the given user.
        int[] types = {1, 2, 3};
        String[] users = {"ann", "bob", "carl"};
        for (int i = 0; i < users.length; i++) {
            MRequest request = new MRequest();
            request.userId = users[i];
            request.type = types[i];
            dao.addRequest(request);
        }
        assertEquals(List.of("Bob"), names(dao.getAllRequest()));
        assertEquals(List.of("Carl"), names(dao.getFriends()));
        assertEquals(List.of("Dan"), names(dao.getUsersToReq("me")));

        assertEquals(1, dao.deleteRequest("bob"));
        assertEquals(List.of(), names(dao.getAllRequest()));
        // Deleting Bob's row makes him askable again; deleteRequest returns the number of rows
        // removed, 1 here.
        assertEquals(List.of("Bob", "Dan"), names(dao.getUsersToReq("me")));
    }
}
