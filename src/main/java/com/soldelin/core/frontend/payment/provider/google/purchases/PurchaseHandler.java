package com.soldelin.core.frontend.payment.provider.google.purchases;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.soldelin.core.frontend.commons.StringUtils;
import com.soldelin.core.frontend.payment.ErrorReporting;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.data.PendingPurchase;
import com.soldelin.core.frontend.payment.data.ProviderReceipt;
import com.soldelin.core.frontend.payment.provider.callbacks.PaymentProviderCallbacks;
import com.soldelin.core.frontend.payment.provider.google.ProviderGoogle;
import com.soldelin.core.frontend.payment.provider.google.products.ProductsStorage;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.PurchaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for keeping track of current and pending purchases.
 */
public class PurchaseHandler {

    /**
     * Set by setActivePurchaseRequest and cleared after its first update, so at most one purchase
     * request receives each purchase update.
     */
    private PurchaseRequest activePurchaseRequest;
    private final ArrayList<Purchase> pendingPurchases = new ArrayList<>();
    private final ProductsStorage productsStorage;
    private final PaymentProviderCallbacks callbacks;

    public PurchaseHandler(ProductsStorage productsStorage, PaymentProviderCallbacks callbacks) {
        this.productsStorage = productsStorage;
        this.callbacks = callbacks;
    }

    /**
     * Hands the update to the active purchase request and then drops it, so a second update is not
     * delivered to the same request. Returns false when no request is active, leaving the caller
     * to treat the update in another way.
     */
    public boolean updateActivePurchaseRequest(BillingResult billingResult, List<Purchase> purchases) {
        if (activePurchaseRequest != null) {
            activePurchaseRequest.onPurchaseUpdated(billingResult, purchases);
            activePurchaseRequest = null;
            return true;
        } else {
            return false;
        }
    }

    public void addPendingPurchase(Purchase googlePurchase) {
        pendingPurchases.add(googlePurchase);
    }

    /**
     * Returns the list of pending purchases that can be retrieved from Google.
     *
     * Can be used on a converted list of purchases from the pending purchase request to determine, which of the pending purchases still has to be claimed.
     * It does not check the payment status. In contrast to the method getPurchasedPendingPurchases(), this method also returns not yet paid purchases.
     * Already acknowledged subscriptions are skipped.
     */
    public List<PendingPurchase> getPendingPurchases(List<Purchase> purchases) {
        List<PendingPurchase> pendingPurchases = new ArrayList<>();
        for (Purchase purchase : purchases) {
            ProviderGoogle.Logger.debug("pending purchase found: " + purchase.getOriginalJson());
            pendingPurchases.addAll(recreatePaymentPendingPurchase(purchase));
        }
        return pendingPurchases;
    }

