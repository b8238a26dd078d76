/*
 * Stand-in for Google Play Billing's BillingFlowParams: what a purchase flow buys (one product's
 * details; the offer token is taken and not used), the app's obfuscated account id, and, when a
 * subscription is replaced, the purchase it replaces.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {

    public @interface ProrationMode {
        int IMMEDIATE_WITHOUT_PRORATION = 3;
    }

    private final List<ProductDetailsParams> productDetailsParamsList;
    private final String obfuscatedAccountId;
    private final SubscriptionUpdateParams subscriptionUpdateParams;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList, String obfuscatedAccountId,
                              SubscriptionUpdateParams subscriptionUpdateParams) {
        this.productDetailsParamsList = productDetailsParamsList;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.subscriptionUpdateParams = subscriptionUpdateParams;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<ProductDetailsParams> getProductDetailsParamsList() {
        return productDetailsParamsList;
    }

    String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    SubscriptionUpdateParams getSubscriptionUpdateParams() {
        return subscriptionUpdateParams;
    }

    public static final class Builder {
        private List<ProductDetailsParams> productDetailsParamsList;
        private String obfuscatedAccountId;
        private SubscriptionUpdateParams subscriptionUpdateParams;

        private Builder() {
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams) {
            this.subscriptionUpdateParams = subscriptionUpdateParams;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(new ArrayList<>(productDetailsParamsList), obfuscatedAccountId,
                    subscriptionUpdateParams);
        }
    }

    public static final class ProductDetailsParams {
        private final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        ProductDetails getProductDetails() {
            return productDetails;
        }

        public static final class Builder {
            private ProductDetails productDetails;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }

    public static final class SubscriptionUpdateParams {

        public @interface ReplacementMode {
            int WITHOUT_PRORATION = 3;
        }

        private final String oldPurchaseToken;

        private SubscriptionUpdateParams(String oldPurchaseToken) {
            this.oldPurchaseToken = oldPurchaseToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        String getOldPurchaseToken() {
            return oldPurchaseToken;
        }

        /**
         * The replacement (or proration) mode says how the price of the rest of the old period is
         * settled; the stand-in store settles no money, so it is taken and has no effect.
         */
        public static final class Builder {
            private String oldPurchaseToken;

            private Builder() {
            }

            public Builder setOldPurchaseToken(String oldPurchaseToken) {
                this.oldPurchaseToken = oldPurchaseToken;
                return this;
            }

            public Builder setSubscriptionReplacementMode(int replacementMode) {
                return this;
            }

            public Builder setReplaceProrationMode(int prorationMode) {
                return this;
            }

            public SubscriptionUpdateParams build() {
                return new SubscriptionUpdateParams(oldPurchaseToken);
            }
        }
    }
}
