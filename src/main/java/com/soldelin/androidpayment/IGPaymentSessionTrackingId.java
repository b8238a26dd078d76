/*
 * Builds a tracking id from game name, market, player id and the current Unix time in seconds.
 */
package com.soldelin.androidpayment;

import com.soldelin.androidpayment.controller.IGPurchaseConfig;

public class IGPaymentSessionTrackingId {

    private static final String TAG = "PAYMENT_SESSION";

    public static String GetPaymentSessionTrackingId(IGPurchaseConfig config){
        PaymentLog.v(TAG, "get payment session tracking id with config %s", config);
        // For example, game g, market m, player 7 at second 1234 gives g-m-7_1234.
        return config.getGameName() + "-" + config.getMarket() + "-" + config.getPlayerId() + "_" + GetUnixTimestamp();
    }

    private static String GetUnixTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
