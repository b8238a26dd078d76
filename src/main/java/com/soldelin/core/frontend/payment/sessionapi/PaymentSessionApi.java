/*
 * Talks to the payment server's session endpoints through a PaymentNetworkClient. Each public call
 * builds JSON headers, adding the session token when there is one, and sends the request. It wraps
 * the caller's listener in a Callbacks subclass that parses the answer with Gson. setConfig must
 * run before any request, because it creates the network client. Every kind of failure (unexpected
 * status, IO error, unparsable JSON) reaches the caller's failure listener as a PaymentError,
 * except in updateSession, which only logs.
 */
package com.soldelin.core.frontend.payment.sessionapi;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonObject;
import com.soldelin.core.frontend.payment.LocalLogger;
import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.data.PendingPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.network.PaymentNetworkClient;
import com.soldelin.core.frontend.payment.network.PaymentNetworkClientCallbacks;
import com.soldelin.core.frontend.payment.sessionapi.data.SessionCreationRequest;
import com.soldelin.core.frontend.payment.sessionapi.data.SessionCreationResponse;
import com.soldelin.core.frontend.payment.sessionapi.data.SessionGetResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * The payment server's session API: creates a session for each purchase, reads it back, updates
 * its status and hands in the store's receipt. Results arrive on the network thread.
 */
public class PaymentSessionApi {
    private static final LocalLogger logger = new LocalLogger("PaymentSessionApi");

    public interface SessionCreatedListener {
        void onSessionCreated(PaymentPurchase purchase);
    }

    public interface SessionCreatedFailureListener {
        void onSessionCreatedFailure(PaymentError paymentError, PaymentPurchase purchase);
    }

    /**
     * One Gson instance serves both request bodies and response parsing.
     */
    private final Gson gson = new Gson();
    private PaymentNetworkClient networkClient;
    /**
     * Used by the four-argument createSession, which passes on whatever is stored here, null if it
     * was never set.
     */
    private SessionCreatedFailureListener defaultSessionCreatedFailureListener;
    /**
     * Fixed at construction; each setConfig call prefers it over the environment's URL.
     */
    private final String overrideServerUrl;

    public PaymentSessionApi() {
        this(null);
    }

    /**
     * @param overrideServerUrl when not null, the server used instead of the environment's one.
     */
    public PaymentSessionApi(String overrideServerUrl) {
        this.overrideServerUrl = overrideServerUrl;
    }

    public void setDefaultSessionCreatedFailureListener(SessionCreatedFailureListener listener) {
        this.defaultSessionCreatedFailureListener = listener;
    }

    /**
     * Takes the server of the config's environment (or the override server) and its timeout.
     */
    public void setConfig(PaymentConfig config) {
        // The override wins. Without it, a config with no environment gives a null base URL, which
        // is passed on unchanged.
        final String baseUrl = overrideServerUrl != null ? overrideServerUrl
                : config.getEnvironment() == null ? null : config.getEnvironment().getServerUrl();
        // Each call replaces the network client, so requests started afterwards use the new server
        // and timeout.
        networkClient = new PaymentNetworkClient(baseUrl, config.getTimeoutInMs());
    }

    public void createSession(PaymentConfig config, PaymentPurchase purchase, String providerName,
                              SessionCreatedListener onCreated) {
        createSession(config, purchase, providerName, onCreated, defaultSessionCreatedFailureListener);
    }

    /**
     * On success the purchase carries the new session when it is handed to onCreated.
     */
    public void createSession(PaymentConfig config, PaymentPurchase purchase, String providerName,
                              SessionCreatedListener onCreated, SessionCreatedFailureListener onFailed) {
        // The body is built from the purchase, the config and the provider name. The session id
        // and token come back only in the response.
        final String body = gson.toJson(new SessionCreationRequest(purchase, config, providerName));
        networkClient.createSession(body, headers(null), new Callbacks("createSession") {
            @Override
            void onSuccess(String responseBody) {
                final SessionCreationResponse response = gson.fromJson(responseBody, SessionCreationResponse.class);
                // The purchase is changed in place before onCreated runs. Later calls with the
                // same object, such as updateSession or sendProviderReceipt, therefore use this
                // session's id and token.
                purchase.session = new PaymentSession(response.sessionId, response.token, response.status);
                onCreated.onSessionCreated(purchase);
            }

            @Override
            void onFailure(PaymentError error) {
                onFailed.onSessionCreatedFailure(error, purchase);
            }
        });
    }

