// Stand-in for com.google.firebase.auth.PhoneAuthProvider (not the real library): verifies a number at once,
// with no SMS: a number of the form +<8-15 digits> completes, any other fails.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

public final class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The timeout, unit and activity are ignored and onCodeSent is never called, where Firebase
     * sends an SMS, calls onCodeSent and waits out the timeout for auto-retrieval.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (phoneNumber != null && phoneNumber.matches("\\+\\d{8,15}")) {
                callbacks.onVerificationCompleted(new PhoneAuthCredential(phoneNumber));
            } else {
                callbacks.onVerificationFailed(new FirebaseException("Invalid phone number: " + phoneNumber));
            }
        });
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
