/*
 * Abstracts the subset of Play Billing Library calls that the provider code uses. The library
 * needs startConnection to finish, as signalled through its listener and checkable with isReady,
 * before the query, flow, acknowledge and consume calls succeed. endConnection ends the client's
 * use. The asynchronous methods answer through the listener they are given, while
 * launchBillingFlow, startUpdateSubscription and isFeatureSupported return a BillingResult
 * directly.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.abstraction;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public interface BillingClientWrapper {
    void startConnection(final BillingClientStateListener billingClientStateListener);

    void endConnection();

    boolean isReady();

    void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesResponseListener);

    void queryProductDetailsAsync(List<String> skuList, String skuType,
                                  ProductDetailsResponseListener productDetailsResponseListener);

    BillingResult launchBillingFlow(Activity activity, ProductDetails productDetails);

    BillingResult startUpdateSubscription(Activity activity, ProductDetails productDetails, String oldPurchaseToken);

    void requestPurchaseHistory(String skuType, PurchaseHistoryResponseListener listener);

    BillingResult isFeatureSupported(String feature);

    void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener);
    void consumePurchase(String purchaseToken, ConsumeResponseListener consumeResponseListener);
}