    /**
     * Returns the list of purchased pending purchases that can be retrieved from Google.
     *
     * Can be used on a converted list of purchases from the pending purchase request to determine, which of the pending purchases still has to be claimed.
     * Excludes not yet paid purchases and already acknowledged subscriptions.
     */
    public List<PendingPurchase> getPurchasedPendingPurchases(List<Purchase> purchases) {
        List<PendingPurchase> pendingPurchases = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                ProviderGoogle.Logger.debug("skipping not yet paid purchase: " + purchase.getOriginalJson());
                continue;
            }
            ProviderGoogle.Logger.debug("new pending purchase found: " + purchase.getOriginalJson());
            pendingPurchases.addAll(recreatePaymentPendingPurchase(purchase));
        }
        return pendingPurchases;
    }

    public boolean handlePendingPurchaseUpdate(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ProviderGoogle.Logger.verbose("onPurchasesUpdated - pending purchase is finished and it will be processed");
            // Removal matches on purchase token and purchase time, as pendingPurchasesContains
            // does; the purchased entry's JSON differs from the stored pending one.
            pendingPurchases.removeIf(pending -> pending.getPurchaseToken().equals(purchase.getPurchaseToken()) && pending.getPurchaseTime() == purchase.getPurchaseTime());
            List<PendingPurchase> purchases = new ArrayList<>(recreatePaymentPendingPurchase(purchase));
            for (PendingPurchase pendingPurchase : purchases) {
                callbacks.onProviderPendingPurchaseFound(pendingPurchase);
            }
            // True only if at least one PendingPurchase was reported. A purchase holding only
            // already acknowledged subscriptions yields false, even though it was removed from the
            // pending list.
            return !purchases.isEmpty();

        }
        return false;
    }

    public boolean pendingPurchasesContains(Purchase googlePurchase) {
        for (Purchase pendingPurchase : pendingPurchases) {
            // Both the purchase token and the purchase time must match. An equal token with a
            // different time counts as a different purchase.
            if (pendingPurchase.getPurchaseToken().equals(googlePurchase.getPurchaseToken()) && pendingPurchase.getPurchaseTime() == googlePurchase.getPurchaseTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one PendingPurchase per product id in the purchase, all sharing one receipt. Example:
     * a purchase with products "a" and "b" gives two entries with the same order id, token and
     * signature. Acknowledged subscriptions are left out, so the result can be empty.
     */
    private List<PendingPurchase> recreatePaymentPendingPurchase(Purchase purchase) {
        List<PendingPurchase> purchases = new ArrayList<>();
        ProviderReceipt receipt = new ProviderReceipt(purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getSignature());
        for (String productId : purchase.getProducts()) {
            PaymentProduct product = productsStorage.getPaymentProduct(productId);
            if (purchase.isAcknowledged() && product.isSubscription()) {
                ProviderGoogle.Logger.debug("skipping already acknowledged purchase: " + purchase.getOriginalJson());
                continue;
            }
            PendingPurchase pendingPurchase = new PendingPurchase(productId, receipt);
            pendingPurchase.providerPurchaseData = purchase.getOriginalJson();
            pendingPurchase.session = recreateSession(purchase.getAccountIdentifiers());
            pendingPurchase.product = product;
            // Purchases still in PENDING state are returned too, with purchased set to false.
            pendingPurchase.purchased = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
            // A purchase is marked external only when both the order id and the session are
            // missing. Either one on its own keeps it as ours.
            if (StringUtils.isEmpty(purchase.getOrderId()) && pendingPurchase.session == null) {
                // this product is not from our app but from some other app
                pendingPurchase.isExternalProduct = true;
            }
            purchases.add(pendingPurchase);
        }
        return purchases;
    }

    /**
     * Returns a session if the billing flow was started within our own app with the Payment library (>= 14).
     * The sessionId is passed to the billing flow as obfuscated account id.
     *
     * @param accountIdentifiers - accountIdentifiers associated to the purchase; will be null or contain an empty ObfuscatedAccountId, unless the billing flow was started with a google PaymentLibrary version >= 14
     * @return a new session with the retrieved sessionId if and only if a non-empty ObfuscatedAccountId was available; otherwise, NULL
     */
    private PaymentSession recreateSession(AccountIdentifiers accountIdentifiers) {
        if (accountIdentifiers != null) {
            String sessionId = accountIdentifiers.getObfuscatedAccountId();
            if (StringUtils.isEmpty(sessionId)) {
                String logMessage = "Failed to recreate session from account identifiers. Potential causes:\n"
                    + "- The currently resolved purchase was started with Payment library version older than 14.0.1.\n"
                    + "- Google stopped supporting this use of the API or something went wrong on their side.\n"
                    + "- We changed the implementation and the accountId is no longer set when launching the billing flow.";
                ErrorReporting.getCurrent().logNonFatalEvent(logMessage);
                return null;
            }
            // The account id must be a decimal int string, as written by
            // BillingClientWrapper.launchBillingFlow from session.sessionId. Otherwise parseInt
            // throws NumberFormatException.
            return new PaymentSession(Integer.parseInt(sessionId), "", "open");
        }
        return null;
    }

    public PurchaseRequest getActivePurchaseRequest() {
        return activePurchaseRequest;
    }

    public void resetActivePurchaseRequest() {
        this.activePurchaseRequest = null;
    }

    public void setActivePurchaseRequest(PurchaseRequest purchaseRequest) {
        this.activePurchaseRequest = purchaseRequest;
    }
}
