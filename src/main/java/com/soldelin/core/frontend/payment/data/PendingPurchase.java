/*
 * Tracks a purchase from the provider reporting it until validation, holding the provider receipt,
 * the payment session, raw purchase data and two progress flags on top of the inherited offer
 * fields. Its getters tolerate a missing receipt or product, and its two string forms differ in
 * how much they show.
 */
package com.soldelin.core.frontend.payment.data;

import lombok.EqualsAndHashCode;

/**
 * Equality covers the five fields declared here plus whatever PaymentOffer's equals compares.
 */
@EqualsAndHashCode(callSuper = true)
public class PendingPurchase extends PaymentOffer {
    public ProviderReceipt providerReceipt;
    public PaymentSession session;
    public String providerPurchaseData;
    public boolean isValidationRequested;
    public boolean purchased;

    PendingPurchase() {

    }

    public PendingPurchase(String productIdentifier, ProviderReceipt receipt) {
        this.providerReceipt = receipt;
        this.productIdentifier = productIdentifier;
    }

    public PendingPurchase(String productIdentifier, boolean isExternalProduct) {
        this.productIdentifier = productIdentifier;
        this.isExternalProduct = isExternalProduct;
    }

    @Override
    public String getProductIdentifier() {
        // The attached product's identifier wins: with a product of "gems_100" and a field of
        // "old", the result is "gems_100". An empty product identifier falls back to the field.
        if (product != null && !product.getProductIdentifier().isEmpty()) {
            return product.getProductIdentifier();
        }

        return this.productIdentifier;
    }

    public String getProviderReceiptToken() {
        // Returns null, not an empty string, when no receipt is attached; the id getter below does
        // the same.
        return this.providerReceipt != null ? this.providerReceipt.token : null;
    }

    public String getProviderReceiptId() {
        return this.providerReceipt != null ? this.providerReceipt.id : null;
    }

    public boolean isSubscription() {
        return this.product != null && this.product.isSubscription();
    }

    @Override
    public String toString() {
        // Shows only the session id and, through ProviderReceipt.toString, only the receipt id.
        return String.format("PendingPurchase { ProductIdentifier=%s, Receipt=%s, Session=%s }", productIdentifier, providerReceipt, session != null ? session.sessionId : "null");
    }

    public String toStringDetails() {
        // The receipt is concatenated through its short toString, so even this detailed form
        // leaves out its token and signature.
        return "PendingPurchase{" +
                "\n\tProduct=" + product +
                ",\n\tProductIdentifier=" + productIdentifier +
                ",\n\tProviderReceipt=" + providerReceipt +
                ",\n\tSession=" + session +
                ",\n\tProviderPurchaseData=" + providerPurchaseData +
                ",\n\tIsValidationRequested=" + isValidationRequested + '}';
    }
}
