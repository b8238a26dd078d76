/*
 * Stand-in for Google Play Billing's Purchase: one purchase as the store signed it. Its fields are
 * read from the original JSON; two purchases are equal when JSON and signature are.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    /**
     * Empty while the purchase is pending: the store gives the order its id once it is paid.
     */
    public String getOrderId() {
        return json.optString("orderId", null);
    }

    public String getSignature() {
        return signature;
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        products.add(json.optString("productId"));
        return products;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * Null when the purchase flow was given no account id.
     */
    public AccountIdentifiers getAccountIdentifiers() {
        String obfuscatedAccountId = json.optString("obfuscatedAccountId", null);
        return obfuscatedAccountId == null ? null : new AccountIdentifiers(obfuscatedAccountId);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Purchase)) {
            return false;
        }
        Purchase purchase = (Purchase) other;
        return originalJson.equals(purchase.originalJson) && Objects.equals(signature, purchase.signature);
    }

    @Override
    public int hashCode() {
        return Objects.hash(originalJson, signature);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
