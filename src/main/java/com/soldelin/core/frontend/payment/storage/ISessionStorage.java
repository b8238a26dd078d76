/*
 * Declares a store where add, get and remove each take a PendingPurchase, and get returns a
 * PaymentSession; initialize hands it an IFileStorage.
 */
package com.soldelin.core.frontend.payment.storage;

import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.data.PendingPurchase;

public interface ISessionStorage {

    void initialize(IFileStorage fileStorage);

    void add(PendingPurchase pendingPurchase);

    PaymentSession get(PendingPurchase pendingPurchase);

    void remove(PendingPurchase pendingPurchase);

}
