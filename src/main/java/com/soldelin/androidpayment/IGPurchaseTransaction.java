/*
 * Runs one purchase for a payment session in two stages, buying through an executor and then
 * validating the receipt through a validator, both obtained from the actor builder with this
 * object as their delegate. purchase goes straight to validation when the session already holds
 * receipt JSON. After a successful validation the transaction delegate is told, and the caller
 * must then call confirm, which confirms through the executor and reports the finish. Executor and
 * validator failures are wrapped as transaction errors and sent to the same delegate.
 */
package com.soldelin.androidpayment;

public class IGPurchaseTransaction implements IGPurchaseExecutor.IGPurchaseExecutorDelegate, IGPurchaseValidator.IGPurchaseValidatorDelegate{
    private static final String TAG = "IGPurchaseTransaction";
    private IGPaymentSession paymentSession;
    private IGPurchaseExecutor purchaseExecutor;
    private IGPurchaseValidator purchaseValidator;
    private IGPurchaseTransactionDelegate transactionDelegate;
    private IGPaymentActorBuilder actorBuilder;

    public IGPurchaseTransaction(){
    }

    public IGPurchaseTransaction(IGPaymentSession paymentSession, IGPaymentActorBuilder actorBuilder){
        this.paymentSession = paymentSession;
        this.actorBuilder = actorBuilder;
    }

    /**
     * Prototype copy used by the builder; the delegate is attached afterwards with
     * setTransactionDelegate.
     */
    public IGPurchaseTransaction createCopyWith(IGPaymentSession paymentSession, IGPaymentActorBuilder actorBuilder){
        return new IGPurchaseTransaction(paymentSession, actorBuilder);
    }

    void purchase(){
        PaymentLog.v(TAG, "purchase");
        // For example, a session that already carries receipt JSON goes to validate, while one
        // whose receipt is null goes to buy.
        if(paymentSession.getReceiptAsJSON() != null){
            validate();
        } else {
            buy();
        }
    }

    public void buy(){
        PaymentLog.v(TAG, "buy");
        purchaseExecutor = actorBuilder.buildPurchaseExecutor(this, paymentSession);
        purchaseExecutor.buy();
    }

    private void validate(){
        PaymentLog.v(TAG, "validate");
        purchaseValidator = actorBuilder.buildPurchaseValidator(this, paymentSession);
        purchaseValidator.validate();
    }

    public IGPaymentSession getPaymentSession() {
        return paymentSession;
    }

    public void setTransactionDelegate(IGPurchaseTransactionDelegate transactionDelegate) {
        this.transactionDelegate = transactionDelegate;
    }

    @Override
    public void purchaseExecutorDidFinishPurchaseWithReceiptData(String receiptData, String receiptSignature) {
        PaymentLog.v(TAG, "purchase executor did finish purchase with receipt data");
        // The receipt is stored on the session first because the validator builds its request body
        // from the session.
        paymentSession.setReceiptAndSignature(receiptData, receiptSignature);
        validate();
    }

    @Override
    public void purchaseExecutorDidFailWithError(IGError<IGPurchaseExecutorError, String> error) {
        PaymentLog.v(TAG, "purchase executor did fail with error");
        IGError<IGPurchaseTransactionError, Object> purchaseTransactionError = new IGError<IGPurchaseTransactionError, Object>(IGPurchaseTransactionError.IGPurchaseTransactionErrorPurchaseFailed, error);
        transactionDelegate.purchaseTransactionDidFailWithError(purchaseTransactionError);
    }

    @Override
    public void purchaseValidatorDidValidate() {
        PaymentLog.v(TAG, "purchase validator did validate");
        // On the validate-first path no executor was built yet; confirm needs one, so it is
        // created here.
        if(purchaseExecutor == null){
            purchaseExecutor = actorBuilder.buildPurchaseExecutor(this, paymentSession);
        }
        transactionDelegate.purchaseTransactionDidValidate(this);
    }

    /**
     * Must follow purchaseValidatorDidValidate; by then purchaseExecutor is set on either path.
     */
    public void confirm(){
        purchaseExecutor.confirm();
        transactionDelegate.purchaseTransactionDidFinish(this);
    }

    @Override
    public void purchaseValidatorDidFailWithError(String error) {
        PaymentLog.v(TAG, "purchase validator did fail with error");
        // The plain message is wrapped so both failure kinds reach the delegate as the same nested
        // IGError form.
        IGError<String, Object> purchaseValidatorError = new IGError<String, Object>(error);
        IGError<IGPurchaseTransactionError, Object> purchaseTransactionError = new IGError<IGPurchaseTransactionError, Object>(IGPurchaseTransactionError.IGPurchaseTransactionErrorValidationFailed, purchaseValidatorError);
        transactionDelegate.purchaseTransactionDidFailWithError(purchaseTransactionError);
    }

    public interface IGPurchaseTransactionDelegate{
        void purchaseTransactionDidValidate(IGPurchaseTransaction purchaseTransaction);
        void purchaseTransactionDidFinish(IGPurchaseTransaction purchaseTransaction);
        void purchaseTransactionDidFailWithError(IGError<IGPurchaseTransactionError, Object> transactionError);
    }

}
