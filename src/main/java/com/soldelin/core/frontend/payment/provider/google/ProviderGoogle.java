/*
 * Connects Google Play billing to the PaymentProvider contract. initialize builds the
 * collaborators, keeping any already injected, and gives one billing client wrapper to both the
 * state handler and the request handler. connect starts the billing connection; the state handler
 * answers through onBillingClientSetupFinished or onBillingClientSetupFailed, which either run a
 * queued request or report to the callbacks. Product, pending-purchase, purchase and consume
 * requests go through GoogleRequestHandler, and their results come back through the listener
 * methods into ProductsStorage and PurchaseHandler. Purchase updates from the billing library are
 * routed in onPurchasesUpdated. initialize must run first because most methods use fields it
 * creates.
 */
package com.soldelin.core.frontend.payment.provider.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.soldelin.core.frontend.commons.StringUtils;
import com.soldelin.core.frontend.payment.ErrorReporting;
import com.soldelin.core.frontend.payment.LocalLogger;
import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.ProviderReceipt;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.provider.PaymentProvider;
import com.soldelin.core.frontend.payment.provider.callbacks.PaymentProviderCallbacks;
import com.soldelin.core.frontend.payment.provider.google.products.ProductsStorage;
import com.soldelin.core.frontend.payment.provider.google.purchases.PendingPurchaseUpdateListener;
import com.soldelin.core.frontend.payment.provider.google.purchases.PurchaseHandler;
import com.soldelin.core.frontend.payment.provider.google.requests.BillingClientWrapper;
import com.soldelin.core.frontend.payment.provider.google.requests.BillingClientWrapperFactory;
import com.soldelin.core.frontend.payment.provider.google.requests.GoogleRequestHandler;
import com.soldelin.core.frontend.payment.provider.google.requests.ProductUpdateListener;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.PurchaseRequest;
import com.soldelin.core.frontend.payment.sessionapi.data.ReceiptPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ProviderGoogle extends PaymentProvider implements PurchasesUpdatedListener, ProductUpdateListener, PendingPurchaseUpdateListener, BillingClientStateUpdateListener {

    public static final String PROVIDER_NAME = "google-play";
    public static final LocalLogger Logger = new LocalLogger("ProviderGoogle");

    private BillingClientStateHandler billingClientStateHandler;
    private ProductsStorage productsStorage;
    private PurchaseHandler purchaseHandler;
    private GoogleRequestHandler requestHandler;

    /**
     * Combined with isSubscriptionsSupported when products or pending purchases are requested, so
     * subscriptions are only asked for when both are true.
     */
    private boolean shouldRequestSubscriptions = true;
    /**
     * Stays empty until a billing config request returns OK after setup; it is read as-is, so
     * early callers get an empty string.
     */
    private String storeCountryCode = "";

    /**
     * Package-private so it can be set before initialize, which then keeps it instead of creating
     * one.
     */
    BillingClientWrapper billingClientWrapper;
    BillingClientWrapperFactory billingClientWrapperFactory;

    @Override
    public ReceiptPayload createReceiptPayload(PaymentPurchase purchase, PaymentConfig config) throws JSONException {
        return new ReceiptPayloadGoogle(purchase, config);
    }

    @Override
    public boolean isConnected() {
        return billingClientStateHandler.isConnected();
    }

    /**
     * Checks for null, unlike the feature checks below, so connect can use it safely.
     */
    private boolean isBillingClientConnected() {
        return billingClientWrapper != null && billingClientWrapper
                .getConnectionState() == BillingClient.ConnectionState.CONNECTED;
    }

    @Override
    public boolean isSubscriptionsSupported() {
        // Asks the current wrapper directly, so it needs initialize to have run; a non-OK code
        // means not supported.
        int responseCode = this.billingClientWrapper
                .isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    @Override
    public String getStoreCountryCode() {
        return storeCountryCode;
    }

    @Override
    public boolean isDirectToCustomerOptionAllowed() {
        int responseCode = this.billingClientWrapper
                .isFeatureSupported(BillingClient.FeatureType.EXTERNAL_OFFER).getResponseCode();
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    @Override
    public PaymentProduct getProduct(String productIdentifier) {
        return this.productsStorage.getPaymentProduct(productIdentifier);
    }

    @Override
    public int getReceivedProductsCount() {
        return this.productsStorage.getReceivedProductsCount();
    }

    /**
     * A null callback makes it return early with nothing created. The wrapper must exist before
     * the state handler and request handler, which both receive it, and productsStorage must exist
     * before PurchaseHandler.
     */
    @Override
    public void initialize(Activity activity, PaymentProviderCallbacks callback) {
        Logger.debug("initialize");
        if (callback == null) {
            Logger.error("initialize - callback not provided!");
            return;
        }
        this.callbacks = callback;

        this.mainActivity = activity;

        if (this.billingClientWrapperFactory == null) {
            this.billingClientWrapperFactory = new BillingClientWrapperFactory();
        }

        if (this.billingClientWrapper == null) {
            this.billingClientWrapper = billingClientWrapperFactory.create(activity, this);
        }

        if (this.billingClientStateHandler == null) {
            this.billingClientStateHandler = new BillingClientStateHandler(this.billingClientWrapper, this);
        }

        if (this.productsStorage == null) {
            this.productsStorage = new ProductsStorage();
        }

        if (this.requestHandler == null) {
            this.requestHandler = new GoogleRequestHandler(
                    this.callbacks,
                    this.mainActivity,
                    this,
                    this.billingClientWrapper,
                    this,
                    this.billingClientStateHandler,
                    this.storePackageVersion);
        }
        if (this.purchaseHandler == null) {
            this.purchaseHandler = new PurchaseHandler(productsStorage, callbacks);
        }

        validateInitialization("com.android.vending");

        // Records the billing client library version as a custom key on error reports.
        ErrorReporting.getCurrent().setCustomKey("Google Billing Client Version", "6.2.1");
    }

    /**
     * A request already in progress on a connected client only logs, and neither callback fires. A
     * connected client with no request marks the state CONNECTED and reports success right away.
     * Otherwise it marks CONNECTING and starts a real connection, whose result arrives later
     * through the state handler.
     */
    @Override
    public void connect() {
        Logger.debug("connect - connecting");
        if (this.requestHandler.getCurrentRequest() != null && this.isBillingClientConnected()) {
            Logger.verbose("connect - Another request " + this.requestHandler.getCurrentRequest().getName() + " is currently in progress.");
        } else if (this.isBillingClientConnected()) {
            Logger.verbose("connect - Client is already connected.");
            this.billingClientStateHandler.setConnectionState(BillingClientStateHandler.ConnectionState.CONNECTED);
            callbacks.onProviderConnectSuccess();
            return;
        } else {
            this.billingClientStateHandler.setConnectionState(BillingClientStateHandler.ConnectionState.CONNECTING);
            this.connectInternal();
        }
    }

    /**
     * A CLOSED or DISCONNECTED client is replaced with a fresh one from the factory, and both
     * handlers get the new wrapper so later requests and isConnected checks use it. A client that
     * is connecting or connected is kept.
     */
    private void connectInternal() {
        Logger.debug("connectInternal - connecting");
        if (this.billingClientWrapper.getConnectionState() == BillingClient.ConnectionState.CLOSED ||
                this.billingClientWrapper.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
            this.billingClientWrapper = this.billingClientWrapperFactory.create(this.mainActivity, this);
            this.requestHandler.setBillingClientWrapper(this.billingClientWrapper);
            this.billingClientStateHandler.setBillingClientWrapper(this.billingClientWrapper);
        }
        Logger.verbose("connectInternal - new billing client: " + this.billingClientWrapper);
        this.requestHandler.updateBillingClientWrapper(this.billingClientWrapper);
        Logger.verbose("connectInternal - starting connection");
        // The result comes back on the state handler, which then calls
        // onBillingClientSetupFinished or onBillingClientSetupFailed here.
        this.billingClientWrapper.startConnection(this.billingClientStateHandler);
    }

    /**
     * The country code arrives separately and may still be empty when success is reported. A
     * queued request takes priority over reporting. After a reconnect with no queued request
     * nothing is reported, because the caller never asked to connect.
     */
    @Override
    public void onBillingClientSetupFinished(boolean allowReconnect) {
        billingClientWrapper.getBillingConfigAsync((billingResult, billingConfig) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                storeCountryCode = billingConfig.getCountryCode();
            }
        });
        if (requestHandler.getCurrentRequest() != null) {
            requestHandler.executeCurrentRequest();
        } else if (!allowReconnect) {
            callbacks.onProviderConnectSuccess();
        }
    }

    /**
     * Works like the success path: a queued request is aborted with the error, and a connect
     * failure is only reported when this was not a reconnect.
     */
    @Override
    public void onBillingClientSetupFailed(PaymentError error, boolean allowReconnect) {
        if (requestHandler.getCurrentRequest() != null) {
            requestHandler.abortCurrentRequest(error);
        } else if (!allowReconnect) {
            callbacks.onProviderConnectFailed(error);
        }
    }

    /**
     * RECONNECTING must be set before connectInternal so that the setup result takes the reconnect
     * branch and does not fire the connect callbacks.
     */
    @Override
    public void tryReconnect() {
        billingClientStateHandler.setConnectionState(BillingClientStateHandler.ConnectionState.RECONNECTING);
        connectInternal();
    }

    /**
     * Marks the state DISCONNECTED first, then aborts any current request with a
     * store-not-connected error, then ends the billing connection.
     */
    @Override
    public void disconnect() {
        Logger.verbose("Disconnecting provider");
        billingClientStateHandler.setConnectionState(BillingClientStateHandler.ConnectionState.DISCONNECTED);
        requestHandler.abortCurrentRequest(new PaymentError(ErrorCodes.PaymentStoreNotConnectedError, "Provider::disconnect - Abort " + requestHandler.getCurrentRequestDebugName()));
        billingClientWrapper.endConnection();
    }

    @Override
    public void requestProducts(List<String> productIdentifiers) {
        this.requestHandler.requestProducts(productIdentifiers, this.isSubscriptionsSupported() && this.shouldRequestSubscriptions);
    }

    @Override
    public void requestPendingPurchases() {
        this.requestHandler.requestPendingPurchases(this.isSubscriptionsSupported() && this.shouldRequestSubscriptions);
    }

    @Override
    public void purchase(PaymentPurchase purchase) {
        purchase(purchase, null);
    }

    /**
     * The request returned by the request handler is stored as the active purchase request so that
     * later purchase updates can be matched to it.
     */
    @Override
    public void purchase(PaymentPurchase purchase, PaymentProduct productToBeReplaced) {
        Logger.debug("purchase - purchasing: " + purchase.toString());
        String productIdentifier = purchase.getProductIdentifier();
        ProductDetails productDetails = productsStorage.getProductDetail(productIdentifier);
        this.purchaseHandler.setActivePurchaseRequest(this.requestHandler.purchase(purchase, productDetails, productToBeReplaced));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        Logger.debug("onPurchasesUpdated - Billing result: " + responseCode);
        // A non-OK code, or a null or empty list, skips the loop and goes to the active purchase
        // request, for example when the user cancels the flow.
        if (responseCode != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
            Logger.verbose("ProviderGoogle::onPurchaseUpdated - Google purchase response code: "
                    + responseCode
                    + " - List of purchases: "
                    + purchases
                    + " "
                    + billingResult.getDebugMessage()
            );
            this.purchaseHandler.updateActivePurchaseRequest(billingResult, purchases);
        } else {
            // Each of the first three branches handles the update and then breaks. So if the first
            // purchase matches a pending purchase, the rest of the list is not looked at. Only an
            // unmatched purchase lets the loop go on to the next one.
            for (Purchase purchase : purchases) {
                Logger.verbose("onPurchasesUpdated - resolving purchase for: " + purchase.toString());
                if (this.purchaseHandler.pendingPurchasesContains(purchase)) {
                    this.purchaseHandler.handlePendingPurchaseUpdate(purchase);
                    break;
                } else if (this.requestHandler.getCurrentRequest() instanceof PurchaseRequest) {
                    ((PurchaseRequest) this.requestHandler.getCurrentRequest()).onPurchaseUpdated(billingResult, purchases);
                    break;
                } else if (this.purchaseHandler.updateActivePurchaseRequest(billingResult, purchases)) {
                    break;
                } else if (!this.purchaseHandler.handlePendingPurchaseUpdate(purchase)) {
                    String error = "Update for purchase received but no pending or active purchase found for: " + purchase;
                    callbacks.onProviderPurchaseFailed(
                            new PaymentError(ErrorCodes.PaymentProductInvalidError, error),
                            null
                    );
                }
            }
        }
    }

    @Override
    public void consume(PaymentPurchase purchase) {
        this.requestHandler.consume(purchase);
    }

    /**
     * A purchase can be consumed when its receipt is complete or when it is marked as an external
     * product.
     */
    @Override
    public boolean canConsumePurchase(PaymentPurchase purchase) {
        return isProviderReceiptValid(purchase.providerReceipt) || purchase.isExternalProduct;
    }

    /**
     * All three fields must be non-empty. For example, a token and signature with an empty order
     * id gives false.
     */
    private boolean isProviderReceiptValid(ProviderReceipt providerReceipt) {
        if (providerReceipt == null) {
            return false;
        }

        String purchaseToken = providerReceipt.token;
        String signature = providerReceipt.signature;
        String orderId = providerReceipt.id;

        boolean purchaseTokenInvalid = StringUtils.isEmpty(purchaseToken);
        boolean signatureInvalid = StringUtils.isEmpty(signature);
        boolean orderIdInvalid = StringUtils.isEmpty(orderId);

        return (!orderIdInvalid && !purchaseTokenInvalid && !signatureInvalid);
    }

    @Override
    public void onProductListUpdate(ArrayList<PaymentProduct> paymentProducts) {
        this.productsStorage.setProducts(paymentProducts);
    }

    @Override
    public void onProductDetailsUpdate(Map<String, ProductDetails> productDetails) {
        this.productsStorage.setProductDetails(productDetails);
    }

    @Override
    public void onAddPendingPurchase(Purchase purchase) {
        this.purchaseHandler.addPendingPurchase(purchase);
    }

    /**
     * Passes the received list through PurchaseHandler before handing it to the callbacks.
     */
    @Override
    public void onReceivePendingPurchases(List<Purchase> pendingPurchases) {
        callbacks.onProviderPendingPurchasesRequestSuccess(this.purchaseHandler.getPendingPurchases(pendingPurchases));
    }

    /**
     * Clears the active request so that later updates are not matched to the failed purchase.
     */
    @Override
    public void onPurchaseFailed(PaymentPurchase purchase) {
        this.purchaseHandler.resetActivePurchaseRequest();
    }

    @Override
    public String getProviderName() {
        return PROVIDER_NAME;
    }

    /**
     * The state handler has already set DISCONNECTED before this call, so isConnected reports
     * false afterwards.
     */
    @Override
    public void onBillingClientDisconnected() {
        // won't implement
    }

    /**
     * These package-private setters let collaborators be injected before initialize, which keeps
     * them instead of creating defaults.
     */
    void setBillingClientStateHandler(BillingClientStateHandler billingClientStateHandler) {
        this.billingClientStateHandler = billingClientStateHandler;
    }

    void setBillingClientWrapperFactory(BillingClientWrapperFactory billingClientWrapperFactory) {
        this.billingClientWrapperFactory = billingClientWrapperFactory;
    }

    void setProductsStorage(ProductsStorage productsStorage) {
        this.productsStorage = productsStorage;
    }

    void setPurchaseHandler(PurchaseHandler purchaseHandler) {
        this.purchaseHandler = purchaseHandler;
    }

    void setRequestHandler(GoogleRequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    /**
     * Takes effect on the next requestProducts or requestPendingPurchases call.
     */
    @Override
    public void setShouldRequestSubscriptions(boolean shouldRequestSubscriptions) {
        this.shouldRequestSubscriptions = shouldRequestSubscriptions;
    }
}
