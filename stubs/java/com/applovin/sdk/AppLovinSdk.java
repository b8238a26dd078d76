/*
 * Stand-in for AppLovin's AppLovinSdk (MAX mediation). There is no ad network here:
 * initialize reports the SDK ready to its listener on the main thread, and the rewarded ads
 * (mediation.ads.MaxRewardedAd) have only what a test provides. Calls are logged under "AppLovin".
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AppLovinSdk {
    static final String TAG = "AppLovin";

    private static AppLovinSdk sInstance;

    private final AppLovinSdkSettings mSettings = new AppLovinSdkSettings();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public AppLovinSdkSettings getSettings() {
        return mSettings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        Log.i(TAG, "initialize(sdkKey=" + configuration.sdkKey
                + ", mediationProvider=" + configuration.mediationProvider + ")");
        final AppLovinSdkConfiguration sdkConfiguration = new AppLovinSdkConfiguration();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onSdkInitialized(sdkConfiguration);
            }
        });
    }

    public void showMediationDebugger() {
        Log.i(TAG, "showMediationDebugger(): no ad networks to show");
    }
}
