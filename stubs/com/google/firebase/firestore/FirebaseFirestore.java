/*
 * Stand-in for the Firebase Firestore client and server, which are not served here: a small
 * in-process document store. Documents are field maps kept in memory by collection path; results
 * reach the app through play-services-tasks Tasks, and snapshot events through the main looper,
 * as with the real client.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    final List<Query.Listener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /** The documents of one collection, by id, in the order they were first written. */
    Map<String, Map<String, Object>> documents(String path) {
        Map<String, Map<String, Object>> documents = collections.get(path);
        if (documents == null) {
            documents = new LinkedHashMap<>();
            collections.put(path, documents);
        }
        return documents;
    }

    /** Stores a document (null data deletes it) and tells every listener on its collection. */
    void write(String path, String id, Map<String, Object> data) {
        Map<String, Object> old = data == null ? documents(path).remove(id) : documents(path).put(id, data);
        for (Query.Listener listener : new ArrayList<>(listeners)) {
            listener.changed(path, id, data, old);
        }
    }

    void post(Runnable runnable) {
        main.post(runnable);
    }
}
