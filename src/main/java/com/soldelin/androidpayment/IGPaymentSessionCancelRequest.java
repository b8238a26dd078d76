/*
 * Tells the payment service that a payment session is cancelled by sending one PUT with status
 * "cancel" to that session's URL. When a purchase fails because the user cancelled it, the payment
 * queue builds this request through the actor builder and calls cancel once. The outcome is only
 * logged in the two delegate callbacks and is not passed on to any other object.
 */
package com.soldelin.androidpayment;

import com.soldelin.androidpayment.network.Decodeable;
import com.soldelin.androidpayment.network.IGHTTPRequest;
import com.soldelin.androidpayment.network.IGHTTPRequestDelegate;
import com.soldelin.androidpayment.network.JSONEncoder;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class IGPaymentSessionCancelRequest implements IGHTTPRequestDelegate {

    private final String TAG = IGPaymentSessionCancelRequest.class.getSimpleName();
    /*
     Private iVars
      */
    private IGHTTPRequest request;
    /**
     * Both must be set before cancel() is called; the no-argument constructor leaves them null.
     */
    private IGPaymentConfig paymentConfig;
    private IGPaymentSession paymentSession;


    /**
     * Constructor of an IGPaymentSessionCancelRequest
     */
    public IGPaymentSessionCancelRequest () {
        super();
    }

    /**
     * Constructor of an IGPaymentSessionCancelRequest
     * @param config the payment config so we reach the correct service
     * @param session the session to cancel
     */
    public IGPaymentSessionCancelRequest (IGPaymentConfig config, IGPaymentSession session) {
        this.paymentConfig = config;
        this.paymentSession = session;
    }
    /**
     * Returns a new request for the given values; the fields of this instance are neither copied
     * nor changed.
     */
    public IGPaymentSessionCancelRequest createCopyWith(IGPaymentConfig config, IGPaymentSession session) {
        return new IGPaymentSessionCancelRequest(config, session);
    }
    /**
     * Cancels the payment session
     */
    public void cancel() {
        PaymentLog.v(TAG, "cancel");
        try {
            // The URL comes from the config's session URL built with the session id as a decimal
            // string, so id 42 gives the URL for "42".
            URL url = new URL(this.paymentConfig.generateRequestSessionURL(new Integer(this.paymentSession.getSessionId()).toString()));
            this.request = new IGHTTPRequest(url);
            // The reply expected from the service is 204 No Content.
            this.request.setExpectedStatusCode(HttpURLConnection.HTTP_NO_CONTENT);
            this.request.setHttpMethod(IGHTTPRequest.IGHTTPMethod.PUT);
            this.request.setValueForHTTPHeaderField("application/x-www-form-urlencoded", "Content-Type");
            this.request.setValueForHTTPHeaderField(this.paymentSession.getToken(), "TOKEN");
            this.request.setValueForHTTPHeaderField("2.0.0", "API-VERSION");
            HashMap<String, Object> params = new HashMap<>();
            params.put("status", "cancel");
            this.request.setBodyEncoder(new JSONEncoder(params));
            // Set before start() so that the finish and fail callbacks reach this object.
            this.request.setDelegate(this);
            this.request.start();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void httpRequestDidFinish(IGHTTPRequest request, Decodeable decodeable) {
        // Success is only logged; no other object learns that the session was cancelled.
        PaymentLog.v("IGPSessionCancelR", "Finished to cancel session with id " + this.paymentSession.getSessionId());
    }

    @Override
    public void httpRequestDidFail(IGHTTPRequest request, Integer errorCode, IGHTTPRequest.IGHTTPError error) {
        PaymentLog.w("IGPSessionCancelR", "Failed to cancel session with id " + this.paymentSession.getSessionId());
    }
}
