/*
 * Creates a BillingClientWrapper bound to an activity, together with the listener that receives
 * purchase updates.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.abstraction;

import android.app.Activity;

import com.android.billingclient.api.PurchasesUpdatedListener;

public interface CoreBillingClientWrapperFactory {
    BillingClientWrapper create(Activity activity, PurchasesUpdatedListener purchasesUpdatedListener);
}
