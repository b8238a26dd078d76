/*
 * Stand-in for the Adjust part of Google's "Analytics for Firebase" wrapper kit (sources that
 * projects copy into com.google.firebase.analytics): it would send an Adjust event. Here each
 * event is logged (android.util.Log, tag "Adjust") with what it was given.
 */
package com.google.firebase.analytics;

import android.util.Log;

public class AdjustWrapper {
    private static final String TAG = "Adjust";

    private AdjustWrapper() {
    }

    public static void trackEvent(WrappedAdjustEvent event) {
        Log.i(TAG, "trackEvent(" + event + ")");
    }
}
