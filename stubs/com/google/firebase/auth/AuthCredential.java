// Stand-in for com.google.firebase.auth.AuthCredential (not the real library): what signInWithCredential takes.
package com.google.firebase.auth;

public abstract class AuthCredential {
    AuthCredential() {
    }
}
