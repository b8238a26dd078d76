/*
 * Drives the payment service, loaded with the Amazon provider by class name, through connect,
 * product lookup, purchase, consume and pending-purchase requests against a local payment backend
 * and the AppStore test class, whose user, products and next purchase outcome each test scripts
 * before acting. Every callback lands as a text line in Told, and each service call is followed by
 * an await for the callback it expects, which pumps the main looper until that line appears. setUp
 * must see onInitializationSuccess before any test runs, and tearDown stops the backend and clears
 * the server URL property so one test's backend never serves the next.
 */
package com.soldelin.core.frontend.payment.provider.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.amazon.device.iap.AppStore;
import com.amazon.device.iap.model.ProductType;
import com.google.gson.JsonObject;
import com.soldelin.core.frontend.payment.PaymentService;
import com.soldelin.core.frontend.payment.callbacks.PaymentCallbacks;
import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.enums.PaymentEnvironment;
import com.soldelin.core.frontend.payment.sessionapi.PaymentSessionApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;

import backend.PaymentBackend;

/** The Amazon Appstore provider's flows through the payment service, on the Appstore and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ProviderAmazonTest {
    /**
     * Set as the Appstore user here and read back as the receipt's userId in
     * paidPurchaseReceiptReachesTheBackend.
     */
    private static final String USER = "amzn1.account.TESTUSER";

    private PaymentBackend backend;
    /**
     * JUnit builds a new test instance per test, so each test starts with an empty list of told
     * calls.
     */
    private final Told game = new Told();
    private PaymentService payment;

    @Before
    public void setUp() throws Exception {
        backend = PaymentBackend.start();
        // The no-argument PaymentSessionApi built below is pointed at this test's backend through
        // this property.
        System.setProperty("payment.server.url", backend.url());
        // The default socket factory is static, so every HTTPS connection in the process from here
        // on uses the backend's client factory and can reach its local server.
        HttpsURLConnection.setDefaultSSLSocketFactory(PaymentBackend.clientSocketFactory());
        // Cleared before the user and products are set so nothing scripted by an earlier test
        // carries over.
        AppStore.clear();
        AppStore.setUser(USER, "US");
        AppStore.addProduct("gems_100", ProductType.CONSUMABLE, "$0.99", "100 Gems", "A bag of gems");
        AppStore.addProduct("gems_500", ProductType.CONSUMABLE, "$4.99", "500 Gems", "A chest of gems");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo appstore = new PackageInfo();
        appstore.packageName = "com.amazon.venezia";
        appstore.versionName = "3.0";
        shadowOf(activity.getPackageManager()).installPackage(appstore);
        // The provider is chosen by fully qualified class name; a name that cannot be loaded ends
        // in onInitializationFailed instead.
        payment = new PaymentService(activity, game, new PaymentSessionApi(),
                "com.soldelin.core.frontend.payment.provider.amazon.ProviderAmazon");
        payment.initialize();
        // initialize answers through the callbacks, so setUp blocks here until the service reports
        // success.
        game.await("onInitializationSuccess");
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("payment.server.url");
    }

    /**
     * A config that passes validation: staging environment, player 42, world "world1", market "en"
     * and a 60000 timeout; an empty market would fail connect.
     */
    private static PaymentConfig config() {
        return new PaymentConfig(PaymentEnvironment.STAGING, 42, "game", "world1", "en", "agent", "", true, "device",
                60000);
    }

    private void connect() throws InterruptedException {
        payment.connect(config());
        game.await("onConnectSuccess");
    }

    /**
     * Returns the whole told line; the prefix matches the success, failure and mismatch callbacks
     * alike, so the caller checks which one came.
     */
    private String requestProducts(String... ids) throws InterruptedException {
        payment.requestProducts(Arrays.asList(ids));
        return game.await("onProductsRequest");
    }

    /**
     * Only the next purchase is marked paid, so each call pays for exactly one purchase. The
     * caller's PaymentPurchase is returned, and paidPurchaseReceiptReachesTheBackend reads its
     * providerReceipt after the service has worked on it.
     */
    private PaymentPurchase buyPaid(String productId) throws InterruptedException {
        AppStore.setNextPurchasePaid();
        PaymentPurchase purchase = new PaymentPurchase(productId, "sig", "shop", "gems", 100);
        payment.purchase(purchase);
        game.await("onPurchaseSubmittedToWallet");
        return purchase;
    }

    @Test
    public void connectReadsTheUserData() throws InterruptedException {
        // Before connect the country code is empty; after connect it is the marketplace set for
        // the Appstore user, "US" here.
        assertEquals("", payment.getStoreCountryCode());
        connect();
        assertTrue(payment.isConnected());
        assertEquals("US", payment.getStoreCountryCode());
        assertFalse(payment.isDirectToCustomerOptionAllowed());
    }

    @Test
    public void connectFailsWhereTheAppstoreOffersNoPurchasing() throws InterruptedException {
        // With purchasing reported unsupported, connect must fail with that error name and leave
        // the service disconnected.
        AppStore.setNotSupported(true);
        payment.connect(config());
        assertTrue(game.await("onConnectFailed").contains("PaymentProviderApiNotSupportedError"));
        assertFalse(payment.isConnected());
    }

    @Test
    public void productsArePricedInTheMarketplaceCurrency() throws InterruptedException {
        // The user is moved to the DE marketplace and gems_100 is added again with a German price,
        // which the request must use instead of the dollar price from setUp.
        AppStore.setUser(USER, "DE");
        AppStore.addProduct("gems_100", ProductType.CONSUMABLE, "1.234,56 €", "100 Gems", "A bag of gems");
        connect();
        String products = requestProducts("gems_100", "gems_unknown");
        assertTrue(products, products.startsWith("onProductsRequestSuccess"));
        // "1.234,56 €" reads with the dot as grouping and the comma as decimal, giving 1234.56, or
        // 123456 cents, priced in EUR.
        assertTrue(products, products.contains("priceInCents=123456, currencyCode=EUR"));
        // The unknown id is left out of the success line instead of failing the whole request.
        assertFalse(products, products.contains("gems_unknown"));
    }

    @Test
    public void productErrorDoesNotBlockTheNextRequest() throws InterruptedException {
        connect();
        // A request with only an unknown id fails, and the next request for a known id must still
        // succeed, with "$0.99" giving 99 cents in USD.
        assertTrue(requestProducts("gems_unknown").contains("PaymentProductRequestError"));
        assertTrue(requestProducts("gems_100").contains("priceInCents=99, currencyCode=USD"));
    }

    @Test
    public void unpaidPurchaseFails() throws InterruptedException {
        connect();
        requestProducts("gems_100");
        // No paid flag is set, so the Appstore does not pay this purchase.
        payment.purchase(new PaymentPurchase("gems_100", "sig", "shop", "gems", 100));
        assertTrue(game.await("onPurchaseFailed").contains("PaymentAmazonPurchaseFailedOrUserCancelledError"));
        // The backend's session may be marked failed after the callback arrives, so this polls for
        // it instead of asserting once.
        game.await(() -> "failed".equals(backend.session(1).get("status").getAsString()));
    }

    @Test
    public void paidPurchaseReceiptReachesTheBackend() throws InterruptedException {
        connect();
        requestProducts("gems_100");
        PaymentPurchase purchase = buyPaid("gems_100");
        // The backend is new for each test, so the one purchase made here is session 1.
        JsonObject session = backend.session(1);
        assertEquals("done", session.get("status").getAsString());
        assertEquals("amazon-appstore", session.get("provider").getAsString());
        JsonObject receipt = session.getAsJsonObject("receipt");
        assertEquals(USER, receipt.get("userId").getAsString());
        assertEquals("gems_100", receipt.get("sku").getAsString());
        assertEquals(purchase.providerReceipt.id, receipt.get("receiptId").getAsString());
    }

    @Test
    public void consumeFulfilsTheReceipt() throws InterruptedException {
        connect();
        requestProducts("gems_100");
        PaymentPurchase purchase = buyPaid("gems_100");
        // After a consume succeeds, the receipt must no longer be listed as pending.
        payment.consume(purchase);
        game.await("onConsumeSuccess");

        payment.requestPendingPurchases(false);
        assertEquals("onPendingPurchasesRequestSuccess []", game.await("onPendingPurchasesRequest"));
    }

    @Test
    public void pendingPurchasesAreGatheredOverPages() throws InterruptedException {
        // A page size of 1 spreads two purchases over two pages, so both ids appear only if every
        // page is read, and in purchase order.
        AppStore.setPurchaseUpdatesPageSize(1);
        connect();
        requestProducts("gems_100", "gems_500");
        buyPaid("gems_100");
        buyPaid("gems_500");

        payment.requestPendingPurchases(false);
        assertEquals("onPendingPurchasesRequestSuccess [gems_100, gems_500]",
                game.await("onPendingPurchasesRequest"));
    }

    /** What the game was told: one line per callback, taken off the list as the test reads it. */
    private static final class Told implements PaymentCallbacks {
        /**
         * Callbacks may be added from other threads while the test thread streams and removes from
         * the list, so a copy-on-write list keeps reads and writes apart.
         */
        private final List<String> calls = new CopyOnWriteArrayList<>();

        /**
         * Runs up to 500 rounds of idling the main looper, so posted callbacks get delivered, then
         * sleeping 10 ms, about five seconds in all; on timeout the failure lists every call told
         * so far.
         */
        void await(BooleanSupplier condition) throws InterruptedException {
            for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("Not told in time; told: " + calls, condition.getAsBoolean());
        }

        /** Waits for the first call that starts with this text, and takes it off the list. */
        String await(String call) throws InterruptedException {
            // Matches by prefix and removes the first match, so a second await for the same prefix
            // needs a second call to arrive.
            await(() -> calls.stream().anyMatch(c -> c.startsWith(call)));
            String told = calls.stream().filter(c -> c.startsWith(call)).findFirst().get();
            calls.remove(told);
            return told;
        }

        /**
         * Joins the name and each argument's String.valueOf with single spaces, so a null argument
         * shows as "null" and a list shows as "[a, b]".
         */
        private void told(String call, Object... args) {
            calls.add(Stream.concat(Stream.of(call), Arrays.stream(args).map(String::valueOf))
                    .collect(Collectors.joining(" ")));
        }

        @Override
        public void onInitializationSuccess() {
            told("onInitializationSuccess");
        }

        @Override
        public void onInitializationFailed(PaymentError error) {
            told("onInitializationFailed", error);
        }

        @Override
        public void onConnectSuccess() {
            told("onConnectSuccess");
        }

        @Override
        public void onConnectFailed(PaymentError error) {
            told("onConnectFailed", error);
        }

        @Override
        public void onPurchaseSubmittedToWallet(PaymentPurchase purchase) {
            told("onPurchaseSubmittedToWallet", purchase);
        }

        @Override
        public void onPurchaseCancelled(PaymentPurchase purchase) {
            told("onPurchaseCancelled", purchase);
        }

        @Override
        public void onPurchaseFailed(PaymentError error, PaymentPurchase purchase) {
            told("onPurchaseFailed", error, purchase);
        }

        @Override
        public void onPurchasePending(PaymentPurchase purchase) {
            told("onPurchasePending", purchase);
        }

        @Override
        public void onConsumeSuccess(PaymentPurchase purchase) {
            told("onConsumeSuccess", purchase);
        }

        @Override
        public void onConsumeFailed(PaymentError error, PaymentPurchase purchase) {
            told("onConsumeFailed", error, purchase);
        }

        @Override
        public void onProductsRequestSuccess(List<PaymentProduct> products) {
            told("onProductsRequestSuccess", products);
        }

        @Override
        public void onProductsRequestFailed(PaymentError error) {
            told("onProductsRequestFailed", error);
        }

        @Override
        public void onProductsRequestMismatch(List<String> missingIds) {
            told("onProductsRequestMismatch", missingIds);
        }

        @Override
        public void onPendingPurchasesRequestSuccess(List<PaymentPurchase> purchases) {
            // Only product ids are kept, so a pending list reads as e.g.
            // "onPendingPurchasesRequestSuccess [gems_100, gems_500]".
            told("onPendingPurchasesRequestSuccess",
                    purchases.stream().map(PaymentPurchase::getProductIdentifier).collect(Collectors.toList()));
        }

        @Override
        public void onPendingPurchasesRequestFailed(PaymentError error) {
            told("onPendingPurchasesRequestFailed", error);
        }

        @Override
        public void onContinuePendingPurchasesFinished() {
            told("onContinuePendingPurchasesFinished");
        }
    }
}
