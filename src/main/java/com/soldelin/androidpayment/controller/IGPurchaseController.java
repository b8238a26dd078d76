/*
 * Coordinates in-app purchasing as a process-wide singleton. It asks the module's actor builder
 * for an installer, an authenticator and a connector, receives their callbacks, and turns each
 * outcome into an IGPurchaseEvent fired to registered observers. A purchase creates one current
 * payment, pushes it onto the lazily wired payment queue, and reacts to the queue's tracked,
 * purchased, failed and finished events; after a purchase it waits, bounded by a timer, for
 * premium currency delivery before finishing the payment. The notifyEvent field carries the
 * outcome chosen earlier, and it is broadcast when the queue reports the payment finished,
 * followed by Completed.
 */
package com.soldelin.androidpayment.controller;

import android.app.Activity;
import android.content.Intent;

import com.soldelin.androidpayment.Api;
import com.soldelin.androidpayment.AuthentificationDelegate;
import com.soldelin.androidpayment.Authentificator;
import com.soldelin.androidpayment.IGConnectorDelegate;
import com.soldelin.androidpayment.IGContext;
import com.soldelin.androidpayment.IGItemDeliveryObservator;
import com.soldelin.androidpayment.IGItemDeliveryObservatorDelegate;
import com.soldelin.androidpayment.IGPayment;
import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentModule;
import com.soldelin.androidpayment.IGPaymentObservable;
import com.soldelin.androidpayment.IGPaymentQueue;
import com.soldelin.androidpayment.IGPaymentSessionTrackingId;
import com.soldelin.androidpayment.IGProductIdentifier;
import com.soldelin.androidpayment.IGProductRequest;
import com.soldelin.androidpayment.IGPurchaseExecutor;
import com.soldelin.androidpayment.IGPurchaseExecutorError;
import com.soldelin.androidpayment.IGPurchaseTransactionError;
import com.soldelin.androidpayment.IGRemoteProduct;
import com.soldelin.androidpayment.IGRestorablePayment;
import com.soldelin.androidpayment.PaymentLog;
import com.soldelin.androidpayment.StoreInstaller;
import com.soldelin.androidpayment.network.IGConnector;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the delegate for every collaborator it builds, so all results flow back into the
 * callbacks below and leave through broadCastEvent.
 */
