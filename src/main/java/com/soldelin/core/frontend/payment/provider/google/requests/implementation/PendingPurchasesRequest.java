/*
 * Collects purchases the user already owns. execute queries in-app purchases first, and when
 * includeSubscriptions is set, an OK in-app response chains a second query for subscriptions using
 * the same listener. productType records which query is outstanding, so onQueryPurchasesResponse
 * knows whether to chain or to finish. Results build up in pendingPurchases and a copy is
 * delivered once; any non-OK response fails the whole request at once.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.implementation;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.provider.google.ProviderGoogle;
import com.soldelin.core.frontend.payment.provider.google.requests.BillingClientWrapper;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.AbstractGoogleRequest;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks.PendingPurchasesRequestCallbacks;
import com.soldelin.core.frontend.payment.provider.google.utils.ProviderGoogleUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Setter;

@EqualsAndHashCode
public class PendingPurchasesRequest extends AbstractGoogleRequest implements PurchasesResponseListener {
    /**
     * Whether subscriptions should be requested too, in addition to inapp.
     */
    @Setter
    private boolean includeSubscriptions;
    /**
     * The product type of the query whose response is awaited; the shared listener uses it to tell
     * the in-app response from the subscription one.
     */
    private String productType;
    /**
     * Builds up across both queries; the success callback gets a new ArrayList copy rather than
     * this list.
     */
    private final List<Purchase> pendingPurchases = new ArrayList<>();
    private final PendingPurchasesRequestCallbacks callbacks;

    public PendingPurchasesRequest(BillingClientWrapper billingClientWrapper, PendingPurchasesRequestCallbacks callbacks) {
        super(billingClientWrapper);
        this.callbacks = callbacks;
    }

    @Override
    public void execute() {
        if (isExecuted()) {
            abort(ErrorCodes.PaymentPendingPurchaseRequestInProgressError, "Pending purchase request is already in progress");
            return;
        }
        setExecuted();
        // In-app is always queried first; the subscription query, if there is one, is started from
        // the in-app response.
        requestPendingPurchasesInternal(BillingClient.ProductType.INAPP);
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            ProviderGoogle.Logger.debug(productType + " pending purchases found: " + purchases.size());
            // Example with includeSubscriptions true: an OK INAPP response with 2 purchases leaves
            // 2 in the list and sends the SUBS query; an OK SUBS response with 1 then reports
            // success with 3. With the flag false, the first OK response finishes the request.
            pendingPurchases.addAll(purchases);

            // Search subscriptions too
            if (includeSubscriptions && productType.equals(BillingClient.ProductType.INAPP)) {
                requestPendingPurchasesInternal(BillingClient.ProductType.SUBS);
            } else {
                raiseSuccess(new ArrayList<>(pendingPurchases));
            }
        } else {
            // A failed SUBS query fails the request even after a successful in-app query, and the
            // purchases already collected are not reported.
            raiseFailed(new PaymentError(ProviderGoogleUtils.getErrorCode(responseCode), "Error requesting pending purchases. NativeErrorCode: " + responseCode + " Native Message: " + billingResult.getDebugMessage()));
        }
    }

    private void requestPendingPurchasesInternal(final String productType) {
        // Stored before the asynchronous call, so the value is in place when the response comes
        // back.
        this.productType = productType;
        billingClientWrapper.queryPurchasesAsync(productType, this);
    }

    private void raiseSuccess(List<Purchase> pendingPurchases) {
        callbacks.pendingPurchaseRequestSuccess(pendingPurchases);
    }

    @Override
    protected void raiseFailed(PaymentError error) {
        callbacks.pendingPurchaseRequestFailed(error);
    }

    @Override
    public String getName() {
        return "PendingPurchaseRequest";
    }

}
