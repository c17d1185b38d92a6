/*
 * Stand-in for Firestore's write options (the Firestore service is not served here): merge is
 * the one the app uses.
 */
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