@Api
public class IGPurchaseController
        implements IGProductRequest.IGProductRequestDelegate, IGPaymentObservable.IGPaymentObserver<IGPaymentQueue.IGPaymentEvent, IGPayment>, IGConnectorDelegate, IGItemDeliveryObservatorDelegate, AuthentificationDelegate, StoreInstaller.Delegate {
    private static final String TAG = "IGPurchaseController";
    /**
     * Set only by registerPurchaseController and cleared by onDestroy, so registering again works
     * only after a destroy.
     */
    private static IGPurchaseController staticInstance;
    private ArrayList<IGProduct> purchasableProducts;
    private ArrayList<IGLocalProduct> localProducts;
    /**
     * The single in-flight payment. While it is non-null, purchaseProduct throws. Queue callbacks
     * compare by identity against it to ignore other payments, and paymentQueueDidFinish clears
     * it.
     */
    private IGPayment currentPayment;
    private IGPaymentModule module;
    private IGPurchaseConfig purchaseConfig;
    /**
     * In seconds; startWaitingForCrowns multiplies by 1000, so the default 10.0 becomes a 10000 ms
     * timer.
     */
    private double receivePremiumTimeout;
    private IGPaymentObservable<IGPurchaseEvent, Object> paymentObservables;
    private IGPaymentQueue paymentQueue;
    private Timer timerPremiumCurrencyReceived;
    /**
     * Guards the product request callbacks: they are ignored unless a request was started, and the
     * first callback resets it, so a repeated callback for the same request is dropped.
     */
    private boolean productsRequested;
    /**
     * Outcome to broadcast once the queue reports the payment finished; Unknown means only
     * Completed is sent.
     */
    private IGPurchaseEvent notifyEvent;
    private IGItemDeliveryObservator itemDeliveryObservator;

    /**
     * When false, each Tracked event advances the purchase at once; when true, the caller must
     * call continueCurrentPurchaseStep.
     */
    private boolean waitForContinueDuringPurchaseSteps = false;

    private InstallationStatus installationStatus = InstallationStatus.UNKNOWN;

    /**
     * Set when a restorable payment is continued or cancelled; after that payment finishes, the
     * remaining pending payments are requested again while this stays true.
     */
    private boolean continuePendingPurchases;

    @Api
    public static void registerPurchaseController(Activity activity, IGPaymentConfig config) {
        PaymentLog.v(TAG, "Register purchase controller with purchaseConfig %s and provider %s.", config.getPaymentBackend(), config.getConfigPaymentProvider());
        if (staticInstance != null) {
            PaymentLog.v(TAG, "registerPurchaseController invoked twice. Cancel");
            throw new RuntimeException("The purchase controller is already registered. Its only possible to register once.");
        }

        PaymentLog.v(TAG, "Successfully created purchase controller");
        staticInstance = new IGPurchaseController(activity, config);

    }

    @Api
    public static IGPurchaseController getPurchaseController() {
        return staticInstance;
    }

    public IGContext getContext(){
        return this.getModule().getActorBuilder().getContext();
    }

    /**
     * Does not touch staticInstance, and the payment queue is not subscribed until getPaymentQueue
     * is first called.
     */
    protected IGPurchaseController(IGPaymentModule module) {
        PaymentLog.v(TAG, "ctr with payment module");
        this.continuePendingPurchases = false;
        this.productsRequested = false;
        this.receivePremiumTimeout = 10.0D;
        this.notifyEvent = IGPurchaseEvent.IGPurchaseEventUnknown;
        this.module = module;
        this.paymentObservables = new IGPaymentObservable();
    }

    @Api
    public IGPurchaseController(Activity activity, IGPaymentConfig config) {
        // Building the controller directly does not register it; getPurchaseController returns
        // only instances made by registerPurchaseController.
        this(IGPaymentModule.getModule(activity, config));
        PaymentLog.v(TAG, "ctr with activity and config");
    }

    @Api
    public void setMode(int mode) {
        PaymentLog.v(TAG, "set mode %s", String.valueOf(mode));
        this.getContext().setMode(mode);
    }

    @Api
    public void setMockGame(String gameName){
        PaymentLog.v(TAG, "set mock game %s", gameName);
        this.getContext().setMockGame(gameName);
    }
    
//region Store Installation

    @Api
    public void checkInstallation() {
        // A new installer is built on every call with this controller as delegate; the result
        // arrives in onCheckInstallationSucceed or onCheckInstallationFailed.
        StoreInstaller storeInstaller = this.module.getActorBuilder().buildStoreInstaller(this);
        storeInstaller.checkInstallation();
    }

    @Api
    public void install() {
        PaymentLog.v(TAG, "install");
        StoreInstaller storeInstaller = this.module.getActorBuilder().buildStoreInstaller(this);
        storeInstaller.install();
    }

    @Api
    public InstallationStatus getInstallationStatus() {
        return this.installationStatus;
    }

    @Override
    public void onCheckInstallationSucceed(boolean installed) {
        PaymentLog.v(TAG, "on installation succeed %s", String.valueOf(installed));
        // The status field is updated before broadcasting, so observers that read
        // getInstallationStatus during the event see the new value.
        if (installed) {
            this.installationStatus = InstallationStatus.INSTALLED;
            this.broadCastEvent(IGPurchaseEvent.IGPurchaseEventStoreFound);
        } else {
            this.installationStatus = InstallationStatus.UNINSTALLED;
            this.broadCastEvent(IGPurchaseEvent.IGPurchaseEventStoreMissing);
        }
    }

    @Override
    public void onCheckInstallationFailed() {
        PaymentLog.v(TAG, "on installation failed rasied as unknown event");
        // A failed check leaves installationStatus as it was, for example still UNKNOWN, and
        // reports only a generic event with a message.
        this.broadCastEvent(IGPurchaseEvent.IGPurchaseEventUnknown, "on check installation failed in IGPurchaseController");
    }

//endregion

//region Authentification

    @Api
    public void authentificate() {
        PaymentLog.v(TAG, "authenticate");

        // A fresh authenticator per call; the outcome comes back through didAuthentificate or
        // didFailedAuthentification.
        Authentificator authentificator = this.module.getActorBuilder().buildAuthentificator(this);

        authentificator.authenticate();
    }

    @Override
    public void didAuthentificate(Authentificator authentificator) {
        PaymentLog.v(TAG, "did authenticate");
        this.broadCastEvent(IGPurchaseEvent.IGPurchaseEventAuthentificated);
    }

    @Override
    public void didFailedAuthentification(Authentificator authentificator, String errorDescription) {
        PaymentLog.v(TAG, "did failed authentication");
        // The error description is not forwarded; observers receive the event with null user info.
        this.broadCastEvent(IGPurchaseEvent.IGPurchaseEventAutentificationFailed);
    }

//endregion

//region Connection
    @Api
    public void connect() {
        PaymentLog.v(TAG, "connect");
        // The connector reports back through paymentConnectorDidConnect, paymentConnectorDidFailed
        // or paymentConnectorLostConnection.
        IGConnector connector = this.module.getActorBuilder().buildConnector(this);
        connector.connect();
    }

    @Override
    public void paymentConnectorDidConnect(IGConnector paymentConnector) {
        PaymentLog.v(TAG, "payment connector did connect");
        this.broadCastEvent(IGPurchaseEvent.IGPurchaseEventConnectedToService);
    }

    @Override
    public void paymentConnectorDidFailed(IGConnector paymentConnector, String error) {
        PaymentLog.v(TAG, "payment connector did failed");
        this.broadCastEvent(IGPurchaseEvent.IGPurchaseEventFailedToConnectToService, "failed to connect to service "+error);
    }

    @Override
    public void paymentConnectorLostConnection(IGConnector paymentConnector) {
        PaymentLog.v(TAG, "payment connector lost connection");
        // A purchase in progress is cancelled before connectivity loss is announced, so observers
        // hear of the loss after the cancel call has run.
        IGPurchaseExecutor executor = this.getModule().getActorBuilder().getPurchaseExecutor();
        if(executor != null && executor.isPurchaseInProgress()){
            executor.cancelPurchase();
        }
        this.broadCastEvent(IGPurchaseEvent.IGPurchaseEventDidLostConnectivity);
    }

//endregion

//region Observers

    public void addTarget(IGPaymentObservable.IGPaymentObserver target, IGPurchaseEvent action) {
        PaymentLog.v(TAG, "add target to observables");
        this.paymentObservables.addTarget(target, action);
    }

    public void removeTarget(IGPaymentObservable.IGPaymentObserver target, IGPurchaseEvent action) {
        PaymentLog.v(TAG, "remove target from observables");
        this.paymentObservables.removeTarget(target, action);
    }

    /**
     * Linear scan over the enum's numeric codes, for example 99 returns true and 14 returns false,
     * since the codes jump from 13 to 94.
     */
    protected boolean checkEventValid(int event) {

        PaymentLog.v(TAG, "check event valid");

        for (IGPurchaseEvent purchaseEvent : IGPurchaseEvent.values()) {
            if (purchaseEvent.getVal() == event) {
                return true;
            }
        }
        return false;
    }

    private void broadCastEvent(IGPurchaseEvent event) {
        PaymentLog.v(TAG, "broadcast event with event only %s", event);
        this.broadCastEvent(event, null);
    }

    /**
     * The user info is handed to observers unchanged; the one-argument form passes null.
     */
    protected void broadCastEvent(IGPurchaseEvent event, Object userInfo){

        PaymentLog.v(TAG, "broadcast event with parameters %s for event %s", userInfo, event);
        paymentObservables.fireEvent(event, userInfo);
    }

//endregion

//region Purchases

    public void requestPurchasableProductsForLocalProducts(ArrayList<IGLocalProduct> products) {
        PaymentLog.v(TAG, "request purchasable products for local products");

        for(IGLocalProduct product : products){
            PaymentLog.v(TAG, "products request contains product with id %s", product.getProductId());
        }

        // The flag is set before the request is issued, so a callback that arrives during
        // requestValidProductIds is still accepted.
        this.productsRequested = true;
        // Keeps the caller's list itself, not a copy, as the reference used to match returned ids.
        this.localProducts = products;
        IGProductRequest productRequest = this.module.generateProductRequest();
        productRequest.setProductRequestDelegate(this);
        // Identifiers keep the list's order and include duplicates as given.
        String[] productIdentifiers = new String[products.size()];
        for (int i = 0; i < products.size(); ++i) {
            productIdentifiers[i] = products.get(i).getProductId();
        }
        productRequest.requestValidProductIds(productIdentifiers);
    }

    @Api
    public void requestPurchasableProductsForLocalProductsByStrings(ArrayList<String> productIdentifiers) {
        PaymentLog.v(TAG, "request purchasable products for local products by strings");

        for(String productId : productIdentifiers){
            PaymentLog.v(TAG, "products request contains product with id %s", productId);
        }

        this.productsRequested = true;
        ArrayList<IGLocalProduct> products = new ArrayList();
        String[] ids = new String[productIdentifiers.size()];
        for (int i = 0; i < productIdentifiers.size(); ++i) {
            // Fills the request array and captures the id for the anonymous product in one step.
            final String id = ids[i] = productIdentifiers.get(i);
            IGLocalProduct product = new IGLocalProduct() {
                public String getProductId() {
                    return id;
                }
            };

            products.add(product);
        }

        this.localProducts = products;
        IGProductRequest productRequest = this.module.generateProductRequest();
        productRequest.setProductRequestDelegate(this);
        productRequest.requestValidProductIds(ids);
    }

    @Api
    public void requestPendingPurchases() {
        PaymentLog.v(TAG, "request pending purchases");
        // Results come back as a pending-payments-found queue event, which is rebroadcast as
        // PendingPurchasesUpdated.
        this.getPaymentQueue().requestPendingPayments();
    }

    @Api
    public void continueInterruptedPurchase() {
        PaymentLog.v(TAG, "continue interrupted purchases");

        // Returns silently when the queue reports no list or an empty one.
        if(this.getRestorablePayments() == null) return;

        if (this.getRestorablePayments().size() > 0) {
            this.continuePendingPurchases = true;
            // Only the first pending payment is resumed; paymentQueueDidFinish requests pending
            // payments again so the rest can follow.
            IGRestorablePayment payment = this.getRestorablePayments().get(0);
            this.currentPayment = payment;
            this.getPaymentQueue().addPayment(payment);
        }
    }

    @Api
    public void cancelInterruptedPurchase() {
        PaymentLog.v(TAG, "cancel interrupted purchases");

        if(this.getRestorablePayments() == null) return;

        if (this.getRestorablePayments().size() > 0) {
            this.continuePendingPurchases = true;
            IGRestorablePayment payment = this.getRestorablePayments().get(0);
            this.currentPayment = payment;
            // Resetting the outcome means observers get only Completed for the cancelled payment.
            this.notifyEvent = IGPurchaseEvent.IGPurchaseEventUnknown;
            this.getPaymentQueue().cancelPayment(payment);
            // Called directly instead of waiting for a queue event; currentPayment was just set to
            // this payment, so the identity check passes and the payment is cleared.
            this.paymentQueueDidFinish(payment);
        }
    }

    @Api
    public void completeFailedPurchase() {
        // Only logs; no purchase state is changed.
        PaymentLog.v(TAG, "complete failed purchase; NOT SUPPORTED");
    }

    @Api
    public String getPaymentSessionTrackingId(IGPurchaseConfig config){
        PaymentLog.v(TAG, "get payment session tracking id from config");
        return IGPaymentSessionTrackingId.GetPaymentSessionTrackingId(config);
    }
    @Api
    public void purchaseProduct(IGProduct product, String playerData, IGPurchaseConfig purchaseConfig){
        PaymentLog.v(TAG, "purchase product 01");
        // This overload always generates a new tracking id.
        this.purchaseProduct(product, playerData, this.getPaymentSessionTrackingId(purchaseConfig), purchaseConfig);
    }
    @Api
    public void purchaseProduct(IGProduct product, String playerData, IGPurchaseConfig purchaseConfig, String clientUserId, String clientItemId, String paymentSessionTrackingId){
        PaymentLog.v(TAG, "purchase product 02");
        // Only a null or empty id is replaced; any other value passes through unchanged.
        if(paymentSessionTrackingId == null || paymentSessionTrackingId.equals("")){
            PaymentLog.v(TAG, "payment session tracking id not provided with the purchase, generating now. Normally it should be asked for from the unity side and provided with the purchase");
            paymentSessionTrackingId = this.getPaymentSessionTrackingId(purchaseConfig);
        }
        this.purchaseProduct(product, playerData, paymentSessionTrackingId, clientUserId, clientItemId, purchaseConfig);
    }
    @Api
    public void purchaseProduct(IGProduct product, String playerData, String paymentSessionTrackingId, IGPurchaseConfig purchaseConfig){
        PaymentLog.v(TAG, "purchase product 03");
        // The overloads fill missing arguments with null and converge on the main overload below.
        this.purchaseProduct(product, playerData, paymentSessionTrackingId, null, null, purchaseConfig);
    }
    @Api
    public void purchaseProduct(IGProduct product, String playerData, String paymentSessionTrackingId, String clientUserId, String clientItemId, IGPurchaseConfig purchaseConfig){
        PaymentLog.v(TAG, "purchase product 04");
        this.purchaseProduct(product, playerData, paymentSessionTrackingId,clientUserId, clientItemId, null, null, purchaseConfig);
    }

    @Api
    public void purchaseProduct(IGProduct product, String playerData, String paymentSessionTrackingId, String clientUserId, String clientItemId, Boolean isOptional, IGPurchaseConfig purchaseConfig){
        PaymentLog.v(TAG, "purchase product 05");
        this.purchaseProduct(product, playerData, paymentSessionTrackingId, clientUserId, clientItemId, null, null, isOptional, purchaseConfig);
    }

    @Api
    public void purchaseProduct(IGProduct product, String playerData, String paymentSessionTrackingId, String clientUserId, String clientItemId, Integer periodValue, Integer periodUnit, IGPurchaseConfig purchaseConfig){
        PaymentLog.v(TAG, "purchase product 06");
        this.purchaseProduct(product, playerData, paymentSessionTrackingId, clientUserId, clientItemId, periodValue, periodUnit, null, purchaseConfig);
    }

    @Api
    public void purchaseProduct(IGProduct product, String playerData, String paymentSessionTrackingId, String clientUserId, String clientItemId, Integer periodValue, Integer periodUnit, Boolean isOptional, IGPurchaseConfig purchaseConfig){
        PaymentLog.v(TAG, "purchase product main");

        // An empty player data string is treated the same as none.
        if (playerData != null && playerData.isEmpty()) {
            playerData = null;
        }

        // A given config replaces the stored one and is kept for later calls, even if a check
        // below then throws; passing null reuses the last config.
        if (purchaseConfig != null) {
            this.purchaseConfig = purchaseConfig;
            PaymentLog.v(TAG, "Purchase config updated to market %s, world %s, player %s", this.purchaseConfig.getMarket(), this.purchaseConfig.getWorld(), String.valueOf(this.purchaseConfig.getPlayerId()));
        }

        // Checked in this order: missing config, a payment already in flight, then unresolved
        // pending payments.
        if (this.purchaseConfig == null) {
            throw new IllegalArgumentException("No config given to purchaseController");
        } else if (this.currentPayment != null) {
            throw new IllegalStateException("There is a payment still in progress. Please prevent the user from further purchases");
        } else if (!this.getRestorablePayments().isEmpty()) {
            throw new IllegalStateException("You\'ll need to process pending purchases with continue or cancel payment first");
        } else {
            // The payment's product id comes from the local product wrapped by the given product.
            IGProductIdentifier productID = new IGProductIdentifier(product.getProduct().getProductId());
            this.currentPayment = new IGPayment(productID, playerData, clientUserId, clientItemId, this.purchaseConfig.getMarket(), this.purchaseConfig.getWorld(), this.purchaseConfig.getPlayerId().intValue(), product.getProduct().getExpectedPriceInCents(), product.getProduct().getCurrencyCode(), periodValue, periodUnit, isOptional, paymentSessionTrackingId);
            // Cleared so an outcome from an earlier payment cannot be broadcast for this one.
            this.notifyEvent = IGPurchaseEvent.IGPurchaseEventUnknown;
            this.getPaymentQueue().addPayment(this.currentPayment);
        }
    }

    @Api
    public void observeCoinsDelivery(IGPayment payment) {
        PaymentLog.v(TAG, "observe coins delivery");
        // Kept in a field so waitingForCrownsDidTimeout can cancel it.
        itemDeliveryObservator = module.getActorBuilder().buildItemDeliveryObservator(this);
        try {
            // Failures are only logged; no event is broadcast for them.
            itemDeliveryObservator.observe(payment);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            PaymentLog.v(TAG, "Failed to observe the payment status change due to: %s", e.toString());
        } catch (InterruptedException e) {
            e.printStackTrace();
            PaymentLog.v(TAG, "Failed to observe the payment status change due to: %s", e.toString());
        }
    }

    @Override
    public void onItemDelivered(IGItemDeliveryObservator observator, IGPayment payment) {
        PaymentLog.v(TAG, "on item delivered %s", payment);
        // Feeds the payment's own full identifier into the shared delivery path, which then
        // matches only if this payment is still the current one.
        String externalProductIdentifier = externalProductIdentifierForPayment(payment);
        didReceivePremiumCurrencyForProductWithExternalProductIdentifier(externalProductIdentifier);
    }

//endregion

//region Adapters


    @Api
    public void didReceivePremiumCurrencyForProductWithExternalProductIdentifier(String externalProductIdentifier) {
        PaymentLog.v(TAG, "did receive premium for product with external product identifier %s", externalProductIdentifier);

        // With no payment waiting (finished or timed out), a late delivery has nothing to finish.
        if (this.currentPayment == null) return;
        String currentPaymentIdentifier = externalProductIdentifierForPayment(this.currentPayment);

        PaymentLog.v(TAG, "current payment external product identifier: %s; external product identifier: %s", currentPaymentIdentifier, externalProductIdentifier);

        // the current payment's identifier may carry a suffix, so a prefix match is enough
        Boolean externalProductIdentifierIsCurrentPayment = currentPaymentIdentifier.startsWith(externalProductIdentifier);

        if (!externalProductIdentifierIsCurrentPayment) return;

        // Stops the timeout so it cannot later replace the Finished outcome with Failed.
        if (timerPremiumCurrencyReceived != null) {
            timerPremiumCurrencyReceived.cancel();
        }

        try {
            // The outcome is stored before finishing because paymentQueueDidFinish reads it when
            // the queue reports completion.
            this.notifyEvent = IGPurchaseEvent.IGPurchaseEventFinished;
            this.getPaymentQueue().finishPayment(this.currentPayment);
        } catch (Exception e) {
            e.printStackTrace();
            PaymentLog.v(TAG, "Failed to finish payment due to: %s", e.toString());
        }

    }

    @Api
    public String externalProductIdentifierForPayment(IGPayment payment) {
        PaymentLog.v(TAG, "external product identifier for payment %s", payment);
        // Includes the suffix, which is why delivery matching above uses a prefix test.
        String productId = payment.getPaymentSession().getProductIdentifier().toStringIncludingSuffix();
        return productId;
    }

    @Api
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        // Returns the module's answer unchanged.
        return this.module.handleActivityResult(requestCode, resultCode, data);
    }
