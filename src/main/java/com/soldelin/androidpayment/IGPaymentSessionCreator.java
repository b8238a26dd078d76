/*
 * Builds and sends the server request that creates a new payment session, then reports the outcome
 * to an IGPaymentSessionCreatorDelegate. The three-argument constructor copies the purchase data
 * out of an IGPayment and keeps the config. requestSession then builds the URL from the config,
 * fills a parameter map from those copied fields, and starts an IGHTTPRequest with this object as
 * its delegate. The request calls back into httpRequestDidFinish, which wraps the decoded response
 * in an IGPaymentSession, or into httpRequestDidFail, which turns the HTTP error into a
 * SessionCreationError name.
 */
package com.soldelin.androidpayment;

import com.soldelin.androidpayment.network.IGHTTPRequest;
import com.soldelin.androidpayment.network.IGHTTPRequestDelegate;
import com.soldelin.androidpayment.network.JSONDecoder;
import com.soldelin.androidpayment.network.JSONEncoder;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class IGPaymentSessionCreator implements IGHTTPRequestDelegate<JSONDecoder> {

    private static final String HTTP_HEADER_API_VERSION = "API-VERSION";
    private static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";

    private static final String TAG = IGPaymentSessionCreator.class.getSimpleName();

    /**
     * Keys of the request parameters sent by requestSession; TAG_CRM_TARGET_ID and
     * TAG_RESOURCE_BONUS_FIX send targetId and bonusFix, which differ from the field names they
     * carry.
     */
    private static final String TAG_GAME = "game";
    private static final String TAG_MARKET = "market";
    private static final String TAG_WORLD = "world";
    private static final String TAG_PLAYER = "player";
    private static final String TAG_PROVIDER = "provider";
    private static final String TAG_PRODUCT_ID = "productId";
    private static final String TAG_AMOUNT = "amount";
    private static final String TAG_CURRENCY = "currency";
    private static final String TAG_USERAGENT = "userAgent";
    private static final String TAG_PAYMENT_SESSION_TRACKING_ID = "paymentSessionTrackingId";
    private static final String TAG_CRM_TARGET_ID = "targetId";
    private static final String TAG_RESOURCE_BONUS_PERCENTAL = "bonusPercental";
    private static final String TAG_RESOURCE_BONUS_FIX = "bonusFix";
    private static final String TAG_ONETIME_BONUS_APPLICABLE = "oneTimeBonusApplicable";

    /**
     * Values copied from the IGPayment when the constructor runs; requestSession reads only these
     * fields, not the payment itself.
     */
    private String paymentSessionTrackingId;
    private IGProductIdentifier productIdentifier;
    private String marketIdentifier;
    private String worldIdentifier;
    private Integer playerId;
    private Integer expectedPriceInCents;
    private String currencyIdentifier;
    private String userAgent;
    private String crmTargetId;
    private Integer resourceBonusPercental;
    private Integer resourceBonusAbsolut;
    private Boolean oneTimeBonusApplicable;

    private IGPaymentSessionCreatorDelegate sessionCreatorDelegate;
    /**
     * Set by requestSession, null until then, and replaced on each further call.
     */
    private IGHTTPRequest<JSONEncoder, JSONDecoder> request;
    private IGPaymentConfig config;

    /**
     * Leaves every field null, so calling requestSession on such an instance throws
     * NullPointerException as soon as it reads config.
     */
    public IGPaymentSessionCreator(){

    }

    /**
     * Reads none of this instance's fields and just runs the three-argument constructor, so a bare
     * instance can be used to produce configured ones.
     */
    public IGPaymentSessionCreator createCopyWith(IGPaymentConfig config,
                                                  IGPayment payment,
                                                  IGPaymentSessionCreatorDelegate sessionCreatorDelegate){

        return new IGPaymentSessionCreator(config, payment, sessionCreatorDelegate);
    }

    public IGPaymentSessionCreator(IGPaymentConfig config, IGPayment payment, IGPaymentSessionCreatorDelegate sessionCreatorDelegate) {
        this.sessionCreatorDelegate = sessionCreatorDelegate;
        this.config = config;
        this.paymentSessionTrackingId = payment.getPaymentSessionTrackingId();
        this.userAgent = payment.getUserAgent();
        this.productIdentifier = payment.getProductIdentifier();
        // Stores the developer payload as the identifier's suffix, which requestSession later
        // sends inside productId through toStringIncludingSuffix.
        this.productIdentifier.setSuffix(payment.getDeveloperPayload());
        this.marketIdentifier = payment.getMarketIdentifier();
        this.worldIdentifier = payment.getWorldIdentifier();
        this.playerId = payment.getPlayerId();
        this.expectedPriceInCents = payment.getExpectedPriceInCents();
        this.currencyIdentifier = payment.getCurrencyIdentifier();
        this.crmTargetId = payment.getCrmTargetId();
        this.resourceBonusPercental = payment.getResourceBonusPercental();
        this.resourceBonusAbsolut = payment.getResourceBonusAbsolut();
        this.oneTimeBonusApplicable = payment.getOneTimeBonusApplicable();


        PaymentLog.v(TAG, "instantiated session creator %s", this);
    }

    public void requestSession(){

        PaymentLog.v(TAG, "request session");

        // A null URL means the config produced a malformed string; the delegate gets the
        // UnknownError name and no request is sent.
        URL url = this.computeRequestSessionURL();
        if (url == null) {
            sessionCreatorDelegate.sessionCreatorDidFailCreatingSessionWithError(SessionCreationError.UnknownError.toString());
            return;
        }

        this.request = new IGHTTPRequest<JSONEncoder, JSONDecoder>(url);

        this.request.setHttpMethod(IGHTTPRequest.IGHTTPMethod.POST);
        this.request.setValueForHTTPHeaderField("application/x-www-form-urlencoded", HTTP_HEADER_CONTENT_TYPE);
        this.request.setValueForHTTPHeaderField("3.1.0", HTTP_HEADER_API_VERSION);
        this.request.setExpectedStatusCode(HttpURLConnection.HTTP_OK);
        // Registers this object so that the request's outcome reaches httpRequestDidFinish or
        // httpRequestDidFail.
        this.request.setDelegate(this);

        // The eight keys from game to currency are always put, even when their value is null; the
        // remaining keys appear only when their value is set.
        HashMap<String,Object> params = new HashMap<String, Object>();
        params.put(TAG_GAME,this.productIdentifier.getGameIdentifier());
        params.put(TAG_MARKET,this.marketIdentifier);
        params.put(TAG_WORLD,this.worldIdentifier);
        params.put(TAG_PLAYER,this.playerId);
        params.put(TAG_PROVIDER,this.config.getPaymentProviderName());
        // Unlike the game key, which holds only the game identifier, productId carries the suffix
        // set in the constructor.
        params.put(TAG_PRODUCT_ID, this.productIdentifier.toStringIncludingSuffix());
        // The amount is sent in cents, so a price of 4.99 goes out as 499.
        params.put(TAG_AMOUNT,this.expectedPriceInCents);
        params.put(TAG_CURRENCY,this.currencyIdentifier);

        if(this.userAgent != null){
            params.put(TAG_USERAGENT, this.userAgent);
        }

        if(this.paymentSessionTrackingId != null){
            params.put(TAG_PAYMENT_SESSION_TRACKING_ID,this.paymentSessionTrackingId);
        }
        if(this.resourceBonusPercental != null){
            params.put(TAG_RESOURCE_BONUS_PERCENTAL,this.resourceBonusPercental);
        }

        if(this.resourceBonusAbsolut != null){
            params.put(TAG_RESOURCE_BONUS_FIX,this.resourceBonusAbsolut);
        }

        if(this.oneTimeBonusApplicable != null){
            params.put(TAG_ONETIME_BONUS_APPLICABLE,this.oneTimeBonusApplicable);
        }

        // An empty target id is treated like a missing one and left out of the body.
        if(this.crmTargetId != null && !this.crmTargetId.equals("")){
            params.put(TAG_CRM_TARGET_ID,this.crmTargetId);
        }

        // Encoder and decoder are both set before start, so the body and the response parsing are
        // in place when the request runs.
        this.request.setBodyEncoder(new JSONEncoder(params));

        this.request.setResponseDecoder(new JSONDecoder());

        this.request.start();
    }

    /**
     * Public so the URL can be computed without sending anything; on MalformedURLException it logs
     * and returns null instead of throwing.
     */
    public URL computeRequestSessionURL(){
        String path = this.config.generateSessionURL();
        URL url = null;
        try {
            if (this.config.isDebugRemote()) { // Hint for PHPStorm
                // In remote debug mode a fixed query parameter is appended after a '?', so a path
                // ending in /session becomes /session followed by '?' and that parameter.
                path = String.format("%s?%s", path, "XDEBUG_SESSION_START=PHPSTORM");
            }
            url = new URL(path);
        } catch (MalformedURLException e) {
            PaymentLog.e(TAG, "computeRequestSessionURL()");
        }
        return url;
    }

    @Override
    public void httpRequestDidFinish(IGHTTPRequest request, JSONDecoder responseDecoder) {

        PaymentLog.v(TAG, "http request did finish");

        // The session is built straight from the decoded contents; this method does no check of
        // its own on them.
        IGPaymentSession session = new IGPaymentSession(responseDecoder.getContents());

        sessionCreatorDelegate.sessionCreatorDidCreatePaymentSession(session);
    }

    @Override
    public void httpRequestDidFail(IGHTTPRequest request, Integer statusCode, IGHTTPRequest.IGHTTPError error) {

        PaymentLog.e(TAG, "http request did fail with error %s", error);

        // UnknownError stays the result for any IGHTTPError not listed; a null error throws
        // NullPointerException at the switch.
        SessionCreationError creationError = SessionCreationError.UnknownError;
        switch (error){
            case Unknown:
                creationError = SessionCreationError.UnknownError;
                break;
            case NoConnection:
                creationError = SessionCreationError.NoConnectionError;
                break;
            case EncodeContents:
                creationError = SessionCreationError.ParseResponseError;
                break;
            // An unexpected status code is reported as NoConnectionError here, while
            // IGPaymentSessionRequest maps the same case to UnknownError.
            case InvalidStatusCode:
                creationError = SessionCreationError.NoConnectionError;
                break;
            case DecodeContents:
                creationError = SessionCreationError.ParseResponseError;
                break;
        }
        // Only the enum's name reaches the delegate, for example the string NoConnectionError, not
        // the HTTP status code.
        sessionCreatorDelegate.sessionCreatorDidFailCreatingSessionWithError(creationError.toString());
    }

    public IGPaymentSessionCreatorDelegate getSessionCreatorDelegate() {
        return this.sessionCreatorDelegate;
    }

    /**
     * Implemented by the caller of requestSession; successes arrive as a new IGPaymentSession,
     * failures as a SessionCreationError name such as UnknownError.
     */
    public interface IGPaymentSessionCreatorDelegate   {
        void sessionCreatorDidCreatePaymentSession(IGPaymentSession paymentSession);
        void sessionCreatorDidFailCreatingSessionWithError(String errorMessage);
    }

    /**
     * The two session classes produce only NoConnectionError, ParseResponseError and UnknownError;
     * IGPaymentSessionRequest reuses this enum for its own errors.
     */
    public enum SessionCreationError {
        NoConnectionError, ParseResponseError, InvalidGameError, UnsetPropertyError, UnsupportedPropertyError, UnknownError
    }

    @Override
    public String toString() {
        // Lists every field, including config, the delegate and the request, each through its own
        // toString; the constructor logs this text.
        return "IGPaymentSessionCreator{" +
                "productIdentifier=" + productIdentifier +
                ", marketIdentifier='" + marketIdentifier + '\'' +
                ", worldIdentifier='" + worldIdentifier + '\'' +
                ", playerId=" + playerId +
                ", expectedPriceInCents=" + expectedPriceInCents +
                ", currencyIdentifier='" + currencyIdentifier + '\'' +
                ", sessionCreatorDelegate=" + sessionCreatorDelegate +
                ", config=" + config +
                ", paymentSessionTrackingId='" + paymentSessionTrackingId + '\'' +
                ", userAgent='" + userAgent + '\'' +
                ", crmTargetId='" + crmTargetId + '\'' +
                ", resourceBonusPercental=" + resourceBonusPercental +
                ", resourceBonusAbsolut=" + resourceBonusAbsolut +
                ", oneTimeBonusApplicable=" + oneTimeBonusApplicable +
                ", request=" + request +
                '}';
    }
}
