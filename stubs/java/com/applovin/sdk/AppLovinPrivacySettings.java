/*
 * Stand-in for AppLovin's AppLovinPrivacySettings. The stand-in serves no ads, so the privacy
 * choices are only logged (tag "AppLovin").
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.i(AppLovinSdk.TAG, "setHasUserConsent(" + hasUserConsent + ")");
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        Log.i(AppLovinSdk.TAG, "setDoNotSell(" + doNotSell + ")");
    }
}
