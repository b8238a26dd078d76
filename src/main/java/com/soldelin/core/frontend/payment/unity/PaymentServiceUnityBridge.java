/*
 * Adapts a PaymentService to calls from Unity that pass only strings and primitives. Each request
 * arrives as JSON, is parsed with Gson into a config, product list or purchase, and is forwarded
 * to the service. Failures are reported back through PaymentCallbacks instead of being thrown.
 * initialize must run first, because it creates the service and points the callback bridge at the
 * named Unity listener object; until then, queries return fixed defaults and requests fire their
 * failure callback. All parsers share one GsonBuilder, and connect switches it to upper-camel-case
 * field naming, which stays in effect for every later parse.
 */
package com.soldelin.core.frontend.payment.unity;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.soldelin.core.frontend.logging.Logger;
import com.soldelin.core.frontend.payment.Loca;
import com.soldelin.core.frontend.payment.PaymentService;
import com.soldelin.core.frontend.payment.callbacks.PaymentCallbacks;
import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.json.GsonEnumToIntTypeAdapter;
import com.soldelin.core.frontend.payment.sessionapi.PaymentSessionApi;
import com.soldelin.core.frontend.payment.unity.log.UnityLogger;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class PaymentServiceUnityBridge {

    private static final String CALL_ERROR_STR = "unexpected error during ";
    private static final String JSON_PARSING_ERROR_STR = "json parsing error: ";
    private static final String NO_CONFIG_STR = "no payment configuration was provided.";
    private static final String NOT_INITIALIZED_WARNING = "Service not initialized.";

    private final PaymentCallbacks callbacks;
    private final GsonBuilder jsonBuilder;

    /**
     * Null after the public constructor until initialize assigns it; most public methods test it
     * to choose between the not-initialized path and the real call.
     */
    private PaymentService paymentService;

    /**
     * Takes a ready service and callbacks, so no Unity activity or initialize call is needed;
     * initialize's cast succeeds only if callbacks is a PaymentCallbacksUnityBridge.
     */
    PaymentServiceUnityBridge(PaymentService paymentService, PaymentCallbacks callbacks) {
        this.jsonBuilder = new GsonBuilder()
                .registerTypeAdapterFactory(GsonEnumToIntTypeAdapter.ENUM_FACTORY);
        this.paymentService = paymentService;
        this.callbacks = callbacks;
    }

    /**
     * Installs UnityLogger as the global logger and creates the callback bridge; the service
     * itself is built later by initialize, which needs the Unity activity.
     */
    public PaymentServiceUnityBridge() {
        Logger.setLogger(new UnityLogger());

        this.callbacks = new PaymentCallbacksUnityBridge();
        this.jsonBuilder = new GsonBuilder().registerTypeAdapterFactory(
                GsonEnumToIntTypeAdapter.ENUM_FACTORY);
    }

    /**
     * Builds the service on UnityPlayer.currentActivity, tells the callback bridge which Unity
     * object receives results, then initializes the service; calling it again replaces the
     * previous service.
     */
    public void initialize(final String listenerObjectName) {
        this.paymentService = new PaymentService(UnityPlayer.currentActivity, callbacks,
                new PaymentSessionApi());
        ((PaymentCallbacksUnityBridge) callbacks).setListenerObject(listenerObjectName);

        paymentService.initialize();
    }

    /**
     * Same sequence as the one-argument form, but the session API is built with overrideServerUrl.
     */
    public void initialize(final String listenerObjectName, final String overrideServerUrl) {
        this.paymentService = new PaymentService(UnityPlayer.currentActivity, callbacks,
                new PaymentSessionApi(overrideServerUrl));
        ((PaymentCallbacksUnityBridge) callbacks).setListenerObject(listenerObjectName);

        paymentService.initialize();
    }

    public void setLocale(final String regionCode) {
        Loca.setLocale(regionCode);
    }

    public void connect(final String paymentConfigJson) {
        if (paymentService == null) {
            callbacks.onConnectFailed(new PaymentError(ErrorCodes.PaymentJsonSerializationError,
                    NOT_INITIALIZED_WARNING));

            return;
        }

        final PaymentConfig config;

        try {
            // setFieldNamingPolicy changes the shared builder itself, not a copy, so config keys
            // are matched in upper camel case (field hostName reads key HostName), and later
            // parses in requestProducts, purchase and consume use the same policy.
            config = jsonBuilder.setFieldNamingPolicy(
                            FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .create()
                    .fromJson(paymentConfigJson, PaymentConfig.class);
        } catch (Exception ex) {
            callbacks.onConnectFailed(new PaymentError(
                    ErrorCodes.PaymentJsonSerializationError,
                    JSON_PARSING_ERROR_STR + ex.getLocalizedMessage()));

            return;
        }

        // Gson returns null for a null or empty input string, which gets past the catch above and
        // is rejected here as an invalid configuration.
        if (config == null) {
            callbacks.onConnectFailed(new PaymentError(
                    ErrorCodes.PaymentConfigurationInvalidError, NO_CONFIG_STR));

            return;
        }

        // Exceptions from the service become a PaymentUnknownError callback rather than
        // propagating into Unity.
        try {
            paymentService.connect(config);
        } catch (Exception ex) {
            callbacks.onConnectFailed(new PaymentError(
                    ErrorCodes.PaymentUnknownError,
                    describeCallError("connect", ex)));
        }
    }

    /**
     * Silently does nothing before initialize; no callback fires.
     */
    public void disconnect() {
        if (paymentService == null) return;

        paymentService.disconnect();
    }

    public boolean isConnected() {
        if (paymentService == null) return false;

        return paymentService.isConnected();
    }

    /**
     * The getters here answer with fixed values before initialize: false, "unknown" or the empty
     * string.
     */
    public String getProviderName() {
        if (paymentService == null) return "unknown";

        return paymentService.getProviderName();
    }

    public boolean isDirectToCustomerOptionAllowed() {
        if (paymentService == null) return false;

        return paymentService.isDirectToCustomerOptionAllowed();
    }

    public String getStoreCountryCode() {
        if (paymentService == null) return "";

        return paymentService.getStoreCountryCode();
    }

    /**
     * Expects a JSON array of identifier strings such as ["gems_100","gems_500"]; the TypeToken
     * makes Gson build a List<String>, and both parse errors and service errors go to
     * onProductsRequestFailed.
     */
    public void requestProducts(final String productIdentifiersJson) {
        if (paymentService == null) {
            callbacks.onProductsRequestFailed(new PaymentError(ErrorCodes.PaymentJsonSerializationError,
                    NOT_INITIALIZED_WARNING));

            return;
        }

        final List<String> identifiers;

        try {
            identifiers = jsonBuilder.create()
                    .fromJson(productIdentifiersJson, new TypeToken<List<String>>() {}.getType());
        } catch (Exception ex) {
            callbacks.onProductsRequestFailed(new PaymentError(
                    ErrorCodes.PaymentJsonSerializationError,
                    JSON_PARSING_ERROR_STR + ex.getLocalizedMessage()));

            return;
        }

        try {
            paymentService.requestProducts(identifiers);
        } catch (Exception ex) {
            callbacks.onProductsRequestFailed(new PaymentError(
                    ErrorCodes.PaymentUnknownError,
                    describeCallError("requestProducts", ex)));
        }
    }

    public void purchase(final String offerJson) {
        this.purchase(offerJson, null);
    }

    /**
     * optionsJson, when present, parses to a PaymentProduct, and only its product identifier is
     * passed on. Service errors report the parsed transaction, while the not-initialized and parse
     * failures report a new empty PaymentPurchase.
     */
    public void purchase(final String transactionJson,
                         final String optionsJson) {
        if (paymentService == null) {
            callbacks.onPurchaseFailed(new PaymentError(ErrorCodes.PaymentJsonSerializationError,
                    NOT_INITIALIZED_WARNING), new PaymentPurchase());

            return;
        }

        final PaymentPurchase transaction;

        try {
            transaction = jsonBuilder.create().fromJson(transactionJson, PaymentPurchase.class);
        } catch (Exception ex) {
            callbacks.onPurchaseFailed(new PaymentError(
                    ErrorCodes.PaymentJsonSerializationError,
                    JSON_PARSING_ERROR_STR + ex.getLocalizedMessage()),
                    new PaymentPurchase());

            return;
        }

        if (optionsJson == null) {
            try {
                paymentService.purchase(transaction);
            } catch (Exception ex) {
                callbacks.onPurchaseFailed(new PaymentError(
                        ErrorCodes.PaymentUnknownError,
                        describeCallError("purchase", ex)), transaction);
            }

            return;
        }

        final PaymentProduct product;

        try {
            product = jsonBuilder.create().fromJson(optionsJson, PaymentProduct.class);
        } catch (Exception ex) {
            callbacks.onPurchaseFailed(new PaymentError(
                    ErrorCodes.PaymentJsonSerializationError,
                    JSON_PARSING_ERROR_STR + ex.getLocalizedMessage()),
                    new PaymentPurchase());

            return;
        }

        // An empty or JSON-null optionsJson parses to a null product; the NullPointerException
        // from getProductIdentifier is caught here and reported as PaymentUnknownError.
        try {
            paymentService.purchase(transaction, product.getProductIdentifier());
        } catch (Exception ex) {
            callbacks.onPurchaseFailed(new PaymentError(
                    ErrorCodes.PaymentUnknownError,
                    describeCallError("purchase", ex)), transaction);
        }
    }

    /**
     * Parses the transaction as purchase does. Earlier failures report an empty PaymentPurchase,
     * and service errors report the parsed one.
     */
    public void consume(final String transactionJson) {
        if (paymentService == null) {
            callbacks.onConsumeFailed(new PaymentError(
                    ErrorCodes.PaymentJsonSerializationError, NOT_INITIALIZED_WARNING),
                    new PaymentPurchase());

            return;
        }

        final PaymentPurchase transaction;

        try {
            transaction = jsonBuilder.create().fromJson(transactionJson, PaymentPurchase.class);
        } catch (Exception ex) {
            callbacks.onConsumeFailed(new PaymentError(
                    ErrorCodes.PaymentJsonSerializationError, JSON_PARSING_ERROR_STR + ex.getLocalizedMessage()),
                    new PaymentPurchase());

            return;
        }

        try {
            paymentService.consume(transaction);
        } catch (Exception ex) {
            callbacks.onConsumeFailed(
                    new PaymentError(ErrorCodes.PaymentUnknownError, describeCallError("consume", ex)),
                    transaction);
        }
    }

    /**
     * Unlike connect or purchase, exceptions from this service call are not caught here and reach
     * the Unity caller.
     */
    public void requestPendingPurchases(boolean updatePurchaseState, boolean acknowledgeUnacknowledgedPurchases) {
        if (paymentService == null) {
            callbacks.onPendingPurchasesRequestFailed(new PaymentError(
                    ErrorCodes.PaymentJsonSerializationError, NOT_INITIALIZED_WARNING));

            return;
        }

        paymentService.requestPendingPurchases(updatePurchaseState, acknowledgeUnacknowledgedPurchases);
    }

    public void continuePendingPurchases() {
        if (paymentService == null) {
            return;
        }

        paymentService.continuePendingPurchases();
    }

    /**
     * Returns the empty string before initialize, so callers treat "" as no id.
     */
    public String createPaymentSessionTrackingId() {
        if (paymentService == null) {
            return "";
        }

        return paymentService.createPaymentSessionTrackingId();
    }

    /**
     * For example, source "consume" with an IllegalStateException saying "busy" gives "unexpected
     * error during consume: IllegalStateException: busy".
     */
    private static String describeCallError(String source, Exception ex) {
        return CALL_ERROR_STR + source + ": " + ex.getClass().getSimpleName()
                + ": " + ex.getLocalizedMessage();
    }

    public void forceError() {
        paymentService.forceError();
    }
}
