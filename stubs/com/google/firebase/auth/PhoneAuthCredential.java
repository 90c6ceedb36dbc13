// Stand-in for com.google.firebase.auth.PhoneAuthCredential (not the real library): a verified phone number.
package com.google.firebase.auth;

public final class PhoneAuthCredential extends AuthCredential {
    final String phoneNumber;

    PhoneAuthCredential(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