//endregion

//region Callbacks

    @Override
    public void productRequestDidRetrieveValidProducts(IGRemoteProduct[] validProducts) {
        // Results that arrive without an outstanding request are ignored.
        if(!productsRequested) return;
        PaymentLog.v(TAG, "product request did retrieve valid products with a count of %s", validProducts.length);
        this.productsRequested = false;

        ArrayList<IGProduct> purchasable = new ArrayList();
        ArrayList<IGLocalProduct> foundProducts = new ArrayList<>();
        // Remote products with no local counterpart are dropped; for example local [a, b, c] and
        // remote [a, c, x] give purchasable [a, c] and invalid [b].
        for (IGRemoteProduct retrievedProduct : validProducts) {
            PaymentLog.v(TAG, "received  product %s", retrievedProduct.getProductId());
            IGLocalProduct foundProduct = this.localProductForProductIdentifier(retrievedProduct.getProductId());
            if (foundProduct != null) {
                PaymentLog.v(TAG, "received  local product %s", foundProduct.getProductId());
                purchasable.add((new IGProduct(foundProduct, retrievedProduct)));
                foundProducts.add(foundProduct);
            }
        }
        // Replaced as a whole on each response, and broadcast even when empty.
        this.purchasableProducts = purchasable;

        this.broadCastEvent(IGPurchaseEvent.IGPurchaseEventPurchasableProductsUpdated, this.purchasableProducts);

        ArrayList<IGLocalProduct> invalidProducts = new ArrayList();
        // Built as a copy so removeAll does not alter localProducts.
        invalidProducts.addAll(this.localProducts);
        invalidProducts.removeAll(foundProducts);
        if (invalidProducts.size() > 0) {
            PaymentLog.v(TAG, "received invalid products with a count of %s", invalidProducts.size());
            for(IGLocalProduct product : invalidProducts){
                PaymentLog.v(TAG, "received invalid product %s", product);
            }
            this.broadCastEvent(IGPurchaseEvent.IGPurchaseEventUnknownProductsFound, invalidProducts);
        }

    }

    @Api
    private IGLocalProduct localProductForProductIdentifier(String productIdentifier) {
        PaymentLog.v(TAG, "local product for product identifier %s", productIdentifier);

        for (IGLocalProduct product : this.localProducts) {
            if (productIdentifier.equals(product.getProductId())) {
                return product;
            }
        }

        return null;
    }

    @Override
    public void productRequestDidFailWithError(String error) {
        // Same guard as the success path; the error string is passed to observers as user info.
        if(!productsRequested) return;
        PaymentLog.v(TAG, "product request did fail with error %s", error);
        this.productsRequested = false;
        this.broadCastEvent(IGPurchaseEvent.IGPurchaseEventRequestingProductsFailed, error);
    }

