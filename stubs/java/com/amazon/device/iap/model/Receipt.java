/*
 * Stand-in for Amazon In-App Purchasing's Receipt: the proof of one paid purchase.
 */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.util.Date;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final Date purchaseDate;

    public Receipt(String receiptId, String sku, ProductType productType, Date purchaseDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        this.purchaseDate = new Date(purchaseDate.getTime());
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    /** Whether the purchase was cancelled (refunded); the in-process store never does that. */
    public boolean isCanceled() {
        return false;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("receiptId", receiptId);
        json.put("sku", sku);
        json.put("itemType", productType.name());
        json.put("purchaseDate", Instant.ofEpochMilli(purchaseDate.getTime()).toString());
        return json;
    }

    @Override
    public String toString() {
        return "Receipt{receiptId=" + receiptId + ", sku=" + sku + ", itemType=" + productType
                + ", purchaseDate=" + Instant.ofEpochMilli(purchaseDate.getTime()) + "}";
    }
}
