/*
 * ProductConverter maps Play subscriptions to SUBSCRIPTION and any other type to CONSUMABLE.
 */
package com.soldelin.core.frontend.payment.enums;

public enum PaymentProductType {
    CONSUMABLE,
    SUBSCRIPTION
}
