/*
 * Runs one Google Play in-app purchase for the session given through setPaymentSession. buy either
 * opens the StartMarket activity or calls startPurchasing directly, which asks the billing service
 * for a buy intent and launches it with request code 10001. The result comes back through
 * handleActivityResult, which turns it into calls on the inner purchaseTaskDelegate. That delegate
 * maps error strings to IGPurchaseExecutorError kinds and forwards everything to the executor
 * delegate. confirm hands the session receipt to the configured confirmator. The context, session,
 * config and executor delegate must all be set before buy.
 */
package com.soldelin.androidpayment.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.soldelin.androidpayment.IGError;
import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentSession;
import com.soldelin.androidpayment.IGPurchaseConfirmator;
import com.soldelin.androidpayment.IGPurchaseExecutor;
import com.soldelin.androidpayment.IGPurchaseExecutorError;
import com.soldelin.androidpayment.PaymentLog;
import com.soldelin.androidpayment.google.iabadapter.IGIabPurchaseTaskDelegate;
import com.soldelin.androidpayment.google.iabadapter.StartMarket;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGooglePlayPurchaseExecutor implements IGPurchaseExecutor<IGGooglePlayContext>
{
    /**
     * Must match the text handleActivityResult builds for a canceled result with response code 1,
     * because purchaseTaskDidFailWithError recognizes a user cancel only by this exact string.
     */
    private static final String USER_CANCELLED_ERROR_MSG = "Purchase canceled - Response: 1";
    private static final String TAG_SESSION_ID = "sessionId";
    private static final String TAG_TOKEN = "token";

    private static final String TAG = IGPurchaseExecutor.class.getSimpleName();

    /**
     * Set true only after the buy intent has been launched, and cleared at the end of
     * handleActivityResult, in cancelPurchase and in onPurchaseActivityDestroy.
     */
    private boolean purchaseInProgress = false;
    private IGGooglePlayContext context;
    private IGPaymentSession paymentSession;
    private IGPaymentConfig config;
    /**
     * Remembered by startPurchasing so that cancelPurchase can finish the activity that hosts the
     * purchase flow.
     */
    private Activity purchaseActivity;
    private IGPurchaseExecutorDelegate executorDelegate;
    private IGPurchaseConfirmator purchaseConfirmator;
    /**
     * Bridges raw billing results to the executor delegate; startPurchasing and
     * handleActivityResult report through it, and getPurchaseTaskDelegate exposes it to callers.
     */
    private IGIabPurchaseTaskDelegate purchaseTaskDelegate = new IGIabPurchaseTaskDelegate() {
        @Override
        public void purchaseTaskDidFinishPurchaseWithReceiptData(String purchaseData, String signature) {
            PaymentLog.v(TAG, "purchase did finish with receipt data: %s", purchaseData);

            executorDelegate.purchaseExecutorDidFinishPurchaseWithReceiptData(purchaseData, signature);
        }

        @Override
        public void purchaseTaskDidFailWithError(String errorMsg)
        {
            PaymentLog.v(TAG, "purchase task did fail with error");
            // Messages that match neither known text stay Unknown. For example, a canceled result
            // with response code 2 gives "Purchase canceled - Response: 2", which differs from
            // USER_CANCELLED_ERROR_MSG and is reported as Unknown.
            IGPurchaseExecutorError errorType = IGPurchaseExecutorError.IGPurchaseExecutorErrorUnknown;

            //Handle type of error or success
            if (errorMsg.equals(USER_CANCELLED_ERROR_MSG))
            {
                errorType = IGPurchaseExecutorError.IGPurchaseExecutorErrorUserCancelled;
            } else if (errorMsg.equals(IGGooglePlayHelper.getResponseDesc(7)))
            {
                // Matched against the helper's description for code 7, which is the same text
                // startPurchasing reports when getBuyIntent answers with that code.
                errorType = IGPurchaseExecutorError.IGPurchaseExecutorErrorItemAlreadyOwned;
            }

            //Notify executor delegate with error
            IGError error = new IGError(errorType, new IGError(errorMsg));

            // The delegate gets the typed error, with the raw message nested inside it as a second
            // IGError.
            executorDelegate.purchaseExecutorDidFailWithError(error);
        }
    };

    public IGGooglePlayPurchaseExecutor()
    {
    }

    public IGGooglePlayPurchaseExecutor(IGGooglePlayContext context)
    {
        this();
        this.context = context;
    }

    @Override
    public IGGooglePlayPurchaseExecutor createCopyWith(IGGooglePlayContext context)
    {
        // The copy starts with no session, config, delegates or confirmator, so their setters must
        // be called on it before buy.
        return new IGGooglePlayPurchaseExecutor(context);
    }

    @Override
    public boolean isPurchaseInProgress()
    {
        return this.purchaseInProgress;
    }

    @Override
    public void buy()
    {
        PaymentLog.v(TAG, "buy");

        // With the StartMarket flag set, buy only opens that activity and does not call
        // startPurchasing itself.
        if (this.config.isUsingStartMarketActivity())
        {
            this.startMarketActivity();
        } else
        {
            this.startPurchasing(this.context.getActivity());
        }
    }

    @Override
    public boolean startPurchasing(Activity purchaseActivity)
    {
        PaymentLog.v(TAG, "IabAdapter launchPurchaseFlow");
        try
        {
            // Each failure path here reports through purchaseTaskDelegate and returns false, so
            // the executor delegate hears of it before startPurchasing returns.
            if (!this.context.getServiceConnection().isConnected())
            {
                PaymentLog.v(TAG, "Can not start purchasing due to: %s", IGGooglePlayHelper.getResponseDesc(2));
                this.purchaseTaskDelegate.purchaseTaskDidFailWithError("" + IGGooglePlayHelper.getResponseDesc(2));
                return false;
            }

            // The session's product identifier is the requested item with type "inapp", and the
            // last argument is the JSON built by generateExtraData.
            Bundle buyIntentBundle = ((IGGooglePlayServiceConnection)this.context.getServiceConnection()).getInAppBillingService().getBuyIntent(
                    3, purchaseActivity.getPackageName(), this.paymentSession.getProductIdentifier().toString(), "inapp", this.generateExtraData());
            // The bundle value is fetched as a plain Object and converted by the helper; any code
            // other than 0 is treated as failure.
            int response = IGGooglePlayHelper.getResponseCode(buyIntentBundle.get("RESPONSE_CODE"));

            if (response != 0)
            {
                PaymentLog.v(TAG, "IabAdapter purchase response != null: %s", IGGooglePlayHelper.getResponseDesc(response));
                this.purchaseTaskDelegate.purchaseTaskDidFailWithError("" + IGGooglePlayHelper.getResponseDesc(response));
                return false;
            }

            // Stored only after a successful response, so a failed attempt leaves any earlier
            // value in place.
            this.purchaseActivity = purchaseActivity;

            // 10001 is the request code checked in handleActivityResult
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The fill-in Intent is empty and the three zeros change no intent flags.
            purchaseActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 10001, new Intent(), 0, 0, 0);

            PaymentLog.v(TAG, "started intent sender ");

            // Only a completed launch marks the purchase in progress; an exception from
            // startIntentSenderForResult leaves the flag unchanged.
            this.purchaseInProgress = true;
            return true;
        } catch (RemoteException e)
        {
            PaymentLog.e(TAG, "Purchase task exception: %s", e.toString());

            this.purchaseTaskDelegate.purchaseTaskDidFailWithError(e.toString());
            return false;
        } catch (IntentSender.SendIntentException e)
        {
            PaymentLog.e(TAG, "Purchase task exception: %s", e.toString());

            this.purchaseTaskDelegate.purchaseTaskDidFailWithError(e.toString());
            return false;
        }
    }

    @Override
    public void onPurchaseActivityDestroy()
    {
        // Destroying the purchase activity is reported to the delegate as a user cancellation.
        this.purchaseInProgress = false;

        IGError err = new IGError(IGPurchaseExecutorError.IGPurchaseExecutorErrorUserCancelled);

        //Notify executor delegate with error
        this.executorDelegate.purchaseExecutorDidFailWithError(err);
    }

    public void startMarketActivity()
    {
        // Only opens StartMarket from the context's activity; no buy intent is requested here.
        Intent purchasePopUpIntent = new Intent(this.context.getActivity(), StartMarket.class);
        this.context.getActivity().startActivity(purchasePopUpIntent);
    }

    @Override
    public void cancelPurchase()
    {
        PaymentLog.v(TAG, "cancel purchase");

        this.purchaseInProgress = false;

        // purchaseActivity stays null until a buy intent has been launched, and this check allows
        // a cancel before any purchase.
        if (this.purchaseActivity != null)
        {
            this.purchaseActivity.finish();
        }

        // The delegate is told of a user cancel even when no purchase was running.
        IGError err = new IGError(IGPurchaseExecutorError.IGPurchaseExecutorErrorUserCancelled);

        //Notify executor delegate with error
        this.executorDelegate.purchaseExecutorDidFailWithError(err);
    }

    @Override
    public void setExecutorDelegate(IGPurchaseExecutorDelegate executorDelegate)
    {
        this.executorDelegate = executorDelegate;
    }

    @Override
    public void setPurchaseConfirmator(IGPurchaseConfirmator purchaseConfirmator)
    {
        this.purchaseConfirmator = purchaseConfirmator;
    }

    /*
      internal functions
    * */

    private String generateExtraData()
    {
        PaymentLog.v(TAG, "generate extra data");

        // If a put fails, the partly filled object is still returned and sent with the buy intent.
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put(TAG_SESSION_ID, this.paymentSession.getSessionId()); //the order/session of the order
            jsonObject.put(TAG_TOKEN, this.paymentSession.getToken());
        } catch (JSONException e)
        {
            PaymentLog.e(TAG, "generateExtraData()");
        }

        return jsonObject.toString();
    }

    @Override
    public void confirm()
    {
        PaymentLog.v(TAG, "confirm");

        // The receipt is read from the session at call time, so the session must already hold the
        // purchase receipt and purchaseConfirmator must be set.
        this.purchaseConfirmator.setReceipt(this.paymentSession.getReceiptAsJSON());
        this.purchaseConfirmator.confirm();
    }

    @Override
    public void setPaymentSession(IGPaymentSession paymentSession)
    {
        PaymentLog.v(TAG, "set payment session %s", paymentSession);

        this.paymentSession = paymentSession;
    }

    @Override
    public void setPaymentConfig(IGPaymentConfig config)
    {
        PaymentLog.v(TAG, "set payment config");

        this.config = config;
    }

    /*
      helper methods
    * */

    public IGIabPurchaseTaskDelegate getPurchaseTaskDelegate()
    {
        return this.purchaseTaskDelegate;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        PaymentLog.v(TAG, "handleActivityResult with request code %s and result code %s", String.valueOf(requestCode), String.valueOf(resultCode));

        // Only results for request code 10001 belong to this executor, and false tells the caller
        // to handle the result elsewhere.
        if (requestCode != 10001)
        {
            return false;
        } else if (data == null && this.purchaseTaskDelegate != null)
        {
            // A null intent ends handling early, without the billing-code logging and with
            // purchaseInProgress left as it was.
            this.purchaseTaskDelegate.purchaseTaskDidFailWithError("Null data in IAB activity result.");
            return true;
        }

        // The response code is read from the intent's extras, and the purchase data and signature
        // are read as string extras.
        int responseCode = IGGooglePlayHelper.getResponseCode(data.getExtras().get("RESPONSE_CODE"));
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // Success needs RESULT_OK, response code 0, and both strings present. For example,
        // RESULT_OK with code 1 falls to the next branch and fails with "...was not OK: 1".
        if (resultCode == Activity.RESULT_OK && responseCode == 0)
        {
            if ((purchaseData != null && dataSignature != null) || this.purchaseTaskDelegate == null)
            {
                if (this.purchaseTaskDelegate != null)
                {
                    this.purchaseTaskDelegate.purchaseTaskDidFinishPurchaseWithReceiptData(purchaseData, dataSignature);
                }
            } else
            {
                PaymentLog.v(TAG, "IAB returned null purchaseData or dataSignature");

                this.purchaseTaskDelegate.purchaseTaskDidFailWithError("IAB returned null purchaseData or dataSignature");
                // Returns before the billing-code logging and without clearing purchaseInProgress.
                return true;
            }
        } else if (resultCode == Activity.RESULT_OK)
        {
            if (this.purchaseTaskDelegate != null)
            {
                PaymentLog.v(TAG, "Result code was OK but in-app billing response was not OK: %s", String.valueOf(responseCode));

                this.purchaseTaskDelegate.purchaseTaskDidFailWithError("Result code was OK but in-app billing response was not OK: " + responseCode);
            }
        } else if (resultCode == Activity.RESULT_CANCELED)
        {
            if (this.purchaseTaskDelegate != null)
            {
                // With responseCode 1, the message built here equals USER_CANCELLED_ERROR_MSG,
                // which the task delegate maps to a user cancel.
                PaymentLog.v(TAG, "Purchase canceled - Response: %s", String.valueOf(responseCode));
                this.purchaseTaskDelegate.purchaseTaskDidFailWithError("Purchase canceled - Response: " + responseCode);
            }
        } else if (this.purchaseTaskDelegate != null)
        {
            PaymentLog.v(TAG, "Purchase failed. Unknown purchase response. Result code: %s", Integer.toString(resultCode));
            this.purchaseTaskDelegate.purchaseTaskDidFailWithError("Purchase failed. Unknown purchase response. Result code: " + Integer.toString(resultCode));
        }

        // The helper's two sets only choose the log level; the delegate has already been notified
        // above.
        if (IGGooglePlayHelper.BILLING_ERRORS.contains(responseCode))
        {
            PaymentLog.e(TAG, "Purchase failed with response: %s", IGGooglePlayHelper.getResponseDesc(responseCode));
        } else if (IGGooglePlayHelper.BILLING_WARNINGS.contains(responseCode))
        {
            PaymentLog.v(TAG, "Purchase failed with response: %s", IGGooglePlayHelper.getResponseDesc(responseCode));
        }

        // Reached by every branch except the null-data and missing-data returns above.
        this.purchaseInProgress = false;

        return true;
    }
}
