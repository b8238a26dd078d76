/*
 * Shared base for Google billing requests. It holds the billing client wrapper and a one-way
 * executed flag, and sends both abort overloads to the subclass's raiseFailed, so every abort
 * reaches that subclass's own failure callback.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.abstraction;

import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.provider.google.requests.BillingClientWrapper;

public abstract class AbstractGoogleRequest implements GoogleRequest {
    /**
     * Only setExecuted assigns this, and only to true; the subclasses' execute methods check it to
     * reject a second run on the same object.
     */
    protected boolean executed;
    protected BillingClientWrapper billingClientWrapper;

    protected AbstractGoogleRequest(BillingClientWrapper billingClientWrapper) {
        this.billingClientWrapper = billingClientWrapper;
    }

    /**
     * Wraps the code and message into a PaymentError and then takes the same path as
     * abort(PaymentError).
     */
    public void abort(ErrorCodes errorCode, String errorMessage) {
        abort(new PaymentError(errorCode, errorMessage));
    }

    @Override
    public void abort(PaymentError error) {
        raiseFailed(error);
    }

    @Override
    public boolean isExecuted() {
        return executed;
    }

    protected abstract void raiseFailed(PaymentError error);

    @Override
    public void setBillingClientWrapper(BillingClientWrapper billingClientWrapper) {
        this.billingClientWrapper = billingClientWrapper;
    }

    protected void setExecuted() {
        executed = true;
    }
}
