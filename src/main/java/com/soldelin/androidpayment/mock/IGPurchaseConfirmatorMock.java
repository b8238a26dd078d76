package com.soldelin.androidpayment.mock;

import com.soldelin.androidpayment.IGContext;
import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPurchaseConfirmator;

/**
 * The type Iab purchase confirmator mock.
 */
public class IGPurchaseConfirmatorMock implements IGPurchaseConfirmator<IGContext> {

    /**
     * Instantiates a new Iab purchase confirmator mock.
     */
    public IGPurchaseConfirmatorMock() {

    }

    /**
     * Instantiates a new Iab purchase confirmator mock.
     *
     * @param config the config
     */
    public IGPurchaseConfirmatorMock(IGPaymentConfig config) {

    }

    /**
     * Returns a fresh mock with no state, and the context is ignored.
     */
    @Override
    public IGPurchaseConfirmator createCopyWith(final IGContext context) {

        return new IGPurchaseConfirmatorMock();
    }

    /**
     * Does nothing, so confirming through this mock has no effect.
     */
    @Override
    public void confirm() {

    }

    @Override
    public void setReceipt(String receipt) {

    }
}
