/*
 * Runs one Google Play purchase flow. setupPurchase, setupProductDetails and setMainActivity
 * provide its inputs before execute. Without a subscription to replace, it launches the billing
 * flow directly; with one, it validates the replacement, fetches subscription purchase history,
 * finds the record holding the old product and starts a subscription update with that record's
 * token. The launch results themselves only report cancellation or errors; purchase outcomes are
 * handled when onPurchaseUpdated is called, which matches the returned purchases against
 * currentPurchase and reports purchased, pending, cancelled or failed through
 * PurchaseRequestCallbacks. Failure and cancellation clear currentPurchase, after which later
 * results for it produce no success.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.implementation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.soldelin.core.frontend.payment.ErrorReporting;
import com.soldelin.core.frontend.payment.LocalLogger;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.ProviderReceipt;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.provider.google.requests.BillingClientWrapper;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.AbstractGoogleRequest;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks.PurchaseRequestCallbacks;
import com.soldelin.core.frontend.payment.provider.google.utils.ProviderGoogleUtils;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Setter;

/**
 * Equality rests only on currentPurchase and activeSubscription, so two requests set up with the
 * same purchase and replacement are equal whatever their activity or product details.
 */
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class PurchaseRequest extends AbstractGoogleRequest implements PurchaseHistoryResponseListener {
    private static final LocalLogger logger = new LocalLogger("PurchaseHandler");
    private static final String PURCHASE_FAIL_STR = "Failed to purchase: ";
    private final PurchaseRequestCallbacks callbacks;
    /**
     * execute requires this; it is passed both to the plain launch and to the subscription update.
     */
    private ProductDetails productDetails;
    @Setter
    private Activity mainActivity;
    @EqualsAndHashCode.Include
    private PaymentPurchase currentPurchase;
    @EqualsAndHashCode.Include
    private PaymentProduct activeSubscription;

    public PurchaseRequest(BillingClientWrapper billingClientWrapper, PurchaseRequestCallbacks callbacks) {
        super(billingClientWrapper);
        this.callbacks = callbacks;
    }

    @Override
    public void execute() {
        if (isExecuted()) {
            abort(ErrorCodes.PaymentPurchaseAlreadyInProgressError, "Purchase request is already in progress");
            return;
        }
        // This check runs before setExecuted, so the request can run again after setup, but
        // raiseFailed has already cleared currentPurchase, so setupPurchase must be called again.
        if (currentPurchase == null || productDetails == null) {
            raiseFailed(new PaymentError(ErrorCodes.PaymentConfigurationInvalidError, "Purchase:" + currentPurchase + " or productDetails" + productDetails + "missing."));
            return;
        }
        setExecuted();

        final PaymentProduct subsToReplace = activeSubscription;
        if (subsToReplace == null) {
            purchaseInternal(currentPurchase, productDetails);
        } else {
            replaceSubscription(currentPurchase, subsToReplace);
        }
    }

    private void purchaseInternal(final PaymentPurchase purchase, final ProductDetails productDetails) {
        currentPurchase = purchase;

        logger.verbose("launching billing flow...");
        // An OK launch result reaches handleDirectBillingResult, which reports nothing for it; the
        // purchase outcome is left to onPurchaseUpdated.
        final BillingResult result = billingClientWrapper.launchBillingFlow(mainActivity, productDetails, purchase.session);
        handleDirectBillingResult(result, currentPurchase);
    }

    private void replaceSubscription(final PaymentPurchase purchase, final PaymentProduct subsToReplace) {
        logger.verbose("searching replacing product: " + subsToReplace.toString());

        // Validation runs before the history query, so an invalid replacement fails without any
        // asynchronous call.
        final PaymentError possibleError = getReplaceSubscriptionError(purchase, subsToReplace);
        if (possibleError != null) {
            raiseFailed(possibleError);
            return;
        }
        // The response arrives at onPurchaseHistoryResponse on this object, which continues the
        // replacement.
        billingClientWrapper.requestPurchaseHistory(BillingClient.ProductType.SUBS, this);
    }

    @Override
    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchasesList) {
        // A null list is treated the same as a non-OK response code.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchasesList == null) {
            raiseFailed(new PaymentError(ErrorCodes.PaymentProductNotCachedError, "Cannot find replacement products for the subscription (id: " + activeSubscription.getProductIdentifier() + ") to be replaced is not a subscription product!"));
            return;
        }

        logger.verbose("purchase history request succeeded and found: " + purchasesList.size());
        // This reads fields rather than parameters because it runs as a listener callback after
        // execute has returned.
        replaceSubscriptionInternal(currentPurchase, activeSubscription, purchasesList, productDetails);
    }

    /**
     * Returns the first problem found, or null when the replacement may go ahead. The checks run
     * in this order: same product id, new product not a subscription, old product not a
     * subscription, then subscription updates not supported.
     */
    private PaymentError getReplaceSubscriptionError(PaymentPurchase purchase, PaymentProduct subsToReplace) {
        // Compare the wanted subscription product with the one we're replacing. If they're the same, sth went very wrong
        if (purchase.product.getProductIdentifier().equals(subsToReplace.getProductIdentifier())) {
            return new PaymentError(ErrorCodes.PaymentProductInvalidError, "The replacement product cannot have the same product id as from the product being purchased!");
        }
        // Assure that the new product is a subscription
        if (!purchase.isSubscription()) {
            return new PaymentError(ErrorCodes.PaymentProductInvalidError, "The replacement product from the purchase is not a subscription product!");
        }

        // Assure that the product to replace is a subscription
        if (!subsToReplace.isSubscription()) {
            return new PaymentError(ErrorCodes.PaymentProductInvalidError, "The product (id: " + subsToReplace.getProductIdentifier() + ") to be replaced is not a subscription product!");
        }

        // A synchronous capability query; any code other than OK counts as unsupported.
        final BillingResult result = billingClientWrapper.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS_UPDATE);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return new PaymentError(ErrorCodes.PaymentProviderFeatureNotSupportedError, "The feature subscriptions update is not available.");
        }
        return null;
    }

    private void replaceSubscriptionInternal(final PaymentPurchase purchase, final PaymentProduct subsToReplace, final List<PurchaseHistoryRecord> purchasesList, final ProductDetails productDetails) {
        PurchaseHistoryRecord purchaseToReplace = null;

        // Takes the first history record that lists the old product id; any later records for that
        // product are ignored.
        for (final PurchaseHistoryRecord historyRecord : purchasesList) {
            final List<String> products = historyRecord.getProducts();
            if (products.contains(subsToReplace.getProductIdentifier())) {
                purchaseToReplace = historyRecord;
                break;
            }
        }

        if (purchaseToReplace == null) {
            raiseFailed(new PaymentError(ErrorCodes.PaymentProductNotCachedError, "Subscription to be replaced not found in history. Wanted: " + subsToReplace.getProductIdentifier()));
            return;
        }

        // The old purchase's token tells the update which existing subscription is being replaced.
        final BillingResult result = billingClientWrapper.startUpdateSubscription(mainActivity, productDetails, purchaseToReplace.getPurchaseToken());
        handleDirectBillingResult(result, purchase);
    }

    private void handleDirectBillingResult(final BillingResult result, final PaymentPurchase purchase) {
        final int resultCode = result.getResponseCode();
        logger.verbose("direct billing result: " + resultCode);

        // Nothing is reported once currentPurchase has been cleared. For example, USER_CANCELED
        // raises the cancelled callback and clears the purchase; any other non-OK code fails with
        // the code mapped by ProviderGoogleUtils.getErrorCode.
        if (currentPurchase != null) {
            if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                raiseCancelled(purchase);
            } else if (resultCode != BillingClient.BillingResponseCode.OK) {
                raiseFailed(new PaymentError(ProviderGoogleUtils.getErrorCode(resultCode), PURCHASE_FAIL_STR + result.getDebugMessage()));
            }
        }
    }

    /**
     * Send the result of the purchase to the {@link PurchaseRequestCallbacks}
     */
    public void onPurchaseUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchasesList) {
        final int responseCode = billingResult.getResponseCode();

        // A non-OK code counts as a failure even when purchases are attached; an OK with no
        // purchases is only logged as a non-fatal event and raises no callback.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            handleFailedPurchase(responseCode, billingResult.getDebugMessage());
        } else if (purchasesList == null || purchasesList.isEmpty()) {
            ErrorReporting.getCurrent().logNonFatalEvent("OnPurchaseUpdated called without Google Purchases");
        } else {
            handleValidPurchases(purchasesList);
        }
    }

    /**
     * Send PaymentError with the already translated {@link ErrorCodes} code to the {@link PurchaseRequestCallbacks}
     */
    @Override
    protected void raiseFailed(PaymentError error) {
        callbacks.purchaseRequestFailed(error, currentPurchase);
        // Cleared after the callback so the callback still receives the purchase; later updates
        // for it then find no current purchase and report no success.
        currentPurchase = null;
    }

    /**
     * Receives failed messages from the {@link #onPurchaseUpdated(BillingResult, List)}  call.
     *
     * @param responseCode native responseCode
     * @param message      Message in case no responseCode accurately describes the error
     */
    private void handleFailedPurchase(final int responseCode, String message) {
        // With a current purchase, cancellation is reported as cancelled, and DEVELOPER_ERROR is
        // reported as a failure and also logged as a non-fatal event.
        if (this.currentPurchase != null) {
            final String responseStr = BillingClientUtility.getBillingResponseCodeName(responseCode);
            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                raiseCancelled(currentPurchase);
            } else if (responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                raiseFailed(new PaymentError(ErrorCodes.PaymentProviderPendingPurchaseError, PURCHASE_FAIL_STR + message + " Response code: " + responseStr));
                ErrorReporting.getCurrent().logNonFatalEvent("Developer error: " + message);
            } else {
                raiseFailed(new PaymentError(ProviderGoogleUtils.getErrorCode(responseCode), PURCHASE_FAIL_STR + message + " Response code: " + responseStr));
            }
        } else {
            // A failure callback fires even with no current purchase, and it carries a null
            // purchase.
            raiseFailed(new PaymentError(ProviderGoogleUtils.getErrorCode(responseCode),
                "HandleFailedPurchase called with currentPurchase = null. Debug message: " + message));
            logger.warning("onPurchasesUpdated - not ok but no current purchase " + responseCode);
        }
    }

    private void handleValidPurchases(List<Purchase> purchasesList) {
        logger.verbose("onPurchasesUpdated - purchase found amount: " + purchasesList.size());
        // Gathers the product ids of non-matching purchases for the mismatch message; for example,
        // unmatched purchases for products a and b give "a,b,".
        final StringBuilder builder = new StringBuilder();
        for (final Purchase purchase : purchasesList) {
            logger.verbose("onPurchasesUpdated - resolving purchase for: " + purchase.toString());
            final List<String> skus = purchase.getProducts();
            // Only the first purchase whose product list holds the current product id is handled,
            // and then the method returns without looking at the rest of the list.
            if (currentPurchase != null && skus.contains(currentPurchase.getProductIdentifier())) {
                logger.verbose("onPurchasesUpdated - resolving the current purchase");
                final int state = purchase.getPurchaseState();
                if (state == Purchase.PurchaseState.PURCHASED) {
                    handlePurchasedPurchase(purchase);
                } else if (state == Purchase.PurchaseState.PENDING) {
                    handlePendingPurchase(purchase);
                } else {
                    logger.verbose("onPurchasesUpdated - purchase failed");
                    // Any state other than PURCHASED or PENDING fails the request.
                    raiseFailed(new PaymentError(ErrorCodes.PaymentProviderItemNotOwnedError, "Purchase found but in wrong state: " + state));
                }
                return;
            } else {
                logger.verbose("onPurchasesUpdated - mismatched purchase found");
                for (final String sku : skus) {
                    builder.append(sku);
                    builder.append(",");
                }
            }
        }
        // Reached only when nothing matched; if currentPurchase is already null, unmatched
        // purchases are dropped without a callback.
        if (currentPurchase != null) {
            raiseFailed(new PaymentError(ErrorCodes.PaymentProductInvalidError, "The purchases being finalised (" + builder + ") don't match with the one started."));
        }
    }

    private void handlePurchasedPurchase(final Purchase purchase) {
        logger.verbose("onPurchasesUpdated - current purchase state: PURCHASED");
        // The receipt and original JSON are written onto currentPurchase itself, so the success
        // callback receives the same object that setupPurchase supplied.
        currentPurchase.providerReceipt = new ProviderReceipt(
                purchase.getOrderId(),
                purchase.getPurchaseToken(),
                purchase.getSignature()
        );
        currentPurchase.providerPurchaseData = purchase.getOriginalJson();
        raiseSuccess(currentPurchase);
    }

    private void handlePendingPurchase(final Purchase purchase) {
        logger.verbose("onPurchasesUpdated - purchase is still pending");
        // A pending purchase gets a receipt but no original JSON, and currentPurchase stays set,
        // so a later PURCHASED update for that product can still complete it.
        currentPurchase.providerReceipt = new ProviderReceipt(
                purchase.getOrderId(),
                purchase.getPurchaseToken(),
                purchase.getSignature()
        );
        raisePending(currentPurchase, purchase);
    }

    private void raiseSuccess(PaymentPurchase purchase) {
        // Unlike failure and cancellation, success leaves currentPurchase set.
        callbacks.purchaseRequestSuccess(purchase);
    }

    private void raiseCancelled(PaymentPurchase purchase) {
        callbacks.purchaseRequestCancelled(purchase);
        currentPurchase = null;
    }

    private void raisePending(PaymentPurchase purchase, Purchase googlePurchase) {
        callbacks.purchaseRequestPending(purchase, googlePurchase);
    }

    @Override
    public String getName() {
        return "PurchaseRequest";
    }

    public void setupProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    /**
     * Passing null for subscriptionToReplace makes execute take the plain purchase path.
     */
    public void setupPurchase(PaymentPurchase purchase, PaymentProduct subscriptionToReplace) {
        currentPurchase = purchase;
        activeSubscription = subscriptionToReplace;
    }

}
