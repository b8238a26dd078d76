/*
 * A store's product side: request products by identifier, then look one up or count those
 * received.
 */
package com.soldelin.core.frontend.payment.provider;

import com.soldelin.core.frontend.payment.data.PaymentProduct;

import java.util.List;

public interface ProviderProduct {
    void requestProducts(List<String> productIdentifiers);

    PaymentProduct getProduct(String productIdentifier);

    int getReceivedProductsCount();
}
