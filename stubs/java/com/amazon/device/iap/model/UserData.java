/*
 * Stand-in for Amazon In-App Purchasing's UserData: the Appstore user and the marketplace (a
 * country code such as "US") that the user buys in.
 */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserData {
    private final String userId;
    private final String marketplace;

    public UserData(String userId, String marketplace) {
        this.userId = userId;
        this.marketplace = marketplace;
    }

    public String getUserId() {
        return userId;
    }

    public String getMarketplace() {
        return marketplace;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("marketplace", marketplace);
        return json;
    }

    @Override
    public String toString() {
        return "UserData{userId=" + userId + ", marketplace=" + marketplace + "}";
    }
}
