/*
 * Builds a GoogleRequest of the requested type that issues its billing calls through the supplied
 * BillingClientWrapper.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.abstraction;

import com.soldelin.core.frontend.payment.provider.google.requests.implementation.CoreGoogleRequestFactory;

public interface GoogleRequestFactory {
    GoogleRequest create(CoreGoogleRequestFactory.GoogleRequestType requestType, BillingClientWrapper client);
}
