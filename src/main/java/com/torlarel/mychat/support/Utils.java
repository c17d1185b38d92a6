package com.torlarel.mychat.support;

import android.util.Log;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    private static final String TAG = "MyChat";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void showToast(String msg) {
        Toast.makeText(MyAp.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the signed-in user's isOnline, and lastActivity to the server time; does nothing when
     * nobody is signed in.
     */
    public static void changeStatus(boolean isOnline) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return;
        FirebaseFirestore.getInstance().collection(Global.USERS).document(user.getUid())
                .update("isOnline", isOnline, "lastActivity", FieldValue.serverTimestamp());
    }

    /**
     * Time of day under a chat bubble, e.g. "09:41 PM".
     */
    public static String getChatTime(Date date) {
        return format("hh:mm a", date);
    }

    /**
     * Date and time for the recent list and "Last seen", e.g. "17 Dec 2026, 09:41 PM".
     */
    public static String getDateTime(Date date) {
        return format("dd MMM yyyy, hh:mm a", date);
    }

    private static String format(String pattern, Date date) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
