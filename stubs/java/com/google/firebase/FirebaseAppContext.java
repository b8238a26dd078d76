/*
 * Stand-in for the application context that Firebase's FirebaseApp hands to every Firebase
 * component (in the real SDK a manifest content provider fills it when the app starts; the
 * project never calls FirebaseApp, and Robolectric installs no manifest providers). Here the
 * Firebase pieces that the app gives a Context fill it: the analytics adapter's registerContext
 * and the messaging service when it is created. Remote Config and Messaging read it when they do
 * their (asynchronous) work. Not an SDK class of its own.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseAppContext {
    private static volatile Context context;

    private FirebaseAppContext() {
    }

    public static void set(Context c) {
        if (c != null) {
            Context app = c.getApplicationContext();
            context = app != null ? app : c;
        }
    }

    /** The application context; IllegalStateException when no Firebase piece has been given one. */
    public static Context require() {
        Context c = context;
        if (c == null) {
            throw new IllegalStateException("Firebase has no application context yet");
        }
        return c;
    }
}
