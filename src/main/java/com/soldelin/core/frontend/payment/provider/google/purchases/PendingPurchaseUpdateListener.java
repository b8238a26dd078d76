/*
 * Receives pending-purchase news from Play: one added purchase, the full pending list, or a failed
 * purchase, which arrives already as a PaymentPurchase.
 */
package com.soldelin.core.frontend.payment.provider.google.purchases;

import com.android.billingclient.api.Purchase;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

import java.util.List;

public interface PendingPurchaseUpdateListener {
    void onAddPendingPurchase(Purchase purchase);

    void onReceivePendingPurchases(List<Purchase> pendingPurchases);

    void onPurchaseFailed(PaymentPurchase purchase);
}
