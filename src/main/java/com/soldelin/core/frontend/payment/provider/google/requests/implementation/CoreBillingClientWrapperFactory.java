/*
 * Default factory in which each create call builds a new CoreBillingClientWrapper, and so a new
 * BillingClient. Callers that want to share one connection must keep the returned wrapper rather
 * than calling create again.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.implementation;

import android.app.Activity;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.BillingClientWrapper;

public class CoreBillingClientWrapperFactory implements com.soldelin.core.frontend.payment.provider.google.requests.abstraction.CoreBillingClientWrapperFactory {
    @Override
    public BillingClientWrapper create(Activity activity, PurchasesUpdatedListener purchasesUpdatedListener) {
        return new CoreBillingClientWrapper(activity, purchasesUpdatedListener);
    }
}
