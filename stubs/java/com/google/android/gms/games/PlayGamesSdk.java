/*
 * Stand-in for the Play Games Services v2 SDK's PlayGamesSdk: it must be initialized before
 * PlayGames hands out any client.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private static volatile boolean initialized;

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    static void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("PlayGamesSdk.initialize(Context) has not been called");
        }
    }
}
