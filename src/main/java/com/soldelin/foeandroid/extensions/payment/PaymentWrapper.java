/*
 * Bridges a PaymentService to the game's native code. A shared instance creates the service with
 * itself as the listener, builds the connection config, and starts product, pending-purchase,
 * purchase and consume requests. Each service callback is relayed to NativeGameCallbacks only
 * while addTarget has installed one. The expected order is getInstance, init, setEnvironment,
 * setPurchaseConfig and connect, then purchaseProduct and consumePurchase. Most methods
 * dereference mPaymentService directly, so they need init to have run first.
 */
package com.soldelin.foeandroid.extensions.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.soldelin.core.frontend.payment.PaymentService;
import com.soldelin.core.frontend.payment.callbacks.PaymentCallbacks;
import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.enums.PaymentEnvironment;
import com.soldelin.core.frontend.payment.sessionapi.PaymentSessionApi;

import java.util.ArrayList;
import java.util.List;

public class PaymentWrapper implements PaymentCallbacks {
    /**
     * Passed as the timeout argument of every config that setPurchaseConfig builds.
     */
    private static final int DEFAULT_TIMEOUT = 60000;
    /**
     * Created on the first getInstance call. init passes this static field, not this, as the
     * service listener, so callbacks always reach the shared instance.
     */
    private static PaymentWrapper paymentWrapper = null;
    private PaymentService mPaymentService;
    private PaymentConfig mPaymentConfig;
    /**
     * Holds the last list delivered by onProductsRequestSuccess and is replaced on each success.
     */
    private List<PaymentProduct> mProducts;
    private List<PaymentPurchase> mPendingPurchases;
    /**
     * Set by purchaseProduct and read by consumePurchase, so only the most recent purchase is
     * tracked and a new purchase replaces it.
     */
    private PaymentPurchase mActivePurchase;
    /**
     * When this is null, callbacks are logged but not forwarded to the game.
     */
    private NativeGameCallbacks mGameCallbacks;
    /**
     * Null until setEnvironment receives a recognised value, and copied into the config only when
     * setPurchaseConfig runs.
     */
    private PaymentEnvironment mPaymentEnvironment;

    public static PaymentWrapper getInstance() {
        Log.i("Java PaymentWrapper", "getInstance");
        if (paymentWrapper == null) {
            paymentWrapper = new PaymentWrapper();
        }
        return paymentWrapper;
    }

    public boolean isConnected() {
        // Returns false before init instead of throwing.
        return mPaymentService != null && mPaymentService.isConnected();
    }

    /**
     * Each call builds a new service that replaces any earlier one and starts initialization. The
     * result arrives through onInitializationSuccess or onInitializationFailed. The provider is
     * chosen by its fully qualified class name.
     */
    public void init(Activity activity, boolean replaceExisting) {
        mPaymentService = new PaymentService(
                activity,
                paymentWrapper,
                new PaymentSessionApi(),
                "com.soldelin.core.frontend.payment.provider.google.ProviderGoogle"
        );
        mPaymentService.initialize();
    }

    public void addTarget() {
        Log.i("Java PaymentWrapper", "addTarget");
        // The class has only native methods, so a fresh instance carries no Java state.
        mGameCallbacks = new NativeGameCallbacks();
    }

    public void removeTarget() {
        Log.i("Java PaymentWrapper", "removeTarget");
        mGameCallbacks = null;
    }

    public void setEnvironment(String environment){
        Log.i("Java PaymentWrapper", "setEnvironment");
        // The comparison is case-sensitive, and any other string leaves the previous environment
        // in place. A null argument throws.
        if(environment.equals("staging")){
            mPaymentEnvironment = PaymentEnvironment.STAGING;
        } else if (environment.equals("production")){
            mPaymentEnvironment = PaymentEnvironment.PRODUCTION;
        }
    }

    public void setLocale(String locale) {
        Log.i("Java PaymentWrapper", "setLocale");
        mPaymentService.setLocale(locale);
    }

    public void setPurchaseConfig(String signatureId, String appId, String transactionAppTag,
                                  int shopType) {
        Log.i("PaymentWrapper", "setPurchaseConfig");

        // Disconnecting here matters: otherwise connect would see a live connection, skip
        // service.connect and keep using the old config.
        if(mPaymentService.isConnected()){
            mPaymentService.disconnect();
        }

        // This joins the manufacturer and model with a space; concatenating the char onto a String
        // yields text, not a number.
        String deviceName = Build.MANUFACTURER + ' ' + Build.MODEL;

        // The environment is captured now, so setEnvironment has to be called before this. If it
        // never was, null is passed.
        mPaymentConfig = new PaymentConfig(
                mPaymentEnvironment,
                shopType,
                "foe",
                signatureId,
                appId,
                transactionAppTag,
                "",
                true,
                deviceName,
                DEFAULT_TIMEOUT
        );
    }

