/*
 * Produces every payment actor the flow needs by copying prototype objects that a subclass
 * registers through the setters inside setDefaultConfiguration, which setup calls after storing
 * the config and activity. Each build method calls createCopyWith on its prototype, passing the
 * shared activity, config or the subclass's context together with the caller's delegate or
 * session. The connector is built once and reused, while the authentificator and purchase executor
 * are rebuilt on every call and the latest one is kept for the getters. A prototype must be
 * registered before its build method runs, or that method throws a NullPointerException.
 */
package com.soldelin.androidpayment;

import android.app.Activity;

import com.soldelin.androidpayment.network.IGConnector;

/**
 * O is the context type the subclass returns from getContext; product requests, purchase executors
 * and restore executors are typed on it.
 */
public abstract class IGPrototypeActorBuilder<O extends IGContext> implements IGPaymentActorBuilder {

    private final String TAG = IGPrototypeActorBuilder.class.getSimpleName();

    private IGPaymentConfig    paymentConfig;
    private Activity           activity;
    private StoreInstaller storeInstallerPrototype;
    /**
     * Last authentificator built by buildAuthentificator, exposed through getAuthentificator; null
     * until the first build.
     */
    private Authentificator        authentificator;
    private Authentificator        authentificatorPrototype;
    /**
     * The single connector built by buildConnector; stays null until the first call.
     */
    private IGConnector            connector;
    private IGConnector            connectorPrototype;
    private IGPaymentSessionCreator sessionCreatorPrototype;
    private IGPaymentSessionCancelRequest sessionCancelRequestPrototype;
    private IGPaymentSessionRequest paymentSessionRequestPrototype;
    private IGProductRequest<O>     productRequestPrototype;
    /**
     * Most recent executor from buildPurchaseExecutor, returned by getPurchaseExecutor.
     */
    private IGPurchaseExecutor<O>   purchaseExecutor;
    private IGPurchaseExecutor      purchaseExecutorPrototype;
    private IGPurchaseValidator     purchaseValidatorPrototype;
    private IGItemDeliveryObservator itemDeliveryObservatorPrototype;

    private IGPurchaseConfirmator purchaseConfirmatorPrototype;

    private IGPurchaseTransaction purchaseTransactionPrototype;
    private IGRestorePaymentsExecutor<O> restorePaymentsExecutorPrototype;

    public IGPrototypeActorBuilder(){
    }

    /**
     * Stores config and activity but, unlike setup, does not call setDefaultConfiguration, so no
     * prototype is registered by this constructor.
     */
    public IGPrototypeActorBuilder(IGPaymentConfig config, Activity mainActivity){
        paymentConfig = config;
        activity = mainActivity;
    }

    /**
     * Config and activity are assigned first, so they are already in place while the subclass
     * registers its prototypes.
     */
    public void setup(IGPaymentConfig paymentConfig, Activity activity){
        this.paymentConfig = paymentConfig;
        this.activity = activity;
        setDefaultConfiguration();
    }

    /**
     * Subclasses register their prototypes here through the setters below.
     */
    public abstract void setDefaultConfiguration();

    @Override
    public StoreInstaller buildStoreInstaller(StoreInstaller.Delegate delegate){
        PaymentLog.v(TAG, "build store installer");
        // Unlike the connector, a new store installer is copied on every call.
        return storeInstallerPrototype.createCopyWith(activity, delegate);
    }

    @Override
    public Authentificator buildAuthentificator(AuthentificationDelegate delegate) {
        PaymentLog.v(TAG, "build Authentificator");
        // Each call replaces the stored authentificator with a fresh copy.
        authentificator = authentificatorPrototype.createCopyWith(activity, delegate);
        return authentificator;
    }

    @Override
    public IGConnector buildConnector(IGConnectorDelegate delegate){
        PaymentLog.v(TAG, "build connector");
        // Only the first call creates the connector; later calls return the same instance, and the
        // delegate passed to them is not used.
        if(connector == null){
            connector = connectorPrototype.createCopyWith(activity, delegate);
        }
        return connector;
    }

