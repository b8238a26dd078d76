/*
 * Game-facing results of the payment service. Initialization, connecting, consuming and the
 * product and pending-purchase requests each report success, or failure with a PaymentError.
 * Purchase and consume outcomes also carry the PaymentPurchase concerned, so the game can tell
 * which one finished.
 */
package com.soldelin.core.frontend.payment.callbacks;

import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

import java.util.List;

/**
 * Results of the payment service, for the game client.
 */
public interface PaymentCallbacks {
    void onInitializationSuccess();

    void onInitializationFailed(PaymentError paymentError);

    void onConnectSuccess();

    void onConnectFailed(PaymentError paymentError);

    /**
     * A purchase ends in one of four callbacks: submitted, cancelled, failed or pending; only
     * failure carries an error.
     */
    void onPurchaseSubmittedToWallet(PaymentPurchase purchase);

    void onPurchaseCancelled(PaymentPurchase purchase);

    void onPurchaseFailed(PaymentError paymentError, PaymentPurchase purchase);

    void onPurchasePending(PaymentPurchase purchase);

    void onConsumeSuccess(PaymentPurchase purchase);

    void onConsumeFailed(PaymentError paymentError, PaymentPurchase purchase);

    void onProductsRequestSuccess(List<PaymentProduct> products);

    void onProductsRequestFailed(PaymentError paymentError);

    /**
     * Lists requested product ids that the store did not return; this is reported apart from a
     * failed request.
     */
    void onProductsRequestMismatch(List<String> missingIds);

    void onPendingPurchasesRequestSuccess(List<PaymentPurchase> purchases);

    void onPendingPurchasesRequestFailed(PaymentError paymentError);

    /**
     * Takes no arguments and only marks that continuing the pending purchases is over.
     */
    void onContinuePendingPurchasesFinished();
}
