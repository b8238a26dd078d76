/*
 * Fakes a purchase executor. After a short timer delay, buy reports either a fixed receipt or the
 * preset error to the executor delegate, and confirm forwards to the held confirmator. The other
 * interface methods do nothing or return false, so startPurchasing never starts a flow and
 * StartMarket closes itself when given this executor.
 */
package com.soldelin.androidpayment.mock;

import android.app.Activity;

import com.soldelin.androidpayment.IGContext;
import com.soldelin.androidpayment.IGError;
import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentSession;
import com.soldelin.androidpayment.IGPurchaseConfirmator;
import com.soldelin.androidpayment.IGPurchaseExecutor;
import com.soldelin.androidpayment.IGPurchaseExecutorError;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The type Iab purchase executor mock.
 */
public class IGPurchaseExecutorMock implements IGPurchaseExecutor<IGContext> {


    private IGPurchaseConfirmator confirmator;
    private IGPurchaseExecutorDelegate delegate;
    private IGPaymentConfig paymentConfig;

    /**
     * When this is null, onProcessed reports success; when it is set, it is wrapped and reported
     * as a failure.
     */
    private IGPurchaseExecutorError error;

    /**
     * Instantiates a new Iab purchase executor mock.
     */
    public IGPurchaseExecutorMock() {
        super();
    }

    public IGPurchaseExecutorMock(final IGContext context) {
        super();

    }

    @Override
    public IGPurchaseExecutor createCopyWith(IGContext context) {
        IGPurchaseExecutorMock iabPurchaseExecutorMock = new IGPurchaseExecutorMock(context);
        iabPurchaseExecutorMock.confirmator = new IGPurchaseConfirmatorMock();
        iabPurchaseExecutorMock.paymentConfig = this.paymentConfig;
        // The copy shares this instance's delegate and config, and the context argument is not
        // stored.
        iabPurchaseExecutorMock.delegate = this.delegate;
        iabPurchaseExecutorMock.confirmator = this.confirmator;
        iabPurchaseExecutorMock.error = this.error;
        return iabPurchaseExecutorMock;
    }

    @Override
    public void buy() {
        // This uses the same self-cancelling 3 millisecond timer as the other mocks. The delegate
        // is called on the timer thread, so it must be set before buy is called.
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
        if (error == null) {
            // The receipt data and signature are fixed strings, not taken from any session or
            // product.
            delegate.purchaseExecutorDidFinishPurchaseWithReceiptData("receiptJson", "receiptSignature");

        } else {
            IGError<IGPurchaseExecutorError> executorError = new IGError<IGPurchaseExecutorError>(error);
            delegate.purchaseExecutorDidFailWithError(executorError);

        }
    }


    @Override
    public void confirm() {
        // Needs a confirmator from setPurchaseConfirmator or from the instance that was copied.
        confirmator.confirm();
    }

    @Override
    public void cancelPurchase() {

    }

    @Override
    public boolean isPurchaseInProgress() {
        // Always false, so for this executor StartMarket never takes its already-in-progress
        // branch and never sends the destroy notice.
        return false;
    }

    @Override
    public void onPurchaseActivityDestroy() {

    }

    @Override
    public void setPurchaseConfirmator(IGPurchaseConfirmator confirmator) {
        this.confirmator = confirmator;
    }

    @Override
    public void setPaymentConfig(IGPaymentConfig paymentConfig) {
        this.paymentConfig = paymentConfig;
    }

    @Override
    public void setExecutorDelegate(IGPurchaseExecutorDelegate delegate) {
        this.delegate = delegate;
    }

    public IGPaymentConfig getPaymentConfig() {
        return paymentConfig;
    }

    public IGPurchaseExecutorError getError() {
        return error;
    }

    public void setError(IGPurchaseExecutorError error) {
        this.error = error;
    }

    @Override
    public void setPaymentSession(IGPaymentSession session) {

    }

    @Override
    public boolean startPurchasing(Activity activity) {
        return false;
    }
}
