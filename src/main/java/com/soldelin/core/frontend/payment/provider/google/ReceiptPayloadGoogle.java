package com.soldelin.core.frontend.payment.provider.google;

import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.sessionapi.data.ReceiptPayload;

import org.json.JSONException;

/**
 * The receipt sent to the payment server for a Google Play purchase: the shared fields, with the
 * purchase's Play signature.
 */
public class ReceiptPayloadGoogle extends ReceiptPayload {
    protected ReceiptPayloadGoogle(PaymentPurchase purchase, PaymentConfig config) throws JSONException {
        super(purchase, config);
    }

    @Override
    protected void assignProviderUniqueFields(PaymentPurchase purchase) {
        if (purchase.providerReceipt != null) {
            signature = purchase.providerReceipt.signature;
        }
    }
}
