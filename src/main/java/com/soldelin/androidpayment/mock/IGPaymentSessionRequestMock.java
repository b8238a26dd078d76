/*
 * Stands in for a session request in tests. Instead of contacting anything, requestSession waits
 * briefly on a timer thread and then reports either the preset session or a preset error to the
 * request delegate. Outcomes are set through the setters, and createCopyWith carries them over to
 * each copy.
 */
package com.soldelin.androidpayment.mock;

import com.soldelin.androidpayment.IGError;
import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentSession;
import com.soldelin.androidpayment.IGPaymentSessionCreator;
import com.soldelin.androidpayment.IGPaymentSessionRequest;
import com.soldelin.androidpayment.IGRestorablePayment;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The type Payment session request mock.
 */
public class IGPaymentSessionRequestMock extends IGPaymentSessionRequest {

    private IGPaymentSession returnSession;
    private IGRestorablePayment restorablePayment;
    private IGPaymentSessionCreator.SessionCreationError error;

    /**
     * Instantiates a new Payment session request mock.
     */
    public IGPaymentSessionRequestMock() {
        super();
    }

    /**
     * Instantiates a new Payment session request.
     *
     * @param config            the config
     * @param restorablePayment the restorable payment
     */
    public IGPaymentSessionRequestMock(final IGPaymentConfig config, final IGRestorablePayment restorablePayment) {
        super(config, restorablePayment);
    }

    @Override
    public IGPaymentSessionRequest createCopyWith(final IGPaymentConfig config, final IGRestorablePayment restorablePayment) {

        IGPaymentSessionRequestMock iabPaymentSessionRequestMock = new IGPaymentSessionRequestMock(config, restorablePayment);
        // The copy keeps this instance's session and error but takes the restorable payment passed
        // in, so its success callback echoes the payment the copy was made for.
        iabPaymentSessionRequestMock.returnSession = this.returnSession;
        iabPaymentSessionRequestMock.restorablePayment = restorablePayment;
        iabPaymentSessionRequestMock.error = this.error;
        return iabPaymentSessionRequestMock;
    }

    @Override
    public void requestSession() {
        // The delay is 3 milliseconds. The task cancels its own timer before reporting, so the
        // timer thread ends after the one callback, and delegate calls arrive on that thread
        // rather than the caller's.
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
        // A preset session wins: if both a session and an error are set, only success is reported.
        if (returnSession != null) {

            getSessionRequestDelegate().sessionRequestDidRetrievePaymentSession(returnSession, restorablePayment);
        } else {
            if (error == null) {
                // The default is stored back in the field, so later calls on this instance report
                // UnknownError too.
                error = IGPaymentSessionCreator.SessionCreationError.UnknownError;
            }
            // The enum is wrapped in IGError because the delegate's failure callback takes that
            // type.
            IGError<IGPaymentSessionCreator.SessionCreationError> sessionCreationError = new IGError<IGPaymentSessionCreator.SessionCreationError>(error);
            getSessionRequestDelegate().sessionRequestDidFailRetrievingSessionWithError(sessionCreationError);
        }

    }

    /**
     * Gets return session.
     *
     * @return the return session
     */
    public IGPaymentSession getReturnSession() {
        return returnSession;
    }

    /**
     * Sets return session.
     *
     * @param returnSession the return session
     */
    public void setReturnSession(IGPaymentSession returnSession) {
        this.returnSession = returnSession;
    }

    public IGRestorablePayment getRestorablePayment() {
        return restorablePayment;
    }

    public void setRestorablePayment(IGRestorablePayment restorablePayment) {
        this.restorablePayment = restorablePayment;
    }

    public IGPaymentSessionCreator.SessionCreationError getError() {
        return error;
    }

    public void setError(IGPaymentSessionCreator.SessionCreationError error) {
        this.error = error;
    }



}
