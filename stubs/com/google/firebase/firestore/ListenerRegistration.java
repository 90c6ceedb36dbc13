// Stand-in for com.google.firebase.firestore.ListenerRegistration (not the real library): stops a snapshot listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
