package com.soldelin.core.frontend.payment.provider.amazon.iap;

import android.app.Activity;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * Thin wrapper over the Appstore's PurchasingService, kept as a class so that tests can swap it.
 * Every request is answered through the listener given to initialize.
 */
public class AmazonPurchasingServiceProxy {

    public void initialize(Activity activity, PurchasingListener listener) {
        PurchasingService.registerListener(activity.getApplicationContext(), listener);
    }

    /**
     * The Appstore sells subscriptions wherever it offers purchasing; there is nothing to ask.
     */
    public boolean isSubscriptionsSupported() {
        return true;
    }

    public void requestUserData() {
        PurchasingService.getUserData();
    }

    public void getProductData(List<String> productIds) {
        PurchasingService.getProductData(new LinkedHashSet<>(productIds));
    }

    public void purchase(String sku) {
        PurchasingService.purchase(sku);
    }

    public void notifyFulfillment(String receiptId) {
        PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
    }

    /**
     * Asks for the next page of purchase updates: without a reset, the store goes on after the
     * page it gave last, and starts again from the first once the last page was given.
     */
    public void getPurchaseUpdates() {
        PurchasingService.getPurchaseUpdates(false);
    }
}
