// Part of the Firebase stand-ins (not the real library): the one place where the in-process Firestore and
// Storage run their callbacks and complete their real Tasks, always later on the main looper.
package com.google.firebase;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class MainLooperTasks {
    private MainLooperTasks() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static <T> Task<T> done(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            if (error == null) source.setResult(result);
            else source.setException(error);
        });
        return source.getTask();
    }
}
