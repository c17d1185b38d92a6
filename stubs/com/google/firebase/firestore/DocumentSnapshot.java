/*
 * Stand-in for a Firestore document snapshot (the Firestore service is not served here).
 */
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /** Fills the public fields named as the document's fields; null when there is no document. */
    public <T> T toObject(Class<T> type) {
        if (data == null) return null;
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getFields()) {
                Object value = data.get(field.getName());
                if (value == null || Modifier.isStatic(field.getModifiers())) continue;
                if (field.getType() == int.class) value = ((Number) value).intValue();
                field.set(object, value);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not make a " + type.getName() + " of " + id, e);
        }
    }
}
