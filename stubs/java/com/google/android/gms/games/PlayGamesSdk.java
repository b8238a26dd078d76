/*
 * Stand-in for the Play Games Services v2 SDK's PlayGamesSdk: the app initializes it before it
 * asks PlayGames for a client; the stand-in has nothing to set up.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}
