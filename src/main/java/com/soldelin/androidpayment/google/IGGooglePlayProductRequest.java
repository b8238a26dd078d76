/*
 * Looks up product details on Google Play for a list of product ids and turns the returned JSON
 * into remote products for its delegate. requestValidProductIds hands the ids, the activity and
 * the context's service connection to a task. The task calls back either with product JSON
 * strings, which extractValidProducts parses, or with an error text that gets a prefix and is
 * forwarded. The no-argument instance serves as a prototype and has no context, so requests must
 * go through a copy made by createCopyWith.
 */
package com.soldelin.androidpayment.google;

import com.soldelin.androidpayment.IGProductRequest;
import com.soldelin.androidpayment.IGRemoteProduct;
import com.soldelin.androidpayment.PaymentLog;
import com.soldelin.androidpayment.google.iabadapter.IGIabProductRequestTask;
import com.soldelin.androidpayment.google.iabadapter.IGIabProductRequestTaskDelegate;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IGGooglePlayProductRequest is a class to create product request for google play store.
 * This class requests the listed products from google play and passes them to its delegate.
 */
public class IGGooglePlayProductRequest extends IGProductRequest<IGGooglePlayContext> implements IGIabProductRequestTaskDelegate
{
    private final static String TAG = IGGooglePlayProductRequest.class.getSimpleName();

    private final static String TAG_PRODUCT_ID = "productId";
    private final static String TAG_PRODUCT_NAME = "title";
    private final static String TAG_PRODUCT_DESCRIPTION = "description";
    private final static String TAG_EXPECTED_PRICE = "price_amount_micros";
    private final static String TAG_CURRENCY_CODE = "price_currency_code";
    private final static String TAG_PRICE = "price";


    /**
     * Null on the prototype; it is set only through the context constructor.
     */
    private IGGooglePlayContext googlePlayContext;

    public IGGooglePlayProductRequest() {
        super();
    }

    public IGGooglePlayProductRequest(IGGooglePlayContext context) {
        this();
        this.googlePlayContext = context;
    }

    @Override
    public IGGooglePlayProductRequest createCopyWith(IGGooglePlayContext context)
    {
        return new IGGooglePlayProductRequest(context);
    }

    /**
     * Request from google play store with a list of product ids.
     * Requests from google play store are asynchronously.
     */
    @Override
    public void requestValidProductIds(String[] productIds)
    {
        PaymentLog.v(TAG, "requestValidProductIds");
        // productIds must not be null. The ids are copied into a read-only list, so the task works
        // on a fixed snapshot even if the caller changes the array afterwards.
        List<String> productIdList = new ArrayList<>();
        for (String productId : productIds) {
            productIdList.add(productId);
        }
        // The context's service connection is cast to IGGooglePlayServiceConnection, so the
        // context must have been built with a connection of that type.
        IGIabProductRequestTask task = new IGIabProductRequestTask(this.googlePlayContext.getActivity(), (IGGooglePlayServiceConnection)this.googlePlayContext.getServiceConnection(), Collections.unmodifiableList(productIdList));
        task.setProductRequestTaskDelegate(this);
        task.execute(new Void[]{null, null, null});
    }

    @Override
    public void productRequestTaskDelegateDidRetrieveValidProducts(List<String> jsonProducts)
    {
        PaymentLog.v(TAG, "productRequestTaskDelegateDidRetrieveValidProducts size=%s", String.valueOf(jsonProducts.size()));
        IGRemoteProduct[] remoteProducts = extractValidProducts(jsonProducts);
        getDelegate().productRequestDidRetrieveValidProducts(remoteProducts);
    }

    /**
     * parses the json products into remote products and passes them to the delegate.
     * @return the parsed products
     */
    public IGRemoteProduct[] extractValidProducts(List<String> jsonProducts)
    {
        // On a parse failure the delegate is told of the error, and the returned array keeps the
        // products parsed so far, with null in the remaining slots.
        IGRemoteProduct[] validProducts = null;
        try {
            validProducts =  new IGRemoteProduct[jsonProducts.size()];
            for (int i=0; i<jsonProducts.size(); i++){
                String productJson = jsonProducts.get(i);
                PaymentLog.v(TAG, "extractValidProducts, product: %s", productJson);
                JSONObject productObject = new JSONObject(productJson);

                // optString yields an empty string for a missing key, so these fields are never
                // null. Only price_amount_micros is required, and getString throws JSONException
                // when it is absent.
                String productId = productObject.optString(TAG_PRODUCT_ID);
                String productDescription = productObject.optString(TAG_PRODUCT_DESCRIPTION);
                String productName = productObject.optString(TAG_PRODUCT_NAME);
                String currencyCode = productObject.optString(TAG_CURRENCY_CODE);
                // The micros value is a whole number of millionths of the currency unit: "990000"
                // becomes 990000, which is 0.99 in that currency.
                BigInteger expectedPrice = new BigInteger(productObject.getString(TAG_EXPECTED_PRICE));
                String price = productObject.optString(TAG_PRICE);


                validProducts[i] = new IGRemoteProduct(price, productId, productName, expectedPrice, productDescription, currencyCode);
            }

            getDelegate().productRequestDidRetrieveValidProducts(validProducts);
        } catch (JSONException e) {
            String errorMessage = "product request failed extractValidProducts IGGooglePlayProductRequest with message  " + e.getLocalizedMessage();
            getDelegate().productRequestDidFailWithError(errorMessage);
        }
        return validProducts;
    }

    @Override
    public void productRequestTaskDelegateDidFailWithError(String error)
    {
        PaymentLog.v(TAG, "productRequestTaskDelegateDidFailWithError: %s", error);
        // The task's error text is forwarded with a fixed prefix: "timeout" reaches the delegate
        // as "product request task delegate did fail with message: timeout".
        getDelegate().productRequestDidFailWithError("product request task delegate did fail with message: " + error);
    }
}
