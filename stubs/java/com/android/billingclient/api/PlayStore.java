/*
 * Stand-in for the Play Store's side of Google Play Billing: one small store per process, with a
 * catalogue, the purchases made and who owns what. Tests (or an example) play the store's part
 * through the five public methods; the billing clients (StoreClient) use the rest.
 *
 * A purchase flow ends unpaid (USER_CANCELED) unless setNextPurchaseState was called before it.
 */
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class PlayStore {
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    /** Every purchase made, oldest first; consumed and replaced ones stay here, as history. */
    private static final List<Sale> sales = new ArrayList<>();
    private static final Set<StoreClient> connectedClients = new LinkedHashSet<>();
    private static Integer nextPurchaseState;

    private PlayStore() {
    }

    /**
     * Puts a product into the catalogue (or replaces the one with that id). productType is
     * BillingClient.ProductType.INAPP or SUBS; the formatted price is the amount in the device's
     * locale, e.g. 1990000 micros of "EUR" give "€1.99" in en_US.
     */
    public static synchronized void addProduct(String productId, String productType, String title,
                                              String description, long priceAmountMicros, String currencyCode) {
        if (!BillingClient.ProductType.INAPP.equals(productType)
                && !BillingClient.ProductType.SUBS.equals(productType)) {
            throw new IllegalArgumentException("Unknown product type: " + productType);
        }
        Currency currency = Currency.getInstance(currencyCode);
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(currency);
        if (currency.getDefaultFractionDigits() >= 0) {
            format.setMinimumFractionDigits(currency.getDefaultFractionDigits());
            format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        }
        String formattedPrice = format.format(BigDecimal.valueOf(priceAmountMicros, 6));

        ProductDetails.OneTimePurchaseOfferDetails oneTimeOffer = null;
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOffers = null;
        if (BillingClient.ProductType.INAPP.equals(productType)) {
            oneTimeOffer = new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros,
                    currencyCode);
        } else {
            List<ProductDetails.PricingPhase> phases = new ArrayList<>();
            phases.add(new ProductDetails.PricingPhase(formattedPrice, priceAmountMicros, currencyCode));
            subscriptionOffers = new ArrayList<>();
            subscriptionOffers.add(new ProductDetails.SubscriptionOfferDetails(new ProductDetails.PricingPhases(phases)));
        }
        catalogue.put(productId, new ProductDetails(productId, productType, title, description,
                oneTimeOffer, subscriptionOffers));
    }

    /**
     * Makes the next purchase flow that starts end paid (Purchase.PurchaseState.PURCHASED) or
     * waiting for payment (Purchase.PurchaseState.PENDING). It is used by one flow; the flows after
     * it end unpaid again.
     */
    public static synchronized void setNextPurchaseState(int purchaseState) {
        if (purchaseState != Purchase.PurchaseState.PURCHASED && purchaseState != Purchase.PurchaseState.PENDING) {
            throw new IllegalArgumentException("Purchase state must be PURCHASED or PENDING: " + purchaseState);
        }
        nextPurchaseState = purchaseState;
    }

    /**
     * The payment of the owned pending purchase of productId arrives: the purchase becomes
     * PURCHASED (with an order id) and the PurchasesUpdatedListener of every connected client is
     * told, as Play does. Throws IllegalStateException when no such purchase is owned.
     */
    public static synchronized void completePendingPurchase(String productId) {
        Sale pending = null;
        for (Sale sale : sales) {
            if (sale.owned && sale.productId.equals(productId)
                    && sale.purchaseState == Purchase.PurchaseState.PENDING) {
                pending = sale;
            }
        }
        if (pending == null) {
            throw new IllegalStateException("No pending purchase of " + productId + " is owned.");
        }
        pay(pending);
        for (StoreClient client : connectedClients) {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(pending.toPurchase());
            client.deliverPurchasesUpdated(StoreClient.ok(), purchases);
        }
    }

    /**
     * The user gets a catalogue product outside the app, as a redeemed promotion code gives: an
     * owned, paid purchase with no order id and no account id.
     */
    public static synchronized void addPurchaseMadeOutsideTheApp(String productId, String packageName) {
        Sale sale = new Sale(catalogue.get(productId), packageName, null, null);
        sale.purchaseState = Purchase.PurchaseState.PURCHASED;
        sales.add(sale);
    }

    /**
     * Forgets the catalogue, all purchases, the next purchase state and the connected clients.
     */
    public static synchronized void clear() {
        catalogue.clear();
        sales.clear();
        connectedClients.clear();
        nextPurchaseState = null;
    }

    static synchronized void connected(StoreClient client) {
        connectedClients.add(client);
    }

    static synchronized void closed(StoreClient client) {
        connectedClients.remove(client);
    }

    /**
     * The catalogue entries of the asked products, in the asked order; unknown ids and ids of
     * another type are left out.
     */
    static synchronized List<ProductDetails> findProducts(List<QueryProductDetailsParams.Product> products) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : products) {
            ProductDetails details = catalogue.get(product.getProductId());
            if (details != null && details.getProductType().equals(product.getProductType())
                    && !found.contains(details)) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized BillingResult launchBillingFlow(StoreClient client, BillingFlowParams params) {
        List<BillingFlowParams.ProductDetailsParams> lines = params.getProductDetailsParamsList();
        if (lines.size() != 1) {
            return StoreClient.result(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                    "This store sells one product per purchase flow.");
        }
        ProductDetails asked = lines.get(0).getProductDetails();
        ProductDetails product = catalogue.get(asked.getProductId());
        if (product == null || !product.getProductType().equals(asked.getProductType())) {
            return StoreClient.result(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                    "The item is not available for purchase: " + asked.getProductId());
        }
        if (ownedSaleOf(product.getProductId()) != null) {
            return StoreClient.result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
                    "The item is already owned: " + product.getProductId());
        }
        Sale replaced = null;
        BillingFlowParams.SubscriptionUpdateParams update = params.getSubscriptionUpdateParams();
        if (update != null) {
            replaced = ownedSale(update.getOldPurchaseToken());
            if (replaced == null) {
                return StoreClient.result(BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
                        "The subscription to replace is not owned.");
            }
        }

        Integer purchaseState = nextPurchaseState;
        nextPurchaseState = null;
        if (purchaseState == null) {
            client.deliverPurchasesUpdated(StoreClient.result(BillingClient.BillingResponseCode.USER_CANCELED,
                    "The user canceled the purchase flow."), null);
            return StoreClient.ok();
        }
        Sale sale = new Sale(product, client.getPackageName(), params.getObfuscatedAccountId(), replaced);
        sales.add(sale);
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            pay(sale);
        }
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(sale.toPurchase());
        client.deliverPurchasesUpdated(StoreClient.ok(), purchases);
        return StoreClient.ok();
    }

    /**
     * The owned purchases of that type that are not consumed (pending ones included).
     */
    static synchronized List<Purchase> ownedPurchases(String productType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Sale sale : sales) {
            if (sale.owned && sale.productType.equals(productType)) {
                purchases.add(sale.toPurchase());
            }
        }
        return purchases;
    }

    /**
     * The most recent purchase of each product of that type, newest first.
     */
    static synchronized List<PurchaseHistoryRecord> purchaseHistory(String productType) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        Set<String> listed = new LinkedHashSet<>();
        for (int i = sales.size() - 1; i >= 0; i--) {
            Sale sale = sales.get(i);
            if (sale.productType.equals(productType) && listed.add(sale.productId)) {
                records.add(sale.toHistoryRecord());
            }
        }
        return records;
    }

    static synchronized BillingResult consume(String purchaseToken) {
        Sale sale = ownedSale(purchaseToken);
        if (sale == null || sale.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return notOwned(sale);
        }
        sale.owned = false;
        return StoreClient.ok();
    }

    static synchronized BillingResult acknowledge(String purchaseToken) {
        Sale sale = ownedSale(purchaseToken);
        if (sale == null || sale.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return notOwned(sale);
        }
        sale.acknowledged = true;
        return StoreClient.ok();
    }

    private static BillingResult notOwned(Sale sale) {
        return StoreClient.result(BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
                sale == null ? "No owned purchase has this token." : "The purchase is not paid yet.");
    }

    private static Sale ownedSale(String purchaseToken) {
        for (Sale sale : sales) {
            if (sale.owned && sale.purchaseToken.equals(purchaseToken)) {
                return sale;
            }
        }
        return null;
    }

    private static Sale ownedSaleOf(String productId) {
        for (Sale sale : sales) {
            if (sale.owned && sale.productId.equals(productId)) {
                return sale;
            }
        }
        return null;
    }

    /**
     * The payment arrives: the order gets its id, and a subscription that this one replaces ends.
     */
    private static void pay(Sale sale) {
        sale.purchaseState = Purchase.PurchaseState.PURCHASED;
        sale.orderId = String.format(Locale.ROOT, "GPA.%04d-%04d-%04d-%05d", RANDOM.nextInt(10000),
                RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(100000));
        if (sale.replaces != null) {
            sale.replaces.owned = false;
        }
    }

    private static String newPurchaseToken() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One purchase of a product, as the store keeps it. */
    private static final class Sale {
        final String productId;
        final String productType;
        final String packageName;
        final String obfuscatedAccountId;
        final String purchaseToken = newPurchaseToken();
        final long purchaseTime = System.currentTimeMillis();
        final Sale replaces;
        String orderId = "";
        int purchaseState = Purchase.PurchaseState.PENDING;
        boolean acknowledged;
        boolean owned = true;

        Sale(ProductDetails product, String packageName, String obfuscatedAccountId, Sale replaces) {
            this.productId = product.getProductId();
            this.productType = product.getProductType();
            this.packageName = packageName;
            this.obfuscatedAccountId = obfuscatedAccountId;
            this.replaces = replaces;
        }

        private String json() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", purchaseState);
            json.put("purchaseToken", purchaseToken);
            if (obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            json.put("acknowledged", acknowledged);
            return json.toString();
        }

        Purchase toPurchase() {
            try {
                String json = json();
                return new Purchase(json, sign(json));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        PurchaseHistoryRecord toHistoryRecord() {
            try {
                return new PurchaseHistoryRecord(json());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
