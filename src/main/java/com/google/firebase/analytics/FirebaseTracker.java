/*
 * Static entry points that forward context registration and event logging to the shared adapter,
 * which is created on first use.
 */
package com.google.firebase.analytics;

import android.content.Context;

import java.util.Map;

public class FirebaseTracker {

    public static void initializeFirebaseTracker(final Context context){
        FirebaseAnalyticsAdapter.getGoogleAnalyticsAdapter().registerContext(context);
    }

    public static void logEvent(String eventName, Map<String, Object> eventParams){
        FirebaseAnalyticsAdapter.getGoogleAnalyticsAdapter().logEvent(eventName, eventParams);
    }

}
