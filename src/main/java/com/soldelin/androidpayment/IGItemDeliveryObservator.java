/*
 * Watches for delivery of a single payment's item over a WebSocket. observe opens a client to the
 * config's websocket URL and subscribes with the payment session's id and token. It then waits for
 * a NOTIFY message naming that session, reports it to the delegate and closes the connection
 * through cancel. The payment, the cancelled flag and the client are shared between observe, the
 * socket callbacks and cancel. observe needs the config and delegate set by the two-argument
 * constructor or createCopyWith.
 */
package com.soldelin.androidpayment;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class IGItemDeliveryObservator {

    public static final String NOTIFY = "NOTIFY";
    private static final String TAG = IGItemDeliveryObservator.class.getSimpleName();
    private IGPayment payment;
    /**
     * Once true, matching notifications no longer reach the delegate. cancel sets it, including
     * right after the first delivery.
     */
    private boolean cancelled = false;
    private IGPaymentConfig config;
    private IGItemDeliveryObservatorDelegate delegate;
    private WebSocketClient client;

    public IGItemDeliveryObservator() {
    }

    public IGItemDeliveryObservator(IGPaymentConfig config, IGItemDeliveryObservatorDelegate delegate) {
        this.config = config;
        this.delegate = delegate;
    }

    /**
     * Builds a fresh observer with only the given config and delegate. This instance's payment,
     * client and cancelled flag are not carried over.
     */
    public IGItemDeliveryObservator createCopyWith(IGPaymentConfig config, IGItemDeliveryObservatorDelegate delegate) {

        return new IGItemDeliveryObservator(config, delegate);
    }

    public void observe(IGPayment payment) throws URISyntaxException, InterruptedException {
        PaymentLog.v(TAG, "observe");
        this.payment = payment;
        // Lets the anonymous client subclass reach this observer's payment, client and cancelled
        // fields.
        final IGItemDeliveryObservator self = this;
        client = new WebSocketClient(new URI(config.getPaymentWebsocketUrl())) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                IGPaymentSession paymentSession = self.payment.getPaymentSession();
                // For session id 42 and token "t", this sends "SUBSCRIBE 42 t".
                self.client.send(String.format("SUBSCRIBE %d %s", paymentSession.getSessionId(), paymentSession.getToken()));
            }

            @Override
            public void onMessage(String message) {
                try {
                    if (!message.startsWith(NOTIFY)) {
                        return;
                    }

                    // Expects "NOTIFY <sessionId> ...", with the second space-separated token
                    // compared as text against the session id. "NOTIFY 42" matches session 42,
                    // while "NOTIFY 7" is ignored. A message with no second token throws, and the
                    // catch below handles it.
                    String notifiedSessionId = message.split(" ")[1];
                    if (!notifiedSessionId.equals(Integer.toString(self.payment.getPaymentSession().getSessionId()))) {
                        return;
                    }

                    // cancel runs right after the delegate call, so any later matching notice is
                    // dropped.
                    if (!self.cancelled) {
                        IGItemDeliveryObservator.this.delegate.onItemDelivered(self, self.payment);
                        self.cancel();
                    }
                } catch (Exception e) {
                    // Exceptions from parsing or from the delegate are logged and swallowed here,
                    // so they do not escape the socket callback.
                    e.printStackTrace();
                    PaymentLog.v(TAG, "Couldn't parse web socket notification:" + e.toString());
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {

            }

            @Override
            public void onError(Exception ex) {

            }
        };
       // The Java-WebSocket connect call returns without waiting for the handshake, so onOpen and
       // the subscription happen later on the client's own thread.
       client.connect();
    }

    /**
     * The flag is set before closing, so a notice arriving during the close is ignored. Later
     * calls only set the flag again, because client is null after the first close.
     */
    public void cancel() {
        try {
            this.cancelled = true;
            if (this.client != null) {
                client.close();
                client = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            PaymentLog.v(TAG, "Closing websocket connection for items delivery failed:" + e.toString());
        }
    }

    @Override
    protected void finalize() throws Throwable {
        this.cancel();
        super.finalize();
    }

}
