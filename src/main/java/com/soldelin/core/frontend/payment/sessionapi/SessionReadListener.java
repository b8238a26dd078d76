/*
 * Receives the outcome of PaymentSessionApi.readSession: the parsed session or an error, each with
 * the pending purchase that was read.
 */
package com.soldelin.core.frontend.payment.sessionapi;

import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PendingPurchase;
import com.soldelin.core.frontend.payment.sessionapi.data.SessionGetResponse;

public interface SessionReadListener {
    void onSessionReadSuccess(PendingPurchase purchase, SessionGetResponse sessionGetResponse);

    void onSessionReadFailure(PendingPurchase purchase, PaymentError paymentError);
}
