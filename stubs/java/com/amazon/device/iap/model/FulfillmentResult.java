/*
 * Stand-in for Amazon In-App Purchasing's FulfillmentResult: what the app did with a receipt's item.
 */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    /** The item was granted to the user. */
    FULFILLED
}
