/*
 * Connects the game, which receives every result through PaymentCallbacks, to a store provider
 * loaded by class name, to a server-side payment session API and to a local session store. The
 * service registers itself as the provider's callback target. The game calls initialize, then
 * connect with a PaymentConfig, and only then requestProducts, purchase, consume or
 * requestPendingPurchases. A purchase first creates a server session and stores it, then goes to
 * the provider, and on success the provider receipt is sent to the session API as JSON. Pending
 * purchases are rebuilt one at a time into a shared list, which continuePendingPurchases then
 * resolves from its head, while flags block overlapping requests and new purchases.
 */
package com.soldelin.core.frontend.payment;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.soldelin.core.frontend.payment.callbacks.PaymentCallbacks;
import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentOffer;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.data.PendingPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.provider.PaymentProvider;
import com.soldelin.core.frontend.payment.provider.callbacks.PaymentProviderCallbacks;
import com.soldelin.core.frontend.payment.sessionapi.PaymentSessionApi;
import com.soldelin.core.frontend.payment.sessionapi.ProviderReceiptSentListener;
import com.soldelin.core.frontend.payment.sessionapi.SessionReadListener;
import com.soldelin.core.frontend.payment.sessionapi.data.ReceiptPayload;
import com.soldelin.core.frontend.payment.sessionapi.data.SessionGetResponse;
import com.soldelin.core.frontend.payment.storage.AndroidFileStorage;
import com.soldelin.core.frontend.payment.storage.SessionStorage;
import com.soldelin.core.frontend.payment.storage.SessionsCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class PaymentService implements PaymentProviderCallbacks {
    /**
     * Shared by every instance; each message is tagged with the class name.
     */
    private static final LocalLogger logger = new LocalLogger("PaymentService");

    /**
     * Used by the constructors that take no provider name. createProvider loads it by reflection,
     * so the class must be on the classpath, implement PaymentProvider and have an accessible
     * no-argument constructor, or the provider ends up null.
     */
    private static final String defaultProviderName = "com.soldelin.core.frontend.payment.provider.google.ProviderGoogle";

    private final Activity mainActivity;
    private final PaymentCallbacks paymentCallbacks;
    private final PaymentProvider provider;
    private final PaymentSessionApi paymentSessionApi;
    /**
     * Not final because setSessionStorageInternal can swap it. It keeps the session of each
     * purchase from the moment its session is created, so pending purchases that arrive without a
     * valid session can read it back.
     */
    private SessionStorage sessionStorage;

    /**
     * Set to true only by onProviderInitializationSuccess and to false on failure. connect refuses
     * to run until it is true, and initialize skips the provider once it is.
     */
    private boolean providerInitialized;
    /**
     * Null until connect passes a config through setConfigurationInternal. While it is null,
     * requestProducts, purchase, consume and requestPendingPurchases each fail at once with
     * configMissingError.
     */
    private PaymentConfig config;
    private final PaymentError configMissingError;

    /**
     * FIFO queue of the provider's pending purchases that passed the filter in
     * onProviderPendingPurchasesRequestSuccess. processPendingPurchases removes one entry from the
     * front per step.
     */
    private final List<PendingPurchase> pendingPurchases = new ArrayList<>();
    /**
     * Holds the rebuilt purchases and also serves as the resolve work list.
     * continuePendingPurchases always works on element 0. Entries leave when a consume succeeds or
     * fails, or when an external purchase has no offer or its session cannot be created.
     */
    private final List<PaymentPurchase> rebuiltPendingPurchasesWithData = new ArrayList<>();

    /**
     * True from the moment requestPendingPurchases asks the provider until the queue is drained in
     * processPendingPurchases or the provider reports failure.
     */
    private boolean requestingPendingPurchases;
    /**
     * True while continuePendingPurchases works through the list, and cleared only in
     * continuePendingPurchaseFinished. While set, it blocks new purchases and new pending
     * requests, and it makes receipt callbacks continue the loop instead of reporting to the game.
     */
    private boolean isResolvingPendingPurchases;
    /**
     * Copied from requestPendingPurchases. When it is true, resolving starts right after the
     * rebuilt list has been reported to the game.
     */
    private boolean autoResolvePendingPurchases;
    /**
     * When false, external products reported by the provider are dropped before rebuilding.
     */
    private boolean resolveExternalRewards;
    /**
     * Passes the replaced subscription from purchase to its session-created callback. It is
     * cleared when that callback reads it or when session creation fails.
     */
    private PaymentProduct productToBeReplaced;

    /**
     * Replaced wholesale by setPaymentOffers and searched by getPaymentOfferForPurchase to supply
     * the data of external purchases.
     */
    private final List<PaymentOffer> paymentOffers = new ArrayList<>();

    /**
     * Every other constructor ends here. A null activity throws, while a null provider is only
     * logged, so that initialize can later report it as a store-unavailable error.
     */
    public PaymentService(final Activity mainActivity,
                          final PaymentCallbacks paymentCallbacks,
                          final PaymentSessionApi paymentSessionApi,
                          SessionStorage sessionStorage,
                          final PaymentProvider provider) {
        if (mainActivity == null) {
            throw new NullPointerException("PaymentService MainActivity is null!");
        }

        // createProvider returns null when the class cannot be loaded, so null is an expected
        // input here rather than a programming error.
        if (provider == null) {
            logger.error("constructor - Could not load any provider!");
        } else {
            logger.debug("constructor - Loaded Provider: " + provider.getProviderName());
        }

        logger.debug("constructor - creating instance of payment service; getting instance for provider");

        this.mainActivity = mainActivity;
        this.paymentCallbacks = paymentCallbacks;
        this.provider = provider;
        this.paymentSessionApi = paymentSessionApi;
        // Any session-creation failure handled by the API's default listener clears a pending
        // replacement and reaches the game as a purchase failure.
        this.paymentSessionApi.setDefaultSessionCreatedFailureListener(this::onSessionCreatedFailure);
        this.sessionStorage = sessionStorage;

        //error to send when payment configuration is missing so it doesnt need to be created twice
        this.configMissingError = new PaymentError(ErrorCodes.PaymentConfigurationInvalidError, "Payment configuration is invalid at this time. Did you call Connect?");
    }

    /**
     * @param mainActivity      Current Main Activity, so the payment lib can communicate with the game.
     * @param paymentCallbacks  data object with all payment callbacks for the game client
     * @param paymentSessionApi The payment API which saves the payment form the user.
     */
    public PaymentService(final Activity mainActivity,
                          final PaymentCallbacks paymentCallbacks,
                          final PaymentSessionApi paymentSessionApi) {
        // Loads the default provider and backs the sessions with a JSON file in the application's
        // storage.
        this(mainActivity, paymentCallbacks, paymentSessionApi, defaultProviderName);
    }

    /**
     * @param mainActivity      Current Main Activity, so the payment lib can communicate with the game.
     * @param paymentCallbacks  data object with all payment callbacks for the game client
     * @param paymentSessionApi The payment API which saves the payment form the user.
     * @param providerName      Fully qualified class name of the payment provider to load.
     */
    public PaymentService(final Activity mainActivity,
                          final PaymentCallbacks paymentCallbacks,
                          final PaymentSessionApi paymentSessionApi,
                          final String providerName) {
        // Builds the file storage first, keyed by the provider's reported name, then goes through
        // the constructor taking a storage and a name, which loads the provider again.
        this(mainActivity,
             paymentCallbacks,
             paymentSessionApi,
             createAndroidSessionStorage(mainActivity, providerName),
             providerName);
    }

    /**
     * Takes an already built provider, but still keys the file storage by loading providerName on
     * its own.
     */
    PaymentService(final Activity mainActivity,
                   final PaymentCallbacks paymentCallbacks,
                   final PaymentSessionApi paymentSessionApi,
                   PaymentProvider provider,
                   final String providerName) {
        this(mainActivity,
             paymentCallbacks,
             paymentSessionApi,
             createAndroidSessionStorage(mainActivity, providerName),
             provider);
    }

    /**
     * Uses the given storage with the default provider class.
     */
    public PaymentService(final Activity mainActivity,
                          final PaymentCallbacks paymentCallbacks,
                          final PaymentSessionApi paymentSessionApi,
                          final SessionStorage sessionStorage) {
        this(mainActivity,
             paymentCallbacks,
             paymentSessionApi,
             sessionStorage,
             defaultProviderName);
    }

    /**
     * Loads the provider by name; a failed load passes null on to the primary constructor.
     */
    public PaymentService(final Activity mainActivity,
                          final PaymentCallbacks paymentCallbacks,
                          final PaymentSessionApi paymentSessionApi,
                          final SessionStorage sessionStorage,
                          final String providerName) {
        this(mainActivity,
             paymentCallbacks,
             paymentSessionApi,
             sessionStorage,
             createProvider(providerName));
    }

    /**
     * Uses the activity's application context for the file.
     */
    private static SessionStorage createAndroidSessionStorage(final Activity mainActivity,
                                                              final String providerName) {
        // A second provider instance is created only to read its name for keying the stored
        // sessions. That instance is not used otherwise. A provider that cannot be loaded is
        // reported by initialize, so its class name keys the storage meanwhile.
        AndroidFileStorage fileStorage = new AndroidFileStorage(mainActivity.getApplicationContext(), "ig_payment_sessions.json");
        PaymentProvider namingProvider = PaymentService.createProvider(providerName);
        String storageProviderName = namingProvider == null ? providerName : namingProvider.getProviderName();
        return new SessionsCache(fileStorage, storageProviderName);
    }

    /**
     * Used to set the current payment offers to be used during pending purchase resolving.
     * This is used when the resolveExternal flag is used in requestPendingPurchases.
     * This must be set before fetching pending purchases.
     *
     * @param newPaymentOffers List of payment offers that can be used for pending purchase fulfillment.
     */
    public void setPaymentOffers(final List<PaymentOffer> newPaymentOffers) {
        // Each offer with a valid identifier gets its product from the provider's cache, which may
        // be null if the product was never requested. Invalid offers are logged and still kept,
        // but getPaymentOfferForPurchase skips them because it checks validity again.
        for (final PaymentOffer paymentOffer : newPaymentOffers) {
            if (paymentOffer.isProductIdentifierValid()) {
                paymentOffer.product = provider.getProduct(paymentOffer.getProductIdentifier());
            } else {
                final String errorMessage = "Invalid product identifier: " + paymentOffer.getProductIdentifier();
                ErrorReporting.getCurrent().log("setPaymentOffers - " + errorMessage);
                logger.error("setPaymentOffers - " + errorMessage);
            }
        }
        // Offers from an earlier call are dropped, not merged with the new ones.
        paymentOffers.clear();
        paymentOffers.addAll(newPaymentOffers);
    }

    /**
     * Bound in the constructor as the session API's default failure listener. The purchase path
     * relies on it because purchase passes no failure listener of its own.
     */
    private void onSessionCreatedFailure(final PaymentError paymentError,
                                         final PaymentPurchase paymentPurchase) {
        // A replacement set for this purchase must not carry over to the next one.
        productToBeReplaced = null;
        raisePurchaseFailed(paymentError, paymentPurchase);
    }

    //**********************************************************************************************
    //Provider public API methods
    //**********************************************************************************************

    /**
     * Initialize this payment system, in order to start communicating with the authorities.
     */
    public void initialize() {
        // Once the provider is initialized, a repeated call only repeats the success callback
        // without touching the provider.
        if (providerInitialized) {
            onProviderInitializationSuccess();
        } else if (provider == null) {
            final PaymentError error = new PaymentError(ErrorCodes.PaymentStoreUnavailableError, "Provider not found!");
            onProviderInitializationFailed(error);
        } else {
            provider.initialize(mainActivity, this);
            // Stored sessions are loaded each time the provider is asked to initialize, whatever
            // the outcome of that request.
            sessionStorage.load();
        }
    }

    /**
     * @return the name of the provider
     */
    public String getProviderName() {
        return provider.getProviderName();
    }

    /**
     * debug only method to force error
     */
    public void forceError() {
        // Always reports configMissingError with an empty purchase, whatever the state. It
        // bypasses raisePurchaseFailed, so nothing is logged.
        paymentCallbacks.onPurchaseFailed(configMissingError, new PaymentPurchase());
    }

    /**
     * Callback when initialize was called.
     * It's on the client side to check for provider support.
     */
    @Override
    public void onProviderInitializationSuccess() {
        // Also reached directly from initialize when the provider is already initialized.
        providerInitialized = true;
        paymentCallbacks.onInitializationSuccess();
    }

    /**
     * Callback when initialize was called.
     *
     * @param paymentError the error that stopped the initialization.
     */
    @Override
    public void onProviderInitializationFailed(final PaymentError paymentError) {
        // Resetting the flag makes later connect calls fail until initialize succeeds again.
        providerInitialized = false;
        paymentCallbacks.onInitializationFailed(paymentError);
    }

    /**
     * Calling this method will open the required connections to the payment provider service.
     * To check for possible errors, see {@link PaymentCallbacks}
     *
     * @param config the game's unique configuration set for setting up payment flow.
     */
    public void connect(@NonNull final PaymentConfig config) throws IllegalStateException {
        // There are three outcomes. If the provider is not initialized, connect fails. If it is
        // already connected with a config that PaymentConfig.equals deems equal, success is
        // reported without reconnecting. Otherwise the config is applied and the provider
        // connects, so two equal calls while connected cause only one provider.connect.
        logger.debug("connect - connecting to provider with config: " + config);
        if (!providerInitialized) {
            final PaymentError error = new PaymentError(ErrorCodes.PaymentStoreUnavailableError, "Provider not initialized.");
            logger.warning("connect - failed. Error: " + error);
            onProviderConnectFailed(error);
        } else if (isConnected() && this.config != null && this.config.equals(config)) {
            onProviderConnectSuccess();
        } else {
            // The config is applied before provider.connect, so the session API and the provider
            // already have it when the provider answers.
            setConfigurationInternal(config);
            provider.connect();
        }
    }

    /**
     * Validates the configuration and hands it to the session API and the provider.
     */
    void setConfigurationInternal(@NonNull final PaymentConfig paymentConfig) throws NullPointerException {
        logger.debug("setConfigurationInternal - set config");

        // @NonNull is not enforced at runtime, hence the explicit check. If validate throws,
        // nothing below runs and the previous config stays in effect.
        if (paymentConfig == null) {
            throw new NullPointerException("configuration is null");
        } else {
            paymentConfig.validate();
        }

        // The session API and the provider receive the config before this.config is set, so it is
        // never stored without having been passed on.
        paymentSessionApi.setConfig(paymentConfig);
        provider.setShouldRequestSubscriptions(paymentConfig.isShouldRequestSubscriptions());
        this.config = paymentConfig;
    }

    /**
     * Calling this method will close the payment connections.
     */
    public void disconnect() {
        logger.debug("disconnect - disconnecting from provider");
        // config and providerInitialized are left as they are. A later connect with an equal
        // config therefore finds isConnected false and connects the provider again.
        provider.disconnect();
    }

    /**
     * @return whether the provider is connected
     */
    public boolean isConnected() {
        return provider.isConnected();
    }

    public void setLocale(final String locale) {
        // Applied globally through Loca and not stored on this service.
        Loca.setLocale(locale);
    }

    public boolean isDirectToCustomerOptionAllowed() {
        // Plain delegation; the answer comes entirely from the provider.
        return provider.isDirectToCustomerOptionAllowed();
    }

    public String getStoreCountryCode() {
        return provider.getStoreCountryCode();
    }

    /**
     * Requests the given products from the payment provider.
     *
     * @param ids - valid productIds
     */
    public void requestProducts(@NonNull final List<String> ids) {
        // Both local failures go through onProviderProductsRequestFailed, so the game gets the
        // same callback as for a provider failure. Results come back asynchronously through
        // onProviderProductsRequestSuccess or onProviderProductsRequestMismatch.
        logger.debug("requestProducts - requesting products: " + Arrays.toString(ids.toArray()));

        if (config == null) {
            logger.error(configMissingError.getMessage());
            onProviderProductsRequestFailed(configMissingError);
        } else if (ids.isEmpty()) {
            final String errorMessage = "Cannot request products with empty productId list";
            onProviderProductsRequestFailed(new PaymentError(ErrorCodes.PaymentProductRequestError, errorMessage));
        } else {
            provider.requestProducts(ids);
        }
    }

    //**********************************************************************************************
    //End provider public API methods
    //**********************************************************************************************

    //**********************************************************************************************
    //Start provider private callback methods
    //**********************************************************************************************

    /**
     * Triggered from {@link PaymentProviderCallbacks#onProviderProductsRequestSuccess(List)}
     *
     * @param products - valid products in a list
     */
    @Override
    public void onProviderProductsRequestSuccess(@NonNull final List<PaymentProduct> products) {
        // Hands the provider's list to the game unchanged.
        logger.debug("onProviderProductsRequestSuccess - products amount received: " + products.size());
        paymentCallbacks.onProductsRequestSuccess(products);
    }

    /**
     * Called when the provider products request has failed
     *
     * @param paymentError - provided by provider callbacks
     */
    @Override
    public void onProviderProductsRequestFailed(final PaymentError paymentError) {
        // Also used for the local checks in requestProducts.
        logger.debug("onProviderProductsRequestFailed - error: " + paymentError.toString());
        paymentCallbacks.onProductsRequestFailed(paymentError);
    }

    /**
     * Triggered from {@link PaymentProviderCallbacks#onProviderProductsRequestMismatch(List)}
     * This callback is invoked when some or all of the ids requested in
     * requestProducts(List) are not found.
     *
     * @param missingIds - the ids that the store was not able to find the details for
     */
    @Override
    public void onProviderProductsRequestMismatch(@NonNull final List<String> missingIds) {
        // Called when some or all requested ids are unknown to the store, as the method's
        // description says.
        paymentCallbacks.onProductsRequestMismatch(missingIds);
    }

    //**********************************************************************************************
    //End provider callbacks
    //**********************************************************************************************

    //********** START PAYMENT PUBLIC API METHODS ************//
    public void purchase(@NonNull final PaymentPurchase purchase) {
        // A purchase with no subscription to replace.
        purchase(purchase, null);
    }

    /**
     * Purchase a new product/subscription.
     * If the purchase has not been completed, it is considered to be pending & should be consumed later.
     * To check for possible errors, see {@link PaymentCallbacks}
     *
     * @param purchase            - purchase data
     * @param productIdToBeReplace - productIdToBeReplace - should be used for subscriptions only.
     *                              This is the SKU that will be replaced by the new purchase.
     */
    public void purchase(@NonNull final PaymentPurchase purchase,
                         @Nullable final String productIdToBeReplace) {
        logger.debug("purchase - starting purchase");

        // validatePurchaseEntry reports its own failure, so returning here keeps it to exactly one
        // callback.
        if (!validatePurchaseEntry(purchase)) {
            return;
        }

        // The product comes from the provider's cache; null is treated as not yet requested, as
        // the error message says.
        final PaymentProduct product = provider.getProduct(purchase.getProductIdentifier());
        if (product == null) {
            final String errorMessage = "Product not cached. Have you requested this product yet?. Product: " + purchase;
            final PaymentError error = new PaymentError(ErrorCodes.PaymentProductNotCachedError, errorMessage);
            raisePurchaseFailed(error, purchase);
            return;
        }

        // This check repeats below for the replaced product, since either side of a replacement
        // can be a subscription.
        if (product.isSubscription() && !provider.isSubscriptionsSupported()) {
            final String errorMessage = "A subscriptions product was requested to be bought but subscriptions as a feature is not available.";
            final PaymentError error = new PaymentError(ErrorCodes.PaymentProviderFeatureNotSupportedError, errorMessage);
            raisePurchaseFailed(error, purchase);
            return;
        }

        if (productIdToBeReplace != null) {
            final PaymentProduct replacementProduct = provider.getProduct(productIdToBeReplace);
            if (replacementProduct == null) {
                final String errorMessage = "Replacement Product not cached. Have you requested this product yet?. Replacement Product Id: " + productIdToBeReplace;
                logger.error("purchase - " + errorMessage);
                final PaymentError error = new PaymentError(ErrorCodes.PaymentProductNotCachedError, errorMessage);
                raisePurchaseFailed(error, purchase);
                return;
            }

            if (replacementProduct.isSubscription() && !provider.isSubscriptionsSupported()) {
                final String errorMessage = "A subscriptions product was requested to be replaced but subscriptions as a feature is not available.";
                final PaymentError error = new PaymentError(ErrorCodes.PaymentProviderFeatureNotSupportedError, errorMessage);
                raisePurchaseFailed(error, purchase);
                return;
            }

            //set the member reference when replace should go smoothly
            productToBeReplaced = replacementProduct;
        }

        //set PaymentProduct with the purchase from provider
        purchase.product = product;

        //create payment session
        paymentSessionApi.createSession(config,
                                        purchase,
                                        provider.getProviderName(),
                                        paymentSessionPurchase -> {
                                            // The purchase returned by the session API is stored
                                            // before the provider is called, so a purchase that
                                            // ends up pending can find its session later. The
                                            // provider gets the original purchase object.
                                            sessionStorage.add(paymentSessionPurchase);
                                            if (productToBeReplaced == null) {
                                                provider.purchase(purchase);
                                            } else {
                                                //invalidate replacement product member
                                                final PaymentProduct currentProductToBeReplaced = productToBeReplaced;
                                                productToBeReplaced = null;
                                                provider.purchase(purchase, currentProductToBeReplaced);
                                            }
                                        });
    }

    /**
     * Complete a purchase.
     * Successfully completing a purchase means the user will be granted the item contained therein.
     *
     * @param purchase - data contains all the required data (right now only purchase receipt) to consume a previous purchase
     */
    public void consume(@NonNull final PaymentPurchase purchase) {
        logger.debug("consume - completing purchase");

        // consume does not run validatePurchaseEntry, so it stays allowed while pending purchases
        // are resolved, which continuePendingPurchases relies on.
        if (config == null) {
            logger.error(configMissingError.getMessage());
            onProviderPurchaseConsumeFailed(configMissingError, purchase);
        } else if (!provider.canConsumePurchase(purchase)) {
            // A null receipt appears as the text "null" in the message instead of throwing.
            final String errorMessage = "Invalid Receipt: " + (purchase.providerReceipt == null ? "null" : purchase.providerReceipt.toString()) + ".\nWas this item ever purchased?";
            final PaymentError error = new PaymentError(ErrorCodes.PaymentProviderItemNotOwnedError, errorMessage);
            onProviderPurchaseConsumeFailed(error, purchase);
        } else {
            // The result arrives through onProviderPurchaseConsumeSuccess or
            // onProviderPurchaseConsumeFailed, which both remove the entry from the rebuilt list
            // and keep resolving if it is active.
            provider.consume(purchase);
        }
    }

    /**
     * Requests and then tries to resolve pending (and unconsumed) purchases.
     * The auto resolve option is used to determine whether the lib should start auto-resolving purchases or not
     *
     * @param autoResolve - if true, consume will be called immediately after a pending purchase is loaded
     */
    public void requestPendingPurchases(final boolean autoResolve) {
        // External products are left out by default.
        requestPendingPurchases(autoResolve, false);
    }

    /**
     * Requests and then tries to resolve pending (and unconsumed) purchases.
     * The auto resolve option is used to determine whether the lib should start auto-resolving purchases or not
     *
     * @param autoResolve     - if true, consume will be called immediately after a pending purchase is loaded
     * @param resolveExternal - if true, pending external products are resolved as well
     */
    public void requestPendingPurchases(final boolean autoResolve,
                                        final boolean resolveExternal) {
        logger.debug("requestPendingPurchases - requesting pending purchases");

        if (config == null) {
            logger.error(configMissingError.getMessage());
            paymentCallbacks.onPendingPurchasesRequestFailed(configMissingError);
        } else {
            // A request is refused while another is loading and while a resolve is running, so the
            // shared lists are never rebuilt under an active loop.
            if (requestingPendingPurchases || isResolvingPendingPurchases) {
                final String errorMessage = "Cannot start a pending request with another in progress.";
                logger.warning("requestPendingPurchases - " + errorMessage);
                final PaymentError error = new PaymentError(ErrorCodes.PaymentPendingPurchaseRequestInProgressError, errorMessage);
                paymentCallbacks.onPendingPurchasesRequestFailed(error);
            } else {
                // The flags are set before the provider call, so a provider that answers
                // synchronously already sees them.
                autoResolvePendingPurchases = autoResolve;
                requestingPendingPurchases = true;
                resolveExternalRewards = resolveExternal;
                // Answers arrive through onProviderPendingPurchasesRequestSuccess or
                // onProviderPendingPurchasesRequestFailed.
                provider.requestPendingPurchases();
            }
        }
    }

    private boolean hasPendingPurchasesToBeProcessed() {
        return !rebuiltPendingPurchasesWithData.isEmpty();
    }

    /**
     * Acts only while resolving. A consume the game starts on its own outside a resolve just
     * reports its result and triggers nothing further.
     */
    private void continueProcessingPendingPurchasesIfNeeded() {
        if (isResolvingPendingPurchases) {
            if (hasPendingPurchasesToBeProcessed()) {
                continuePendingPurchases();
            } else {
                continuePendingPurchaseFinished();
            }
        }
    }

    /**
     * This is the only place isResolvingPendingPurchases is cleared, so every resolve ends here,
     * including one started on an empty list.
     */
    private void continuePendingPurchaseFinished() {
        logger.debug("continuePendingPurchaseFinished - Finished continuing pending purchases.");
        isResolvingPendingPurchases = false;
        paymentCallbacks.onContinuePendingPurchasesFinished();
    }

    /**
     * Continues resolving the next rebuilt pending purchase, or finishes if none are left.
     */
    public void continuePendingPurchases() {
        // Chooses by checking, in order, whether validation was already requested, then a done
        // session, then an external product, and otherwise the receipt is sent. The head entry is
        // not removed here. For example, a non-external entry without a done session first gets
        // its receipt sent; the receipt listener calls back in, the flag now leads to consume, and
        // the consume callback removes the entry.
        if (!hasPendingPurchasesToBeProcessed()) {
            continuePendingPurchaseFinished();
        } else {
            isResolvingPendingPurchases = true;

            PaymentPurchase nextPurchase = rebuiltPendingPurchasesWithData.get(0);
            if (nextPurchase.isValidationRequested) {
                consume(nextPurchase);
            } else if (PaymentSession.isValid(nextPurchase.session) && nextPurchase.session.state.equals("done")) {
                logger.verbose("continuePendingPurchases - consume pending purchase " + nextPurchase);
                consume(nextPurchase);
            } else if (nextPurchase.isExternalProduct) {
                // External entries get their data from the matching payment offer and a new
                // session.
                handleExternalPurchase(nextPurchase);
            } else {
                logger.verbose("continuePendingPurchases - sendProviderReceipt from pending game purchases " + nextPurchase);
                // The flag is set before sending, so the next pass consumes the entry whether the
                // receipt was sent or failed, and the loop cannot send it twice.
                nextPurchase.isValidationRequested = true;
                sendProviderReceipt(nextPurchase);
            }
        }
    }

    public String createPaymentSessionTrackingId() {
        // Returns an empty string before connect has stored a config.
        return config == null ? "" : config.createPaymentSessionTrackingId();
    }

    //**********************************************************************************************
    //Start private provider callback methods
    //**********************************************************************************************

    @Override
    public void onProviderConnectSuccess() {
        logger.debug("onProviderConnectSuccess - on connect success");
        // Also used when connect finds the service already connected with an equal config.
        paymentCallbacks.onConnectSuccess();
    }

    @Override
    public void onProviderConnectFailed(final PaymentError paymentError) {
        logger.debug("onProviderConnectFailed - on connection failure: " + paymentError.toString());
        // Also used when connect is called before the provider is initialized.
        paymentCallbacks.onConnectFailed(paymentError);
    }

    @Override
    public void onProviderPendingPurchasesRequestSuccess(@NonNull final List<PendingPurchase> validPurchases) {
        logger.debug("onProviderPendingPurchasesRequestSuccess - pending purchases requested successfully; received " + validPurchases.size() + " pending purchases");

        // Both lists are cleared, so the results of an earlier request are discarded.
        rebuiltPendingPurchasesWithData.clear();
        pendingPurchases.clear();
        for (final PendingPurchase validPurchase : validPurchases) {
            // Kept are purchased non-external entries and, only when resolveExternalRewards is
            // set, any external entry whatever its purchased flag. For example, an entry with
            // purchased false and not external is dropped.
            if ((validPurchase.purchased && !validPurchase.isExternalProduct) // default flow for IAP products
                || (validPurchase.isExternalProduct && resolveExternalRewards)) { // only add Game Embedded products if flag was enabled.
                pendingPurchases.add(validPurchase);
            }
        }

        // Gets the full list the provider returned, not the filtered queue.
        removeOutdatedSessions(validPurchases);

        // Starts draining the queue; it finishes in processPendingPurchases once the queue is
        // empty.
        processPendingPurchases();
    }

    /**
     * Each session the storage drops is marked "failed" on the server through an otherwise empty
     * purchase that carries only that session.
     */
    private void removeOutdatedSessions(List<PendingPurchase> validPurchases) {
        for (final PaymentSession outdatedSession : sessionStorage.removeOutdated(validPurchases)) {
            PaymentPurchase purchase = new PaymentPurchase();
            purchase.session = outdatedSession;
            paymentSessionApi.updateSession(purchase, "failed");
            logger.debug("removeOutdatedSessions - removed outdated session: " + outdatedSession);
        }
    }

    @Override
    public void onProviderPendingPurchaseFound(final PendingPurchase purchase) {
        // Unlike processPendingPurchases, this path restores a missing session from storage for
        // external products too.
        if (!PaymentSession.isValid(purchase.session)) {
            purchase.session = sessionStorage.read(purchase);
            final String errorMessage = "onProviderPendingPurchaseFound - restoring session from storage: " + purchase.session;
            ErrorReporting.getCurrent().log(errorMessage);
        }

        final PaymentPurchase continuedPurchase = new PaymentPurchase(purchase);

        // Added without going through the request queue or checking requestingPendingPurchases.
        rebuiltPendingPurchasesWithData.add(continuedPurchase);

        // Starts or continues resolving regardless of autoResolvePendingPurchases. It works on
        // element 0, which may be an earlier entry rather than this one.
        continuePendingPurchases();
    }

    @Override
    public void onProviderPendingPurchasesRequestFailed(final PaymentError paymentError) {
        logger.debug("onProviderPendingPurchasesRequestFailed - Error: " + paymentError.toString());
        // Clearing the flag lets a new request start.
        requestingPendingPurchases = false;
        paymentCallbacks.onPendingPurchasesRequestFailed(paymentError);
    }

    @Override
    public void onProviderPurchaseSuccess(@NonNull final PaymentPurchase purchase) {
        logger.debug("onProviderPurchaseSuccess - on product purchased successfully; " + purchase.toString());

        // The game is not told here. It hears onPurchaseSubmittedToWallet once the receipt is
        // sent, or a purchase failure.
        sendProviderReceipt(purchase);
    }

    @Override
    public void onProviderPurchaseFailed(@NonNull final PaymentError paymentError,
                                         @NonNull final PaymentPurchase purchase) {
        logger.debug("onProviderPurchaseFailed - Error: "
                     + paymentError.toString() + ", Purchase: " + purchase);
        // The server session is marked "failed" before the game is told. Receipt-send and payload
        // failures outside a resolve also pass through here.
        paymentSessionApi.updateSession(purchase, "failed");
        raisePurchaseFailed(paymentError, purchase);
    }

    @Override
    public void onProviderPurchaseCancelled(@NonNull final PaymentPurchase purchase) {
        logger.verbose("onProviderPurchaseCancelled - on purchase cancelled by user; " + purchase.toString());
        // The server session is marked "cancel", unlike the "failed" state used for errors.
        paymentSessionApi.updateSession(purchase, "cancel");
        paymentCallbacks.onPurchaseCancelled(purchase);
    }

    @Override
    public void onProviderPurchasePending(final PaymentPurchase purchase) {
        logger.debug("onProviderPurchasePending - Purchase: " + purchase);
        // Nothing is sent to the session API, and the stored session is left in place.
        paymentCallbacks.onPurchasePending(purchase);
    }

    //**********************************************************************************************
    //End private provider callback methods
    //**********************************************************************************************

    //**********************************************************************************************
    //Global on provider validation response action methods
    //**********************************************************************************************

    private void sendProviderReceipt(@NonNull final PaymentPurchase purchase) {
        // While resolving, both outcomes just continue the loop; the entry stays at index 0 with
        // isValidationRequested set, so the next pass consumes it. Outside a resolve, success
        // reaches the game as submitted to wallet, and failure goes through
        // onProviderPurchaseFailed, which also marks the session failed.
        sendProviderReceipt(purchase, new ProviderReceiptSentListener() {
            @Override
            public void onProviderReceiptSentSuccess(final PaymentPurchase paymentPurchase) {
                logger.debug("onProviderReceiptSentSuccess - on provider receipt sent; " + paymentPurchase.toString());
                if (PaymentService.this.isResolvingPendingPurchases) {
                    //just continue with the rest of the pending purchases
                    continuePendingPurchases();
                } else {
                    paymentCallbacks.onPurchaseSubmittedToWallet(paymentPurchase);
                }
            }

            @Override
            public void onProviderReceiptSentFailure(final PaymentPurchase paymentPurchase, final PaymentError paymentError) {
                logger.debug("onProviderReceiptSentFailed - on provider receipt not sent with error " + paymentError.toString());
                if (PaymentService.this.isResolvingPendingPurchases) {
                    //just continue with the rest of the pending purchases
                    continuePendingPurchases();
                } else {
                    onProviderPurchaseFailed(paymentError, paymentPurchase);
                }
            }
        });
    }

    private void sendProviderReceipt(@NonNull final PaymentPurchase purchase,
                                     final ProviderReceiptSentListener listener) {
        logger.debug("sendProviderReceipt - giving payment the provider receipt; " + purchase.toString());

        String jsonString;
        try {
            // The provider builds the payload from the purchase and the current config; Gson then
            // serializes it to the JSON string that is sent.
            final ReceiptPayload receiptPayload = provider.createReceiptPayload(purchase, config);

            jsonString = new Gson().toJson(receiptPayload);
            logger.debug("createReceiptPayloadJson - json: " + jsonString);
        } catch (JSONException je) {
            logger.debug("onProviderReceiptSentFailed - getReceiptPayloadJson failed to build the payload ");
            // Handled like a failed send, so a resolve keeps moving and a direct purchase fails
            // with a serialization error.
            if (isResolvingPendingPurchases) {
                //just continue with the rest of the pending purchases
                continuePendingPurchases();
            } else {
                final String errorMessage = "getReceiptPayloadJson failed to build the payload";
                final PaymentError error = new PaymentError(ErrorCodes.PaymentJsonSerializationError, errorMessage);
                onProviderPurchaseFailed(error, purchase);
            }

            // Without a payload nothing is sent and the listener is never called.
            return;
        }

        // The outcome reaches the listener asynchronously.
        paymentSessionApi.sendProviderReceipt(purchase, provider.getProviderName(), jsonString, listener);
    }

    /**
     * The common path for purchase failures; it only logs and notifies the game and leaves the
     * server session untouched.
     */
    private void raisePurchaseFailed(@NonNull final PaymentError paymentError,
                                     @NonNull final PaymentPurchase paymentPurchase) {
        logger.debug("raisePurchaseFailed - Error: "
                     + paymentError.toString() + ", Purchase: " + paymentPurchase);

        paymentCallbacks.onPurchaseFailed(paymentError, paymentPurchase);
    }

    @Override
    public void onProviderPurchaseConsumeSuccess(@NonNull final PaymentPurchase paymentPurchase) {
        logger.debug("onProviderPurchaseConsumeSuccess - purchase completed; " + paymentPurchase.toString());
        // The stored session is dropped only when a consume succeeds. After a failed consume it
        // stays, so a later pending request can still find it.
        sessionStorage.remove(paymentPurchase);
        paymentCallbacks.onConsumeSuccess(paymentPurchase);
        // The game hears onConsumeSuccess before the next entry starts, and removal matches the
        // entry by equals.
        rebuiltPendingPurchasesWithData.remove(paymentPurchase);
        continueProcessingPendingPurchasesIfNeeded();
    }

    @Override
    public void onProviderPurchaseConsumeFailed(@NonNull final PaymentError paymentError,
                                                @NonNull final PaymentPurchase paymentPurchase) {
        logger.debug("onProviderPurchaseConsumeFailed - Error: "
                     + paymentError.toString() + ", Purchase ID: " + paymentPurchase.getProductIdentifier());

        // A failed consume also removes the entry, so a resolve never retries it in the same run.
        paymentCallbacks.onConsumeFailed(paymentError, paymentPurchase);
        rebuiltPendingPurchasesWithData.remove(paymentPurchase);
        continueProcessingPendingPurchasesIfNeeded();
    }
    //**********************************************************************************************
    //End Global on provider validation response action methods
    //**********************************************************************************************

    //**********************************************************************************************
    //Start helper methods
    //**********************************************************************************************
    private static PaymentProvider createProvider(final String providerName) {
        // Any exception, such as a missing class, a class that is not a PaymentProvider or one
        // without an accessible no-argument constructor, is logged and turned into null.
        logger.debug("PaymentService.createProvider - creating provider: " + providerName);
        try {
            final Class<?> providerClass = Class.forName(providerName);
            return (PaymentProvider) providerClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("PaymentService.createProvider -  Provider '" + providerName + "' not found.");
            return null;
        }
    }

    //**********************************************************************************************
    //Start private helper methods
    //**********************************************************************************************

    private void processPendingPurchases() {
        logger.debug("processPendingPurchases - processing pending purchases");

        // This drains pendingPurchases one entry per call. Each entry is rebuilt either
        // synchronously or after an asynchronous session read, then added by
        // processPendingPurchases(PaymentPurchase), which calls back in here. Only when the queue
        // is empty is the request finished and the rebuilt list reported to the game.
        if (pendingPurchases.isEmpty()) {
            //we have processed them all.
            requestingPendingPurchases = false;
            // The rebuilt list is reported even when it is empty, for example when every entry was
            // filtered out.
            paymentCallbacks.onPendingPurchasesRequestSuccess(rebuiltPendingPurchasesWithData);

            if (autoResolvePendingPurchases) {
                // With an empty list this immediately reaches continuePendingPurchaseFinished.
                continuePendingPurchases();
            }
        } else {
            //begin to process the next pending purchase.
            final PendingPurchase pendingPurchase = pendingPurchases.remove(0);
            logger.debug("processPendingPurchasesWithoutState - set current purchase from pending purchase; " + pendingPurchase.toString());

            // Only non-external entries fall back to the stored session; external ones without a
            // session skip the server read.
            if (!PaymentSession.isValid(pendingPurchase.session) && !pendingPurchase.isExternalProduct) {
                pendingPurchase.session = sessionStorage.read(pendingPurchase);
            }

            if (PaymentSession.isValid(pendingPurchase.session)) {
                // Both callbacks end in processPendingPurchases(PaymentPurchase), so the queue
                // advances whether or not the read succeeds.
                paymentSessionApi.readSession(pendingPurchase, new SessionReadListener() {
                    @Override
                    public void onSessionReadSuccess(final PendingPurchase readPurchase,
                                                     final SessionGetResponse sessionGetResponse) {
                        logger.debug("onGetSessionSuccess - on session for purchase received " + sessionGetResponse.toString());

                        // Most purchase data is rebuilt from the server's answer, with literal
                        // zeros, false and an empty string for the rest.
                        final PaymentPurchase copyPurchase = new PaymentPurchase(sessionGetResponse.productId,
                                                                                 sessionGetResponse.signature,
                                                                                 sessionGetResponse.featureMainType,
                                                                                 sessionGetResponse.featureSubType,
                                                                                 sessionGetResponse.premiumAmount,
                                                                                 sessionGetResponse.payload,
                                                                                 sessionGetResponse.locale,
                                                                                 sessionGetResponse.crmTargetId,
                                                                                 0,
                                                                                 0,
                                                                                 false,
                                                                                 sessionGetResponse.bonusPremiumAmount,
                                                                                 sessionGetResponse.bonusExpiresAt,
                                                                                 "",
                                                                                 0,
                                                                                 0,
                                                                                 0);
                        // Uses the provider's product when one is attached and otherwise builds
                        // one from the session response.
                        if (pendingPurchase.product == null) {
                            copyPurchase.product = new PaymentProduct(sessionGetResponse);
                        } else {
                            copyPurchase.product = pendingPurchase.product;
                        }
                        copyPurchase.session = new PaymentSession(sessionGetResponse.sessionId,
                                                                  sessionGetResponse.token,
                                                                  sessionGetResponse.status);
                        // The receipt and purchase data still come from the provider's pending
                        // purchase, since the server answer does not supply them.
                        copyPurchase.providerReceipt = pendingPurchase.providerReceipt;
                        copyPurchase.providerPurchaseData = pendingPurchase.providerPurchaseData;

                        processPendingPurchases(copyPurchase);
                    }

                    @Override
                    public void onSessionReadFailure(final PendingPurchase readPurchase,
                                                     final PaymentError paymentError) {
                        logger.debug("onGetSessionFailed - on session for purchase failed with error " + paymentError.toString());
                        // try again without paymentSessionId
                        final PaymentPurchase copyPurchase = new PaymentPurchase(readPurchase);
                        copyPurchase.session = null;
                        processPendingPurchases(copyPurchase);
                    }
                });
            } else {
                // Entries without a valid session are added as they are.
                processPendingPurchases(new PaymentPurchase(pendingPurchase));
            }
        }
    }

    /**
     * The config is checked first, so without a config the game gets configMissingError even
     * during a resolve. Both failures go straight to the game and bypass raisePurchaseFailed.
     */
    private boolean validatePurchaseEntry(final PaymentPurchase purchase) {
        if (config == null) {
            logger.error(configMissingError.getMessage());
            paymentCallbacks.onPurchaseFailed(configMissingError, purchase);
            return false;
        } else if (isResolvingPendingPurchases) {
            final String errorMessage = "Starting a new purchase is currently not allowed. Reason(s):\n";
            logger.error("purchase - " + errorMessage + "Pending purchases are being resolved.\n");
            final PaymentError error = new PaymentError(ErrorCodes.PaymentPurchaseAlreadyInProgressError, errorMessage + "Pending purchases are being resolved.\n");
            paymentCallbacks.onPurchaseFailed(error, purchase);
            return false;
        } else {
            return true;
        }
    }

    /**
     * If no offer matches, the entry is dropped and the loop moves on. Otherwise the offer's data
     * is copied onto the purchase, a new session is created and the receipt is sent, and a
     * successful send ends in consume.
     */
    void handleExternalPurchase(final PaymentPurchase purchase) {
        final PaymentOffer paymentOffer = getPaymentOfferForPurchase(purchase);

        if (paymentOffer == null) {
            logger.error("continuePendingPurchases - no payment offer found for purchase " + purchase);
            rebuiltPendingPurchasesWithData.remove(purchase);
            continuePendingPurchases();
        } else {
            // Overwrites the product and reward data with the offer's values before the session is
            // created, so the session carries the offer's data.
            purchase.product = paymentOffer.product;
            purchase.premiumAmount = paymentOffer.premiumAmount;
            purchase.featureMainType = paymentOffer.featureMainType;
            purchase.featureSubType = paymentOffer.featureSubType;
            purchase.signature = paymentOffer.signature;
            purchase.developerPayload = paymentOffer.developerPayload;
            purchase.bonusPremiumAmount = paymentOffer.bonusPremiumAmount;
            purchase.bonusExpiresAt = paymentOffer.bonusExpiresAt;

            paymentSessionApi.createSession(config,
                                            purchase,
                                            provider.getProviderName(),
                                            paymentSessionPurchase -> {
                                                // The flag is set on the rebuilt entry, so if
                                                // sending fails during a resolve, the next pass of
                                                // continuePendingPurchases consumes it instead of
                                                // coming back here.
                                                purchase.isValidationRequested = true;
                                                sendProviderReceipt(paymentSessionPurchase, new ProviderReceiptSentListener() {
                                                                 @Override
                                                                 public void onProviderReceiptSentSuccess(PaymentPurchase purchase) {
                                                                     // The consume callbacks then remove the entry and
                                                                     // continue the resolve.
                                                                     consume(purchase);
                                                                 }

                                                                 @Override
                                                                 public void onProviderReceiptSentFailure(PaymentPurchase paymentPurchase,
                                                                                                          final PaymentError paymentError) {
                                                                     logger.debug("onProviderReceiptSentFailed - on provider receipt not sent with error " + paymentError.toString());
                                                                     if (PaymentService.this.isResolvingPendingPurchases) {
                                                                         //just continue with the rest of the pending purchases
                                                                         continuePendingPurchases();
                                                                     } else {
                                                                         onProviderPurchaseFailed(paymentError, paymentPurchase);
                                                                     }
                                                                 }
                                                             });
                                            },
                                            (paymentError, paymentPurchase) -> {
                // A session-creation failure for an external product is reported as a
                // pending-request failure, not a purchase failure; the entry is passed over and
                // resolving goes on.
                paymentCallbacks.onPendingPurchasesRequestFailed(paymentError);
                rebuiltPendingPurchasesWithData.remove(purchase);
                continuePendingPurchases();
            });
        }
    }

    /**
     * Returns the first offer with a valid identifier equal to the purchase's identifier, or null
     * when none matches or no offers were set.
     */
    private PaymentOffer getPaymentOfferForPurchase(final PaymentPurchase rebuiltPendingPurchase) {
        for (final PaymentOffer paymentOffer : paymentOffers) {
            if (paymentOffer.isProductIdentifierValid() && paymentOffer.getProductIdentifier().equals(rebuiltPendingPurchase.getProductIdentifier())) {
                return paymentOffer;
            }
        }
        return null;
    }

    //**********************************************************************************************
    //End private helper methods
    //**********************************************************************************************
    void processPendingPurchases(PaymentPurchase copyPurchase) {
        // Shared by the synchronous branch and both session-read callbacks: it appends, then takes
        // the next queued entry.
        rebuiltPendingPurchasesWithData.add(copyPurchase);
        processPendingPurchases();
    }

    //**********************************************************************************************
    //Test methods
    //**********************************************************************************************
    PaymentConfig getPaymentConfig() {
        // Returns null until connect has applied a config.
        return config;
    }

    List<PaymentOffer> getPaymentOffers() {
        // Returns the live list, so changes made by a caller show up in later lookups.
        return paymentOffers;
    }

    void setSessionStorageInternal(SessionStorage sessionStorage) {
        // Replaces the storage used for all later reads, writes and removals, including the load
        // in initialize.
        this.sessionStorage = sessionStorage;
    }
}
