/*
 * Gives each Play billing response code its constant name for log and error text. Codes that the
 * switch does not list come back as "UNKNOWN(n)" with the number, so the method never returns
 * null.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.implementation;

import com.android.billingclient.api.BillingClient;

public final class BillingClientUtility {
    /**
     * The private constructor keeps the class from being instantiated; it is used only through its
     * static method.
     */
    private BillingClientUtility() {
    }

    /**
     * @return the name of a Play billing response code, for messages.
     */
    public static String getBillingResponseCodeName(int responseCode) {
        // Every case label is a compile-time constant of BillingClient.BillingResponseCode. Two
        // constants with the same value would fail to compile, and the order of the cases does not
        // change the result.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "SERVICE_TIMEOUT";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "FEATURE_NOT_SUPPORTED";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "SERVICE_DISCONNECTED";
            case BillingClient.BillingResponseCode.OK:
                return "OK";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "USER_CANCELED";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "SERVICE_UNAVAILABLE";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "BILLING_UNAVAILABLE";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "ITEM_UNAVAILABLE";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            case BillingClient.BillingResponseCode.ERROR:
                return "ERROR";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "ITEM_ALREADY_OWNED";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "ITEM_NOT_OWNED";
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                return "NETWORK_ERROR";
            default:
                // A code that no case matches, for example 99, gives "UNKNOWN(99)", so the number
                // still shows up in messages.
                return "UNKNOWN(" + responseCode + ")";
        }
    }
}
