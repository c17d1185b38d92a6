package com.torlarel.mychat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torlarel.mychat.support.Global;
import com.torlarel.mychat.support.MyDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Does the host's part under Robolectric: starts the launcher activity that the manifest names,
 * follows each screen that an activity opens, and lets the main looper run.
 */
public class AppHost {

    private static final Map<String, MyDatabase> phones = new HashMap<>();

    /** A new process: empty servers, no signed-in user, no local store. */
    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[]{FirebaseAuth.class, FirebaseFirestore.class, MyDatabase.class}) {
            setInstance(type, null);
        }
        phones.clear();
        Global.mine = null;
        Global.isAppForground = false;
    }

    /**
     * Makes the named phone the one whose local Room store the app opens next; the servers are
     * shared, and the screens already open keep the store they have.
     */
    public static void phone(String name) throws Exception {
        MyDatabase room = phones.get(name);
        if (room == null) {
            room = Room.databaseBuilder(RuntimeEnvironment.getApplication(), MyDatabase.class, "myChat-" + name)
                    .allowMainThreadQueries().build();
            phones.put(name, room);
        }
        setInstance(MyDatabase.class, room);
    }

    /** On the named phone, where the user is signed in, starts the app; returns the home screen. */
    public static Activity as(String phone, String email) throws Exception {
        phone(phone);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1");
        idle();
        return start();
    }

    /** Opens a tab of the home screen and returns its page. */
    public static View page(Activity main, int index) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        idle();
        return ((AppCompatActivity) main).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index).getView();
    }

    /** Opens a tab of the home screen and returns its list. */
    public static RecyclerView tab(Activity main, int index) {
        return (RecyclerView) page(main, index);
    }

    private static void setInstance(Class<?> type, Object instance) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, instance);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity and returns the screen that is up once it has settled. */
    public static Activity start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return follow(open(launch));
    }

    /** Follows every activity that the given one starts, and returns the last. */
    public static Activity follow(Activity activity) throws Exception {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = open(next);
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Types into the login screen and presses one of its buttons; returns the screen then up. */
    public static Activity login(Activity login, String name, String email, String password, int button) throws Exception {
        ((EditText) login.findViewById(R.id.edtName)).setText(name);
        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(button).performClick();
        idle();
        return follow(login);
    }

    /** Registers a new user from the app's start; returns the home screen. */
    public static Activity register(String name, String email) throws Exception {
        return login(start(), name, email, "secret1", R.id.btnRegister);
    }

    /** Signs out through the home screen's menu; returns the login screen. */
    public static Activity signOut(Activity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.mnuSignout);
        idle();
        return follow(main);
    }

    /** Lays the list out and returns its row views. */
    public static View[] rows(RecyclerView recycler) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        View[] rows = new View[recycler.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = recycler.getChildAt(i);
        }
        return rows;
    }
}
