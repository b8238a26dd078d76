package com.soldelin.core.frontend.payment.storage;

import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.data.PendingPurchase;

import java.util.List;

/**
 * Keeps the payment session of each purchase in progress, so that a purchase that the store still
 * reports after a restart can find its session again.
 */
public interface SessionStorage {
    void load();

    void add(PaymentPurchase purchase);

    PaymentSession read(PendingPurchase purchase);

    void remove(PaymentPurchase purchase);

    /**
     * Removes the stored sessions whose product is not among the store's pending purchases.
     *
     * @return the removed sessions
     */
    List<PaymentSession> removeOutdated(List<PendingPurchase> pendingPurchases);
}
