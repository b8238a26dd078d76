/*
 * A payment rebuilt from an existing receipt, holding the receipt JSON, its signature, the order
 * id, a session id and a token. The constructor uses the developer payload as the session id, and
 * validatePayment rejects the payment while the session id or token is missing.
 */
package com.soldelin.androidpayment;

public class IGRestorablePayment extends IGPayment {
    private static final String TAG = "IGRestorablePayment";

    private static final String TAG_ORDER_ID = "orderId";
    private static final String TAG_PRODUCT_ID = "productId";
    private static final String TAG_DEVELOPER_PAYLOAD = "developerPayload";
    private static final String TAG_SESSION_ID = "sessionId";
    private static final String TAG_TOKEN = "token";

    private String orderId;
    private String receiptAsJSON;
    private String signature;

    private String sessionId;
    private String token;

    /**
     * For example, a developer payload of "abc" makes getSessionId return "abc"; productId is
     * wrapped in an IGProductIdentifier on the inherited productIdentifier field.
     */
    public IGRestorablePayment(String receiptAsJSON, String signature, String orderId, String productId, String developerPayload, String token) {
        this.receiptAsJSON = receiptAsJSON;
        this.signature = signature;
        this.orderId = orderId;
        this.productIdentifier = new IGProductIdentifier(productId);
        this.sessionId = developerPayload;
        this.token = token;
    }


    /**
     * Checks only sessionId and token, so a null receipt, signature or order id passes; setting
     * the missing values later through setSessionId or setToken makes the payment pass.
     */
    @Override
    public void validatePayment() {
        if (sessionId == null) {
            throw new IllegalArgumentException("Property \"sessionId\" must be set");
        }
        if (token == null) {
            throw new IllegalArgumentException("Property \"token\" must be set");
        }
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getReceiptAsJSON() {
        return receiptAsJSON;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "IGRestorablePayment{" +
                "orderId='" + orderId + '\'' +
                ", receiptAsJSON='" + receiptAsJSON + '\'' +
                ", signature='" + signature + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