    public void readSession(PendingPurchase purchase, SessionReadListener listener) {
        // Requires purchase.session to be set: its token goes into the headers and its id selects
        // the session.
        networkClient.getSession(headers(purchase.session.token), purchase.session.sessionId, new Callbacks("readSession") {
            @Override
            void onSuccess(String responseBody) {
                listener.onSessionReadSuccess(purchase, gson.fromJson(responseBody, SessionGetResponse.class));
            }

            @Override
            void onFailure(PaymentError error) {
                listener.onSessionReadFailure(purchase, error);
            }
        });
    }

    /**
     * Sets the status of the purchase's session ("cancel", "failed"); the answer is only logged. A
     * purchase without a session has nothing to update.
     */
    public void updateSession(PaymentPurchase purchase, String status) {
        // With a null purchase, or a session that PaymentSession.isValid rejects, no request is
        // sent and the caller gets no error, only a log line.
        if (purchase == null || !PaymentSession.isValid(purchase.session)) {
            logger.warning("updateSession - no session to set to " + status + ": " + purchase);
            return;
        }
        // JsonObject escapes the status string. For example, "cancel" gives the body
        // {"status":"cancel"}.
        final JsonObject body = new JsonObject();
        body.addProperty("status", status);
        networkClient.updateSession(body.toString(), headers(purchase.session.token), purchase.session.sessionId, new Callbacks("updateSession") {
            @Override
            void onSuccess(String responseBody) {
                logger.debug("updateSession - session " + purchase.session.sessionId + " set to " + status);
            }

            @Override
            void onFailure(PaymentError error) {
                logger.warning("updateSession - failed: " + error);
            }
        });
    }

    public void sendProviderReceipt(PaymentPurchase purchase, String providerName, String receiptJson,
                                    ProviderReceiptSentListener listener) {
        // Unlike readSession, a missing session is allowed here. The token is then null and no
        // TOKEN header is sent.
        final String token = purchase.session != null ? purchase.session.token : null;
        networkClient.sendProviderReceipt(receiptJson, headers(token), providerName, new Callbacks("sendProviderReceipt") {
            @Override
            void onSuccess(String responseBody) {
                listener.onProviderReceiptSentSuccess(purchase);
            }

            @Override
            void onFailure(PaymentError error) {
                listener.onProviderReceiptSentFailure(purchase, error);
            }
        });
    }

    private static Map<String, String> headers(String token) {
        final Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // An empty token counts as no token, so no TOKEN header is added.
        if (token != null && !token.isEmpty()) {
            headers.put("TOKEN", token);
        }
        return headers;
    }

    /**
     * Turns the network client's outcomes into one success and one failure, with the error codes of
     * the payment library.
     */
    private abstract static class Callbacks implements PaymentNetworkClientCallbacks {
        /**
         * The operation name, which starts every error message this wrapper builds.
         */
        private final String request;

        Callbacks(String request) {
            this.request = request;
        }

        abstract void onSuccess(String responseBody);

        abstract void onFailure(PaymentError error);

        @Override
        public void execute(String body) {
            // Only a JsonParseException thrown while onSuccess runs becomes a failure; this
            // includes one raised inside the listener. Other exceptions from the listener pass
            // through to the network client.
            try {
                onSuccess(body);
            } catch (JsonParseException e) {
                // Example: createSession receiving a body that is not valid JSON reports
                // PaymentJsonSerializationError with "createSession - unreadable answer: "
                // followed by the body.
                onFailure(new PaymentError(ErrorCodes.PaymentJsonSerializationError, request + " - unreadable answer: " + body));
            }
        }

        @Override
        public void onUnexpectedResponseCode(int responseCode, String errorBody) {
            // An unexpected status and an IO error both become PaymentUnknownError. The request
            // name, status code and body are kept only in the message.
            onFailure(new PaymentError(ErrorCodes.PaymentUnknownError, request + " - response code " + responseCode + ": " + errorBody));
        }

        @Override
        public void onIoException(String message) {
            onFailure(new PaymentError(ErrorCodes.PaymentUnknownError, request + " - " + message));
        }
    }
}
