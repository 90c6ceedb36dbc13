// Stand-in for com.google.firebase.firestore.EventListener (not the real library): a snapshot listener.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
