/*
 * The outcome of a Play product query: the details returned, a failure, or the requested ids Play
 * did not return, reported as a mismatch.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks;

import com.android.billingclient.api.ProductDetails;
import com.soldelin.core.frontend.payment.data.PaymentError;

import java.util.List;

public interface ProductRequestCallbacks {
    void productsRequestSuccess(List<ProductDetails> productDetailsList);

    void productsRequestFailed(PaymentError paymentError);

    void productsRequestMismatch(List<String> missingProductIds);
}