    @Override
    public IGPaymentSessionCreator buildPaymentSessionCreator(IGPaymentSessionCreator.IGPaymentSessionCreatorDelegate delegate, IGPayment payment){
        PaymentLog.v(TAG, "build payment session creator");
        return sessionCreatorPrototype.createCopyWith(paymentConfig, payment, delegate);
    }

    @Override
    public IGPaymentSessionCancelRequest buildPaymentSessionCancelRequestWith(IGPaymentSession paymentSession){
        PaymentLog.v(TAG, "build payment session cancel request");
        return sessionCancelRequestPrototype.createCopyWith(paymentConfig, paymentSession);
    }

    @Override
    public IGPaymentSessionRequest buildPaymentSessionRequest(IGPaymentSessionRequest.IGSessionRequestDelegate delegate, IGRestorablePayment payment){
        PaymentLog.v(TAG, "build payment session request");
        // The copy does not take the delegate, so it is attached afterwards.
        IGPaymentSessionRequest sessionRequest = paymentSessionRequestPrototype.createCopyWith(paymentConfig, payment);
        sessionRequest.setIGSessionRequestDelegate(delegate);
        return sessionRequest;
    }

    @Override
    public IGPurchaseTransaction buildPurchaseTransaction(IGPurchaseTransaction.IGPurchaseTransactionDelegate delegate, IGPaymentSession paymentSession){
        PaymentLog.v(TAG, "build purchase transaction");
        // The builder passes itself so the transaction can build its own executor and validator
        // later.
        IGPurchaseTransaction transaction = purchaseTransactionPrototype.createCopyWith(paymentSession, this);
        transaction.setTransactionDelegate(delegate);
        return transaction;
    }

    @Override
    public IGPurchaseExecutor buildPurchaseExecutor(IGPurchaseExecutor.IGPurchaseExecutorDelegate delegate, IGPaymentSession session){
        PaymentLog.v(TAG, "build purchase executor");
        // Each call replaces the stored executor, so getPurchaseExecutor returns the one built
        // last.
        purchaseExecutor = purchaseExecutorPrototype.createCopyWith(this.getContext());
        purchaseExecutor.setPaymentConfig(paymentConfig);
        purchaseExecutor.setExecutorDelegate(delegate);
        purchaseExecutor.setPaymentSession(session);
        // The confirmator copies the session's receipt JSON at this moment; when reached through
        // IGPurchaseTransaction.purchase with no receipt, that value is still null.
        purchaseExecutor.setPurchaseConfirmator(buildPurchaseConfirmator(session));
        return purchaseExecutor;
    }

    @Override
    public IGPurchaseConfirmator buildPurchaseConfirmator(IGPaymentSession session){
        PaymentLog.v(TAG, "build purchase confirmator");
        // The receipt string is read once at build time; later changes to the session do not reach
        // this confirmator.
        IGPurchaseConfirmator confirmator = purchaseConfirmatorPrototype.createCopyWith(getContext());
        confirmator.setReceipt(session.getReceiptAsJSON());
        return confirmator;
    }

    @Override
    public IGPurchaseConfirmator buildPurchaseConfirmator(String receiptAsJSON){
        PaymentLog.v(TAG, "build purchase confirmator");
        IGPurchaseConfirmator confirmator = purchaseConfirmatorPrototype.createCopyWith(getContext());
        confirmator.setReceipt(receiptAsJSON);
        return confirmator;
    }

    @Override
    public IGProductRequest buildProductRequest(){
        PaymentLog.v(TAG, "build product request");
        return productRequestPrototype.createCopyWith(this.getContext());
    }

