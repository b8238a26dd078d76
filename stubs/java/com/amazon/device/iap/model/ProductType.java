/*
 * Stand-in for Amazon In-App Purchasing's ProductType: what kind of item a SKU sells.
 */
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE,
    ENTITLED,
    SUBSCRIPTION
}
