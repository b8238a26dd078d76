/*
 * Consumes a completed Google Play in-app purchase. A receipt JSON string is stored with
 * setReceipt, and confirm then pulls the purchase token out of it and passes it to the billing
 * service's consumePurchase call. The billing service is reached through the context's service
 * connection, cast to IGGooglePlayServiceConnection. So setReceipt must run before confirm, and
 * the connection must already report connected.
 */
package com.soldelin.androidpayment.google;

import android.os.RemoteException;

import com.soldelin.androidpayment.IGPurchaseConfirmator;
import com.soldelin.androidpayment.PaymentLog;

import org.json.JSONObject;

public class IGGooglePlayPurchaseConfirmator implements IGPurchaseConfirmator<IGGooglePlayContext>
{
    private static final String TAG = IGGooglePlayPurchaseConfirmator.class.getSimpleName();

    /**
     * Supplies the service connection and activity, but the no-argument constructor leaves it
     * null, so confirm needs an instance built with a context, such as one from createCopyWith.
     */
    private IGGooglePlayContext context;
    private String receiptAsJSON;

    public IGGooglePlayPurchaseConfirmator()
    {
    }

    public IGGooglePlayPurchaseConfirmator(IGGooglePlayContext context)
    {
        this.context = context;
    }

    @Override
    public IGGooglePlayPurchaseConfirmator createCopyWith(IGGooglePlayContext context)
    {
        // The copy gets the given context but not the stored receipt, so setReceipt must be called
        // again on the new instance.
        return new IGGooglePlayPurchaseConfirmator(context);
    }

    @Override
    public void confirm()
    {
        try
        {
            // When the service is not connected, confirm only logs and returns, and the caller
            // gets no signal that nothing was consumed.
            if (!this.context.getServiceConnection().isConnected())
            {
                PaymentLog.v(TAG, "Can not request products due to: %s", IGGooglePlayHelper.getResponseDesc(2));
                PaymentLog.v(TAG, "Can not consume due to: %s", IGGooglePlayHelper.getResponseDesc(2));
                return;
            }

            // The package name comes from the context's activity, and the token may be null when
            // the receipt could not be parsed.
            int response = ((IGGooglePlayServiceConnection)this.context.getServiceConnection()).getInAppBillingService().consumePurchase(
                    3, this.context.getActivity().getPackageName(), this.extractTokenFromReceipt());

            // The response code is only logged, because confirm returns nothing whatever the
            // outcome.
            PaymentLog.v(TAG, "consume response: %s", String.valueOf(response));
        } catch (RemoteException ignore) {
            PaymentLog.e(TAG, "consume");
            //Cant consume purchase
        }
    }

    private String extractTokenFromReceipt()
    {
        PaymentLog.v(TAG, "extract token from receipt");
        try
        {
            // A malformed receipt makes the constructor throw a JSONException, which the catch
            // below turns into a null token.
            JSONObject jsonObject = new JSONObject(this.getReceiptAsJSON());

            //prefer token, fall back to purchaseToken
            return jsonObject.optString("token", jsonObject.optString("purchaseToken"));
        }
        catch (final Exception ex)
        {
            PaymentLog.e(TAG, "extractTokenFromReceipt");

            //Returns null - will not consume purchase
            return null;
        }
    }

    public String getReceiptAsJSON()
    {
        return receiptAsJSON;
    }

    @Override
    public void setReceipt(String receiptAsJSON)
    {
        this.receiptAsJSON = receiptAsJSON;
    }
}