//endregion

//region Payment queue adapter

    @Override
    public void fireEvent(IGPaymentQueue.IGPaymentEvent event, IGPayment payment) {
        PaymentLog.v(TAG, "fire event: %s for payment %s", event.getClass().getSimpleName(), payment);
        // Queue events without a case here are ignored.
        switch (event) {
            case IGPaymentEventPurchased:
                this.paymentQueueDidPurchase(payment);
                break;
            case IGPaymentEventTracked:
                this.paymentQueueDidTrackPayment(payment);
                break;
            case IGPaymentEventFinished:
                this.paymentQueueDidFinish(payment);
                break;
            case IGPaymentEventFailed:
                this.paymentQueueDidFailed(payment);
                break;
            case IGPaymentQueuePendingPaymentsFound:
                this.paymentQueueDidFoundPendingPurchases();
        }

    }

    @Api
    public void continueCurrentPurchaseStep(){
        PaymentLog.v(TAG, "continue current purchase step");
        // Advances the queue for whichever payment is current at the time of the call.
        this.getPaymentQueue().continuePayment(this.currentPayment);
    }

    private void paymentQueueDidPurchase(IGPayment payment) {

        // Events for any payment other than the current one are ignored.
        if (payment != this.currentPayment) return;

        PaymentLog.v(TAG, "payment queue did purchase %s", payment);

        // The delivery timeout starts before Purchased is announced; the payment stays current
        // until delivery or the timeout finishes it.
        this.startWaitingForCrowns();
        this.broadCastEvent(IGPurchaseEvent.IGPurchaseEventPurchased, payment);
    }

    private void paymentQueueDidFailed(IGPayment payment){

        if (payment != this.currentPayment) return;

        PaymentLog.v(TAG, "payment queue did Failed %s",payment);
        this.notifyEvent = IGPurchaseEvent.IGPurchaseEventFailed;
        // By default a failed payment stays pending so it can be restored later; the checks below
        // clear this for specific error codes.
        boolean keepPendingOnFail = true;

        // A user cancel is reported as Cancelled and is not kept pending.
        if(payment.getError() != null
                && payment.getError().getErrorCode() == IGPurchaseTransactionError.IGPurchaseTransactionErrorPurchaseFailed
                && payment.getError().getFailureReason() != null
                && payment.getError().getFailureReason().getErrorCode() == IGPurchaseExecutorError.IGPurchaseExecutorErrorUserCancelled)
        {
            this.notifyEvent = IGPurchaseEvent.IGPurchaseEventCancelled;
            keepPendingOnFail = false;
        }

        // An already-owned item is reported as ProductAlreadyInUse and is not kept pending.
        if(payment.getError() != null
                && payment.getError().getErrorCode() == IGPurchaseTransactionError.IGPurchaseTransactionErrorPurchaseFailed
                && payment.getError().getFailureReason() != null
                && payment.getError().getFailureReason().getErrorCode() == IGPurchaseExecutorError.IGPurchaseExecutorErrorItemAlreadyOwned)
        {
            this.notifyEvent = IGPurchaseEvent.IGPurchaseEventProductAlreadyInUse;
            keepPendingOnFail = false;
        }

        if(payment.getError() != null && payment.getError().getErrorCode() == IGPurchaseTransactionError.IGPurchaseTransactionErrorValidationFailed){
            this.notifyEvent = IGPurchaseEvent.IGPurchaseEventFailedAsRestorable;
            keepPendingOnFail = false;
        }

        // A failed session request is reported the same way as a failed validation.
        if(payment.getError() != null && payment.getError().getErrorCode() == IGPaymentQueue.IGPaymentQueueError.IGPaymentQueuePaymentSessionRequestFailed){
            this.notifyEvent = IGPurchaseEvent.IGPurchaseEventFailedAsRestorable;
            keepPendingOnFail = false;
        }

        // A session creation error keeps the Failed outcome but is not kept pending.
        if(payment.getError() != null && payment.getError().getErrorCode() == IGPaymentQueue.IGPaymentQueueError.IGPaymentQueuePaymentSessionCreationError){
            keepPendingOnFail = false;
        }

        try {
            // Exceptions are only logged; the outcome is broadcast once the queue reports the
            // finish.
            this.getPaymentQueue().finishPayment(payment,keepPendingOnFail);
        } catch (Exception e) {
            PaymentLog.v("purchaseController", e.toString());
        }
    }

    private void paymentQueueDidFinish(IGPayment payment){
        if (payment != this.currentPayment) return;
        PaymentLog.v(TAG, "payment queue did finish %s",payment);
        // For example, after a user cancel observers receive Cancelled and then Completed.
        if(this.notifyEvent != IGPurchaseEvent.IGPurchaseEventUnknown){
            PaymentLog.v(TAG, "broadcasting event from notify event variable with event type %s", this.notifyEvent);
            this.broadCastEvent(this.notifyEvent, payment);
        }

        this.broadCastEvent(IGPurchaseEvent.IGPurchaseEventCompleted, payment);
        // Cleared after both broadcasts, so observers can still read getCurrentPayment while
        // handling them.
        this.currentPayment = null;

        if(payment instanceof IGRestorablePayment){
            // Chains restoration: while continuing, each finished restorable payment triggers a
            // new pending request if more remain; otherwise the chain flag is reset.
            if(this.continuePendingPurchases && this.getRestorablePayments().size() > 0){
                this.requestPendingPurchases();
            }else{
                this.continuePendingPurchases = false;
            }
        }
    }

    private void paymentQueueDidFoundPendingPurchases(){
        // Sends the queue's current pending list as user info.
        this.broadCastEvent(IGPurchaseEvent.IGPurchaseEventPendingPurchasesUpdated, this.getRestorablePayments());
    }

    private void paymentQueueDidTrackPayment(IGPayment payment){
        PaymentLog.v(TAG, "payment queue did track payment %s",payment);
        // Unlike the other queue handlers, there is no identity check here, so Tracked is
        // broadcast for any payment.
        this.broadCastEvent(IGPurchaseEvent.IGPurchaseEventTracked, payment);

        if(!this.isWaitForContinueDuringPurchaseSteps()){
            this.continueCurrentPurchaseStep();
        }
    }

