/*
 * Fetches an existing payment session for an IGRestorablePayment and reports the result to an
 * IGSessionRequestDelegate. requestSession builds the URL from the config and the payment's
 * session id, sends the payment's token in a header, and registers this object as the request's
 * delegate. The decoded response becomes an IGPaymentSession, handed back together with the
 * payment, while failures arrive as an IGError tagged with a SessionCreationError. The delegate
 * must be set through setIGSessionRequestDelegate before requestSession is called, because both
 * the URL failure path and the HTTP callbacks call it.
 */
package com.soldelin.androidpayment;

import com.soldelin.androidpayment.network.IGHTTPRequest;
import com.soldelin.androidpayment.network.IGHTTPRequestDelegate;
import com.soldelin.androidpayment.network.JSONDecoder;
import com.soldelin.androidpayment.network.JSONEncoder;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class IGPaymentSessionRequest implements IGHTTPRequestDelegate<JSONDecoder> {

   private final String TAG = IGPaymentSessionRequest.class.getSimpleName();

    private static final String HTTP_METHOD_GET = "GET";
    private static final String HTTP_HEADER_API_VERSION = "API-VERSION";
    private static final String HTTP_HEADER_TOKEN = "TOKEN";

    private IGRestorablePayment restorablePayment;
    private IGSessionRequestDelegate sessionRequestDelegate;
    private IGHTTPRequest<JSONEncoder,JSONDecoder> request;
    private IGPaymentConfig config;

    public IGPaymentSessionRequest(){

    }

    /**
     * Takes no delegate; it stays null until setIGSessionRequestDelegate is called.
     */
    public IGPaymentSessionRequest(IGPaymentConfig config, IGRestorablePayment restorablePayment) {
        this.config = config;
        this.restorablePayment = restorablePayment;
    }

    /**
     * The copy gets no delegate, even if this instance has one, so the delegate must be set again
     * on the returned object.
     */
    public IGPaymentSessionRequest createCopyWith(IGPaymentConfig config, IGRestorablePayment restorablePayment){
        return new IGPaymentSessionRequest(config, restorablePayment);
    }

    public void requestSession(){

        PaymentLog.v(TAG, "request session");

        // On a malformed URL the delegate has already been told of the failure, and no request is
        // made.
        URL requestUrl = this.generateRequestURL();
        if (requestUrl == null) return;

        request = new IGHTTPRequest<JSONEncoder, JSONDecoder>(requestUrl);
        request.setDelegate(this);
        request.setExpectedStatusCode(HttpURLConnection.HTTP_OK);
        request.setValueForHTTPHeaderField("3.1.0",HTTP_HEADER_API_VERSION);
        // Sends the restorable payment's token in the TOKEN header; no body or encoder is set for
        // this request.
        request.setValueForHTTPHeaderField(this.restorablePayment.getToken(),HTTP_HEADER_TOKEN);

        request.setResponseDecoder(new JSONDecoder());

        request.start();

    }

    private URL generateRequestURL() {
        URL url = null;
        try {
         // The restorable payment's session id goes into the URL that the config builds.
         url = new URL(config.generateRequestSessionURL(restorablePayment.getSessionId()));
        } catch (MalformedURLException e) {
            // The exception text becomes an IGError, which is then passed together with
            // UnknownError to a second IGError; the delegate receives that second one.
            IGError error = new IGError<>(e.toString());
            error = new IGError<>(IGPaymentSessionCreator.SessionCreationError.UnknownError,error);
            // Throws NullPointerException here if no delegate has been set.
            sessionRequestDelegate.sessionRequestDidFailRetrievingSessionWithError(error);
        }
        return url;
    }

    public void setIGSessionRequestDelegate(IGSessionRequestDelegate sessionRequestDelegate) {
        this.sessionRequestDelegate = sessionRequestDelegate;
    }

    @Override
    public void httpRequestDidFinish(IGHTTPRequest request, JSONDecoder responseDecoder)     {
       IGPaymentSession session = new IGPaymentSession(responseDecoder.getContents());
       // The restorable payment is passed back so the delegate can tell which payment the session
       // belongs to.
       sessionRequestDelegate.sessionRequestDidRetrievePaymentSession(session,restorablePayment);
   }

    @Override
    public void httpRequestDidFail(IGHTTPRequest request, Integer statusCode, IGHTTPRequest.IGHTTPError error) {
        PaymentLog.v(TAG, "http request did fail");
        // UnknownError remains the result for any IGHTTPError not listed.
        IGPaymentSessionCreator.SessionCreationError creationError = IGPaymentSessionCreator.SessionCreationError.UnknownError;

        switch (error){
            case Unknown:
                creationError = IGPaymentSessionCreator.SessionCreationError.UnknownError;
                break;
            case NoConnection:
                creationError = IGPaymentSessionCreator.SessionCreationError.NoConnectionError;
                break;
            case EncodeContents:
                creationError = IGPaymentSessionCreator.SessionCreationError.ParseResponseError;
                break;
            // An unexpected status code becomes UnknownError here, whereas IGPaymentSessionCreator
            // reports the same case as NoConnectionError.
            case InvalidStatusCode:
                creationError = IGPaymentSessionCreator.SessionCreationError.UnknownError;
                break;
            case DecodeContents:
                creationError = IGPaymentSessionCreator.SessionCreationError.ParseResponseError;
                break;
        }

        // The delegate gets an IGError carrying the enum value, not a plain string as in
        // IGPaymentSessionCreator.
        sessionRequestDelegate.sessionRequestDidFailRetrievingSessionWithError(new IGError<>(creationError));
    }

    public IGSessionRequestDelegate getSessionRequestDelegate() {
        return sessionRequestDelegate;
    }

    public interface IGSessionRequestDelegate {
        void sessionRequestDidRetrievePaymentSession(IGPaymentSession paymentSession, IGRestorablePayment restorablePayment);
        void sessionRequestDidFailRetrievingSessionWithError(IGError<IGPaymentSessionCreator.SessionCreationError, String> error);
    }
}
