package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * STAND-IN for Firebase Crashlytics (crash reporting, a Google service that can't be had here).
 * Only the members the project calls: a recorded exception is written to the log and sent nowhere.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e("Crashlytics", "recorded exception", throwable);
    }
}
