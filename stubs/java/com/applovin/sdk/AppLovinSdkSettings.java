/*
 * Stand-in for AppLovin's AppLovinSdkSettings: the SDK's settings, of which the user identifier is
 * used here (logged).
 */
package com.applovin.sdk;

import android.util.Log;

public final class AppLovinSdkSettings {
    AppLovinSdkSettings() {
    }

    public void setUserIdentifier(String userIdentifier) {
        Log.i(AppLovinSdk.TAG, "setUserIdentifier(" + userIdentifier + ")");
    }
}
