// Stand-in for com.google.firebase.auth.FirebaseUser (not the real library): a signed-in phone user.
package com.google.firebase.auth;

public final class FirebaseUser {
    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
