// Stand-in for com.google.firebase.auth.FirebaseAuth (not the real library): phone sign-in kept in memory.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in the credential's phone number; the user is set and the task succeeds on the main looper. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        FirebaseUser user = new FirebaseUser(((PhoneAuthCredential) credential).phoneNumber);
        new Handler(Looper.getMainLooper()).post(() -> {
            currentUser = user;
            source.setResult(() -> user);
        });
        return source.getTask();
    }
}
