/*
 * Maps a GoogleRequestType to the request class that performs it. Each new request gets the
 * caller's BillingClientWrapper and the factory's one shared callbacks object. That object is cast
 * to the callback interface each type needs, so it must implement the matching interface for every
 * type requested. Every call returns a new request instance; nothing is cached.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.implementation;

import com.soldelin.core.frontend.payment.log.Logger;
import com.soldelin.core.frontend.payment.log.LoggerTag;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.BillingClientWrapper;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.GoogleRequest;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.GoogleRequestFactory;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks.IConsumeRequestCallbacks;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks.IGoogleRequestCallbacks;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks.IPendingPurchasesRequestCallbacks;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks.IProductRequestCallbacks;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks.IPurchaseRequestCallbacks;

public class CoreGoogleRequestFactory implements GoogleRequestFactory {
    /**
     * Held for the factory's whole lifetime and shared by every request it creates, so all request
     * types report to the same receiver.
     */
    private final IGoogleRequestCallbacks googleRequestCallbacks;

    public CoreGoogleRequestFactory(IGoogleRequestCallbacks googleRequestCallbacks) {
        this.googleRequestCallbacks = googleRequestCallbacks;
    }

    public enum GoogleRequestType {
        PURCHASE,
        CONSUME,
        GET_PRODUCTS,
        GET_PENDING
    }

    @Override
    public GoogleRequest create(GoogleRequestType requestType, BillingClientWrapper client) {
        // A null requestType throws NullPointerException at the switch. A type whose interface the
        // callbacks object lacks throws ClassCastException; for example, CONSUME fails when the
        // object implements only IProductRequestCallbacks.
        switch (requestType) {
            case GET_PRODUCTS:
                return new RequestProductsRequest(client, (IProductRequestCallbacks) googleRequestCallbacks);
            case GET_PENDING:
                return new PendingPurchasesRequest(client, (IPendingPurchasesRequestCallbacks) googleRequestCallbacks);
            case PURCHASE:
                return new PurchaseRequest(client, (IPurchaseRequestCallbacks) googleRequestCallbacks);
            case CONSUME:
                return new ConsumeRequest(client, (IConsumeRequestCallbacks) googleRequestCallbacks);
            // Reached only when GoogleRequestType has a constant without a case here; the error is
            // logged, then thrown with that constant's name.
            default:
                Logger.error(LoggerTag.Provider, "Request Type does not exist.");
                throw new IllegalArgumentException(requestType.toString());
        }
    }
}