//endregion

//region Notify server

    private void startWaitingForCrowns() {
        PaymentLog.v(TAG, "start waiting for crowns");

        // For example, a 2.5 s timeout gives 2500 ms; the fraction below a millisecond is
        // truncated.
        long delayInterval = (long) (this.receivePremiumTimeout * 1000L);
        // Cancels any earlier timer so only one timeout is pending at a time.
        if (timerPremiumCurrencyReceived != null) {
            timerPremiumCurrencyReceived.cancel();
        }

        final Timer timer = new Timer();
        timerPremiumCurrencyReceived = timer;
        timerPremiumCurrencyReceived.schedule(new TimerTask() {
            @Override
            public void run() {
                // The local reference is used because the field may already point to a newer
                // timer; cancelling ends this timer's background thread after its single run.
                timer.cancel();
                // Runs on the timer's own thread, not the thread that started the purchase.
                waitingForCrownsDidTimeout();
            }
        }, delayInterval);

    }

    private void waitingForCrownsDidTimeout() {
        PaymentLog.v(TAG, "waiting for crowns did timeout");

        try {

            if(this.itemDeliveryObservator != null){
                // Stops delivery observation so a late delivery does not try to finish the payment
                // again.
                this.itemDeliveryObservator.cancel();
            }

            // Marks the payment Failed; the outcome is broadcast when the queue reports the
            // finish.
            this.notifyEvent = IGPurchaseEvent.IGPurchaseEventFailed;
            this.getPaymentQueue().finishPayment(this.currentPayment);
        } catch (Exception e) {

            // Any exception is only logged.
            PaymentLog.v(TAG, "Finish payment timeout");
        }
    }

