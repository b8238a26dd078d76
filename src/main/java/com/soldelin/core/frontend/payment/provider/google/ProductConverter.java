package com.soldelin.core.frontend.payment.provider.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.enums.PaymentProductType;

public final class ProductConverter {
    private static final long MICROS_PER_CENT = 10_000;

    private ProductConverter() {
    }

    /**
     * A one-time product takes the price of its purchase offer, a subscription the first pricing
     * phase of its first offer.
     */
    public static PaymentProduct toPaymentProduct(ProductDetails productDetails) {
        String formattedPrice;
        long priceAmountMicros;
        String currencyCode;
        PaymentProductType type;
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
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
        return new PaymentProduct(productDetails.getProductId(),
                                  type,
                                  (int) (priceAmountMicros / MICROS_PER_CENT),
                                  currencyCode,
                                  formattedPrice,
                                  productDetails.getTitle(),
                                  productDetails.getDescription());
    }
}