    @Override
    public IGPurchaseValidator buildPurchaseValidator(IGPurchaseValidator.IGPurchaseValidatorDelegate delegate, IGPaymentSession session){
        PaymentLog.v(TAG, "build purchase validator");
        return purchaseValidatorPrototype.createCopyWith(paymentConfig, delegate, session, this.getContext());
    }

    @Override
    public IGItemDeliveryObservator buildItemDeliveryObservator(IGItemDeliveryObservatorDelegate delegate){
        PaymentLog.v(TAG, "build item delivery observator");
        return itemDeliveryObservatorPrototype.createCopyWith(getPaymentConfig(), delegate);
    }

    @Override
    public IGRestorePaymentsExecutor buildRestorePaymentsExecutor() {
        PaymentLog.v(TAG, "build restore payments executor");
        return restorePaymentsExecutorPrototype.createCopyWith(getContext());
    }


    public void setAuthentificatorPrototype(Authentificator authentificatorPrototype) {
        this.authentificatorPrototype = authentificatorPrototype;
    }

    public void setProductRequestPrototype(IGProductRequest productRequestPrototype){
        this.productRequestPrototype = productRequestPrototype;
    }

    public void setPaymentSessionRequestPrototype(IGPaymentSessionRequest paymentSessionRequestPrototype){
        this.paymentSessionRequestPrototype = paymentSessionRequestPrototype;
    }

    public void setPurchaseExecutorPrototype(IGPurchaseExecutor purchaseExecutorPrototype){
        this.purchaseExecutorPrototype = purchaseExecutorPrototype;
    }

    public void setSessionCreatorPrototype(IGPaymentSessionCreator sessionCreatorPrototype){
        this.sessionCreatorPrototype = sessionCreatorPrototype;
    }

    public void setSessionCancelRequestPrototype(IGPaymentSessionCancelRequest sessionCancelRequestPrototype){
        this.sessionCancelRequestPrototype = sessionCancelRequestPrototype;
    }

    public void setPurchaseValidatorPrototype(IGPurchaseValidator purchaseValidatorPrototype){
        this.purchaseValidatorPrototype = purchaseValidatorPrototype;
    }

    public void setPurchaseConfirmatorPrototype(IGPurchaseConfirmator purchaseConfirmatorPrototype){
        this.purchaseConfirmatorPrototype = purchaseConfirmatorPrototype;
    }

    public void setPurchaseTransactionPrototype(IGPurchaseTransaction purchaseTransactionPrototype){
        this.purchaseTransactionPrototype = purchaseTransactionPrototype;
    }

    public void setRestorePaymentsExecutorPrototype(IGRestorePaymentsExecutor restorePaymentsExecutorPrototype) {
        this.restorePaymentsExecutorPrototype = restorePaymentsExecutorPrototype;
    }


    public void setItemDeliveryObservatorPrototype(IGItemDeliveryObservator itemDeliveryObservatorPrototype){
        this.itemDeliveryObservatorPrototype = itemDeliveryObservatorPrototype;
    }

    public void setStoreInstallerPrototype(StoreInstaller storeInstallerPrototype) {
        this.storeInstallerPrototype = storeInstallerPrototype;
    }

    public IGConnector getConnectorPrototype() {
        return connectorPrototype;
    }

    public void setConnectorPrototype(IGConnector connectorPrototype) {
        this.connectorPrototype = connectorPrototype;
    }

    public IGPaymentConfig getPaymentConfig() {
        return paymentConfig;
    }

    /**
     * Supplied by the subclass and handed to the executor, confirmator, product request, validator
     * and restore executor copies.
     */
    @Override
    public abstract O getContext();

    public Activity getActivity(){
        return activity;
    }

    @Override
    public IGConnector getConnector(){
        // Returns null until buildConnector has run once.
        return connector;
    }

    @Override
    public IGPurchaseExecutor<O> getPurchaseExecutor(){
        return purchaseExecutor;
    }

    public Authentificator getAuthentificator() {
        return authentificator;
    }
}
