/*
 * The provider-side counterpart of PaymentCallbacks, through which a store provider reports back
 * to the payment service. Every name carries a Provider prefix. Pending purchases arrive as
 * PendingPurchase rather than PaymentPurchase, either as one list when the request succeeds or one
 * at a time as each is found.
 */
package com.soldelin.core.frontend.payment.provider.callbacks;

import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.PendingPurchase;

import java.util.List;

/**
 * Results of a payment provider, for the payment service.
 */
public interface PaymentProviderCallbacks {
    void onProviderInitializationSuccess();

    void onProviderInitializationFailed(PaymentError paymentError);

    void onProviderProductsRequestSuccess(List<PaymentProduct> products);

    void onProviderProductsRequestFailed(PaymentError paymentError);

    void onProviderProductsRequestMismatch(List<String> missingIds);

    void onProviderConnectSuccess();

    void onProviderConnectFailed(PaymentError paymentError);

    void onProviderPendingPurchasesRequestSuccess(List<PendingPurchase> validPurchases);

    /**
     * Reports a single pending purchase, separately from the list that
     * onProviderPendingPurchasesRequestSuccess delivers.
     */
    void onProviderPendingPurchaseFound(PendingPurchase purchase);

    void onProviderPendingPurchasesRequestFailed(PaymentError paymentError);

    void onProviderPurchaseSuccess(PaymentPurchase purchase);

    void onProviderPurchaseFailed(PaymentError paymentError, PaymentPurchase purchase);

    void onProviderPurchaseCancelled(PaymentPurchase purchase);

    void onProviderPurchasePending(PaymentPurchase purchase);

    /**
     * Consume failure keeps the purchase next to the error, so the receiver knows which consume
     * failed.
     */
    void onProviderPurchaseConsumeSuccess(PaymentPurchase purchase);

    void onProviderPurchaseConsumeFailed(PaymentError paymentError, PaymentPurchase purchase);
}
