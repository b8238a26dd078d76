/*
 * Stand-in for Amazon In-App Purchasing's PurchasingService: the app's way to the Appstore. Each
 * request goes to the in-process store (AppStore), and its answer reaches the registered listener
 * on the main thread.
 */
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;

import java.util.Set;

public final class PurchasingService {
    private PurchasingService() {
    }

    /** The listener that gets every later answer; this store needs nothing from the context. */
    public static void registerListener(Context context, PurchasingListener listener) {
        AppStore.register(listener);
    }

    /** Answers with the signed-in user and marketplace. */
    public static void getUserData() {
        AppStore.answerUserData();
    }

    /** Answers with the catalogue entries of these SKUs; the others are unavailable. */
    public static void getProductData(Set<String> skus) {
        AppStore.answerProductData(skus);
    }

    /** Buys one SKU; answers with a receipt when the purchase is paid. */
    public static void purchase(String sku) {
        AppStore.answerPurchase(sku);
    }

    /** Tells the store the app has granted the receipt's item; no answer. */
    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        AppStore.fulfil(receiptId, fulfillmentResult);
    }

    /**
     * Answers with the next page of the user's receipts not fulfilled yet. reset starts again
     * from the first; otherwise the page follows the last one given, or starts again from the
     * first when the last page has been given.
     */
    public static void getPurchaseUpdates(boolean reset) {
        AppStore.answerPurchaseUpdates(reset);
    }
}
