/*
 * Receives refreshed products both as PaymentProduct lists and as Play details keyed by product
 * id.
 */
package com.soldelin.core.frontend.payment.provider.google.requests;

import com.android.billingclient.api.ProductDetails;
import com.soldelin.core.frontend.payment.data.PaymentProduct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface ProductUpdateListener {
    void onProductListUpdate(ArrayList<PaymentProduct> paymentProducts);

    /**
     * Copies any List into a new ArrayList and calls the ArrayList overload, so implementers write
     * only that one; an ArrayList argument picks the abstract overload directly.
     */
    default void onProductListUpdate(List<PaymentProduct> paymentProducts) {
        onProductListUpdate(new ArrayList<>(paymentProducts));
    }

    void onProductDetailsUpdate(Map<String, ProductDetails> productDetails);
}
