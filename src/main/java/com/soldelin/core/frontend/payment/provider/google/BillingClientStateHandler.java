/*
 * Tracks whether the Google Play billing connection can be used by checking both its own state and
 * the live state of the wrapped billing client, and passes each connection outcome on to a
 * listener. The billing library calls onBillingSetupFinished or onBillingServiceDisconnected after
 * a connection is started with this handler. Those calls set the state and tell the listener, with
 * a flag that says whether the attempt was a reconnect. Callers set CONNECTING or RECONNECTING
 * before starting a connection so that the result takes the right branch.
 */
package com.soldelin.core.frontend.payment.provider.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.soldelin.core.frontend.payment.LocalLogger;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.provider.google.requests.BillingClientWrapper;
import com.soldelin.core.frontend.payment.provider.google.utils.ProviderGoogleUtils;

public class BillingClientStateHandler implements BillingClientStateListener {

    private static final LocalLogger logger = new LocalLogger("BillingClientStateHandler");

    /**
     * Not final because it is replaced when a closed client is recreated; isConnected reads it, so
     * it must point at the live client.
     */
    private BillingClientWrapper billingClientWrapper;

    private final BillingClientStateUpdateListener listener;

    public BillingClientStateHandler(BillingClientWrapper billingClientWrapper, BillingClientStateUpdateListener listener) {
        this.billingClientWrapper = billingClientWrapper;
        this.listener = listener;
    }

    enum ConnectionState {
        DISCONNECTED,
        CONNECTING,
        RECONNECTING,
        CONNECTED
    }

    /**
     * Starts DISCONNECTED. onBillingSetupFinished only checks for RECONNECTING, so CONNECTING and
     * DISCONNECTED lead to the same plain connect result.
     */
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;

    public boolean isConnected() {
        return isConnected(false);
    }

    /**
     * Both checks must agree. For example, if the state is still CONNECTED but the client reports
     * DISCONNECTED after the service dropped, the result is false. With allowToReconnect set, a
     * reconnect is also requested, but the method still returns the false it computed because the
     * reconnect finishes later.
     */
    public boolean isConnected(boolean allowToReconnect) {
        boolean isConnected = connectionState == ConnectionState.CONNECTED &&
                billingClientWrapper.getConnectionState() == BillingClient.ConnectionState.CONNECTED;
        if (!isConnected && allowToReconnect) {
            logger.verbose("isConnected - attempting to reconnect");
            listener.tryReconnect();
        }
        return isConnected;
    }

    @Override
    public void onBillingServiceDisconnected() {
        logger.verbose("onBillingServiceDisconnected - " + this.connectionState);
        this.connectionState = ConnectionState.DISCONNECTED;
        listener.onBillingClientDisconnected();
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        int responseCode = result.getResponseCode();
        logger.verbose("onBillingSetupFinished - " + this.billingClientWrapper + " | response: " + responseCode);
        boolean success = responseCode == BillingClient.BillingResponseCode.OK;
        // The true or false passed to the listener marks whether the attempt was a reconnect. For
        // example, an OK response while RECONNECTING sets CONNECTED and calls
        // onBillingClientSetupFinished(true). Any other code sets DISCONNECTED and reports a
        // PaymentError with the mapped error code.
        if (connectionState == ConnectionState.RECONNECTING) {
            if (success) {
                this.connectionState = ConnectionState.CONNECTED;
                listener.onBillingClientSetupFinished(true);
            } else {
                PaymentError error = new PaymentError(ProviderGoogleUtils.getErrorCode(responseCode), "Store is not connected, internal reconnect failed. Are you logged in with Play Store? Response: " + result.getResponseCode() + " :: " + result.getDebugMessage());
                this.connectionState = ConnectionState.DISCONNECTED;
                listener.onBillingClientSetupFailed(error, true);
            }
        } else {
            if (!success) {
                PaymentError error = new PaymentError(ProviderGoogleUtils.getErrorCode(responseCode), "Store is not connected, connect failed. Are you logged in with Play Store? Response: " + result.getResponseCode() + " :: " + result.getDebugMessage());
                this.connectionState = ConnectionState.DISCONNECTED;
                listener.onBillingClientSetupFailed(error, false);
            } else {
                this.connectionState = ConnectionState.CONNECTED;
                listener.onBillingClientSetupFinished(false);
            }
        }
    }

    /**
     * Must be called whenever a new wrapper replaces the old one. Otherwise isConnected keeps
     * checking a client that is no longer used.
     */
    void setBillingClientWrapper(BillingClientWrapper billingClientWrapper) {
        this.billingClientWrapper = billingClientWrapper;
    }

    public void setConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;
    }

}
