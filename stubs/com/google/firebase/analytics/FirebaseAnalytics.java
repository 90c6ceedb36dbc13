// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (not the real library): records nothing.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}
