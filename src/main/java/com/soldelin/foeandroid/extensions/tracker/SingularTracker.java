/*
 * Wraps the Singular SDK for attribution and event reporting. init must run first: it builds the
 * config from string resources, registers a handler for the launch link, and starts the SDK. The
 * handler parses the link's JSON passthrough and hands campaign names, invite tokens and the raw
 * token to native code. updateUserId sets the shared currentPlayerId that trackEventOnlyOnce
 * needs, so login must come before any once-only event. The other methods send events and revenue
 * straight to the SDK.
 */
package com.soldelin.foeandroid.extensions.tracker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldelin.foeandroid.R;
import com.soldelin.foeandroid.extensions.UserDefaults;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularLinkHandler;
import com.singular.sdk.SingularLinkParams;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public class SingularTracker {
    private static final double PURCHASE_VALUE_CENTS_FACTOR = 0.01;
    /**
     * Player ID last given to updateUserId; empty means no player, and trackEventOnlyOnce then
     * refuses to send.
     */
    private static String currentPlayerId = "";

    public static void init(Context context, Intent intent) {
        Log.d("FOE", "SingularTracker init:");
        SingularConfig config = new SingularConfig(context.getString(R.string.singular_api_key),
                context.getString(R.string.singular_secret_key));

        config.withFacebookAppId(context.getString(R.string.facebook_app_id));

        // The handler runs when the SDK resolves the link carried by the launch intent. It logs an
        // error and returns early on a null result, an empty passthrough, or any deeplink other
        // than the registration one.
        config.withSingularLink(intent, new SingularLinkHandler() {
            @Override
            public void onResolved(SingularLinkParams params) {
                if (params == null) {
                    Log.e("FOE", "SingularTracker onResolved: params is null");
                    return;
                }

                String passthrough = params.getPassthrough();
                if (passthrough == null || passthrough.isEmpty()) {
                    Log.e("FOE", "SingularTracker onResolved: passthrough is empty");
                    return;
                }
                Log.d("FOE", "passthrough:" + passthrough);

                String deeplink = params.getDeeplink();
                if (deeplink == null || !deeplink.equals("foe://deeplink.registration")) {
                    Log.e("FOE", "SingularTracker onResolved: deeplink is null or not a registration");
                    return;
                }

                Log.d("FOE", "SingularTracker onResolved:" + deeplink);

                // handle json
                try {
                    // The passthrough is read as a flat JSON object of strings, so
                    // {"type":"pcn","data":"summer"} sends summer to native code as the campaign
                    // name; malformed JSON throws and the catch below logs it.
                    Map<String, String> data = new Gson().fromJson(passthrough, new TypeToken<Map<String, String>>(){}.getType());

                    if (data == null || data.get("type") == null) {
                        Log.e("FOE", "SingularTracker onResolved: type is null");
                        return;
                    }

                    String type = data.get("type");

                    if (Objects.equals(type, "pcn")) {
                        String value = data.get("data");

                        if (value != null) {
                            // this must be campaignname. call native side
                            setSingularCampaignNameFromJava(value);
                        }
                    } else if(Objects.equals(type, "friendinvite")) {
                        String market = data.get("market");
                        // For an invite, the whole passthrough is URL-encoded and passed along
                        // with the market entry, which is null when that key is absent.
                        setSingularInvitationTokenFromJava(Uri.encode(passthrough), market);
                    }

                    // Reached for every type once a type is present, including unrecognised ones,
                    // so native code gets the raw passthrough in each of those cases.
                    setSingularTrackerTokenFromJava(passthrough);
                } catch (Exception e) {
                    Log.e("FOE", "SingularTracker onResolved: Error parsing JSON: " + e.getMessage());
                }
            }
        });

        Singular.init(context, config);
    }

    public static void setInstallId(String installID) {
        Singular.setGlobalProperty("install_id", installID, true);
    }

    /**
     * An empty user ID or player ID clears both the SDK user ID and the current player; otherwise
     * the user ID becomes foe_<userId>_<playerId>, e.g. foe_7_42.
     */
    public static void updateUserId(String userId, String playerId) {
        if (userId.isEmpty() || playerId.isEmpty()) {
            Singular.unsetCustomUserId();
            currentPlayerId = "";
        } else {
            Singular.setCustomUserId(getTrackingIdentifier(userId, playerId));
            currentPlayerId = playerId;
        }
    }

    public static void trackEvent(String eventName) {
        Singular.event(eventName);
    }

    public static void trackEventOnlyOnce(String eventName) {
        if (currentPlayerId.isEmpty()) {
            Log.e("FOE", "Can't track event " + eventName + " without player ID. Make sure it's updated on login!");
            return;
        }

        // The flag is keyed per player and event, e.g. player 42 and event login give
        // Singular_Tracking_42_login; it is saved before the event is sent, so a later call for
        // the same pair sends nothing.
        String key = "Singular_Tracking_" + currentPlayerId + "_" + eventName;
        if (!UserDefaults.Shared().getBoolValue(currentPlayerId, key)) {
            UserDefaults.Shared().AddBoolValue(currentPlayerId, key, true);
            trackEvent(eventName);
        }
    }

    public static void trackMaxProvinceConquered(int count) {
        Singular.event("max_province_conquered", "Max_Province_Conquered", Integer.valueOf(count));
    }

    public static void trackMaxEraReached(int count) {
        Singular.event("max_era_reached", "Max_Era_Reached", Integer.valueOf(count));
    }

    /**
     * Converts cents to currency units, e.g. 499 becomes 4.99, and reports the amount as revenue
     * named purchase, with the product ID sent as the transaction-id argument.
     */
    public static void trackPurchase(int price_cents, String currency, int author_id, String product_id) {
        Log.d("FOE", "trackPurchase called with "+String.valueOf(price_cents) +" " + currency+ " " + String.valueOf(author_id) + " " + product_id);

        // calculate price based on price_cents parameter
        double price = price_cents * PURCHASE_VALUE_CENTS_FACTOR;

        // set transaction id inside args
        Map<String, String> args = Collections.singletonMap("transaction-id", product_id);

        Singular.customRevenue("purchase",
                currency,
                price,
                args);
    }

    public static void trackCustomPurchaseEvent(String eventName, String transaction_id, String product_id, String price) {
        Log.d("FOE", "trackCustomPurchaseEvent called with "+eventName);
        // Sends three named string attributes; note that the price argument goes under the
        // package-id key.
        Singular.event(eventName, "transaction-id", transaction_id, "product-id", product_id, "package-id", price);
    }

    private static String getTrackingIdentifier(String accountId, String playerId) {
        return "foe_" + accountId + "_" + playerId;
    }

    /**
     * Implemented in native code and bound by name to this class.
     */
    private static native void setSingularCampaignNameFromJava(String value);
    private static native void setSingularTrackerTokenFromJava(String value);
    private static native void setSingularInvitationTokenFromJava(String value, String market);
}
