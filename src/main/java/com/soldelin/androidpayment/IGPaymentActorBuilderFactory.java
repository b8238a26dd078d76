/*
 * Maps a configured payment provider to its actor builder. GooglePlay yields a Google Play builder
 * bound to the activity and config; every other provider throws UnsupportedOperationException,
 * using the provider's alternate name in the message.
 */
package com.soldelin.androidpayment;

import android.app.Activity;

import com.soldelin.androidpayment.google.IGGooglePlayActorBuilder;

public class IGPaymentActorBuilderFactory {

    private final String TAG = IGPaymentActorBuilderFactory.class.getSimpleName();

    public IGPrototypeActorBuilder createActorBuilderWithProvider(IGPaymentConfig.ConfigPaymentProvider paymentProvider, Activity activity, IGPaymentConfig config) {
        PaymentLog.v(TAG, "create actor builder with provider (GOOGLE)");
        // A null provider, which fromVal or fromXmlName can return, makes this switch throw
        // NullPointerException.
        switch (paymentProvider) {
            case GooglePlay:
              return new IGGooglePlayActorBuilder(activity, config);
            default:
                throw new UnsupportedOperationException("The google jar does not support " + paymentProvider.getAlternateName());
        }
    }
}