//endregion

//region Lifecycle

    @Api
    public void onPause() {
        // Lifecycle calls are forwarded only when a module exists.
        if (this.module != null) {
            this.module.onPause();
        }
    }

    @Api
    public void onResume(Activity activity) {
        PaymentLog.v(TAG, "on resume");
        if (this.module != null) {
            this.module.onResume(activity);
        }
    }

    @Api
    public void onDestroy() {
        // Stops a pending delivery timeout so it cannot fire after teardown.
        if (timerPremiumCurrencyReceived != null) {
            timerPremiumCurrencyReceived.cancel();
        }
        if (this.module != null) {
            this.module.onDestroy();
        }

        // Clears the singleton, so isRegistered returns false and registerPurchaseController may
        // be called again.
        IGPurchaseController.staticInstance = null;
    }

//endregion

//region Getters & Setters

    protected IGPaymentQueue getPaymentQueue() {
        PaymentLog.v(TAG, "get payment queue");
        // Fetched once and then reused; the first call also subscribes this controller to the five
        // queue events handled in fireEvent.
        if (this.paymentQueue == null) {
            this.paymentQueue = this.module.getPaymentQueue();
            this.paymentQueue.addTarget(this, IGPaymentQueue.IGPaymentEvent.IGPaymentEventFinished);
            this.paymentQueue.addTarget(this, IGPaymentQueue.IGPaymentEvent.IGPaymentEventPurchased);
            this.paymentQueue.addTarget(this, IGPaymentQueue.IGPaymentEvent.IGPaymentEventFailed);
            this.paymentQueue.addTarget(this, IGPaymentQueue.IGPaymentEvent.IGPaymentQueuePendingPaymentsFound);
            this.paymentQueue.addTarget(this, IGPaymentQueue.IGPaymentEvent.IGPaymentEventTracked);
        }

        return this.paymentQueue;
    }

    @Api
    public List<IGRestorablePayment> getRestorablePayments() {
        PaymentLog.v(TAG, "get restorable/pending payments");
        // Read live from the queue on each call; the result is not cached here.
        return this.getPaymentQueue().getPendingPayments();
    }

    @Api
    public boolean isWaitForContinueDuringPurchaseSteps() {
        return waitForContinueDuringPurchaseSteps;
    }

    @Api
    public void setWaitForContinueDuringPurchaseSteps(boolean waitForContinueDuringPurchaseSteps) {
        this.waitForContinueDuringPurchaseSteps = waitForContinueDuringPurchaseSteps;
    }

    public IGPaymentModule getModule() {
        return this.module;
    }

    @Api
    public ArrayList<IGProduct> getPurchasableProducts() {
        return this.purchasableProducts;
    }

    @Api
    public ArrayList<IGLocalProduct> getLocalProducts() {
        return this.localProducts;
    }

    @Api
    public IGPayment getCurrentPayment() {
        return this.currentPayment;
    }

    @Api
    public double getReceivePremiumTimeout() {
        return this.receivePremiumTimeout;
    }

    @Api
    public void setReceivePremiumTimeout(double receivePremiumTimeout) {
        // Affects only timers started after the change.
        this.receivePremiumTimeout = receivePremiumTimeout;
    }

    @Api
    public boolean hasInterruptedPurchase() {
        return this.getRestorablePayments().size() > 0;
    }

    @Api
    public IGPayment getCurrentInterruptedPurchase() {
        PaymentLog.v(TAG, "get current interrupted purchases");
        // Returns the first pending payment, the same one continueInterruptedPurchase and
        // cancelInterruptedPurchase act on.
        if (this.getRestorablePayments().size() > 0) {
            PaymentLog.v(TAG, "found %s interrupted purchases", String.valueOf(this.getRestorablePayments().size()));
            return this.getRestorablePayments().get(0);
        } else {
            return null;
        }
    }

    @Api
    public boolean isConnected(){
        return this.getModule().getActorBuilder().isConnected();
    }

    @Api
    public static boolean isRegistered(){
        if(staticInstance == null){
            return false;
        }else{
            return true;
        }
    }

