/*
 * Stand-in for Google Play Billing's working client behind BillingClient: talks to the in-process
 * store (PlayStore) instead of the Play Store app. Every answer to a listener is posted to the main
 * thread, as Play does; calls on a client that is not connected answer SERVICE_DISCONNECTED.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers every billing call from the in-process PlayStore instead of binding to the Play Store
 * app's billing service, so no real product, purchase or account is ever reached.
 */
final class StoreClient extends BillingClient {
    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    StoreClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    static BillingResult ok() {
        return result(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    String getPackageName() {
        return context.getPackageName();
    }

    void deliverPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(billingResult, purchases));
    }

    @Override
    public synchronized void startConnection(BillingClientStateListener listener) {
        if (connectionState == ConnectionState.CLOSED) {
            BillingResult closed = result(BillingResponseCode.DEVELOPER_ERROR,
                    "Client was already closed and can't be reused. Please create another instance.");
            mainHandler.post(() -> listener.onBillingSetupFinished(closed));
            return;
        }
        if (connectionState != ConnectionState.CONNECTED) {
            connectionState = ConnectionState.CONNECTING;
        }
        // The store answers once the main thread runs, as the Play Store's service does when it
        // has bound. A client closed in between is not told anything.
        mainHandler.post(() -> {
            synchronized (this) {
                if (connectionState == ConnectionState.CLOSED) {
                    return;
                }
                connectionState = ConnectionState.CONNECTED;
            }
            PlayStore.connected(this);
            listener.onBillingSetupFinished(ok());
        });
    }

    @Override
    public synchronized void endConnection() {
        connectionState = ConnectionState.CLOSED;
        PlayStore.closed(this);
    }

    @Override
    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        boolean ready = isReady();
        BillingResult billingResult = ready ? ok() : disconnected();
        List<Purchase> purchases = ready ? PlayStore.ownedPurchases(params.getProductType()) : new ArrayList<>();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(billingResult, purchases));
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        boolean ready = isReady();
        BillingResult billingResult = ready ? ok() : disconnected();
        List<ProductDetails> details = ready ? PlayStore.findProducts(params.getProductList()) : new ArrayList<>();
        mainHandler.post(() -> listener.onProductDetailsResponse(billingResult, details));
    }

    /**
     * Answers at once whether the flow could start; its outcome reaches the client's
     * PurchasesUpdatedListener afterwards.
     */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return disconnected();
        }
        // The activity is ignored and no purchase screen appears, whereas Play Billing opens the
        // Play purchase dialog over that activity.
        return PlayStore.launchBillingFlow(this, params);
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        boolean ready = isReady();
        BillingResult billingResult = ready ? ok() : disconnected();
        List<PurchaseHistoryRecord> records = ready ? PlayStore.purchaseHistory(params.getProductType()) : null;
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(billingResult, records));
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) {
            return disconnected();
        }
        // Only these two feature types are reported as supported, on any device, whereas Play
        // Billing's answer depends on what the installed Play Store supports.
        if (FeatureType.SUBSCRIPTIONS.equals(feature) || FeatureType.SUBSCRIPTIONS_UPDATE.equals(feature)) {
            return ok();
        }
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature is not supported: " + feature);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult billingResult = isReady() ? PlayStore.acknowledge(params.getPurchaseToken()) : disconnected();
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(billingResult));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String purchaseToken = params.getPurchaseToken();
        BillingResult billingResult = isReady() ? PlayStore.consume(purchaseToken) : disconnected();
        mainHandler.post(() -> listener.onConsumeResponse(billingResult, purchaseToken));
    }

    /**
     * The country of the Play account; the stand-in answers the device's country.
     */
    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        boolean ready = isReady();
        BillingResult billingResult = ready ? ok() : disconnected();
        BillingConfig billingConfig = ready ? new BillingConfig(Locale.getDefault().getCountry()) : null;
        mainHandler.post(() -> listener.onBillingConfigResponse(billingResult, billingConfig));
    }
}
