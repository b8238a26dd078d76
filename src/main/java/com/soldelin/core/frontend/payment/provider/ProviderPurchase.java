/*
 * A store's purchase side: start a purchase, optionally in place of an existing subscription;
 * consume it, with canConsumePurchase as the check; and ask for pending purchases.
 */
package com.soldelin.core.frontend.payment.provider;

import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

public interface ProviderPurchase {
    /**
     * A plain purchase that replaces nothing.
     */
    void purchase(PaymentPurchase purchase);

    /**
     * @param productToBeReplaced the subscription that this purchase replaces
     */
    void purchase(PaymentPurchase purchase, PaymentProduct productToBeReplaced);

    void consume(PaymentPurchase purchase);

    boolean canConsumePurchase(PaymentPurchase purchase);

    void requestPendingPurchases();
}
