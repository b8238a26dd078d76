package com.soldelin.androidpayment;

import java.util.ArrayList;
import java.util.List;

/**
 * The IGPaymentQueue handle all needed payment steps such as creating a payment session, trying to restore failed session and so on.
 * You can create a queue and add a payment to it. The IGPaymentQueue then handles the payment until it is finished.
 * You can register targets for payment events that are fired by the queue. This can be payment specific events such as "Payment changed to tracked (a payment session has been created)" or
 * "Payment failed". Additionally there are queue specific events such as "Queue found pending payments".
 *
 */
public class IGPaymentQueue implements IGPaymentAbstractQueue.IGPaymentAbstractQueueDelegate,
                                        IGPaymentSessionCreator.IGPaymentSessionCreatorDelegate,
                                        IGPurchaseTransaction.IGPurchaseTransactionDelegate,
                                        IGRestorePaymentsExecutor.IGRestorePaymentsExecutorDelegate,
                                        IGPaymentSessionRequest.IGSessionRequestDelegate {

    /**
     * These are possible but generic errors of the payment queue
     */
    public enum IGPaymentQueueError {
        IGPaymentQueuePaymentUnknownError,
        IGPaymentQueuePaymentSessionRequestFailed,
        IGPaymentQueuePaymentSessionCreationError
    };

    /**
     * These are the IGPayment specific events you can register targets for
     */
    public enum IGPaymentEvent {
        IGPaymentEventFailed,
        IGPaymentEventPurchased,
        IGPaymentEventFinished,
        IGPaymentQueuePendingPaymentsFound,
        IGPaymentEventTracked
    };
    private static final String TAG = IGPaymentQueue.class.getSimpleName();
    /* Private iVars */
    private IGPaymentAbstractQueue paymentQueue;
    private IGPurchaseTransaction executingTransaction;
    /**
     * The event value is the IGPayment concerned, or null for queue-wide events such as
     * IGPaymentQueuePendingPaymentsFound.
     */
    private IGPaymentObservable<IGPaymentEvent, IGPayment> paymentObservables;
    /* This is the main object that builds all actors that process the payment event across the transaction cycle */
    private IGPaymentActorBuilder paymentActorBuilder;
    /**
     * Restorable payments found by requestPendingPayments; getPendingPayments returns this very
     * list, so callers that modify it change the queue's state.
     */
    private List<IGRestorablePayment> pendingPayments;

    /**
     * You have to create your IGPaymentActorBuilder instance and pass it within the IGPaymentQueue constructor method
     * @param paymentActorBuilder your IGPaymentActorBuilder instance
     */
    public IGPaymentQueue(IGPaymentActorBuilder paymentActorBuilder) {
        /* iVars */
        this.paymentActorBuilder = paymentActorBuilder;
        this.pendingPayments = new ArrayList<>();
        this.paymentObservables = new IGPaymentObservable();
        this.paymentQueue = new IGPaymentAbstractQueue(this);
        PaymentLog.v(TAG, "created payment queue");
    }


    /**
     * add a payment to the payment queue. Payments are always given as IGPayment objects. This can also be a subclass of IGPayment
     * @param payment the payment to add to be added to the queue.
     */
    public void addPayment(IGPayment payment) {
        PaymentLog.v(TAG, "adding payment %s", payment);
        // Validation runs before anything is queued or removed from the pending list.
        payment.validatePayment();
        List<IGRestorablePayment> allPendingPayments = getPendingPayments();
        // Matched with equals; a pending payment added here leaves the list so it is not offered
        // again while the queue processes it.
        if (allPendingPayments.contains(payment)) { // we will continue this payment on our own
            allPendingPayments.remove(payment);
        }
        this.paymentQueue.addObject(payment);
    }

    /**
     * You receive an IGPayment wrapped by the IGPaymentEventTracked event. You will than have the chance to do something before continuing. With continuePayment you will continue the online purchase / payment.
     * @param payment - The IGPayement of that session. Carries "paymentSession" needed to continute the payment.
     */
    public void continuePayment(IGPayment payment) {
        PaymentLog.v(TAG, "continue payment %s", payment);
        IGPayment currentPayment = this.paymentQueue.getCurrentExecutingObject();
        // Compared by identity: only the exact object the queue is executing, as delivered with
        // IGPaymentEventTracked, is accepted.
        if (payment != currentPayment) {
            throw new IllegalArgumentException("The payment provided is not the current executing one");
        }

        if (payment.getPaymentSession() == null) {
            throw new IllegalArgumentException("The payment provided does not contain a paymentSession. Wait until IGPaymentEventTracked has been fired.");
        }

        IGPaymentSession session = currentPayment.getPaymentSession();
        // The transaction is kept so finishPayment and a user-cancelled purchase can reach it
        // later.
        this.executingTransaction = this.paymentActorBuilder.buildPurchaseTransaction(this, session);
        this.executingTransaction.purchase();
    }

    /**
     * Register an IGPaymentObserver for an IGPaymentEvent
     * @param observer - The IGPaymentObserver instance. Typically `this`
     * @param event - The IGPaymentEvent object you register the IGPaymentObserver to receive
     */
    public void addTarget(IGPaymentObservable.IGPaymentObserver observer, IGPaymentEvent event) {
        PaymentLog.v(TAG, "add target");
        this.paymentObservables.addTarget(observer, event);
    }

    /**
     * Removes an IGPaymentObserver for an event type
     * @param observer - The IGPaymentObserver instance. Typically `this`
     * @param event - The IGPaymentEvent object you remove the IGPaymentObserver for
     */
    public void removeTarget(IGPaymentObservable.IGPaymentObserver observer, IGPaymentEvent event) {
        PaymentLog.v(TAG, "remove target");
        this.paymentObservables.removeTarget(observer, event);
    }

    /*
     * fire event without sending an object
     * @param event the event to send to targets
     */
    protected void fireEvent(IGPaymentEvent event) {
        PaymentLog.v(TAG, "fire event with null parameter");
        this.paymentObservables.fireEvent(event, null);
    }

    /*
     * fire event sending an object
     * @param event the event to send to targets
     * @param object the object to be sent to each target
     */
    protected void fireEvent(IGPaymentEvent event, IGPayment object) {
        PaymentLog.v(TAG, "firing event with payment as parameter %s", object);
        this.paymentObservables.fireEvent(event, object);
    }

    /**
     * Call this if you want to fetch all pending payments a user did not finish yet
     */
    public void requestPendingPayments() {
        PaymentLog.v(TAG, "request pending payments");
        // A new list replaces the old one, so earlier results are dropped and lists obtained
        // before from getPendingPayments no longer reflect the queue.
        this.pendingPayments = new ArrayList<>();
        IGRestorePaymentsExecutor executor = this.paymentActorBuilder.buildRestorePaymentsExecutor();
        executor.setRestorePaymentsExecutorDelegate(this);
        executor.fetchPendingTransactions();
    }

    /**
     * This is an IGPaymentAbstractQueueDelegate method. It is called from IGPayment abstract queue if we should start
     * the execution of a new payment object.
     * A restorable payment requests its existing payment session, any other payment gets a new payment session created.
     */
    @Override
    public void abstractQueueWantsToStartExecutionOfScheduledObject(IGPayment payment) {
        PaymentLog.v(TAG, "abstractQueueWantsToStartExecutionOfScheduledObject()");
        // Restorable payments already carry a session on the server and a receipt, so the session
        // is fetched instead of created.
        if (payment instanceof IGRestorablePayment) { // we can try to restore a old payment session or payment transaction
            this.restoreTransactionWithRestoreablePayment((IGRestorablePayment) payment);
        } else { // it is a fresh new payment transaction
            this.createNewTransactionWithPayment(payment);
        }
    }

    // these methods build up the user flow
    private void createNewTransactionWithPayment(IGPayment payment) {
        PaymentLog.v(TAG, "createNewTransactionWithPayment %s", payment);
        IGPaymentSessionCreator sessionCreator = this.paymentActorBuilder.buildPaymentSessionCreator(this, payment);
        sessionCreator.requestSession();
    }
    
    private void restoreTransactionWithRestoreablePayment(IGRestorablePayment payment) {
        PaymentLog.v(TAG, "restore transaction with restorable payment %s", payment);
        IGPaymentSessionRequest sessionRequest = this.paymentActorBuilder.buildPaymentSessionRequest(this, payment);
        sessionRequest.requestSession();
    }

    @Override
    public void sessionCreatorDidCreatePaymentSession(IGPaymentSession session) {
        PaymentLog.v(TAG, "session creator did create payment session %s", session);
        IGPayment processingPayment = this.paymentQueue.getCurrentExecutingObject();
        processingPayment.setPaymentSession(session);
        // The purchase does not start here; it waits until an observer of IGPaymentEventTracked
        // calls continuePayment with this payment.
        fireEvent(IGPaymentEvent.IGPaymentEventTracked, processingPayment);
    }

    @Override
    public void sessionCreatorDidFailCreatingSessionWithError(String message) {
        PaymentLog.e(TAG, "session creator did fail creating session %s", message);
        IGPayment currentPayment = this.paymentQueue.getCurrentExecutingObject();
        // The message is wrapped twice: the inner error holds the text, the outer one tags it as a
        // session creation error.
        IGError<String,String> error = new IGError(message);
        IGError<IGPaymentQueueError, IGError<String,String>> ourError = new IGError<>(IGPaymentQueueError.IGPaymentQueuePaymentSessionCreationError, error);
        currentPayment.setError(ourError);
        // Failed is fired before the queue moves on, so observers still see this payment as the
        // current executing one.
        notifyError(message, currentPayment);
        this.paymentQueue.finishExecutingObject();
    }


    @Override
    public void sessionRequestDidRetrievePaymentSession(IGPaymentSession session, IGRestorablePayment payment) {
        PaymentLog.v(TAG, "session request did retrieve payment session %s with restorable payment %s", session, payment);
        // Restored payments skip IGPaymentEventTracked and go straight to purchase, carrying the
        // receipt and signature the payment already holds.
        payment.setPaymentSession(session);
        session.setReceiptAndSignature(payment.getReceiptAsJSON(), payment.getSignature());
        this.executingTransaction = this.paymentActorBuilder.buildPurchaseTransaction(this, session);
        this.executingTransaction.purchase();
    }

    @Override
    public void sessionRequestDidFailRetrievingSessionWithError(IGError<IGPaymentSessionCreator.SessionCreationError,String> error) {
        String errorCode = "no error code";
        String errorReason = "no error reason";
        // Either part of the error may be null; placeholders keep the log line readable.
        if (error != null && error.getErrorCode() != null) { errorCode = error.getErrorCode().toString();    }
        if (error != null && error.getFailureReason() != null) { errorReason = error.getFailureReason().toString(); }
        PaymentLog.e(TAG, "session request did fail retrieving session with errorcode %s and error reason %s", errorCode, errorReason);
        IGPayment currentPayment = this.paymentQueue.getCurrentExecutingObject();
        IGError<IGPaymentQueueError, IGError<IGPaymentSessionCreator.SessionCreationError,String>> ourError = new IGError<>(IGPaymentQueueError.IGPaymentQueuePaymentSessionRequestFailed, error);
        currentPayment.setError(ourError);
        // The queue is not advanced here; the payment remains the current executing object.
        fireEvent(IGPaymentEvent.IGPaymentEventFailed, currentPayment);
    }


    // IGPURCHASE TRANSACTION DELEGATE
    @Override
    public void purchaseTransactionDidValidate(IGPurchaseTransaction transaction) {
        PaymentLog.v(TAG, "purchase transaction did validate");
        IGPayment currentPayment = this.paymentQueue.getCurrentExecutingObject();
        // Purchased is only a notification; the payment stays current until finishPayment or the
        // finish callback.
        fireEvent(IGPaymentEvent.IGPaymentEventPurchased, currentPayment);
    }

    @Override
    public void purchaseTransactionDidFinish(IGPurchaseTransaction transaction) {
        PaymentLog.v(TAG, "purchase transaction did finish");
        IGPayment currentPayment = this.paymentQueue.getCurrentExecutingObject();
        PaymentLog.v(TAG, "submitting current executing object from queue with informations %s", currentPayment);
        // Finished is fired while the payment is still current; only afterwards does the queue
        // move to the next object.
        fireEvent(IGPaymentEvent.IGPaymentEventFinished, currentPayment);
        this.paymentQueue.finishExecutingObject();
    }

    @Override
    public void purchaseTransactionDidFailWithError(IGError<IGPurchaseTransactionError, Object> error) {
        PaymentLog.e(TAG, "purchase transaction did fail with errorcode %s and error reason %s ", String.valueOf(error.getErrorCode()), String.valueOf(error.getFailureReason()));
        IGPayment payment = this.paymentQueue.getCurrentExecutingObject();
        // A failure arriving with no executing payment is ignored entirely, with no event and no
        // session cancel.
        if (payment == null) {
            return;
        }
        payment.setError(error);
        fireEvent(IGPaymentEvent.IGPaymentEventFailed, payment);
        // For this error code the failure reason is cast to IGError, so it must be an IGError or
        // null; other failures only fire Failed.
        if(error.getErrorCode() != null && error.getErrorCode() == IGPurchaseTransactionError.IGPurchaseTransactionErrorPurchaseFailed) {
            // a purchase cancelled by the user also cancels its payment session
            if (error.getFailureReason() != null && ((IGError) error.getFailureReason()).getErrorCode() == IGPurchaseExecutorError.IGPurchaseExecutorErrorUserCancelled) {
                // The session comes from the stored transaction, not from the payment.
                IGPaymentSessionCancelRequest cancelRequest = this.paymentActorBuilder.buildPaymentSessionCancelRequestWith(this.executingTransaction.getPaymentSession());
                cancelRequest.cancel();
            }
        }

    }

    /**
     * Call this method to finish a payment.
     * @param payment the payment to finish; it has to be the current executing payment
     * @throws Exception if the payment is not the current executing payment
     */
    public void finishPayment(IGPayment payment) throws Exception {
        this.finishPayment(payment, true);
    }

    /**
     * Call this method to finish a payment.
     * @param payment the payment to finish; it has to be the current executing payment
     * @param callback - If true the executing transaction is confirmed, otherwise the payment is finished directly
     * @throws Exception if the payment is not the current executing payment
     */
    public void finishPayment (IGPayment payment, boolean callback) throws Exception {
        PaymentLog.v(TAG, "finish payment %s; confirm %s", payment, String.valueOf(callback));
        if (payment != this.paymentQueue.getCurrentExecutingObject()) {
            throw new Exception("Only the current payment can be finished");
        }
        // With callback the transaction confirms the purchase; without it the payment is finished
        // at once, firing Finished and advancing the queue, and no confirmation is sent.
        if (callback) {
            this.executingTransaction.confirm();
        } else {
            purchaseTransactionDidFinish(this.executingTransaction);
        }
    }

    /**
     * Call this method to remove a payment from the pending payments. For a restorable payment the purchase receipt
     * is confirmed first.
     * @param payment - The payment usually the IGPayment you got within the IGPaymentEventFailed notification.
     */
    public void cancelPayment(IGPayment payment) {
        PaymentLog.v(TAG, "cancel payment %s", payment);
        if (payment instanceof IGRestorablePayment) {
            IGRestorablePayment restorablePayment = (IGRestorablePayment) payment;
            IGPurchaseConfirmator confirmator = this.paymentActorBuilder.buildPurchaseConfirmator(restorablePayment.getReceiptAsJSON());
            confirmator.confirm();
        }
        // Removal uses equals and does nothing if the payment is not pending.
        this.getPendingPayments().remove(payment);
    }

    @Override
    public void restorePaymentsExecutorDidFailWithError(String errorMessage) {
        PaymentLog.v(TAG, "restorePaymentsExecutorDidFailWithError: %s", errorMessage);
        // A failed fetch fires the same event as success, with a null value; observers must read
        // getPendingPayments, which holds only what was added since the last
        // requestPendingPayments.
        this.fireEvent(IGPaymentEvent.IGPaymentQueuePendingPaymentsFound);
    }

    @Override
    public void restorePaymentsExecutorWantsToAddPayment(List<IGRestorablePayment> payments) {
        PaymentLog.v(TAG, "restore payments executor wants to add payment");
        PaymentLog.v(TAG, "%s open purchases will be added to pending payments", String.valueOf(payments.size()));
        // Batches accumulate, and each batch fires the event again, so observers may be notified
        // more than once per request.
        this.pendingPayments.addAll(payments);
        this.fireEvent(IGPaymentEvent.IGPaymentQueuePendingPaymentsFound);
    }


    // NOTIFICATION AND ERROR HANDLING
    /**
     Can be used to fire a failed event in case of a create session request failure
     @param message the error message to log
     @param payment the payment sent with the event
     */
    private void notifyError(String message, IGPayment payment) {
        PaymentLog.e(TAG, "Error communicating with payment system: %s", message);
        this.fireEvent(IGPaymentEvent.IGPaymentEventFailed, payment);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<IGRestorablePayment> getPendingPayments() {
        return pendingPayments;
    }

}
