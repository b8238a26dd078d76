package com.soldelin.androidpayment.mock;

import com.soldelin.androidpayment.IGContext;
import com.soldelin.androidpayment.IGRestorablePayment;
import com.soldelin.androidpayment.IGRestorePaymentsExecutor;

import java.util.List;

/**
 * The type Iab restore payments executor mock.
 */
public class IGRestorePaymentsExecutorMock implements IGRestorePaymentsExecutor {

    //Payments handed to the delegate when pending transactions are fetched.
    private List<IGRestorablePayment> restorablePayments;

    private IGRestorePaymentsExecutorDelegate restorePaymentsExecutorDelegate;

    private String error;

    @Override
    public void fetchPendingTransactions() {
        // Unlike the other mocks, this calls the delegate at once on the caller's thread, so the
        // delegate must be set first. With no error, the stored list is passed as is, or null if
        // it was never set.
        if (error == null) {
            restorePaymentsExecutorDelegate.restorePaymentsExecutorWantsToAddPayment(restorablePayments);

        } else {
            restorePaymentsExecutorDelegate.restorePaymentsExecutorDidFailWithError(error);
        }
    }

    @Override
    public IGRestorePaymentsExecutor createCopyWith(IGContext context) {

        // The copy shares the same list and error but not the delegate, which must be set on the
        // copy.
        IGRestorePaymentsExecutorMock iabRestorePaymentsExecutorMock = new IGRestorePaymentsExecutorMock();
        iabRestorePaymentsExecutorMock.setRestorablePayments(restorablePayments);
        iabRestorePaymentsExecutorMock.setError(error);
        return iabRestorePaymentsExecutorMock;
    }

    @Override
    public void setRestorePaymentsExecutorDelegate(IGRestorePaymentsExecutorDelegate restorePaymentsExecutorDelegate) {
        this.restorePaymentsExecutorDelegate = restorePaymentsExecutorDelegate;
    }

    /**
     * Gets restorable payments.
     *
     * @return the restorable payments
     */
    public List<IGRestorablePayment> getRestorablePayments() {
        return restorablePayments;
    }

    /**
     * Sets restorable payments.
     *
     * @param restorablePayments the restorable payments
     */
    public void setRestorablePayments(List<IGRestorablePayment> restorablePayments) {
        this.restorablePayments = restorablePayments;
    }


    /**
     * Gets error.
     *
     * @return the error
     */
    public String getError() {
        return error;
    }

    /**
     * Sets error.
     *
     * @param error the error
     */
    public void setError(String error) {
        this.error = error;
    }
}
