package com.soldelin.androidpayment.mock;

import com.soldelin.androidpayment.IGPayment;
import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentSession;
import com.soldelin.androidpayment.IGPaymentSessionCreator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The type Payment session creator mock.
 */
public class IGPaymentSessionCreatorMock extends IGPaymentSessionCreator {

    private IGPaymentSession returnSession;
    private SessionCreationError sessionCreationError;

    /**
     * Instantiates a new Payment session creator mock.
     */
    public IGPaymentSessionCreatorMock() {
        super();
    }


    /**
     * Instantiates a new Payment session creator mock.
     *
     * @param config          the config
     * @param creatorDelegate the creator delegate
     */
    public IGPaymentSessionCreatorMock(final IGPaymentConfig config, IGPaymentSessionCreatorDelegate creatorDelegate) {
        this(config, null, creatorDelegate);
    }

    /**
     * Instantiates a new Payment session creator.
     *
     * @param config          the config
     * @param updatePayment   the update payment
     * @param creatorDelegate the creator delegate
     */
    public IGPaymentSessionCreatorMock(final IGPaymentConfig config, final IGPayment updatePayment, IGPaymentSessionCreatorDelegate creatorDelegate) {
        super(config, updatePayment, creatorDelegate);
    }



    /**
     * Copies carry over the configured session and error, so every copy of a configured mock gives
     * the same outcome.
     */
    @Override
    public IGPaymentSessionCreatorMock createCopyWith(final IGPaymentConfig config, final IGPayment updatePayment, IGPaymentSessionCreatorDelegate creatorDelegate) {
        IGPaymentSessionCreatorMock sessionCreatorMock = new IGPaymentSessionCreatorMock(config, updatePayment, creatorDelegate);
        sessionCreatorMock.setSessionCreationError(sessionCreationError);
        sessionCreatorMock.setReturnSession(returnSession);
        return sessionCreatorMock;
    }

    @Override
    public void requestSession() {
        // The result arrives about 3 ms later on the timer's own thread, not on the caller's
        // thread.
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
        // A set return session wins over any set error.
        if (getReturnSession() != null) {
            super.getSessionCreatorDelegate().sessionCreatorDidCreatePaymentSession(getReturnSession());
        } else {
            // An unset error is stored as UnknownError on this instance, so later calls report it
            // too. The delegate receives the enum name, e.g. "UnknownError".
            if (sessionCreationError == null) {
                sessionCreationError = SessionCreationError.UnknownError;
            }
            super.getSessionCreatorDelegate().sessionCreatorDidFailCreatingSessionWithError(sessionCreationError.name());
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

    public SessionCreationError getSessionCreationError() {
        return sessionCreationError;
    }

    public void setSessionCreationError(SessionCreationError sessionCreationError) {
        this.sessionCreationError = sessionCreationError;
    }
}
