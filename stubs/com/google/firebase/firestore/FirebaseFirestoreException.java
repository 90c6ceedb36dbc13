// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException (not the real library): a failed store operation.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
