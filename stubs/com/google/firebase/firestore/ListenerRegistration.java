/*
 * Stand-in for a Firestore listener registration (the Firestore service is not served here).
 */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** Stops the listener's events. */
    void remove();
}
