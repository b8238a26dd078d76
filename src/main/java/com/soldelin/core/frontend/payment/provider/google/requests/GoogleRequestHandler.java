/*
 * Runs billing requests one at a time (pending-purchase query, product details, purchase, consume)
 * and routes each request's outcome to the product and pending-purchase listeners and to the
 * PaymentProviderCallbacks of the payment frontend. Each request is created by
 * GoogleRequestFactory with this handler as its callback target, then passed to execute. execute
 * stores it in currentRequest, the state shared by all methods. Every success, failure, cancel or
 * pending callback clears currentRequest before notifying anyone. A different request started
 * while one is still held is aborted with an in-progress error. If the billing client is not
 * connected, the request is kept without running; executeCurrentRequest starts it later, and
 * setBillingClientWrapper moves it onto a new client.
 */
package com.soldelin.core.frontend.payment.provider.google.requests;

import android.app.Activity;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.provider.callbacks.PaymentProviderCallbacks;
import com.soldelin.core.frontend.payment.provider.google.BillingClientStateHandler;
import com.soldelin.core.frontend.payment.provider.google.ProductConverter;
import com.soldelin.core.frontend.payment.provider.google.ProviderGoogle;
import com.soldelin.core.frontend.payment.provider.google.purchases.PendingPurchaseUpdateListener;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.GoogleRequest;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks.ConsumeRequestCallbacks;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks.PendingPurchasesRequestCallbacks;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks.ProductRequestCallbacks;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks.PurchaseRequestCallbacks;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.ConsumeRequest;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.PendingPurchasesRequest;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.PurchaseRequest;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.RequestProductsRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleRequestHandler implements ProductRequestCallbacks, PurchaseRequestCallbacks, ConsumeRequestCallbacks, PendingPurchasesRequestCallbacks {

    /**
     * Receives the outcome of every request for the payment frontend.
     */
    private final PaymentProviderCallbacks callbacks;

    // handles the result of a new product details request.
    private final ProductUpdateListener productUpdateCallbacks;

    // handles the result of the pending purchase requests
    private final PendingPurchaseUpdateListener pendingPurchaseUpdateCallback;

    /**
     * Non-final so it can be swapped through setGoogleRequestFactory. The default instance is
     * created in the constructor with this handler as the callback target.
     */
    private GoogleRequestFactory googleRequestFactory;
    private BillingClientWrapper billingClientWrapper;
    private final Activity mainActivity;
    private final BillingClientStateHandler billingClientStateHandler;

    /**
     * volatile because it is also read outside the synchronized methods, by getCurrentRequest,
     * getCurrentRequestDebugName and executeCurrentRequest.
     */
    private volatile GoogleRequest currentRequest;

    public GoogleRequestHandler(PaymentProviderCallbacks callbacks, Activity mainActivity, ProductUpdateListener productUpdateCallbacks, BillingClientWrapper billingClientWrapper, PendingPurchaseUpdateListener pendingPurchaseUpdateListener, BillingClientStateHandler billingClientStateHandler, String providerId) {
        this.googleRequestFactory = new GoogleRequestFactory(this, providerId);
        this.callbacks = callbacks;
        this.mainActivity = mainActivity;
        this.productUpdateCallbacks = productUpdateCallbacks;
        this.billingClientWrapper = billingClientWrapper;
        this.pendingPurchaseUpdateCallback = pendingPurchaseUpdateListener;
        this.billingClientStateHandler = billingClientStateHandler;
    }

    /**
     * Requests created from now on get the new wrapper through the factory, and a request that is
     * already held is switched to it as well.
     */
    public void setBillingClientWrapper(BillingClientWrapper billingClientWrapper) {
        this.billingClientWrapper = billingClientWrapper;
        updateBillingClientWrapper(billingClientWrapper);
    }

    /**
     * Hands the given billing client wrapper to the current request, if there is one.
     *
     * @param newBillingClientWrapper the new billing client wrapper
     */
    public synchronized void updateBillingClientWrapper(final BillingClientWrapper newBillingClientWrapper) {
        if (currentRequest != null) {
            ProviderGoogle.Logger.verbose("connectInternal - set new billing client for request: " + newBillingClientWrapper);
            currentRequest.setBillingClientWrapper(newBillingClientWrapper);
        }
    }

    public void requestPendingPurchases(boolean includeSubscriptions) {
        ProviderGoogle.Logger.debug("requesting pending purchases");
        // The cast relies on the factory returning a PendingPurchasesRequest for GET_PENDING; the
        // same holds for the other request types below.
        PendingPurchasesRequest pendingPurchasesRequest = (PendingPurchasesRequest) googleRequestFactory.create(GoogleRequestFactory.GoogleRequestType.GET_PENDING, billingClientWrapper);
        pendingPurchasesRequest.setIncludeSubscriptions(includeSubscriptions);
        execute(pendingPurchasesRequest);
    }

    @Override
    public void pendingPurchaseRequestSuccess(List<Purchase> googlePurchases) {
        // Clearing first means a listener that starts another request from inside this callback is
        // not aborted as "request in progress" by execute.
        clearCurrentRequest();
        pendingPurchaseUpdateCallback.onReceivePendingPurchases(googlePurchases);
    }

    @Override
    public void pendingPurchaseRequestFailed(PaymentError paymentError) {
        clearCurrentRequest();
        callbacks.onProviderPendingPurchasesRequestFailed(paymentError);
    }

    public void requestProducts(List<String> productIds, boolean includeSubscriptions) {
        ProviderGoogle.Logger.debug("requestProducts - amount: " + productIds.size());
        RequestProductsRequest requestProductsRequest = (RequestProductsRequest) googleRequestFactory.create(GoogleRequestFactory.GoogleRequestType.GET_PRODUCTS, billingClientWrapper);
        requestProductsRequest.setRequestedProducts(productIds);
        requestProductsRequest.setIncludeSubscriptions(includeSubscriptions);
        execute(requestProductsRequest);
    }

    @Override
    public void productsRequestSuccess(List<ProductDetails> productDetailsList) {
        // The map is keyed by product id, so if an id appears twice the later details overwrite
        // the earlier ones in the map, while the list keeps both converted products.
        Map<String, ProductDetails> productDetailsIdMap = new HashMap<>();
        List<PaymentProduct> productList = new ArrayList<>();
        for (ProductDetails productDetails : productDetailsList) {
            productDetailsIdMap.put(productDetails.getProductId(), productDetails);
            productList.add(ProductConverter.toPaymentProduct(productDetails));
        }

        // Cleared before any listener runs, for the same reason as in
        // pendingPurchaseRequestSuccess.
        clearCurrentRequest();
        // update products
        productUpdateCallbacks.onProductListUpdate(productList);
        // update product ids
        productUpdateCallbacks.onProductDetailsUpdate(productDetailsIdMap);
        //update payment frontend
        callbacks.onProviderProductsRequestSuccess(new ArrayList<PaymentProduct>(productList));
    }

    @Override
    public void productsRequestFailed(PaymentError paymentError) {
        clearCurrentRequest();
        // notify failure
        callbacks.onProviderProductsRequestFailed(paymentError);
    }

    /**
     * Does not clear currentRequest; a later success or failure callback of the same request still
     * has to clear it.
     */
    @Override
    public void productsRequestMismatch(List<String> missingProductIds) {
        // notify only
        callbacks.onProviderProductsRequestMismatch(missingProductIds);
    }

    /**
     * Returns null only when productDetails is null, after reporting PaymentProductInvalidError.
     * Otherwise it returns the request even if execute aborted it or held it back because the
     * client is not connected.
     */
    public PurchaseRequest purchase(PaymentPurchase paymentPurchase, ProductDetails productDetails, PaymentProduct subscriptionToReplace) {
        ProviderGoogle.Logger.debug("purchase - purchasing: " + paymentPurchase.toString());

        if (productDetails == null) {
            // notify failure
            PaymentError paymentError = new PaymentError(ErrorCodes.PaymentProductInvalidError, "The requested product for purchase is not available.");
            callbacks.onProviderPurchaseFailed(paymentError, paymentPurchase);
            return null;
        } else {
            // create purchase request
            PurchaseRequest purchaseRequest = (PurchaseRequest) googleRequestFactory.create(GoogleRequestFactory.GoogleRequestType.PURCHASE, billingClientWrapper);
            // The activity and purchase data are set before execute, because execute may start the
            // request immediately.
            purchaseRequest.setMainActivity(mainActivity);
            // setup request
            purchaseRequest.setupPurchase(paymentPurchase, subscriptionToReplace);
            purchaseRequest.setupProductDetails(productDetails);
            // start request
            execute(purchaseRequest);
            return purchaseRequest;
        }
    }

    @Override
    public void purchaseRequestSuccess(PaymentPurchase paymentPurchase) {
        clearCurrentRequest();
        // forward success
        callbacks.onProviderPurchaseSuccess(paymentPurchase);
    }

    @Override
    public void purchaseRequestCancelled(PaymentPurchase paymentPurchase) {
        clearCurrentRequest();
        // forward cancellation
        callbacks.onProviderPurchaseCancelled(paymentPurchase);
    }

    @Override
    public void purchaseRequestFailed(PaymentError paymentError, PaymentPurchase paymentPurchase) {
        // Besides clearing the request, the failed purchase is passed to the pending-purchase
        // listener before the frontend hears of the failure.
        clearCurrentRequest();
        // remove from list of pending purchases, because we are failing the purchase
        pendingPurchaseUpdateCallback.onPurchaseFailed(paymentPurchase);
        // forward fail
        callbacks.onProviderPurchaseFailed(paymentError, paymentPurchase);
    }

    @Override
    public void purchaseRequestPending(PaymentPurchase paymentPurchase, Purchase googlePurchase) {
        // add pending purchase to list
        pendingPurchaseUpdateCallback.onAddPendingPurchase(googlePurchase);
        // The Google purchase is recorded as pending first, so PurchaseHandler can later match it
        // when it turns into a completed purchase.
        clearCurrentRequest();
        // forward pending callback to payment frontend
        callbacks.onProviderPurchasePending(paymentPurchase);
    }

    public void consume(PaymentPurchase paymentPurchase) {
        ProviderGoogle.Logger.debug("consuming: " + paymentPurchase.toString());
        // create request
        ConsumeRequest consumeRequest = (ConsumeRequest) googleRequestFactory.create(GoogleRequestFactory.GoogleRequestType.CONSUME, billingClientWrapper);
        // The purchase to consume must be set before execute, because execute may run the request
        // at once.
        consumeRequest.setCurrentConsume(paymentPurchase);
        // start request
        execute(consumeRequest);
    }

    @Override
    public void consumeRequestSuccess(PaymentPurchase paymentPurchase) {
        clearCurrentRequest();
        // forward callbacks to payment frontend.
        callbacks.onProviderPurchaseConsumeSuccess(paymentPurchase);
    }

    @Override
    public void consumeRequestFailed(PaymentError paymentError, PaymentPurchase paymentPurchase) {
        clearCurrentRequest();
        // forward callbacks to payment frontend.
        callbacks.onProviderPurchaseConsumeFailed(paymentError, paymentPurchase);
    }

    // gets called on provider to execute the cached current request. should only get used to re-connect the request.
    public void executeCurrentRequest() {
        // Passes the held request back through execute, which takes the "same request, not yet
        // executed" branch and runs it if the client is connected.
        execute(currentRequest);
    }

    /**
     * Does nothing when no request is held; otherwise the request is told to abort with the given
     * error and then dropped.
     */
    public synchronized void abortCurrentRequest(PaymentError paymentError) {
        if (currentRequest != null) {
            currentRequest.abort(paymentError);
            clearCurrentRequest();
        }
    }

    public String getCurrentRequestDebugName() {
        return currentRequest != null ? currentRequest.getName() : "NO_REQUEST";
    }

    /**
     * Decision cases: no held request means the new one is taken; the same request already
     * executed is ignored; the same request not yet executed (after a disconnect) is run again;
     * any other request is aborted and currentRequest is left untouched. For example, a consume
     * started during a product request fails with PaymentProviderRequestInProgressError, while the
     * product request goes on.
     */
    private synchronized void execute(GoogleRequest request) {
        if (currentRequest != null) {
            if (currentRequest.equals(request) && currentRequest.isExecuted()) {
                // request is already running, do nothing
                ProviderGoogle.Logger.debug("request already in progress: " + currentRequest.getName());
                return;
            }
            if (currentRequest.equals(request) && !currentRequest.isExecuted()) {
                // request does not need to be aborted, as we are trying to execute the same one after disconnect
                ProviderGoogle.Logger.debug("executing current request after reconnecting:" + currentRequest.getName());
            } else {
                request.abort(new PaymentError(ErrorCodes.PaymentProviderRequestInProgressError, "Aborting new request as another request: " + currentRequest.getName() + " is already in progress"));
                return;
            }
        }

        // update current request
        currentRequest = request;
        // start current request
        if (billingClientStateHandler.isConnected(true)) {
            // When the client is not connected the request stays stored but unexecuted, so
            // executeCurrentRequest can start it after reconnecting.
            currentRequest.execute();
        }
    }

    private synchronized void clearCurrentRequest() {
        ProviderGoogle.Logger.debug("clearCurrentRequest - Clearing current request.");
        // Called at the start of every completion callback so that the next execute accepts a new
        // request.
        currentRequest = null;
    }

    public GoogleRequest getCurrentRequest() {
        return currentRequest;
    }

    public void setGoogleRequestFactory(GoogleRequestFactory googleRequestFactory) {
        this.googleRequestFactory = googleRequestFactory;
    }
}
