/*
 * Stand-in for the Adjust event type of Google's "Analytics for Firebase" wrapper kit: an event
 * token with callback parameters, revenue and order id, handed to AdjustWrapper.trackEvent.
 */
package com.google.firebase.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class WrappedAdjustEvent {
    private final String token;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();
    private Double revenue;
    private String currency;
    private String orderId;

    public WrappedAdjustEvent(String token) {
        this.token = token;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(String.valueOf(token));
        if (!callbackParameters.isEmpty()) {
            s.append(", callback ").append(callbackParameters);
        }
        if (revenue != null) {
            s.append(", revenue ").append(revenue).append(' ').append(currency);
        }
        if (orderId != null) {
            s.append(", order ").append(orderId);
        }
        return s.toString();
    }
}
