/*
 * Turns Play's ProductDetails into the game's PaymentProduct. It picks the price source by product
 * type, then converts the micros amount into whole minor units using the currency's default
 * fraction digits. Play's formatted price, title and description are kept as given.
 */
package com.soldelin.core.frontend.payment.provider.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.enums.PaymentProductType;

import java.math.BigDecimal;
import java.util.Currency;

public final class ProductConverter {
    private ProductConverter() {
    }

    /**
     * A one-time product takes the price of its purchase offer, a subscription the first pricing
     * phase of its first offer. priceInCents is the price in the currency's minor units.
     */
    public static PaymentProduct toPaymentProduct(ProductDetails productDetails) {
        String formattedPrice;
        long priceAmountMicros;
        String currencyCode;
        PaymentProductType type;
        // Only SUBS counts as a subscription; any other Play type is read from the one-time offer
        // and typed CONSUMABLE.
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
            // This expects at least one offer with at least one pricing phase, since get(0) throws
            // on an empty list.
            ProductDetails.PricingPhase phase = productDetails.getSubscriptionOfferDetails().get(0)
                    .getPricingPhases().getPricingPhaseList().get(0);
            formattedPrice = phase.getFormattedPrice();
            priceAmountMicros = phase.getPriceAmountMicros();
            currencyCode = phase.getPriceCurrencyCode();
            type = PaymentProductType.SUBSCRIPTION;
        } else {
            ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
            formattedPrice = offer.getFormattedPrice();
            priceAmountMicros = offer.getPriceAmountMicros();
            currencyCode = offer.getPriceCurrencyCode();
            type = PaymentProductType.CONSUMABLE;
        }
        // Example: 990000 micros in USD is 0.990000, and moving two places gives 99. In JPY, with
        // zero fraction digits, 120000000 micros gives 120. intValue drops any leftover fraction,
        // so 1234567 USD micros gives 123. An unknown currency code makes Currency.getInstance
        // throw.
        return new PaymentProduct(productDetails.getProductId(),
                                  type,
                                  BigDecimal.valueOf(priceAmountMicros, 6)
                                          .movePointRight(Currency.getInstance(currencyCode).getDefaultFractionDigits())
                                          .intValue(),
                                  currencyCode,
                                  formattedPrice,
                                  productDetails.getTitle(),
                                  productDetails.getDescription());
    }
}
