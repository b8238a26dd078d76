/*
 * Maps each GoogleRequestType to its request class, giving each request the shared handler and the
 * billing client passed in. Callers pick a type and get back a new GoogleRequest to run.
 */
package com.soldelin.core.frontend.payment.provider.google.requests;

import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.GoogleRequest;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.ConsumeRequest;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.PendingPurchasesRequest;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.PurchaseRequest;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.RequestProductsRequest;

/**
 * Creates the Play requests; the request handler receives the results of every request type.
 */
public class GoogleRequestFactory {
    /**
     * Every request created here shares this handler, so all results reach the same place.
     */
    private final GoogleRequestHandler googleRequestHandler;

    /**
     * The provider id names the store that the requests go to; every request here goes to Play.
     */
    public GoogleRequestFactory(GoogleRequestHandler googleRequestHandler, String providerId) {
        this.googleRequestHandler = googleRequestHandler;
    }

    /**
     * Each constant needs its own case in create, otherwise create throws IllegalArgumentException
     * naming it.
     */
    public enum GoogleRequestType {
        PURCHASE,
        CONSUME,
        GET_PRODUCTS,
        GET_PENDING
    }

    /**
     * Builds a new request on every call; the factory keeps no reference to what it returns.
     */
    public GoogleRequest create(GoogleRequestType requestType, BillingClientWrapper client) {
        switch (requestType) {
            case GET_PRODUCTS:
                return new RequestProductsRequest(client, googleRequestHandler);
            case GET_PENDING:
                return new PendingPurchasesRequest(client, googleRequestHandler);
            case PURCHASE:
                return new PurchaseRequest(client, googleRequestHandler);
            case CONSUME:
                return new ConsumeRequest(client, googleRequestHandler);
            // Reached only by a constant without a case; a null requestType already throws
            // NullPointerException at the switch.
            default:
                throw new IllegalArgumentException(requestType.toString());
        }
    }
}
