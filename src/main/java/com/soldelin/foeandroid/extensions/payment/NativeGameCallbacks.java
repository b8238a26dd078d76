/*
 * Declares, as JNI native methods with no Java bodies, the notifications sent back to the game's
 * native code: product lists, pending purchases, purchase outcomes, consume failure, and setup and
 * connection results. PaymentWrapper holds one instance and relays its payment service callbacks
 * here, sometimes under a different name.
 */
package com.soldelin.foeandroid.extensions.payment;

import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

import java.util.List;

public class NativeGameCallbacks {

    //region current product
    public native void onProductRequestSuccess(List<PaymentProduct> products);

    public native void onProductRequestFailed(PaymentError paymentError);
    //endregion

    //region pending purchases
    public native void onReceivedPendingPurchasesSuccess(List<PaymentPurchase> pendingPurchases);

    public native void onReceivedPendingPurchasesFailed(PaymentError paymentError);

    public native void onContinuePendingPurchasesFinished();
    //endregion

    //region purchase
    public native void onPurchaseSubmittedToWallet(PaymentPurchase purchase);

    public native void onPurchaseCancelled(PaymentPurchase purchase);

    public native void onPurchaseFailed(PaymentError paymentError, PaymentPurchase purchase);

    public native void onPurchasePending(PaymentPurchase purchase);

    /**
     * PaymentWrapper fires this when a consume succeeds, so the game treats a purchase as complete
     * only after consumption.
     */
    public native void onPurchaseCompleted(PaymentPurchase purchase);
    //endregion

    //region consume
    public native void onConsumeFailed(PaymentError paymentError, PaymentPurchase purchase);
    //endregion

    //region initialisation
    public native void onInitializationSuccess();

    public native void onConnected();

    /**
     * PaymentWrapper fires this when the payment service reports an initialization failure.
     */
    public native void onSetConfigurationFailed(PaymentError paymentError);

    public native void onConnectFailed(PaymentError paymentError);
    //endregion
}
