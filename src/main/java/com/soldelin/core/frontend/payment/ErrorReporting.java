/*
 * Routes the payment code's diagnostics to Firebase Crashlytics through one shared instance: plain
 * breadcrumbs, custom keys, and messages wrapped as exceptions so they appear as non-fatal
 * reports.
 */
package com.soldelin.core.frontend.payment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Sends the payment library's breadcrumbs, keys and non-fatal events to crash reporting.
 */
public class ErrorReporting {
    private static final ErrorReporting current = new ErrorReporting();

    public static ErrorReporting getCurrent() {
        return current;
    }

    public void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public void logNonFatalEvent(String message) {
        // The Exception is built here, so its stack trace starts in this method rather than at the
        // caller.
        FirebaseCrashlytics.getInstance().recordException(new Exception(message));
    }

    public void setCustomKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
}
