/*
 * Stand-in for Firestore's field sentinels (the Firestore service is not served here): the server
 * timestamp is stored as the time of the write.
 */
package com.google.firebase.firestore;

public final class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
