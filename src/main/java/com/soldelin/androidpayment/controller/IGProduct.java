/*
 * Pairs a locally defined product with the product data returned by the store, and exposes the
 * store-side fields through null-safe getters. Each getter reads from the remote product and
 * returns null when no remote product is attached, so callers must handle null even for numeric
 * values such as the price in micros or cents. Equality and hashing cover both halves of the pair.
 */
package com.soldelin.androidpayment.controller;

import com.soldelin.androidpayment.Api;
import com.soldelin.androidpayment.IGRemoteProduct;

import java.math.BigInteger;
import java.util.Objects;

/**
 * This class provides information about localized prices, currency and other product information.<br>
 */
@Api
public class IGProduct {
    private IGLocalProduct localProduct;
    private IGRemoteProduct product;

    public IGProduct(IGLocalProduct local, IGRemoteProduct remote) {
        localProduct = local;
        product = remote;
    }

    public IGRemoteProduct getProduct() {
        return product;
    }

    public IGLocalProduct getLocalProduct() { return localProduct; }

    @Override
    @Api
    public boolean equals(Object o) {
        // For any object that is not an IGProduct this falls back to Object.equals, which is false
        // here because the types differ. Two products are equal only when both parts match, with
        // two nulls counting as a match.
        if (o instanceof IGProduct) {
            IGProduct other = (IGProduct)o;
            return Objects.equals(other.localProduct, this.localProduct) &&
                    Objects.equals(other.product, this.product);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal products get equal hash codes.
        return Objects.hash(localProduct, product);
    }

    @Api
    public String getProductId() { return getProduct() == null ?
        null : getProduct().getProductId(); }

    @Api
    public String getProductName() { return getProduct() == null ?
        null : getProduct().getProductName(); }

    @Api
    public BigInteger getExpectedPriceInMicros() { return getProduct() == null ?
        null : getProduct().getExpectedPriceInMicros(); }

    @Api
    public Integer getExpectedPriceInCents() { return getProduct() == null ?
            null : getProduct().getExpectedPriceInCents(); }

    @Api
    public String getProductDescription() { return getProduct() == null ?
            null : getProduct().getProductDescription(); }

    @Api
    public String getCurrencyCode() { return getProduct() == null ?
        null : getProduct().getCurrencyCode(); }

    @Override
    public String toString() {
        return "IGProduct{" +
                "localProduct=" + localProduct +
                ", product=" + product +
                '}';
    }

    /**
     * As with the other getters, the local product is never consulted, even when the remote one is
     * missing.
     */
    @Api
    public String getFormattedPrice() {
        return getProduct() == null ? null : getProduct().getFormattedPrice();
    }
}
