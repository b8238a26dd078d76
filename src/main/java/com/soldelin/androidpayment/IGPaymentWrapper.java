/*
 * Connects a listener object to IGPurchaseController through a lazily created singleton. init or
 * registerPurchaseController registers the controller once, guarded by static flags. connect adds
 * this wrapper as observer of every purchase event and then connects. fireEvent moves each
 * controller event onto the main thread when scheduleOnUiThread is set, and scheduleCallback turns
 * the event's payload into a listener call. productsMapping is filled by the products-updated
 * event and must exist before purchaseProduct does anything. setPurchaseConfig supplies the
 * market, world and player id used both for purchases and for payments rebuilt from receipts.
 */
package com.soldelin.androidpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.soldelin.androidpayment.controller.IGLocalProduct;
import com.soldelin.androidpayment.controller.IGProduct;
import com.soldelin.androidpayment.controller.IGPurchaseConfig;
import com.soldelin.androidpayment.controller.IGPurchaseController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observes controller events keyed by IGPurchaseEvent; the payload is an untyped Object whose
 * class depends on the event, as scheduleCallback's casts show.
 */
public class IGPaymentWrapper implements IGPaymentObservable.IGPaymentObserver<IGPurchaseController.IGPurchaseEvent, Object>{




    private final static String TAG = IGPaymentWrapper.class.getSimpleName();
    /**
     * Null until the first products-updated event, then replaced rather than merged on each such
     * event; keyed by local product id so purchaseProduct can resolve the ids the caller
     * requested.
     */
    private Map<String, IGProduct> productsMapping;

    /**
     * Static, so it spans all instances; true between addTarget and removeTarget, and connect
     * checks it to decide whether targets must be added first.
     */
    private static boolean alreadyAddedAsListener = false;
    /**
     * Set once controller.connect has been called and never cleared here, so later connect calls
     * only re-announce the connection to the listener instead of connecting again.
     */
    private static boolean alreadyConnected = false;
    /**
     * Ensures only the first init or registerPurchaseController call registers the controller;
     * later calls just replace paymentConfig locally and refetch the controller.
     */
    private static boolean alreadyRegistered = false;


