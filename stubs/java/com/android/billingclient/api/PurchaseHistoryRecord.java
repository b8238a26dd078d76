/*
 * Stand-in for Google Play Billing's PurchaseHistoryRecord: the most recent purchase of a product,
 * as BillingClient.queryPurchaseHistoryAsync lists it (also once consumed or replaced).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseHistoryRecord {
    private final JSONObject json;

    PurchaseHistoryRecord(String originalJson) throws JSONException {
        this.json = new JSONObject(originalJson);
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        products.add(json.optString("productId"));
        return products;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }
}
