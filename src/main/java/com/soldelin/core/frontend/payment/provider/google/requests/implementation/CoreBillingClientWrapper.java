/*
 * Implements BillingClientWrapper by forwarding each call to one Play Billing Library
 * BillingClient built per instance. It turns plain arguments, such as product ids, product types
 * and purchase tokens, into the library's parameter builders. Connection state lives only in that
 * client, so startConnection must complete before queries, flows, acknowledgements or consumption.
 * Both billing-flow methods share createProductDetailsParams, so each flow covers one product; the
 * subscription variant adds replacement parameters for an existing purchase.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.implementation;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.BillingClientWrapper;

import java.util.ArrayList;
import java.util.List;

public class CoreBillingClientWrapper implements BillingClientWrapper {
    /**
     * Created once in the constructor and never replaced, so after endConnection this wrapper has
     * no other client to use.
     */
    private final BillingClient billingClient;

    public CoreBillingClientWrapper(Activity activity,
                                    PurchasesUpdatedListener purchasesUpdatedListener) {
        // Built from the application context rather than the activity. enablePendingPurchases is
        // set before build, and the listener receives the purchase updates that come from launched
        // flows.
        billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
    }

    @Override
    public void startConnection(BillingClientStateListener billingClientStateListener) {
        billingClient.startConnection(billingClientStateListener);
    }

    @Override
    public void endConnection() {
        billingClient.endConnection();
    }

    @Override
    public boolean isReady() {
        return billingClient.isReady();
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesResponseListener) {
        // skuType is a BillingClient.ProductType string, such as "inapp" or "subs", and it filters
        // the owned purchases that are returned.
        QueryPurchasesParams queryPurchasesParams =
                QueryPurchasesParams.newBuilder().setProductType(skuType).build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
    }

    @Override
    public void queryProductDetailsAsync(List<String> skuList, String skuType,
                                         ProductDetailsResponseListener productDetailsResponseListener) {
        // Every id shares the one product type, so ids "a" and "b" with type "inapp" become two
        // Product entries in a single query.
        List<QueryProductDetailsParams.Product> skuProductList = new ArrayList<>();
        for (String skuItem : skuList) {
            skuProductList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuItem)
                    .setProductType(skuType)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(skuProductList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                createProductDetailsParams(productDetails);
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        // The returned BillingResult reports only whether the flow could start; the purchase
        // outcome arrives later through the PurchasesUpdatedListener passed to the constructor.
        return billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    @Override
    public BillingResult startUpdateSubscription(Activity activity, ProductDetails productDetails, String oldPurchaseToken) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                createProductDetailsParams(productDetails);

        // oldPurchaseToken names the subscription being replaced; with IMMEDIATE_WITHOUT_PRORATION
        // the switch happens at once and no proration is applied.
        BillingFlowParams.SubscriptionUpdateParams updateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldPurchaseToken(oldPurchaseToken)
                .setReplaceProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITHOUT_PRORATION)
                .build();

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setSubscriptionUpdateParams(updateParams)
                .build();
        return billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Wraps the one ProductDetails in a single-entry list, with the offer token set directly
     * rather than read from the product's offers.
     */
    private List<BillingFlowParams.ProductDetailsParams> createProductDetailsParams(
            ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken("")
                .build());
        return productDetailsParamsList;
    }

    @Override
    public void requestPurchaseHistory(String skuType, PurchaseHistoryResponseListener listener) {
        // The library's history query returns the most recent purchase for each product of the
        // given type, including purchases that have expired or been consumed, unlike
        // queryPurchasesAsync.
        QueryPurchaseHistoryParams queryPurchaseHistoryParams =
                QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(skuType)
                        .build();

        billingClient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams, listener);
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // feature is a BillingClient.FeatureType string, and the result's response code tells
        // whether that feature is supported.
        return billingClient.isFeatureSupported(feature);
    }

    @Override
    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener) {
        // Acknowledgement applies to non-consumable purchases and subscriptions; in the library,
        // purchases left unacknowledged are refunded after a few days.
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    @Override
    public void consumePurchase(String purchaseToken, ConsumeResponseListener consumeResponseListener) {
        // Consuming marks an in-app purchase as used so that the product can be bought again, and
        // it also counts as acknowledging that purchase.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }
}
