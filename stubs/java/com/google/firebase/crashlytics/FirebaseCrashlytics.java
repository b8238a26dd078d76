/*
 * Stand-in for Firebase Crashlytics: crash reporting. Each call is logged (android.util.Log, tag
 * "Crashlytics") with what it was given, e.g. "setCustomKey(device region, us)".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey(" + key + ", " + value + ")");
    }

    public void setCustomKey(String key, long value) {
        Log.i(TAG, "setCustomKey(" + key + ", " + value + ")");
    }

    public void log(String message) {
        Log.i(TAG, "log(" + message + ")");
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "setUserId(" + identifier + ")");
    }

    public void recordException(Throwable throwable) {
        Log.i(TAG, "recordException(" + throwable + ")");
    }
}
