/*
 * Stand-in for the Singular attribution SDK. Nothing is sent anywhere: each call is logged under
 * the tag "Singular". init resolves the launch link from the config's intent: when the intent has
 * data, the link handler is called (right away, on the calling thread) with the deep link (the
 * URI's query parameter "_dl", else the URI without its query) and the passthrough (the query
 * parameter "_p", null when absent).
 */
package com.singular.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

public class Singular {
    private static final String TAG = "Singular";

    private Singular() {
    }

    public static void init(Context context, SingularConfig config) {
        Log.i(TAG, "init(apiKey=" + config.apiKey + ", facebookAppId=" + config.facebookAppId + ")");
        if (config.linkHandler == null || config.linkIntent == null || config.linkIntent.getData() == null) {
            return;
        }
        Uri uri = config.linkIntent.getData();
        String deeplink = uri.toString();
        String passthrough = null;
        if (uri.isHierarchical()) {
            String linkParameter = uri.getQueryParameter("_dl");
            deeplink = linkParameter != null ? linkParameter : uri.buildUpon().clearQuery().build().toString();
            passthrough = uri.getQueryParameter("_p");
        }
        Log.i(TAG, "link resolved: deeplink=" + deeplink + ", passthrough=" + passthrough);
        config.linkHandler.onResolved(new SingularLinkParams(deeplink, passthrough));
    }

    public static void adRevenue(SingularAdData data) {
        Log.i(TAG, "adRevenue(" + data + ")");
    }

    public static void setGlobalProperty(String key, String value, boolean overrideExisting) {
        Log.i(TAG, "setGlobalProperty(" + key + ", " + value + ", " + overrideExisting + ")");
    }

    public static void setCustomUserId(String customUserId) {
        Log.i(TAG, "setCustomUserId(" + customUserId + ")");
    }

    public static void unsetCustomUserId() {
        Log.i(TAG, "unsetCustomUserId()");
    }

    public static void event(String name) {
        Log.i(TAG, "event(" + name + ")");
    }

    public static void event(String name, Object... args) {
        Log.i(TAG, "event(" + name + ", " + Arrays.toString(args) + ")");
    }

    public static void customRevenue(String eventName, String currency, double amount, Map<String, String> attributes) {
        Log.i(TAG, "customRevenue(" + eventName + ", " + currency + ", " + amount + ", " + attributes + ")");
    }
}
