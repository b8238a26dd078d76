/*
 * Builds a purchase receipt body by copying purchase and configuration values into public fields,
 * then handing provider-specific parsing to a subclass. The constructor fixes the order: shared
 * fields are set first, then the abstract hook runs, so an implementation can read data, productId
 * and the other shared fields already set. When the purchase's session fails validation, sessionId
 * and token keep their defaults (0 and null), a non-fatal report is logged and construction still
 * completes.
 */
package com.soldelin.core.frontend.payment.sessionapi.data;

import com.soldelin.core.frontend.payment.ErrorReporting;
import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.PaymentSession;

import org.json.JSONException;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Lombok generates equals, hashCode and a getter for each of the eight fields, so two payloads
 * with equal field values compare equal.
 */
@EqualsAndHashCode
@Getter
abstract public class ReceiptPayload {

    public String signature;
    public String data;
    public int sessionId;
    public int playerId;
    public String token;
    public String productId;
    public String gameName;
    public String market;


    protected ReceiptPayload(PaymentPurchase purchase,
                             PaymentConfig paymentConfig) throws JSONException {
        assignProviderSharedFields(purchase, paymentConfig);
        // Runs inside the superclass constructor, before any subclass field initializers or
        // constructor body, so an implementation can only rely on its argument and the fields set
        // above.
        assignProviderUniqueFields(purchase);
    }

    private void assignProviderSharedFields(PaymentPurchase purchase,
                                            PaymentConfig paymentConfig) {
        data = purchase.providerPurchaseData;
        productId = purchase.getProductIdentifier();
        playerId = paymentConfig.getPlayerId();
        gameName = paymentConfig.getGameName();
        market = paymentConfig.getMarket();

        if (PaymentSession.isValid(purchase.session)) {
            sessionId = purchase.session.sessionId;
            token = purchase.session.token;
        } else {
            sendInvalidSessionErrorReport(purchase);
        }
    }

    private static void sendInvalidSessionErrorReport(final PaymentPurchase purchase) {
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : stackTrace) {
            // Only frames from com.soldelin classes are kept, so the report shows the call path
            // inside this code without platform frames.
            if (element.getClassName().startsWith("com.soldelin")) {
                sb.append(element).append("\n");
            }
        }

        final String errorMessage = "Sending receipt without session data. Purchase: "
                + purchase + "\n"
                + "Stacktrace:\n" + sb;
        ErrorReporting.getCurrent().logNonFatalEvent(errorMessage);
    }

    /**
     * Fill payload with the provider specific attributes.
     * @param purchase the purchase to read the attributes from
     * @throws JSONException if the provider data cannot be parsed
     */
    abstract protected void assignProviderUniqueFields(PaymentPurchase purchase) throws JSONException;

}
