/*
 * Pages through the purchases Google Play still holds for this app and reports them as
 * IGRestorablePayment lists. fetchPendingTransactions calls getPurchases in a loop, passing back
 * each response's continuation token until it is empty. It converts each receipt and signature
 * pair with the injected GoogleReceiptToPaymentConverter. Each page goes to the delegate as its
 * own list, and a failure stops the loop and is reported once. The class acts as its own task
 * delegate and forwards both kinds of callback, so the converter and the delegate must be set
 * before fetching.
 */
package com.soldelin.androidpayment.google;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.soldelin.androidpayment.IGRestorablePayment;
import com.soldelin.androidpayment.IGRestorePaymentsExecutor;
import com.soldelin.androidpayment.PaymentLog;
import com.soldelin.androidpayment.google.iabadapter.IGIabRestorePaymentsTaskDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves purchases from google play database.
 * <p/>
 * If there are already some purchases in google play database that
 * could not be verified or saved yet, this executor will return those
 * pending purchases.
 */
public class IGGooglePlayRestorePaymentsExecutor implements IGRestorePaymentsExecutor<IGGooglePlayContext>,
        IGIabRestorePaymentsTaskDelegate
{

    private final String TAG = IGGooglePlayRestorePaymentsExecutor.class.getSimpleName();
    /**
     * Set only through setReceiptToPaymentConverter, and every receipt on every page goes through
     * it.
     */
    private GoogleReceiptToPaymentConverter receiptToPaymentConverter;
    private IGRestorePaymentsExecutorDelegate restorePaymentsExecutorDelegate;
    private IGGooglePlayContext context;

    public IGGooglePlayRestorePaymentsExecutor()
    {
    }

    public IGGooglePlayRestorePaymentsExecutor(IGGooglePlayContext context)
    {
        this.context = context;
    }

    @Override
    public IGGooglePlayRestorePaymentsExecutor createCopyWith(IGGooglePlayContext context)
    {
        return new IGGooglePlayRestorePaymentsExecutor(context);
    }

    @Override
    public void fetchPendingTransactions()
    {
        PaymentLog.v(TAG, "queryPurchases()");

        // Null asks for the first page, and each response may carry a token for the next one.
        String continueToken = null;

        do
        {
            Bundle purchased;

            try
            {
                // Keep in mind that your activity might be dead by the time
                // this function is called.
                // Make sure, we have a connection
                if (this.context.getServiceConnection() == null || this.context.getActivity() == null)
                {
                    // Pages delivered earlier stay delivered, so a failure on a later page only
                    // adds an error callback after them.
                    this.restorePaymentsTaskDidFailWithError("IabService or Activity is null - cannot restore Payments now");
                    return;
                }

                PaymentLog.v(TAG, "try getting service connection");

                if (!this.context.getServiceConnection().isConnected())
                {
                    this.restorePaymentsTaskDidFailWithError("IabService is not connected - cannot restore Payments now");
                    return;
                }

                PaymentLog.v(TAG, "do have service connection");

                // Now let's query all the pending purchases
                purchased = ((IGGooglePlayServiceConnection) this.context.getServiceConnection()).getInAppBillingService().getPurchases(
                        3, this.context.getActivity().getPackageName(), "inapp", continueToken);
                PaymentLog.v(TAG, "did fetch pending purchases from google");

                // Any non-zero code stops paging and is reported with the helper's description.
                int response = IGGooglePlayHelper.getResponseCode(purchased.get("RESPONSE_CODE"));
                if (response != 0)
                {
                    this.restorePaymentsTaskDidFailWithError("getPurchased() failed: " + IGGooglePlayHelper.getResponseDesc(response));
                    return;
                }

                // All the bundles should be there
                if (!purchased.containsKey("INAPP_PURCHASE_ITEM_LIST") || !purchased.containsKey("INAPP_PURCHASE_DATA_LIST") || !purchased
                        .containsKey("INAPP_DATA_SIGNATURE_LIST"))
                {
                    this.restorePaymentsTaskDidFailWithError("Bundle returned from getPurchases() doesn\'t contain required fields.");
                    return;
                }

                // The item list is only checked for presence; the data and signature lists are
                // paired by index.
                ArrayList<String> receipts = purchased.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = purchased.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                List<IGRestorablePayment> restorablePayments = new ArrayList();

                // Loops over the receipt list's length and reads the signature at the same index.
                for (int i = 0; i < receipts.size(); ++i)
                {
                    String purchaseData = receipts.get(i);
                    String signature = signatures.get(i);

                    try
                    {
                        IGRestorablePayment payment = this.receiptToPaymentConverter.convert(purchaseData, signature);
                        restorablePayments.add(payment);
                    } catch (Exception e)
                    {
                        // A receipt that fails to convert is logged and skipped, so a page can
                        // yield fewer payments than receipts.
                        PaymentLog.e(TAG, "Could not parse a restorable payment: %s", purchaseData);
                    }
                }

                // Each page is delivered separately, so the delegate may be called several times
                // per fetch, including once with an empty list when Play returns no purchases.
                this.restorePaymentsTaskWantsToAddPayment(restorablePayments);
                // A missing key gives null, which TextUtils.isEmpty treats like an empty token,
                // ending the loop.
                continueToken = purchased.getString("INAPP_CONTINUATION_TOKEN");
            } catch (RemoteException e)
            {
                this.restorePaymentsTaskDidFailWithError(e.toString());
                return;
            }
        } while (!TextUtils.isEmpty(continueToken));


    }

    @Override
    public void setRestorePaymentsExecutorDelegate(IGRestorePaymentsExecutorDelegate restorePaymentsExecutorDelegate)
    {
        this.restorePaymentsExecutorDelegate = restorePaymentsExecutorDelegate;
    }

    @Override
    public void restorePaymentsTaskDidFailWithError(String errorMessage)
    {
        PaymentLog.v(TAG, "restore payments failed " + errorMessage);

        // The delegate must be set, and the message is forwarded unchanged.
        this.restorePaymentsExecutorDelegate.restorePaymentsExecutorDidFailWithError(errorMessage);
    }

    @Override
    public void restorePaymentsTaskWantsToAddPayment(List<IGRestorablePayment> restorablePayments)
    {
        PaymentLog.v(TAG, "restore payments want to add payment");

        this.restorePaymentsExecutorDelegate.restorePaymentsExecutorWantsToAddPayment(restorablePayments);
    }

    public void setReceiptToPaymentConverter(GoogleReceiptToPaymentConverter receiptToPaymentConverter)
    {
        this.receiptToPaymentConverter = receiptToPaymentConverter;
    }
}
