// Stand-in for com.google.firebase.FirebaseException (not the real library): the base error of the stand-in services.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
