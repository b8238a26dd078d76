/*
 * Finishes a Google purchase once it is bought: setCurrentConsume must supply a purchase with a
 * receipt before execute runs. execute marks the request executed, then acknowledges subscriptions
 * or consumes any other purchase by its token through the wrapper, with this object as the
 * listener. Both listener callbacks go into handleConsumeResponse, which reports OK as success and
 * any other code as a failure carrying the translated error code, through ConsumeRequestCallbacks.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.implementation;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.provider.google.ProviderGoogle;
import com.soldelin.core.frontend.payment.provider.google.requests.BillingClientWrapper;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.AbstractGoogleRequest;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks.ConsumeRequestCallbacks;
import com.soldelin.core.frontend.payment.provider.google.utils.ProviderGoogleUtils;

import java.util.Locale;

import lombok.EqualsAndHashCode;
import lombok.Setter;

/**
 * Lombok's default leaves out superclass fields, so equality covers currentConsume and callbacks
 * but not the executed flag or the wrapper.
 */
@EqualsAndHashCode
public class ConsumeRequest extends AbstractGoogleRequest implements ConsumeResponseListener, AcknowledgePurchaseResponseListener {
    /**
     * Its receipt token is what gets acknowledged or consumed, and it is passed back with every
     * failure, even when it is null.
     */
    @Setter
    private PaymentPurchase currentConsume;
    private final ConsumeRequestCallbacks callbacks;

    public ConsumeRequest(BillingClientWrapper billingClientWrapper, ConsumeRequestCallbacks callbacks) {
        super(billingClientWrapper);
        this.callbacks = callbacks;
    }

    @Override
    public void execute() {
        // The flag is set before the asynchronous call, so this rejection also fires while an
        // earlier response is still outstanding.
        if (isExecuted()) {
            abort(ErrorCodes.PaymentConsumeAlreadyInProgressError, "Consume request is already in progress");
            return;
        }
        // This check runs before setExecuted, so a request that fails here can be run again after
        // a valid purchase is set.
        if (currentConsume == null || currentConsume.providerReceipt == null) {
            raiseFailed(new PaymentError(ErrorCodes.PaymentProviderDeveloperError, "Purchase to consume is empty or does not have a receipt!"));
            return;
        }
        setExecuted();
        final String token = currentConsume.providerReceipt.token;
        // Subscriptions are acknowledged rather than consumed; both answers arrive in
        // handleConsumeResponse, so callers see a single success or failure path either way.
        if (currentConsume.isSubscription()) {
            acknowledgePurchase(token);
        } else {
            consumePurchase(token);
        }
    }

    private void acknowledgePurchase(String token) {
        billingClientWrapper.acknowledgePurchase(token, this);
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        handleConsumeResponse(billingResult);
    }

    private void consumePurchase(String token) {
        billingClientWrapper.consumePurchase(token, this);
    }

    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
        // The returned purchaseToken is not used; the purchase reported is always currentConsume.
        handleConsumeResponse(billingResult);
    }

    private void handleConsumeResponse(BillingResult billingResult) {

        // currentConsume can be replaced through the setter between execute and the response; a
        // null here is reported as an invalid product instead of being dereferenced.
        if (currentConsume == null) {
            ProviderGoogle.Logger.warning("Unexpected consume response as purchase is null.");
            raiseFailed(new PaymentError(ErrorCodes.PaymentProductInvalidError, "unexpected consume response as purchase is null."));
            return;
        }
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            //assume consume success can continue with finalising
            raiseSuccess(currentConsume);
        } else {
            // %n inserts platform line breaks into the message, and the fixed English locale keeps
            // how the %d response code is formatted the same on every device.
            PaymentError error = new PaymentError(ProviderGoogleUtils.getErrorCode(responseCode), String.format(Locale.ENGLISH, "Failed consume purchase: %s. %nProduct ID: %s %nResponse code: %d ", billingResult.getDebugMessage(), currentConsume.getProductIdentifier(), responseCode));
            raiseFailed(error);
        }
    }

    private void raiseSuccess(PaymentPurchase purchase) {
        callbacks.consumeRequestSuccess(purchase);
    }

    @Override
    protected void raiseFailed(PaymentError error) {
        callbacks.consumeRequestFailed(error, currentConsume);
    }

    @Override
    public String getName() {
        return "ConsumeRequest";
    }
}
