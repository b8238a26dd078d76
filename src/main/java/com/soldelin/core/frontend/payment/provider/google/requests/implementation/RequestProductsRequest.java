/*
 * Looks up store details for a list of product ids through the billing client wrapper, in one or
 * two rounds. execute starts an INAPP query, and this object is its own listener.
 * onProductDetailsResponse then either starts a SUBS query or finishes. Details from both rounds
 * collect in receivedProducts. At the end, ids absent from them go to productsRequestMismatch and
 * all details go to productsRequestSuccess. A non-OK response in either round ends the request
 * through productsRequestFailed instead. productType records which round is running.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.implementation;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.provider.google.ProviderGoogle;
import com.soldelin.core.frontend.payment.provider.google.requests.BillingClientWrapper;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.AbstractGoogleRequest;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks.ProductRequestCallbacks;
import com.soldelin.core.frontend.payment.provider.google.utils.ProviderGoogleUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Setter;

/**
 * Asks Play for the details of the requested products: one-time products first, then
 * subscriptions when they are included. Ids that Play does not know are reported as a mismatch.
 */
@EqualsAndHashCode(callSuper = false)
public class RequestProductsRequest extends AbstractGoogleRequest implements ProductDetailsResponseListener {
    /**
     * Set before execute. The same list is sent in both rounds and is the base of the mismatch
     * check.
     */
    @Setter
    private List<String> requestedProducts = new ArrayList<>();
    @Setter
    private boolean includeSubscriptions;
    /**
     * The type of the query in flight, null until execute runs. The listener reads it to decide
     * whether a SUBS round follows.
     */
    private String productType;
    /**
     * Collects the details of both rounds and is never cleared here.
     */
    private final List<ProductDetails> receivedProducts = new ArrayList<>();
    private final ProductRequestCallbacks callbacks;

    public RequestProductsRequest(BillingClientWrapper billingClientWrapper, ProductRequestCallbacks callbacks) {
        super(billingClientWrapper);
        this.callbacks = callbacks;
    }

    @Override
    public void execute() {
        // A second execute on the same instance is refused through abort and starts no query.
        if (isExecuted()) {
            abort(ErrorCodes.PaymentProductRequestInProgressError, "Product request is already in progress");
            return;
        }
        setExecuted();
        requestProductsInternal(BillingClient.ProductType.INAPP);
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
        final int responseCode = billingResult.getResponseCode();
        // On a non-OK code the request stops and nothing received so far is reported. This holds
        // even for the INAPP details when the SUBS round fails.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            raiseFailed(new PaymentError(ProviderGoogleUtils.getErrorCode(responseCode), "Error requesting products. NativeErrorCode: " + responseCode + " Native Message: " + billingResult.getDebugMessage()));
            return;
        }
        ProviderGoogle.Logger.debug(productType + " products found: " + productDetailsList.size());
        receivedProducts.addAll(productDetailsList);
        // A SUBS round starts only after the INAPP round, so there are at most two queries. With
        // includeSubscriptions false, the first response finishes the request.
        if (includeSubscriptions && productType.equals(BillingClient.ProductType.INAPP)) {
            requestProductsInternal(BillingClient.ProductType.SUBS);
            return;
        }

        // Example: requested [a, b, c], with a received as INAPP and c as SUBS, leaves [b].
        // List.remove(Object) drops one occurrence per received id, so an id requested twice and
        // received once stays in the list once.
        final List<String> missingProducts = new ArrayList<>(requestedProducts);
        for (ProductDetails productDetails : receivedProducts) {
            missingProducts.remove(productDetails.getProductId());
        }
        if (!missingProducts.isEmpty()) {
            callbacks.productsRequestMismatch(missingProducts);
        }
        // Success is reported even when ids were missing, after the mismatch callback. The
        // callback gets a copy of receivedProducts.
        callbacks.productsRequestSuccess(new ArrayList<>(receivedProducts));
    }

    private void requestProductsInternal(final String productType) {
        // Set before the query, so that the listener sees the type of this round.
        this.productType = productType;
        billingClientWrapper.queryProductDetailsAsync(requestedProducts, productType, this);
    }

    @Override
    protected void raiseFailed(PaymentError error) {
        callbacks.productsRequestFailed(error);
    }

    @Override
    public String getName() {
        return "RequestProductsRequest";
    }
}