    /**
     * Forwards an activity result to the purchase controller.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return the controller's result, or false if no purchase controller is registered
     */



    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        // The isRegistered check lets this run before any registration without touching the
        // controller.
        if (IGPurchaseController.isRegistered()){
            PaymentLog.v(TAG, "handleActivityResult requestCode: %s resultCode: %s", String.valueOf(requestCode), String.valueOf(resultCode));
            return IGPurchaseController.getPurchaseController().handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * Call this function in your onResume of the activities
     * @param fgActivity
     */
    public void onResume(Activity fgActivity){
        PaymentLog.v(TAG, "onResume");
        // Requires init or registerPurchaseController to have run first, since purchaseController
        // is only assigned there.
        purchaseController.onResume(fgActivity);
    }

    /**
     * Call this function in your onPause of the activities
     */
    public void onPause(){
        PaymentLog.v(TAG, "onPause");
        purchaseController.onPause();
    }


    public enum ConfigPaymentBackend{
        develop,
        staging,
        production
    }


    /**
     * Null until setPurchaseConfig runs; passed to every purchase and read for market, world and
     * player id when a payment is rebuilt from a receipt.
     */
    private IGPurchaseConfig purchaseConfig;

    /**
     * Passed unchanged as the user-agent argument of each purchase.
     */
    public static String userAgent;
    /**
     * Must be set by the caller before any posting to the UI thread or the static
     * registerPurchaseController; nothing in this class assigns it.
     */
    public static Activity mainActivity;
    /**
     * When true, fireEvent and the repeat-connect path in connect post listener calls to the main
     * thread.
     */
    public static Boolean scheduleOnUiThread = true;

    /**
     * Static, so every instance uses the controller fetched by the most recent init or
     * registerPurchaseController.
     */
    private static IGPurchaseController purchaseController;

    private IGPaymentConfig paymentConfig;

    private static IGPaymentWrapper instance;

    /**
     * Declared to return Object; getWrapper casts the same instance back to IGPaymentWrapper.
     */
    public static Object getInstance() {
        PaymentLog.v(TAG, "get Instance() ");
        if (instance == null) instance = new IGPaymentWrapper();
        return instance;
    }

    public static IGPaymentWrapper getWrapper(){
        return (IGPaymentWrapper) getInstance();
    }



    /**
     * Registers with the given activity on the first call only, but reassigns paymentConfig and
     * purchaseController on every call.
     */
    public void init(Activity activity, IGPaymentConfig config) {
        paymentConfig = config;
        PaymentLog.v(TAG, "init");
        if (!alreadyRegistered) {
            IGPurchaseController.registerPurchaseController(activity, paymentConfig);
            alreadyRegistered = true;
        }
        purchaseController = IGPurchaseController.getPurchaseController();
    }

    public static Activity m_activity = null;
    /**
     * Only stores the activity; registerPurchaseController(int, ...) registers with m_activity, so
     * this must run before it.
     */
    public void init(Activity activity){
        m_activity = activity;
    }

    /**
     * Integer codes map as provider 0 to GooglePlay and backend 0, 1, 2 to develop, staging,
     * production; for example (0, key, 2, true) yields a GooglePlay production config. Any other
     * code throws before registration.
     */
    public void registerPurchaseController(int paymentProvider, String publicKey, int paymentBackend, boolean useCache) {
        IGPaymentConfig.ConfigPaymentProvider provider = parsePaymentProviderFromInt(paymentProvider);
        IGPaymentConfig.ConfigPaymentBackend backend = parsePaymentBackendFromInt(paymentBackend);
        paymentConfig = new IGPaymentConfig(provider, publicKey, backend, useCache);

        if (!alreadyRegistered){
            IGPurchaseController.registerPurchaseController(m_activity, paymentConfig);
            alreadyRegistered = true;
        }
        purchaseController = IGPurchaseController.getPurchaseController();
    }

    private IGPaymentConfig.ConfigPaymentBackend parsePaymentBackendFromInt(int backendId) {
        switch (backendId) {
            case 0:
                return IGPaymentConfig.ConfigPaymentBackend.develop;
            case 1:
                return IGPaymentConfig.ConfigPaymentBackend.staging;
            case 2:
                return IGPaymentConfig.ConfigPaymentBackend.production;
        }

        // Reached for every id outside 0 to 2; for example 3 gives "Requested payment backend with
        // id 3 is unknown".
        throw new RuntimeException(String.format("Requested payment backend with id %d is unknown", backendId));
    }

    private IGPaymentConfig.ConfigPaymentProvider parsePaymentProviderFromInt(int providerId) {
        switch (providerId) {
            case 0:
                return IGPaymentConfig.ConfigPaymentProvider.GooglePlay;
        }

        // Only provider id 0 is accepted; every other value ends here.
        throw new RuntimeException(String.format("Requested payment provider with id %d is unknown", providerId));
    }

    /**
     * Returns quietly if no product list has arrived yet or the id is not in the latest list. Any
     * exception is printed and not rethrown, so callers get no failure signal.
     */
    public void purchaseProduct(String productId, String userID) {
        try{
            PaymentLog.v(TAG, "Calling purchase Product");
            if(productsMapping == null){
                PaymentLog.v(TAG, "Products not requested yet");
                return;
            }
            IGProduct product = productsMapping.get(productId);
            if(product == null){
                PaymentLog.v(TAG, "Product is empty");
                return;
            }
            PaymentLog.v(TAG, "Calling purchase Product with ID: %s", product.getProduct().getProductId());
            // An empty user id is sent to the controller as null. A null userID makes equals
            // throw, and the catch below swallows it.
            userID = userID.equals("") ? null : userID;

            purchaseController.purchaseProduct(productsMapping.get(productId), userID, null, userAgent, null, purchaseConfig);
            PaymentLog.v(TAG, "Did called purchase");
        } catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Created by addTarget; every callback in connect and scheduleCallback goes to it.
     */
    private ListenerTargetCPP listener;
    /**
     * The first call finds no targets, so it runs addTarget and recurses once; on that pass
     * alreadyConnected is false, so it calls controller.connect. The outcome of that call reaches
     * the listener later as a ConnectedToService or FailedToConnectToService event. Any later call
     * skips the controller and tells the listener directly that it is connected.
     */
    public void connect(){
        PaymentLog.v(TAG, "Entered JAVA CONNECT");
        if (alreadyAddedAsListener){
            if(alreadyConnected){
                PaymentLog.v(TAG, "Schedule onConnectedToService at main thread");
                if(scheduleOnUiThread) {

                    //Always schedule on main ui Thread
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PaymentLog.v(TAG, "Run on mainthreadd onConnectedToService");
                            listener.onConnectedToService();
                        }
                    });
                }
                else{
                    listener.onConnectedToService();
                }
            }
            else{
                PaymentLog.v(TAG, "Call connect");
                purchaseController.connect();
                PaymentLog.v(TAG, "Set already connected");
                // Set right after the call, whatever the connection outcome turns out to be.
                alreadyConnected = true;
            }
            PaymentLog.v(TAG, "connect");
        }else {
            PaymentLog.v(TAG, "Add target");
            addTarget();
            PaymentLog.v(TAG, "Connect");
            // The recursion is one level deep because addTarget has just set
            // alreadyAddedAsListener.
            connect();
        }

    }

    public void completeInterruptedPurchase() {
        PaymentLog.v(TAG, "completeInterruptedPurchase");
        // Forwards to the controller's completeFailedPurchase.
        purchaseController.completeFailedPurchase();
    }

    public void continueInterruptedPurchase(){
        PaymentLog.v(TAG, "continueInterruptedPurchase");
        purchaseController.continueInterruptedPurchase();
    }

    public void cancelInterruptedPurchase(){
        PaymentLog.v(TAG, "cancelInterruptedPurchase");
        purchaseController.cancelInterruptedPurchase();
    }

    public void didReceivePremiumCurrencyForProductionWithIdentifier(String externalProductIdentifier) {
        PaymentLog.v(TAG, "didReceivePremiumCurrencyForProductionWithIdentifier   " + externalProductIdentifier);
        purchaseController.didReceivePremiumCurrencyForProductWithExternalProductIdentifier(externalProductIdentifier);
    }

    public void requestPendingPurchases(){
        PaymentLog.v(TAG, "requestPendingPurchases");
        purchaseController.requestPendingPurchases();
    }

    /**
     * Sets the world, market and player id used for purchases.
     * The third value is parsed as an integer player id.
     */
    public void setPurchaseConfig(
            String world,
            String market,
            String playerId){
        PaymentLog.v(TAG, "setPurchaseConfig");
        IGPurchaseConfig config = new IGPurchaseConfig();
        config.setWorld(world);
        config.setMarket(market);
        // A non-numeric or empty playerId, such as "abc", throws NumberFormatException here,
        // leaving the previous purchaseConfig in place.
        config.setPlayerId(Integer.parseInt(playerId));
        purchaseConfig = config;
    }


    /**
     * Unlike the instance methods, this variant uses mainActivity and neither sets
     * alreadyRegistered nor assigns purchaseController.
     */
    public static void registerPurchaseController(IGPaymentConfig config) {
        PaymentLog.v(TAG, "registerPurchaseController");
        IGPurchaseController.registerPurchaseController(mainActivity, config);
    }

    public void addTarget() {
        PaymentLog.v(TAG, "addTarget");
        // Each call replaces the listener with a fresh one, so callbacks go to the newest
        // instance.
        listener = new ListenerTargetCPP();
        // Subscribes to the same twelve events that removeTarget unsubscribes, matching the cases
        // in scheduleCallback.
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventPurchasableProductsUpdated);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventPurchased);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventPendingPurchasesUpdated);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventFailed);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventCancelled);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventFailedAsRestorable);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventFinished);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventRequestingProductsFailed);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventUnknown);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventUnknownProductsFound);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventConnectedToService);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventFailedToConnectToService);
        alreadyAddedAsListener = true;
    }

    public void removeTarget() {
        PaymentLog.v(TAG, "removeTarget");
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventPurchasableProductsUpdated);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventPurchased);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventPendingPurchasesUpdated);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventFailed);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventCancelled);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventFailedAsRestorable);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventFinished);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventRequestingProductsFailed);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventUnknown);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventUnknownProductsFound);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventConnectedToService);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventFailedToConnectToService);
        // After removal, the next connect adds targets again but skips controller.connect, because
        // alreadyConnected stays true.
        alreadyAddedAsListener = false;
        PaymentLog.v(TAG, "targets removed");
    }

    /**
     * Wraps each id string in an IGProductCPP. The controller's answer comes back through
     * fireEvent as PurchasableProductsUpdated, which rebuilds productsMapping.
     */
    public void reuestPurchaseableProductsForLocalProducts(ArrayList<String> localProductStrings){
        PaymentLog.v(TAG, "requestPurchaseableProductsForLocalPrpducts");
        ArrayList<IGLocalProduct> requestList = new ArrayList<IGLocalProduct>();
        for (String productId:localProductStrings) {
            IGProductCPP product = new IGProductCPP();
            PaymentLog.v(TAG, productId);
            product.setProductId(productId);
            requestList.add(product);
        }
        purchaseController.requestPurchasableProductsForLocalProducts(requestList);
    }

    @Override
    public void fireEvent(final IGPurchaseController.IGPurchaseEvent event, final Object param) {
        PaymentLog.v(TAG, "FireEvent %s", event.getClass().getSimpleName());
        // Each call hands scheduleCallback its own event and value, also through the posted
        // runnable.
        if (scheduleOnUiThread){
	        // Off the main thread the callback is posted; on it the callback runs at once, keeping
	        // the event's order relative to the caller.
	        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
	            mainActivity.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    scheduleCallback(event, param);
	                }
	            });
	        } else {
	            scheduleCallback(event, param);
	        }
        }
        else{
            scheduleCallback(event, param);
        }
    }


    /**
     * The payload depends on the event: a product list for updated and unknown products, a payment
     * for purchased, failed, failed-as-restorable and finished, and an error string for connection
     * failure.
     */
    public void scheduleCallback(IGPurchaseController.IGPurchaseEvent event, Object param){
        switch(event) {
            case IGPurchaseEventPurchasableProductsUpdated:
                ArrayList<IGProduct> products = (ArrayList<IGProduct>) param;
                ArrayList<IGRemoteProduct> remoteProductList = new ArrayList<IGRemoteProduct>();
                // A fresh map means products missing from the newest list can no longer be
                // purchased; if two products share a local id, the later one wins.
                productsMapping = new HashMap<String ,IGProduct>();
                for (IGProduct product:products) {
                    PaymentLog.v(TAG, "schedule callback for product id %s", product.getLocalProduct().getProductId());
                    //Map the local product id to the product so purchaseProduct can look it up
                    productsMapping.put( product.getLocalProduct().getProductId(), product);
                    remoteProductList.add(product.getProduct());
                }
                listener.onProductList(remoteProductList);
                break;
            case IGPurchaseEventPurchased:
                // Placeholder id kept if the receipt cannot be read.
                String prodId = " ";
                IGPayment payment = (IGPayment)param;
                // Exact class comparison, so a subclass of IGRestorablePayment is passed on as is
                // and not rebuilt.
                if(param.getClass() == IGRestorablePayment.class){
                    JSONObject json = null;
                    IGRestorablePayment restorablePayment = (IGRestorablePayment)param;
                    PaymentLog.v(TAG, "FireEvent %s", restorablePayment.getReceiptAsJSON());
                    PaymentLog.v(TAG, "FireEvent %s", restorablePayment.getSignature());

                    try {
                        json = new JSONObject(restorablePayment.getReceiptAsJSON());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        prodId = json.getString("productId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Rebuilds the payment from the receipt's productId plus market, world and
                    // player id from purchaseConfig, which setPurchaseConfig must have set. The
                    // remaining fields are " " or 0. IGProductIdentifier requires an underscore in
                    // the id, as in "gems_100".
                    payment = new IGPayment(new IGProductIdentifier(prodId), " ",
                            purchaseConfig.getMarket(), purchaseConfig.getWorld(), Integer.valueOf(purchaseConfig.getPlayerId()) , 0,
                            " ");

                }
                PaymentLog.v(TAG, "FireEvent %s", payment);
                listener.onDidPurchased(payment);
                break;
            case IGPurchaseEventPendingPurchasesUpdated:
                ArrayList<IGRestorablePayment> restPayList = new ArrayList<IGRestorablePayment>();

                //Gets all restorable Payments
                for (IGRestorablePayment restPay:purchaseController.getRestorablePayments()) {
                    restPayList.add(restPay);
                }

                //Pending payments are always passed as an empty list
                ArrayList<IGPayment> pendingPayList = new ArrayList<>();

                listener.onPendingPurchasesUpdated(restPayList, pendingPayList);
                break;
            case IGPurchaseEventCancelled:
                listener.onDidCancelled();
                break;
            case IGPurchaseEventFailed:
                IGPayment failedPayment = (IGPayment)param;
                // The listener gets the fixed message "error" and not a reason from the
                // controller.
                listener.onPaymentDidFail(failedPayment, "error");
                break;
            case IGPurchaseEventFailedAsRestorable:
                IGPayment rPayment = (IGPayment)param;
                listener.onDidFailedAsRestoreable(rPayment);
                break;
            case IGPurchaseEventFinished:
                prodId = " ";
                // Reuses prodId and payment from the purchased branch's scope, with the same
                // rebuild rule for restorable payments.
                payment = (IGPayment)param;
                if(param.getClass() == IGRestorablePayment.class){
                    JSONObject json = null;
                    IGRestorablePayment restorablePayment = (IGRestorablePayment)param;
                    PaymentLog.v(TAG, "FireEvent %s", restorablePayment.getReceiptAsJSON());
                    PaymentLog.v(TAG, "FireEvent %s", restorablePayment.getSignature());

                    try {
                        json = new JSONObject(restorablePayment.getReceiptAsJSON());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        prodId = json.getString("productId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    payment = new IGPayment(new IGProductIdentifier(prodId), " ",
                            purchaseConfig.getMarket(), purchaseConfig.getWorld(), Integer.valueOf(purchaseConfig.getPlayerId()) , 0,
                            " ");

                }
                PaymentLog.v(TAG, "FireEvent %s", payment);
                listener.onPaymentDidFinish(payment);
                break;
            case IGPurchaseEventRequestingProductsFailed:
                listener.onProductListUnavailable();
                break;
            case IGPurchaseEventUnknown:
                listener.onUnkownEvent();
                break;
            case IGPurchaseEventUnknownProductsFound:
                PaymentLog.v(TAG, "unknown/invalid products found");
                // Only the remote product of each entry is forwarded to the listener.
                ArrayList<IGProduct> unknownProducts = (ArrayList<IGProduct>) param;
                ArrayList<IGRemoteProduct> unknownRemoteProducts = new ArrayList<IGRemoteProduct>();
                for (IGProduct p: unknownProducts) {
                    PaymentLog.v(TAG, "unknown product found %s", p.getProduct());
                    unknownRemoteProducts.add(p.getProduct());
                }
                listener.onUnkownProductFound(unknownRemoteProducts);
                break;
            case IGPurchaseEventConnectedToService:
                listener.onConnectedToService();
                break;
            case IGPurchaseEventFailedToConnectToService:
                // For this event the payload is the error text.
                java.lang.String error = (String)param;
                listener.onFailedToConnectToService(error);
                break;
            default:
                // Any event without its own case reaches the listener as an unknown event.
                listener.onUnkownEvent();
                break;
        }
    }

}
