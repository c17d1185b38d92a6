/*
 * Stand-in for a Firestore query (the Firestore service is not served here): equality filters
 * over one collection of the in-process store in FirebaseFirestore.
 */
package com.google.firebase.firestore;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Query {
    final FirebaseFirestore firestore;
    final String path;
    private final Map<String, Object> filters;

    Query(FirebaseFirestore firestore, String path, Map<String, Object> filters) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new LinkedHashMap<>(filters);
        more.put(field, DocumentReference.stored(value));
        return new Query(firestore, path, more);
    }

    private boolean matches(Map<String, Object> data) {
        if (data == null) return false;
        for (Map.Entry<String, Object> filter : filters.entrySet()) {
            // A filter on a field the document lacks matches here when the filter value is null,
            // whereas Firestore never matches documents that are missing the filtered field.
            if (!Objects.equals(data.get(filter.getKey()), filter.getValue())) return false;
        }
        return true;
    }

    /** Every matching document, each as an ADDED change. */
    private List<DocumentChange> current() {
        List<DocumentChange> changes = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : firestore.documents(path).entrySet()) {
            if (matches(document.getValue())) {
                changes.add(new DocumentChange(DocumentChange.Type.ADDED, new DocumentSnapshot(document.getKey(), document.getValue())));
            }
        }
        return changes;
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(current()));
    }

    /**
     * Delivers every matching document as ADDED, then each later change; detached when the
     * activity stops or the registration is removed.
     */
    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<QuerySnapshot> listener) {
        // The activity must implement LifecycleOwner, or the cast below throws ClassCastException;
        // Firestore accepts any Activity and also detaches at its onStop.
        final Listener registration = new Listener(listener);
        List<DocumentChange> changes = current();
        for (DocumentChange change : changes) {
            registration.matched.add(change.getDocument().getId());
        }
        firestore.listeners.add(registration);
        registration.deliver(changes);
        ((LifecycleOwner) activity).getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_STOP) {
                    firestore.listeners.remove(registration);
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        return registration;
    }

    class Listener implements ListenerRegistration {
        private final EventListener<QuerySnapshot> target;
        private final Set<String> matched = new HashSet<>();

        Listener(EventListener<QuerySnapshot> target) {
            this.target = target;
        }

        @Override
        public void remove() {
            firestore.listeners.remove(this);
        }

        void changed(String collection, String id, Map<String, Object> data, Map<String, Object> old) {
            if (!collection.equals(path)) return;
            DocumentChange.Type type;
            if (matches(data)) {
                type = matched.add(id) ? DocumentChange.Type.ADDED : DocumentChange.Type.MODIFIED;
            } else if (matched.remove(id)) {
                type = DocumentChange.Type.REMOVED;
            } else {
                return;
            }
            List<DocumentChange> changes = new ArrayList<>();
            changes.add(new DocumentChange(type, new DocumentSnapshot(id, data != null ? data : old)));
            deliver(changes);
        }

        void deliver(final List<DocumentChange> changes) {
            firestore.post(new Runnable() {
                @Override
                public void run() {
                    if (firestore.listeners.contains(Listener.this)) {
                        target.onEvent(new QuerySnapshot(changes), null);
                    }
                }
            });
        }
    }
}
