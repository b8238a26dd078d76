/*
 * Sends a session's receipt data and signature as a POST to the crediting URL from the config and
 * reports the outcome to a delegate. validate builds the URL, sets headers including the session
 * token, encodes the body from createJSONBody and starts the request with this object as its HTTP
 * delegate. A finished request leads to purchaseValidatorDidValidate, while a failed one is turned
 * into an IGPurchaseValidatorError whose name is passed on as a string. Config, session and
 * delegate must be set before validate runs.
 */
package com.soldelin.androidpayment;

import com.soldelin.androidpayment.network.Decodeable;
import com.soldelin.androidpayment.network.IGHTTPRequest;
import com.soldelin.androidpayment.network.IGHTTPRequestDelegate;
import com.soldelin.androidpayment.network.JSONDecoder;
import com.soldelin.androidpayment.network.JSONEncoder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class IGPurchaseValidator implements IGHTTPRequestDelegate{

    private static final String TAG = "IGPurchaseValidator";

    private static final String HTTP_HEADER_API_VERSION = "API-VERSION";
    private static final String HTTP_HEADER_TOKEN = "TOKEN";
    private static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";

    private static final String TAG_DATA = "data";
    private static final String TAG_SIGNATURE = "signature";

    /**
     * Failure kinds whose constant names become the message passed to
     * purchaseValidatorDidFailWithError.
     */
    public enum IGPurchaseValidatorError{
        IGPurchaseValidatorErrorUnknown,
        IGPurchaseValidatorErrorUnexpectedResponse,
        IGPurchaseValidatorErrorSessionNotFound,
        IGPurchaseValidatorErrorReceiptAlreadyReceived
    }

    private IGPaymentConfig paymentConfig;
    private IGPaymentSession paymentSession;
    private IGHTTPRequest<JSONEncoder, JSONDecoder> request;
    private IGPurchaseValidatorDelegate validatorDelegate;
    private IGContext context;

    public interface IGPurchaseValidatorDelegate{
        void purchaseValidatorDidValidate();
        void purchaseValidatorDidFailWithError(String errorMessage);
    }

    public IGPurchaseValidator(){
    }

    /**
     * Leaves delegate, session and context null; delegate and session must be set before validate,
     * since it reads the session token and reports URL failures to the delegate.
     */
    public IGPurchaseValidator(IGPaymentConfig config){
        this(config, null, null, null);
    }

    public IGPurchaseValidator(IGPaymentConfig iospayments_config_plist, IGPurchaseValidatorDelegate delegate, IGPaymentSession paymentSession, IGContext context){
        this.paymentConfig = iospayments_config_plist;
        this.setValidatorDelegate(delegate);
        this.setPaymentSession(paymentSession);
        this.setContext(context);
    }

    /**
     * Prototype copy used by the actor builder; none of the receiver's own fields are carried
     * over.
     */
    public IGPurchaseValidator createCopyWith(IGPaymentConfig config, IGPurchaseValidatorDelegate delegate, IGPaymentSession paymentSession, IGContext context){
        return new IGPurchaseValidator(config, delegate, paymentSession, context);
    }

    public void validate(){
        PaymentLog.v(TAG, "validate");
        URL url = generateValidatorURL();
        // On a malformed URL the delegate has already been told of the failure.
        if (url == null) return;
        // A new request is made on every validate call and replaces any previous one in the field.
        request = new IGHTTPRequest<JSONEncoder, JSONDecoder>(url);
        request.setDelegate(this);
        request.setExpectedStatusCode(202);
        request.setHttpMethod(IGHTTPRequest.IGHTTPMethod.POST);
        request.setValueForHTTPHeaderField("application/x-www-form-urlencoded", HTTP_HEADER_CONTENT_TYPE);
        request.setValueForHTTPHeaderField("3.1.0", HTTP_HEADER_API_VERSION);
        request.setValueForHTTPHeaderField(paymentSession.getToken(), HTTP_HEADER_TOKEN);
        // The body map is read from the session now, so receipt and signature must already be
        // stored on the session.
        JSONEncoder formdataEncoder = new JSONEncoder(createJSONBody());
        request.setBodyEncoder(formdataEncoder);
        request.start();
    }

    /**
     * Uses the keys data and signature; a null receipt or signature goes into the map as a null
     * value, which HashMap accepts.
     */
    public HashMap<String, Object> createJSONBody(){
        HashMap<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put(TAG_DATA, paymentSession.getReceiptAsJSON());
        bodyMap.put(TAG_SIGNATURE, paymentSession.getReceiptSignature());
        return bodyMap;
    }

    /**
     * Returns null instead of throwing when the config yields a malformed URL, after passing the
     * exception message to the delegate; when isDebugRemote is true, the fixed debug query string
     * is appended after a question mark.
     */
    private URL generateValidatorURL() {
        try {
            String urlString = paymentConfig.generateCreditingURL();
            String debugString = "XDEBUG_SESSION_START=PHPSTORM";
            if (paymentConfig.isDebugRemote()) {
                urlString = String.format("%s?%s", urlString, debugString);
            }
            return new URL(urlString);
        } catch (MalformedURLException exception) {
            validatorDelegate.purchaseValidatorDidFailWithError(exception.getMessage());
            return null;
        }
    }

    public void setPaymentSession(IGPaymentSession paymentSession) {
        PaymentLog.v(TAG, "set payment session");
        this.paymentSession = paymentSession;
    }

    public void setValidatorDelegate(IGPurchaseValidatorDelegate validatorDelegate) {
        PaymentLog.v(TAG, "set validator delegate");
        this.validatorDelegate = validatorDelegate;
    }

    @Override
    public void httpRequestDidFinish(IGHTTPRequest request, Decodeable response){
        PaymentLog.v(TAG, "http request did finish");
        validatorDelegate.purchaseValidatorDidValidate();
    }

    @Override
    public void httpRequestDidFail(IGHTTPRequest request, Integer httpResponseCode, IGHTTPRequest.IGHTTPError httpError){
        PaymentLog.v(TAG, "http request did fail");
        IGPurchaseValidatorError error;
        // A transport error takes precedence over the status code: an httpError together with code
        // 404 yields Unknown, no httpError with 404 yields SessionNotFound, and 503 falls through
        // to Unknown.
        if (httpError != null) {
            error = IGPurchaseValidatorError.IGPurchaseValidatorErrorUnknown;
        } else if (httpResponseCode == 400) {
            error = IGPurchaseValidatorError.IGPurchaseValidatorErrorUnexpectedResponse;
        } else if (httpResponseCode == 404) {
            error = IGPurchaseValidatorError.IGPurchaseValidatorErrorSessionNotFound;
        } else if (httpResponseCode == 500) {
            error = IGPurchaseValidatorError.IGPurchaseValidatorErrorReceiptAlreadyReceived;
        } else {
            error = IGPurchaseValidatorError.IGPurchaseValidatorErrorUnknown;
        }
        // The delegate receives the constant's name, e.g.
        // "IGPurchaseValidatorErrorSessionNotFound", rather than a descriptive message.
        String errorString = error.name();
        validatorDelegate.purchaseValidatorDidFailWithError(errorString);
    }

    public IGPurchaseValidatorDelegate getValidatorDelegate() {
        return validatorDelegate;
    }

    public IGPaymentSession getPaymentSession() {
        return paymentSession;
    }

    public void setContext(IGContext context) {
        this.context = context;
    }

    public IGContext getContext() {
        return context;
    }

}
