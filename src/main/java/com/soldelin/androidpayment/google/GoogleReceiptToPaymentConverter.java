/*
 * Turns a Google Play purchase receipt, given as JSON with its signature, into a restorable
 * payment. The receipt's developerPayload field is itself a JSON string, which is parsed again to
 * get the session id and token the payment carries. Any missing required key or malformed JSON
 * ends in ReceiptParseException.
 */
package com.soldelin.androidpayment.google;

import com.soldelin.androidpayment.IGRestorablePayment;
import com.soldelin.androidpayment.PaymentLog;
import com.soldelin.androidpayment.exception.ReceiptParseException;
import com.soldelin.androidpayment.generic.AReceiptToPaymentConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleReceiptToPaymentConverter extends AReceiptToPaymentConverter
{
    private static final String TAG = GoogleReceiptToPaymentConverter.class.getSimpleName();
    private static final String TAG_PRODUCT_ID = "productId";
    private static final String TAG_SESSION_ID = "sessionId";
    private static final String TAG_TOKEN = "token";
    private static final String TAG_ORDER_ID = "orderId";
    private static final String TAG_DEVELOPER_PAYLOAD = "developerPayload";

    @Override
    public IGRestorablePayment convert(String receiptJson, String signature) throws ReceiptParseException
    {
        try
        {
            PaymentLog.v(TAG, "google receipt to payment converter; converting receipt from json %s", receiptJson);

            JSONObject jsonObject = new JSONObject(receiptJson);

            // Only orderId has a fallback. productId, developerPayload, sessionId and token are
            // all required, and a missing one throws.
            String orderId = "test";
            try
            {
                orderId = jsonObject.getString(TAG_ORDER_ID);
            }
            catch (JSONException ex)
            {
                // the order id is optional, keep the default
            }

            String productId = jsonObject.getString(TAG_PRODUCT_ID);
            String developerPayload = jsonObject.getString(TAG_DEVELOPER_PAYLOAD);

            // developerPayload must hold JSON text such as {"sessionId":"s1","token":"t1"}; a
            // plain non-JSON string here throws JSONException.
            JSONObject payloadJson = new JSONObject(developerPayload);

            String sessionId = payloadJson.getString(TAG_SESSION_ID);
            String token = payloadJson.getString(TAG_TOKEN);

            IGRestorablePayment payment = new IGRestorablePayment(receiptJson, signature, orderId, productId, sessionId, token);
            return payment;
        } catch (JSONException e)
        {
            PaymentLog.e(TAG, "construction failed");
            // The JSONException becomes the cause, so its message, for example which key was
            // missing, stays available to the caller.
            throw new ReceiptParseException(e);
        }
    }
}
