package com.soldelin.core.frontend.payment.network;

/**
 * The outcome of one request of {@link PaymentNetworkClient}.
 */
public interface PaymentNetworkClientCallbacks {
    /**
     * A 2xx or 3xx answer, with its body.
     */
    void execute(String body);

    void onUnexpectedResponseCode(int responseCode, String errorBody);

    void onIoException(String message);
}
