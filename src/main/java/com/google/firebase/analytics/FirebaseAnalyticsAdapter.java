/*
 * Holds one process-wide GoogleAnalyticsAdapter set up for the Firebase wrapper. It is created
 * lazily on the first request. Sanitized names get the fb_ prefix, and empty events, parameters
 * and user properties get fixed placeholder names.
 */
package com.google.firebase.analytics;

class FirebaseAnalyticsAdapter {

    private static GoogleAnalyticsAdapter adapter;
    static final String LOG_TAG = "FA-W";
    private static final String EMPTY_EVENT_NAME = "fb_unnamed_event";
    private static final String EMPTY_PARAM_NAME = "fb_unnamed_parameter";
    private static final String EMPTY_USER_PROPERTY_NAME = "fb_unnamed_user_property";
    private static final String FIREBASE_PREFIX = "fb_";
    private static final String WRAPPER_PARAM_VALUE = "fb";


    static GoogleAnalyticsAdapter getGoogleAnalyticsAdapter(){
        synchronized (FirebaseAnalyticsAdapter.class){
            if(adapter == null){
                // The adapter is built only on the first call, and the class lock stops concurrent
                // first callers from building two instances.
                adapter = new GoogleAnalyticsAdapter.Builder()
                        .setWrappedSdkName(WRAPPER_PARAM_VALUE)
                        .setSanitizedNamePrefix(FIREBASE_PREFIX)
                        .setEmptyEventName(EMPTY_EVENT_NAME)
                        .setEmptyParamName(EMPTY_PARAM_NAME)
                        .setEmptyUserPropertyName(EMPTY_USER_PROPERTY_NAME)
                        .build();
            }
        }
        return adapter;
    }

}
