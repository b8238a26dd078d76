/*
 * Stand-in for Google Play Billing's QueryPurchaseHistoryParams: the parameters of
 * BillingClient.queryPurchaseHistoryAsync (which product type).
 */
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
    private final String productType;

    private QueryPurchaseHistoryParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getProductType() {
        return productType;
    }

    public static final class Builder {
        private String productType;

        private Builder() {
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Nothing is checked here, whereas Play Billing's build throws IllegalArgumentException
         * when no product type was set.
         */
        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams(productType);
        }
    }
}
