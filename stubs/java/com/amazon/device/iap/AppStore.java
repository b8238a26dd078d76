/*
 * Stand-in for the Amazon Appstore's side of Amazon In-App Purchasing: one small store per
 * process, with a catalogue, the signed-in user and the receipts of the purchases made. Tests (or
 * an example) play the Appstore's part through the public methods; PurchasingService uses the
 * rest. Every answer reaches the registered listener on the main thread.
 *
 * A purchase answers FAILED (not paid) unless setNextPurchasePaid was called before it. With no
 * user set, the user data answer is SUCCESSFUL without a user (nobody is signed in), and purchases
 * and purchase updates answer FAILED. A receipt stays in the purchase updates until it is
 * fulfilled.
 */
package com.amazon.device.iap;

import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class AppStore {
    private static final int DEFAULT_PAGE_SIZE = 20;

    private static final Map<String, Product> catalogue = new LinkedHashMap<>();
    /** Every purchase made, oldest first; fulfilled ones stay here (entitlements stay owned). */
    private static final List<Sale> sales = new ArrayList<>();
    private static PurchasingListener listener;
    private static UserData user;
    private static boolean notSupported;
    private static boolean nextPurchasePaid;
    private static int pageSize = DEFAULT_PAGE_SIZE;
    /** The receipts of the purchase updates being paged through (null if none), and how many were given. */
    private static List<Receipt> updates;
    private static int updatesGiven;

    private AppStore() {
    }

    /**
     * Puts a product into the catalogue (or replaces the one with that SKU). price is the price as
     * the user's marketplace shows it, e.g. "$0.99" in "US" or "0,99 €" in "DE".
     */
    public static synchronized void addProduct(String sku, ProductType productType, String price, String title,
                                               String description) {
        catalogue.put(sku, new Product(sku, productType, price, title, description));
    }

    /** Signs a user in to the Appstore; marketplace is the country the user buys in, e.g. "US". */
    public static synchronized void setUser(String userId, String marketplace) {
        user = new UserData(userId, marketplace);
        updates = null;
    }

    /**
     * Makes the next purchase that reaches payment end paid (SUCCESSFUL, with a receipt); the ones
     * after it are unpaid again.
     */
    public static synchronized void setNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    /** While set, every request answers NOT_SUPPORTED, as where the Appstore offers no purchasing. */
    public static synchronized void setNotSupported(boolean notSupported) {
        AppStore.notSupported = notSupported;
    }

    /** How many receipts one page of purchase updates holds (20 at first). */
    public static synchronized void setPurchaseUpdatesPageSize(int size) {
        if (size < 1) {
            throw new IllegalArgumentException("Page size must be at least 1: " + size);
        }
        pageSize = size;
    }

    /** Forgets the catalogue, the user, all purchases, the listener and every setting. */
    public static synchronized void clear() {
        catalogue.clear();
        sales.clear();
        listener = null;
        user = null;
        notSupported = false;
        nextPurchasePaid = false;
        pageSize = DEFAULT_PAGE_SIZE;
        updates = null;
        updatesGiven = 0;
    }

    static synchronized void register(PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    static synchronized void answerUserData() {
        PurchasingListener to = registeredListener();
        UserDataResponse response = notSupported
                ? new UserDataResponse(UserDataResponse.RequestStatus.NOT_SUPPORTED, null)
                : new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, user);
        post(() -> to.onUserDataResponse(response));
    }

    static synchronized void answerProductData(Set<String> skus) {
        PurchasingListener to = registeredListener();
        Map<String, Product> found = new LinkedHashMap<>();
        Set<String> unavailable = new LinkedHashSet<>();
        ProductDataResponse.RequestStatus status = ProductDataResponse.RequestStatus.NOT_SUPPORTED;
        if (!notSupported) {
            status = ProductDataResponse.RequestStatus.SUCCESSFUL;
            for (String sku : skus) {
                Product product = catalogue.get(sku);
                if (product == null) {
                    unavailable.add(sku);
                } else {
                    found.put(sku, product);
                }
            }
        }
        ProductDataResponse response = new ProductDataResponse(status, found, unavailable);
        post(() -> to.onProductDataResponse(response));
    }

    static synchronized void answerPurchase(String sku) {
        PurchasingListener to = registeredListener();
        Product product = catalogue.get(sku);
        PurchaseResponseBuilder builder = new PurchaseResponseBuilder().setRequestId(new RequestId())
                .setUserData(user);
        if (notSupported) {
            builder.setRequestStatus(PurchaseResponse.RequestStatus.NOT_SUPPORTED);
        } else if (user == null) {
            builder.setRequestStatus(PurchaseResponse.RequestStatus.FAILED);
        } else if (product == null) {
            builder.setRequestStatus(PurchaseResponse.RequestStatus.INVALID_SKU);
        } else if (product.getProductType() != ProductType.CONSUMABLE && ownedSaleOf(sku) != null) {
            builder.setRequestStatus(PurchaseResponse.RequestStatus.ALREADY_PURCHASED);
        } else if (!nextPurchasePaid) {
            builder.setRequestStatus(PurchaseResponse.RequestStatus.FAILED);
        } else {
            nextPurchasePaid = false;
            Sale sale = new Sale(user.getUserId(), new Receipt(UUID.randomUUID().toString(), sku,
                    product.getProductType(), new Date()));
            sales.add(sale);
            builder.setRequestStatus(PurchaseResponse.RequestStatus.SUCCESSFUL).setReceipt(sale.receipt);
        }
        PurchaseResponse response = builder.build();
        post(() -> to.onPurchaseResponse(response));
    }

    static synchronized void fulfil(String receiptId, FulfillmentResult result) {
        if (notSupported || result != FulfillmentResult.FULFILLED) {
            return;
        }
        for (Sale sale : sales) {
            if (sale.receipt.getReceiptId().equals(receiptId)) {
                sale.fulfilled = true;
            }
        }
    }

    static synchronized void answerPurchaseUpdates(boolean reset) {
        PurchasingListener to = registeredListener();
        PurchaseUpdatesResponse response;
        if (notSupported || user == null) {
            response = new PurchaseUpdatesResponse(new RequestId(), notSupported
                    ? PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED
                    : PurchaseUpdatesResponse.RequestStatus.FAILED, user, Collections.emptyList(), false);
        } else {
            if (reset || updates == null) {
                updates = new ArrayList<>();
                for (Sale sale : sales) {
                    if (!sale.fulfilled && sale.userId.equals(user.getUserId())) {
                        updates.add(sale.receipt);
                    }
                }
                updatesGiven = 0;
            }
            int end = Math.min(updatesGiven + pageSize, updates.size());
            List<Receipt> page = new ArrayList<>(updates.subList(updatesGiven, end));
            boolean hasMore = end < updates.size();
            updatesGiven = end;
            if (!hasMore) {
                updates = null;
            }
            response = new PurchaseUpdatesResponse(new RequestId(),
                    PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user, page, hasMore);
        }
        post(() -> to.onPurchaseUpdatesResponse(response));
    }

    private static PurchasingListener registeredListener() {
        if (listener == null) {
            throw new IllegalStateException("No listener: call PurchasingService.registerListener first.");
        }
        return listener;
    }

    private static Sale ownedSaleOf(String sku) {
        for (Sale sale : sales) {
            if (sale.userId.equals(user.getUserId()) && sale.receipt.getSku().equals(sku)) {
                return sale;
            }
        }
        return null;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** One purchase, as the store keeps it. */
    private static final class Sale {
        final String userId;
        final Receipt receipt;
        boolean fulfilled;

        Sale(String userId, Receipt receipt) {
            this.userId = userId;
            this.receipt = receipt;
        }
    }
}
