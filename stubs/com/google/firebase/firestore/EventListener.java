/*
 * Stand-in for Firestore's snapshot listener (the Firestore service is not served here).
 */
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
