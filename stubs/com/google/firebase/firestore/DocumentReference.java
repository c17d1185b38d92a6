/*
 * Stand-in for a Firestore document reference (the Firestore service is not served here), in the
 * in-process store of FirebaseFirestore.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String path, String id) {
        this.firestore = firestore;
        this.path = path;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String collectionPath) {
        return firestore.collection(path + "/" + id + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(id, firestore.documents(path).get(id)));
    }

    public Task<Void> set(Map<String, Object> data) {
        return write(new HashMap<String, Object>(), data);
    }

    /** Fields that data leaves out keep their values. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        // Merge is shallow here: a nested map replaces the stored one whole, whereas Firestore
        // merges nested fields.
        Map<String, Object> old = firestore.documents(path).get(id);
        return write(old == null ? new HashMap<String, Object>() : new HashMap<>(old), data);
    }

    /** Fails when the document does not exist. */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> old = firestore.documents(path).get(id);
        if (old == null) {
            return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path + "/" + id));
        }
        Map<String, Object> data = new HashMap<>();
        data.put(field, value);
        // Dotted names stay top-level keys here, and an unpaired trailing argument is dropped;
        // Firestore updates nested fields and throws on an odd count.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return write(new HashMap<>(old), data);
    }

    public Task<Void> delete() {
        firestore.write(path, id, null);
        return Tasks.forResult(null);
    }

    private Task<Void> write(Map<String, Object> document, Map<String, Object> data) {
        for (Map.Entry<String, Object> field : data.entrySet()) {
            document.put(field.getKey(), stored(field.getValue()));
        }
        firestore.write(path, id, document);
        return Tasks.forResult(null);
    }

    /** The value as the store keeps it: whole numbers as Long, the server time as a Date. */
    static Object stored(Object value) {
        if (value == FieldValue.serverTimestamp()) return new Date();
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        return value;
    }
}
