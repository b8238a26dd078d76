/*
 * Declares the payment session operations; every method returns void, so the callbacks passed to
 * setCallbacks are this interface's only declared path back to the caller.
 */
package com.soldelin.core.frontend.payment.sessionapi;

import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.PendingPurchase;

public interface IPaymentSessionApi {

    void setConfig(PaymentConfig config) throws IllegalArgumentException;

    void setCallbacks(IPaymentSessionApiCallbacks callbacks);

    /**
     * Takes a config directly, unlike updateSession, which gets only the purchase and agreement
     * version.
     */
    void createSession(PaymentConfig config, PaymentPurchase purchase, String paymentLegalAgreementVersion);

    void updateSession(PaymentPurchase purchase, String paymentLegalAgreementVersion);

    void getSession(PendingPurchase pendingPurchase);

    void sendProviderReceipt(PaymentPurchase purchase, String sessionId, String providerReceipt);
}
