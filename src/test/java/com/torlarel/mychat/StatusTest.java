/*
 * Each test begins signed in as a freshly registered user, whose uid setUp keeps. The tests drive
 * MainActivity through Robolectric lifecycle calls and read isOnline back through StartTest.user
 * after each step. The last test builds ServiceTaskClean from the intent the app started.
 */
package com.torlarel.mychat;

import static com.torlarel.mychat.StartTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torlarel.mychat.activity.MainActivity;
import com.torlarel.mychat.support.ServiceTaskClean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The home screen's tabs, and the online status that it and ServiceTaskClean keep.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {
    String uid;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.register("Ann", "ann@example.com");
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Test
    public void homeShowsEveryTab() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
        TabLayout tabs = home.findViewById(R.id.tabs);
        // Tabs must appear in exactly this order, compared title by title at each index.
        String[] titles = {"Chats", "Friends", "Request", "Users", "Profile"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
        }
        assertNotNull(AppHost.page(home, 4));
    }

    @Test
    public void tabsShownAgainAddNoListeners() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
        // The baseline count is taken only after one full visit of every page and a return to the
        // first.
        for (int i = 0; i < 5; i++) AppHost.page(home, i);
        AppHost.page(home, 0);
        // The Firestore stub keeps its listeners in a package-private list, which is reached here
        // by reflection. The list itself is held, so later additions and removals show in its
        // size.
        Field field = FirebaseFirestore.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(FirebaseFirestore.getInstance());
        int count = listeners.size();
        for (int i = 0; i < 5; i++) AppHost.page(home, i);
        AppHost.page(home, 0);
        // A second full pass must leave the count unchanged, so revisiting a tab may not register
        // more snapshot listeners.
        assertEquals(count, listeners.size());
    }

    @Test
    public void homeMarksOnlineOnResumeAndOfflineOnPauseUnlessAnotherOwnScreenOpens() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idle();
        assertTrue(user(uid).isOnline);
        home.pause();
        assertFalse(user(uid).isOnline);
        home.resume();
        assertTrue(user(uid).isOnline);

        // After the screen behind mnuReq opens, the next pause keeps the user online; the
        // following resume and pause show this holds for one pause only.
        shadowOf(home.get()).clickMenuItem(R.id.mnuReq);
        home.pause();
        assertTrue(user(uid).isOnline);
        home.resume().pause();
        assertFalse(user(uid).isOnline);
        home.resume();
        home.pause().stop().destroy();
        assertFalse(user(uid).isOnline);
    }

    @Test
    public void removingTheTaskMarksOffline() {
        // The app must have started ServiceTaskClean by the end of setUp; otherwise
        // getNextStartedService returns null and the next line throws.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceTaskClean.class.getName(), started.getComponent().getClassName());
        ServiceTaskClean service = Robolectric.buildService(ServiceTaskClean.class, started).create().get();
        assertTrue(user(uid).isOnline);
        // Removing the task must mark the user offline and make the service stop itself.
        service.onTaskRemoved(started);
        assertFalse(user(uid).isOnline);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