    public void connect() {
        Log.i("Java PaymentWrapper", "connect");
        // If already connected, it reports success synchronously through onConnectSuccess, so the
        // game still receives onConnected.
        if(mPaymentService.isConnected()){
            Log.i("Java PaymentWrapper", "isConnected");
            onConnectSuccess();
            return;
        }
        Log.i("Java PaymentWrapper", "connecting");
        // If setPurchaseConfig was never called, or disconnect cleared the config, null is passed
        // here.
        mPaymentService.connect(mPaymentConfig);
    }

    public void disconnect() {
        Log.i("Java PaymentWrapper", "disconnect");
        // After this, a later connect needs setPurchaseConfig to run again to have a config.
        mPaymentConfig = null;

        if(mPaymentService.isConnected()){
            mPaymentService.disconnect();
        }
    }

    public void requestPurchasableProductsForLocalProducts(ArrayList<String> productIds) {
        Log.i("Java PaymentWrapper", "requestPurchasableProductsForLocalProducts");
        mPaymentService.requestProducts(productIds);
    }

    public void requestPendingPurchases() {
        Log.i("Java PaymentWrapper", "requestPendingPurchases");
        mPaymentService.requestPendingPurchases(false);
    }

    public void continueInterruptedPurchase() {
        Log.i("Java PaymentWrapper", "continueInterruptedPurchase");
        mPaymentService.continuePendingPurchases();
    }

