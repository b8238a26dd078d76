/*
 * Asks the billing service behind IGGooglePlayServiceConnection for details of a list of product
 * ids off the main thread, then reports the outcome to a delegate. The constructor copies the ids.
 * doInBackground builds a query Bundle, calls getSkuDetails and leaves either responseList or the
 * error text in fields. onPostExecute reads those fields on the main thread and calls one delegate
 * method. The delegate must be set with setProductRequestTaskDelegate before the task completes,
 * because onPostExecute uses it without a null check.
 */
package com.soldelin.androidpayment.google.iabadapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.soldelin.androidpayment.PaymentLog;
import com.soldelin.androidpayment.google.IGGooglePlayHelper;
import com.soldelin.androidpayment.google.IGGooglePlayServiceConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * An iab product request task.
 */

public class IGIabProductRequestTask extends AsyncTask<Void, Void, Void> {


    // IAB Constants.
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    /**
     * These are Bundle keys: the product ids go in under ITEM_ID_LIST and the details come back
     * under DETAILS_LIST.
     */
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

    /**
     * The tag.
     */
    private final String TAG = IGIabProductRequestTask.class.getSimpleName();


    /**
     * Holds the last failure text. It is only read when responseList is still null, and it is then
     * appended to the failure message.
     */
    private String error;

    // IabService.
    private final IGGooglePlayServiceConnection iabService;

    //IabContext
    private final Context ctx;

    // Product id array list.
    private ArrayList<String> availableProductIds;

    /**
     * Set only when the reply holds a non-empty details list; onPostExecute treats null here as
     * failure.
     */
    private ArrayList<String> responseList;

    private IGIabProductRequestTaskDelegate productRequestTaskDelegate;

    /**
     * Instantiates a new Iab product request task.
     *
     * @param iabService          the iab service
     * @param availableProductIds the available product ids
     */
    public IGIabProductRequestTask(Context ctx, IGGooglePlayServiceConnection iabService, List<String> availableProductIds) {
        Log.i(TAG, "ctr");
        // Copying into a fresh list keeps later changes to the caller's list out of the query; a
        // null argument throws here.
        this.availableProductIds = new ArrayList<String>();
        for (String productId : availableProductIds) {
            this.availableProductIds.add(productId);
        }
        this.iabService = iabService;
        this.ctx = ctx;
    }

    /**
     * Sets product request task delegate.
     *
     * @param productRequestTaskDelegate the product request task delegate
     */
    public void setProductRequestTaskDelegate(IGIabProductRequestTaskDelegate productRequestTaskDelegate) {
        this.productRequestTaskDelegate = productRequestTaskDelegate;
    }

    @Override
    protected Void doInBackground(Void... params) {



        try {
            Bundle query = new Bundle();
            query.putStringArrayList(IGIabProductRequestTask.GET_SKU_DETAILS_ITEM_LIST, availableProductIds);

            Bundle skuDetails = null;



            // Check whether there is a service, a context and an active connection.
            if (iabService != null && ctx != null) {



                if (iabService.isConnected()){
                    try {
                        // A SecurityException leaves skuDetails null, so parsing is skipped and
                        // the task ends with the error text recorded below.
                        skuDetails = iabService.getInAppBillingService().getSkuDetails(3, ctx.getPackageName(), "inapp", query);
                    } catch (SecurityException e) {
                        error = "doInBackground: Security exception - In App Purchase" + e.getMessage();
                    }
                }
                else {
                    PaymentLog.v(IGIabProductRequestTask.class.getSimpleName(),"Can not request products due to: "+ IGGooglePlayHelper.getResponseDesc(2));
                    error = IGGooglePlayHelper.getResponseDesc(2);
                    return null;
                }

            } else {

                error = "IabService or Activity is null - cannot restore Payments now";
                return null;
            }


            if (skuDetails != null) {
                // A reply without a details list is treated as an error reply, and its
                // RESPONSE_CODE value becomes the error text. If no code is present either, the
                // lookup below yields null and the generic message is used.
                if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {

                    // The response code from the market indicates that an error occured.
                    Object response = skuDetails.get("RESPONSE_CODE");
                    if (response != null) {

                        error = String.valueOf(response);

                        return null;

                    }
                }

                // This local shadows the field, and the field is only written once the list has
                // passed the emptiness check.
                List<String> responseList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);

                // Only a non-empty list counts as a result.
                if (responseList == null || responseList.isEmpty()) {
                    error = "ProductRequestTask did not retrieve valid product IDs";

                    return null;
                }

                this.responseList = (ArrayList<String>) responseList;
            }
        } catch (RemoteException e) {
            // A RemoteException from the service call lands here and leaves responseList null.
            error = e.toString();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (responseList != null) {
            this.productRequestTaskDelegate.productRequestTaskDelegateDidRetrieveValidProducts(responseList);
        } else {
            this.productRequestTaskDelegate.productRequestTaskDelegateDidFailWithError("on post execute failed as response list is null; " + error);
        }
    }
}
