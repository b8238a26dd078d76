/*
 * The outcome of a pending-purchases query: on success a list kept in Play's own Purchase type, on
 * failure a PaymentError.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks;

import com.android.billingclient.api.Purchase;
import com.soldelin.core.frontend.payment.data.PaymentError;

import java.util.List;

public interface PendingPurchasesRequestCallbacks {
    void pendingPurchaseRequestSuccess(List<Purchase> googlePurchases);

    void pendingPurchaseRequestFailed(PaymentError paymentError);
}
