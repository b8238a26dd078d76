package com.soldelin.androidpayment.mock;

import com.soldelin.androidpayment.IGContext;
import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentSession;
import com.soldelin.androidpayment.IGPurchaseValidator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The type Purchase validator mock.
 */
public class IGPurchaseValidatorMock extends IGPurchaseValidator {

    private String failureError;

    /**
     * Instantiates a new Purchase validator mock.
     */
    public IGPurchaseValidatorMock() {
        super();

    }

    /**
     * Passes null for the delegate, session and context. createCopyWith builds an instance that
     * has them and keeps failureError.
     */
    public IGPurchaseValidatorMock(IGPaymentConfig purchaseConfig) {
        this(purchaseConfig, null, null, null);
    }

    /**
     * Instantiates a new Purchase validator mock.
     *
     * @param paymentConfig            the payment config
     * @param purchaseValidatorDelegate the purchase validator delegate
     * @param session                  the session
     * @param purchaseContext          the purchase context
     */
    public IGPurchaseValidatorMock(IGPaymentConfig paymentConfig, IGPurchaseValidatorDelegate purchaseValidatorDelegate, IGPaymentSession session, IGContext purchaseContext) {
        super(paymentConfig, purchaseValidatorDelegate, session, purchaseContext);
    }

    /**
     * Sets failure error.
     *
     * @param failureError the failure error
     */
    public void setFailureError(String failureError) {
        this.failureError = failureError;
    }


    @Override
    public void validate() {
        // The delegate is called about 3 ms later on the timer thread.
        Timer timer = new Timer("demon");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                onProcessed();
            }
        }, 3L);
    }

    public void onProcessed() {
        // A null failureError means success. Any other value is passed to the delegate as the
        // error.
        if (failureError == null) {
            super.getValidatorDelegate().purchaseValidatorDidValidate();
        } else {
            super.getValidatorDelegate().purchaseValidatorDidFailWithError(failureError);
        }
    }

    @Override
    public IGPurchaseValidator createCopyWith(IGPaymentConfig paymentConfig, IGPurchaseValidatorDelegate purchaseValidatorDelegate, IGPaymentSession session, IGContext purchaseContext) {
        // The copy takes the new delegate, session and context, and keeps only failureError from
        // this instance.
        IGPurchaseValidatorMock iabPurchaseValidatorMock = new IGPurchaseValidatorMock(paymentConfig, purchaseValidatorDelegate, session, purchaseContext);
        iabPurchaseValidatorMock.setFailureError(failureError);
        return iabPurchaseValidatorMock;
    }

    //Getter
    /**
     * Gets failure error.
     *
     * @return the failure error
     */
    public String getFailureError() {
        return failureError;
    }


}
