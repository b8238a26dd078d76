/*
 * Sends analytics events to Firebase and loads remote config values into native code. Purchases
 * set a per-player paid flag in UserDefaults under the current player id, and everPayed reads it
 * back, so updateUserId must run before either. initializeFirebaseTracker fetches and activates
 * remote config, passes every resulting key and value string to native code, and initializes the
 * tracker.
 */
package com.soldelin.foeandroid.extensions;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseTracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.soldelin.foeandroid.R;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("JavaJniMissingFunction")
public class FirebaseTracking {

    /**
     * One shared empty map, used for events that have no parameters.
     */
    private static final Map<String, Object> EMPTY_PARAMS = new HashMap<>();
    private static String m_userForTracking = "";
    /**
     * Key under which the paid flag and once-only flags are stored.
     */
    private static String m_currentPlayerId = "1";
    private static FirebaseRemoteConfig remoteConfig;

    public static void updateUserId(String userForTracking, String currentPlayerId) {
        if (userForTracking.isEmpty() || currentPlayerId.isEmpty()) {
            // If either id is empty, the player key is cleared, and flags are then read and
            // written under an empty key.
            m_currentPlayerId = "";
        }
        else {
            m_currentPlayerId = currentPlayerId;
        }
    }

    public static boolean everPayed() {
        return UserDefaults.Shared().getBoolValue(m_currentPlayerId, "DID_PAY_ALREADY");
    }

    public void initializeFirebaseTracker(Context context){
        createFirebaseRemoteConfig(context);
        FirebaseTracker.initializeFirebaseTracker(context);
    }

    private void createFirebaseRemoteConfig(Context context) {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(2)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // Values from the bundled XML resource apply when nothing has been fetched and activated.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The context must be an Activity, because the listener is tied to it; any other Context
        // fails this cast.
        remoteConfig.fetchAndActivate().addOnCompleteListener(((Activity)context), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // Runs on both success and failure, so every active or default value is pushed to
                // native code as a string.
                Map<String, FirebaseRemoteConfigValue> valueMap = remoteConfig.getAll();
                for (Map.Entry<String, FirebaseRemoteConfigValue> entry : valueMap.entrySet()) {
                    setRemoteConfigValueFromJava(entry.getKey(), entry.getValue().asString());
                }
            }
        });
    }

    public static void trackPurchase(String productId, int price, String currency, int amount, String transactionId){
        UserDefaults.Shared().AddBoolValue(m_currentPlayerId, "DID_PAY_ALREADY", true);

        final Map<String, Object> params = new HashMap<>();
        params.put("currency", currency);
        // The price arrives in hundredths, so 499 becomes 4.99 in the event value.
        params.put("value", price * 0.01);
        params.put("transaction_id", transactionId);
        trackFirebaseEventWithParams ("purchase", params);
    }

    // AppLovin ad revenue tracking to Firebase
    public static void trackAdImpression(final MaxAd maxAd){
        // Null ads are ignored; otherwise the impression's network, format, unit id and revenue
        // are logged as an ad_impression event.
        if (maxAd == null) {
            return;
        }
        final Map<String, Object> params = new HashMap<>();
        params.put("ad_platform", AdImpressionConstants.APPLOVIN_FIREBASE);
        params.put("ad_source", maxAd.getNetworkName());
        params.put("ad_format", maxAd.getFormat().getLabel());
        params.put("ad_unit_name", maxAd.getAdUnitId());
        params.put("currency", AdImpressionConstants.USD);
        params.put("value", maxAd.getRevenue());
        trackFirebaseEventWithParams("ad_impression", params);
    }

    private static void trackFirebaseEvent(String event){
        trackFirebaseEventWithParams(event, EMPTY_PARAMS);
    }

    private static void trackFirebaseEventOnlyOnce(String event){
        trackFirebaseEventOnlyOnceWithParams(event, EMPTY_PARAMS);
    }

    private static void trackFirebaseEventWithParams(String event, Map<String, Object> params){
        FirebaseTracker.logEvent(event,params);
    }

    private static void trackFirebaseEventOnlyOnceWithParams(String event, Map<String, Object> params){
        // The key joins the tracking user and the event name; for example, user "u1" and event
        // "login" give Firebase_Tracking_u1_login.
        String onlyOnceStringKey = "Firebase_Tracking_"+m_userForTracking +"_"+ event;

        // The flag is stored before the event is logged, so each key is sent at most once per
        // player.
        if (!UserDefaults.Shared().getBoolValue(m_currentPlayerId, onlyOnceStringKey)) {
            UserDefaults.Shared().AddBoolValue(m_currentPlayerId, onlyOnceStringKey, true);
            trackFirebaseEventWithParams(event, params);
        }
    }

    private static native void setRemoteConfigValueFromJava(String key, String value);
}
