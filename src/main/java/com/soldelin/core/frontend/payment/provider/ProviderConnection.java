package com.soldelin.core.frontend.payment.provider;

import android.app.Activity;

import com.soldelin.core.frontend.payment.provider.callbacks.PaymentProviderCallbacks;

public interface ProviderConnection {
    void initialize(Activity activity, PaymentProviderCallbacks callback);

    void connect();

    void disconnect();

    boolean isConnected();

    /**
     * @return the country of the store account, as the store reports it once connected.
     */
    String getStoreCountryCode();

    /**
     * @return whether the store lets the game offer buying directly from the game's maker.
     */
    boolean isDirectToCustomerOptionAllowed();
}
