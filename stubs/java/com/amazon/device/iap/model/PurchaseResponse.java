/*
 * Stand-in for Amazon In-App Purchasing's PurchaseResponse: the answer to
 * PurchasingService.purchase, also rebuilt by apps from a receipt of the purchase updates.
 */
package com.amazon.device.iap.model;

import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseResponse {
    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        INVALID_SKU,
        ALREADY_PURCHASED,
        NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final UserData userData;
    private final Receipt receipt;

    public PurchaseResponse(PurchaseResponseBuilder builder) {
        this.requestId = builder.getRequestId();
        this.requestStatus = builder.getRequestStatus();
        this.userData = builder.getUserData();
        this.receipt = builder.getReceipt();
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /** The receipt of a SUCCESSFUL purchase; null otherwise. */
    public Receipt getReceipt() {
        return receipt;
    }

    /**
     * {"requestId", "requestStatus", "userData": {"userId", "marketplace"},
     * "receipt": {"receiptId", "sku", "itemType", "purchaseDate"}}; a part that is missing is left out.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("requestId", String.valueOf(requestId));
        json.put("requestStatus", String.valueOf(requestStatus));
        if (userData != null) {
            json.put("userData", userData.toJSON());
        }
        if (receipt != null) {
            json.put("receipt", receipt.toJSON());
        }
        return json;
    }

    @Override
    public String toString() {
        return "PurchaseResponse{requestId=" + requestId + ", requestStatus=" + requestStatus + ", userData="
                + userData + ", receipt=" + receipt + "}";
    }
}
