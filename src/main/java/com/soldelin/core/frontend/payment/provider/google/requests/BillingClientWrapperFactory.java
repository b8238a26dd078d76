/*
 * Builds a BillingClientWrapper for an activity and its purchases-updated listener; because this
 * is an instance method, a subclass can supply another wrapper.
 */
package com.soldelin.core.frontend.payment.provider.google.requests;

import android.app.Activity;

import com.android.billingclient.api.PurchasesUpdatedListener;

public class BillingClientWrapperFactory {
    public BillingClientWrapper create(Activity activity, PurchasesUpdatedListener purchasesUpdatedListener) {
        return new BillingClientWrapper(activity, purchasesUpdatedListener);
    }
}