//endregion

//region Purchase events

    @Api
    public enum IGPurchaseEvent{
        @Api IGPurchaseEventUnknown(0),
        @Api IGPurchaseEventPurchasableProductsUpdated(1),
        @Api IGPurchaseEventUnknownProductsFound(2),
        @Api IGPurchaseEventRequestingProductsFailed(3),
        @Api IGPurchaseEventPendingPurchasesUpdated(4),
        @Api IGPurchaseEventCompleted(5),
        @Api IGPurchaseEventFinished(6),
        @Api IGPurchaseEventPurchased(7),
        @Api IGPurchaseEventFailed(8),
        @Api IGPurchaseEventFailedAsRestorable(9),
        @Api IGPurchaseEventCancelled(10),
        @Api IGPurchaseEventTracked(11),
        @Api IGPurchaseEventConnectedToService(12),
        @Api IGPurchaseEventFailedToConnectToService(13),
        
        @Api IGPurchaseEventDidLostConnectivity(99),
        @Api IGPurchaseEventProductAlreadyInUse(98),
        
        @Api IGPurchaseEventAuthentificated(97),
        @Api IGPurchaseEventAutentificationFailed(96),
        
        @Api IGPurchaseEventStoreMissing(95),
        @Api IGPurchaseEventStoreFound(94);

        private int val;

        IGPurchaseEvent(int val){
            this.val = val;
        }

        public int getVal() {
            return val;
        }

    }

//endregion

}
