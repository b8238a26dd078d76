package com.soldelin.core.frontend.payment.provider.google.products;

import com.android.billingclient.api.ProductDetails;
import com.soldelin.core.frontend.payment.data.PaymentProduct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The products received from Play, by product id: as payment products for the game and as Play's
 * product details for launching a purchase. Each update replaces the previous one.
 */
public class ProductsStorage {
    private final Map<String, PaymentProduct> paymentProducts = new HashMap<>();
    private final Map<String, ProductDetails> productDetails = new HashMap<>();

    public PaymentProduct getPaymentProduct(String productIdentifier) {
        return paymentProducts.get(productIdentifier);
    }

    public ProductDetails getProductDetail(String productIdentifier) {
        return productDetails.get(productIdentifier);
    }

    public int getReceivedProductsCount() {
        return paymentProducts.size();
    }

    public void setProducts(List<PaymentProduct> products) {
        paymentProducts.clear();
        for (PaymentProduct product : products) {
            paymentProducts.put(product.getProductIdentifier(), product);
        }
    }

    public void setProductDetails(Map<String, ProductDetails> details) {
        productDetails.clear();
        productDetails.putAll(details);
    }
}
