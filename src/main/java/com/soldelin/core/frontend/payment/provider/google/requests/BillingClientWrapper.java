/*
 * Wraps one BillingClient and turns plain arguments (product ids, product types, purchase tokens,
 * a payment session) into the builder-based parameter objects the billing library expects. Each
 * request method passes the caller's listener straight to the client, so asynchronous results
 * reach the caller without any processing here. Purchase results from billing flows are not
 * returned by the launch methods; they arrive at the PurchasesUpdatedListener given to the
 * constructor. The connection is opened and closed through startConnection and endConnection, both
 * of which also write a line to the error-reporting log.
 */
package com.soldelin.core.frontend.payment.provider.google.requests;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsParams.Product;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.soldelin.core.frontend.payment.ErrorReporting;
import com.soldelin.core.frontend.payment.data.PaymentSession;

import java.util.ArrayList;
import java.util.List;

public class BillingClientWrapper {

	private final BillingClient billingClient;

	public BillingClientWrapper(Activity mainActivity, PurchasesUpdatedListener purchasesUpdatedCallback) {
        // The client is built from the application context rather than the activity itself.
        // enablePendingPurchases lets purchases that are not yet paid be delivered to the
        // listener.
        this.billingClient = BillingClient.newBuilder(mainActivity.getApplicationContext())
                .enablePendingPurchases()
                .setListener(purchasesUpdatedCallback)
                .build();
    }

    public void startConnection(BillingClientStateListener listener) {
        // startConnection only starts the connection attempt; its outcome arrives later through
        // the listener, so the log line below records the call, not a successful connection.
        billingClient.startConnection(listener);
        ErrorReporting.getCurrent().log("BillingClientWrapper.startConnection()");
    }

    public void endConnection() {
        billingClient.endConnection();
        ErrorReporting.getCurrent().log("BillingClientWrapper.endConnection()");
    }

    /**
     * Returns one of the BillingClient.ConnectionState integer constants unchanged.
     */
    public int getConnectionState() {
        return billingClient.getConnectionState();
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();

        billingClient.queryPurchasesAsync(params, listener);
    }

    /**
     * Every Product in the query gets the same productType. In-app and subscription ids therefore
     * have to be queried in separate calls, one per type.
     */
    public void queryProductDetailsAsync(List<String> productList, String productType, ProductDetailsResponseListener productDetailsResponseListener) {
        List<Product> queryProductList = new ArrayList<>();
		for (String productId : productList) {
            Product product = Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build();

            queryProductList.add(product);
        }

		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(queryProductList)
						.build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }

    public BillingResult launchBillingFlow(Activity mainActivity, ProductDetails productDetails, PaymentSession session) {
        List<ProductDetailsParams> productDetailsParams = createProductDetailsParams(productDetails);
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParams)
                .setObfuscatedAccountId(String.valueOf(session.sessionId))
                .build();

        return billingClient.launchBillingFlow(mainActivity, billingFlowParams);
    }

    public BillingResult startUpdateSubscription(Activity mainActivity, ProductDetails productDetails, String oldPurchaseToken) {
        List<ProductDetailsParams> productDetailsParams = createProductDetailsParams(productDetails);
        BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams =
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldPurchaseToken)
                        .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITHOUT_PRORATION)
                        .build();
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParams)
                .setSubscriptionUpdateParams(subscriptionUpdateParams)
                .build();
        return billingClient.launchBillingFlow(mainActivity, billingFlowParams);
    }

    /**
     * Always builds a list with exactly one entry, because both flows buy a single product.
     */
    private List<ProductDetailsParams> createProductDetailsParams(ProductDetails productDetails) {
        List<ProductDetailsParams> productDetailsParams = new ArrayList<>();
        productDetailsParams.add(getProductDetailsBuilder(productDetails).build());
        return productDetailsParams;
    }

    private ProductDetailsParams.Builder getProductDetailsBuilder(ProductDetails productDetails){
        ProductDetailsParams.Builder productDetailsParamsBuilder = ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        // The product type is compared case-insensitively against ProductType.SUBS. Only
        // subscriptions get an offer token set, here the empty string; other product types leave
        // it unset.
        if (productDetails.getProductType().equalsIgnoreCase(ProductType.SUBS)){
            return productDetailsParamsBuilder.setOfferToken("");
        }
        return productDetailsParamsBuilder;
    }

    /**
     * Queries the purchase history for a single product type; results go to the given listener.
     */
    public void requestPurchaseHistory(String productType, PurchaseHistoryResponseListener purchaseHistoryResponseListener) {
        QueryPurchaseHistoryParams queryPurchaseHistoryParams = QueryPurchaseHistoryParams.newBuilder()
                .setProductType(productType)
                .build();
        billingClient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams, purchaseHistoryResponseListener);
    }

    public BillingResult isFeatureSupported(String feature) {
        return billingClient.isFeatureSupported(feature);
    }

    /**
     * Acknowledging keeps the purchase owned by the user, whereas consumePurchase below uses it up
     * so the in-app product can be bought again.
     */
    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener acknowledgePurchaseListener) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseListener);
    }

    public void consumePurchase(String purchaseToken, ConsumeResponseListener consumeResponseListener) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * Requests the billing configuration with default parameters.
     */
    public void getBillingConfigAsync(BillingConfigResponseListener billingConfigResponseListener) {
        billingClient.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build(), billingConfigResponseListener);
    }
}