    public void purchaseProduct(String productId, String developerPayload, String transactionId, String paymentSessionId,
                                String productRevision, String trackingId, boolean isPremium, int premiumAmount, int shopType,
                                int productCountCash, int purchaseRevision, String paymentCouponWorldId, String paymentCouponId,
                                int color, int rgbColor, int orderAppId, String productDiscountInformation, String productKey) {
        Log.i("Java PaymentWrapper", "purchaseProduct: " + "id = " + productId + ", " + "devPayLoad = " + developerPayload + ", " + "trackingId = " + trackingId + "premiumAmount = " + premiumAmount);
        // The caller's arguments are rearranged into the PaymentPurchase constructor order.
        PaymentPurchase targetPurchase = new PaymentPurchase(	productId,
                productRevision,
                transactionId,
                paymentSessionId,
                premiumAmount,
                developerPayload,
                "",
                trackingId,
                productCountCash,
                shopType,
                isPremium,
                purchaseRevision,
                paymentCouponWorldId,
                paymentCouponId,
                color,
                rgbColor,
                orderAppId,
                null,
                null,
                productKey
                );
        // This is stored before the service call, so it stays set even if purchase throws.
        mActivePurchase = targetPurchase;
        // Exceptions from purchase are printed and not rethrown, so no game callback fires for
        // them.
        try {
            mPaymentService.purchase(targetPurchase);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void consumePurchase() {
        Log.i("Java PaymentWrapper", "consumePurchase");
        // Consumes whichever purchase purchaseProduct last started. The outcome arrives as
        // onConsumeSuccess or onConsumeFailed. If no purchase was made, null is passed.
        mPaymentService.consume(mActivePurchase);
    }

    public String createPaymentSession(){
        return mPaymentService.createPaymentSessionTrackingId();
    }

    public boolean isDirectToCustomerOptionAllowed() {
        // This is guarded by isConnected and returns false without a connection, whereas
        // getStoreCountryCode calls the service directly.
        if (isConnected()) {
            return mPaymentService.isDirectToCustomerOptionAllowed();
        }
        Log.w("Java PaymentWrapper", "PaymentService not connected!");
        return false;
    }

    public String getStoreCountryCode() {
        return mPaymentService.getStoreCountryCode();
    }

    //region initialization callbacks
    @Override
    public void onInitializationSuccess() {
        Log.i("Java PaymentWrapper", "onInitializationSuccess");
        // Each callback copies mGameCallbacks into a local before the null check, so a
        // removeTarget between the check and the call cannot cause a null dereference.
        NativeGameCallbacks gameCallbacks = mGameCallbacks;
        if(gameCallbacks != null){
            gameCallbacks.onInitializationSuccess();
        }
    }


    @Override
    public void onInitializationFailed(PaymentError paymentError) {
        Log.i("Java PaymentWrapper", "onInitializationFailed: " + paymentError.getMessage());
        NativeGameCallbacks gameCallbacks = mGameCallbacks;
        if(gameCallbacks != null){
            // An initialization failure reaches the game as onSetConfigurationFailed, since
            // NativeGameCallbacks declares no initialization-failed method.
            gameCallbacks.onSetConfigurationFailed(paymentError);
        }
    }


    @Override
    public void onConnectSuccess() {
        Log.i("Java PaymentWrapper", "onConnectSuccess");
        NativeGameCallbacks gameCallbacks = mGameCallbacks;
        if(gameCallbacks != null){
            // Besides the service, connect also calls this directly when a connection already
            // exists.
            gameCallbacks.onConnected();
        }
    }


    @Override
    public void onConnectFailed(PaymentError paymentError) {
        Log.i("Java PaymentWrapper", "onConnectFailed: " + paymentError.getMessage());
        NativeGameCallbacks gameCallbacks = mGameCallbacks;
        if(gameCallbacks != null){
            gameCallbacks.onConnectFailed(paymentError);
        }
    }
    //endregion

    //region purchase callbacks
    @Override
    public void onPurchaseSubmittedToWallet(PaymentPurchase purchase) {
        Log.i("Java PaymentWrapper", "onPurchaseSubmittedToWallet");
        NativeGameCallbacks gameCallbacks = mGameCallbacks;
        if(gameCallbacks != null){
            gameCallbacks.onPurchaseSubmittedToWallet(purchase);
        }
    }


    @Override
    public void onPurchaseCancelled(PaymentPurchase purchase) {
        Log.i("Java PaymentWrapper", "onPurchaseCancelled");
        NativeGameCallbacks gameCallbacks = mGameCallbacks;
        if(gameCallbacks != null){
            gameCallbacks.onPurchaseCancelled(purchase);
        }
    }


    @Override
    public void onPurchaseFailed(PaymentError paymentError, PaymentPurchase purchase) {
        Log.i("Java PaymentWrapper", "onPurchaseFailed: " + paymentError.getMessage());
        NativeGameCallbacks gameCallbacks = mGameCallbacks;
        if(gameCallbacks != null){
            gameCallbacks.onPurchaseFailed(paymentError, purchase);
        }
    }


    @Override
    public void onPurchasePending(PaymentPurchase purchase) {
        Log.i("Java PaymentWrapper", "onPurchasePending" + purchase);
        NativeGameCallbacks gameCallbacks = mGameCallbacks;
        if(gameCallbacks != null){
            gameCallbacks.onPurchasePending(purchase);
        }
    }


    @Override
    public void onConsumeSuccess(PaymentPurchase purchase) {
        Log.i("Java PaymentWrapper", "onConsumeSuccess");
        NativeGameCallbacks gameCallbacks = mGameCallbacks;
        if(gameCallbacks != null){
            // A consume success is reported to the game as onPurchaseCompleted. The purchase flow
            // therefore ends at consumption, not at the store result.
            gameCallbacks.onPurchaseCompleted(purchase);
        }
    }


    @Override
    public void onConsumeFailed(PaymentError paymentError, PaymentPurchase purchase) {
        Log.i("Java PaymentWrapper", "onConsumeFailed: " + paymentError.getMessage());
        NativeGameCallbacks gameCallbacks = mGameCallbacks;
        if(gameCallbacks != null){
            gameCallbacks.onConsumeFailed(paymentError, purchase);
        }
    }
    //endregion

    //region products callbacks
    @Override
    public void onProductsRequestSuccess(List<PaymentProduct> products) {
        Log.i("Java PaymentWrapper", "onProductsRequestSuccess");
        // The list is stored before forwarding and is kept even when no game listener is set.
        mProducts = products;
        NativeGameCallbacks gameCallbacks = mGameCallbacks;
        if(gameCallbacks != null){
            gameCallbacks.onProductRequestSuccess(products);
        }
    }


    @Override
    public void onProductsRequestFailed(PaymentError paymentError) {
        Log.i("Java PaymentWrapper", "onProductsRequestFailed: " + paymentError.getMessage());
        NativeGameCallbacks gameCallbacks = mGameCallbacks;
        if(gameCallbacks != null){
            gameCallbacks.onProductRequestFailed(paymentError);
        }
    }


    @Override
    public void onProductsRequestMismatch(List<String> missingIds) {
        // Missing ids are only logged, and the game is not notified of them.
        Log.i("Java PaymentWrapper", "onProductsRequestMismatch" + missingIds);
    }
    //endregion

    //region pending purchase callbacks
    @Override
    public void onPendingPurchasesRequestSuccess(List<PaymentPurchase> pendingPurchases) {
        Log.i("Java PaymentWrapper", "onPendingPurchasesRequestSuccess");
        // The list is stored before forwarding and replaced on each success, even without a game
        // listener.
        mPendingPurchases = pendingPurchases;
        NativeGameCallbacks gameCallbacks = mGameCallbacks;
        if(gameCallbacks != null){
            gameCallbacks.onReceivedPendingPurchasesSuccess(pendingPurchases);
        }
    }


    @Override
    public void onPendingPurchasesRequestFailed(PaymentError paymentError) {
        Log.i("Java PaymentWrapper", "onPendingPurchasesRequestFailed: " + paymentError.getMessage());
        NativeGameCallbacks gameCallbacks = mGameCallbacks;
        if(gameCallbacks != null){
            gameCallbacks.onReceivedPendingPurchasesFailed(paymentError);
        }
    }

    @Override
    public void onContinuePendingPurchasesFinished() {
        Log.i("Java PaymentWrapper", "onContinuePendingPurchasesFinished");
        NativeGameCallbacks gameCallbacks = mGameCallbacks;
        if(gameCallbacks != null){
            // This fires once the service finishes the work started by
            // continueInterruptedPurchase.
            gameCallbacks.onContinuePendingPurchasesFinished();
        }
    }
    //endregion

    //region android activity callbacks
    public void onResume(Activity activity){
    }

    /**
     * Always returns false, so it never claims an activity result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        return false;
    }

    public void onPause(){
    }
    //endregion
}
