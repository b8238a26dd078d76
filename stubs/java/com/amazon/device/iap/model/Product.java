/*
 * Stand-in for Amazon In-App Purchasing's Product: a catalogue entry, its price as the
 * user's marketplace shows it (e.g. "$0.99").
 */
package com.amazon.device.iap.model;

public final class Product {
    private final String sku;
    private final ProductType productType;
    private final String price;
    private final String title;
    private final String description;

    public Product(String sku, ProductType productType, String price, String title, String description) {
        this.sku = sku;
        this.productType = productType;
        this.price = price;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "Product{sku=" + sku + ", productType=" + productType + ", price=" + price + ", title=" + title
                + ", description=" + description + "}";
    }
}
