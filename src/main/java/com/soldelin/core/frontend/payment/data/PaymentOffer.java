package com.soldelin.core.frontend.payment.data;

import com.soldelin.core.frontend.commons.StringUtils;

import lombok.EqualsAndHashCode;

/**
 * What the game offers for a product: its rewards and the data its payment session is created with.
 */
@EqualsAndHashCode
public class PaymentOffer {
    public String productIdentifier;
    public PaymentProduct product;
    public boolean isExternalProduct;
    public String signature;
    public String featureMainType;
    public String featureSubType;
    public String developerPayload;
    public String bonusExpiresAt;
    public int premiumAmount;
    public Integer bonusPremiumAmount;

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public boolean isProductIdentifierValid() {
        return !StringUtils.isEmpty(getProductIdentifier());
    }
}
