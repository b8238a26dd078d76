/*
 * Drives PaymentWrapper the way the native game calls it, against a local PaymentBackend over
 * HTTPS and a PlayStore holding two products, and checks the callbacks the game receives in
 * GameLog. Setup points the wrapper at the backend through the payment.server.url system property
 * and the backend's socket factory, installs the Play Store package, and takes the singleton.
 * Calls follow the order init, addTarget, setEnvironment, setPurchaseConfig, connect, then a
 * product request, and then a purchase, a consume or pending-purchase handling. Results arrive on
 * other threads and on the main looper, so await polls and idles until the expected callback shows
 * up.
 */
package com.soldelin.foeandroid.extensions.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.soldelin.foeandroid.GameLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import backend.PaymentBackend;

/** The game's payment calls, as the native game makes them, against the Play and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PaymentWrapperTest {
    private PaymentBackend backend;
    private Activity activity;
    private PaymentWrapper payment;

    @Before
    public void setUp() throws Exception {
        backend = PaymentBackend.start();
        System.setProperty("payment.server.url", backend.url());
        // The default factory applies to every HTTPS connection in the test process, which lets
        // the wrapper complete the TLS handshake with the local backend.
        HttpsURLConnection.setDefaultSSLSocketFactory(PaymentBackend.clientSocketFactory());
        PlayStore.clear();
        // Prices are given in micro-units: 990_000 is 0.99 EUR and 120_000_000 is 120 JPY.
        PlayStore.addProduct("gems_100", BillingClient.ProductType.INAPP, "100 Gems", "A bag of gems", 990_000, "EUR");
        PlayStore.addProduct("coins_120", BillingClient.ProductType.INAPP, "Coins", "A purse of coins", 120_000_000, "JPY");

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.versionName = "40.1.2";
        // With a package named com.android.vending installed, the store app counts as present; the
        // failure test deletes it again.
        shadowOf(activity.getPackageManager()).installPackage(playStore);
        payment = PaymentWrapper.getInstance();
        GameLog.lines();
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("payment.server.url");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop runs up to 500 rounds of idling the main looper and sleeping 10 ms, about five
        // seconds, before the final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String awaitGame(String call) throws InterruptedException {
        // The first line that starts with the call name is returned, so its arguments can be
        // inspected.
        await(() -> GameLog.lines().stream().anyMatch(l -> l.startsWith(call)));
        return GameLog.lines().stream().filter(l -> l.startsWith(call)).findFirst().get();
    }

    /** As the game starts in a new process: a new service, connected, no products asked yet. */
    private void connectWithoutProducts() throws InterruptedException {
        // Clearing the log keeps output from an earlier connection out of this one.
        ShadowLog.clear();
        payment.init(activity, false);
        payment.addTarget();
        payment.setEnvironment("staging");
        payment.setPurchaseConfig("world1", "en", "agent", 42);
        payment.connect();
        awaitGame("onConnected()");
    }

    private void connect() throws InterruptedException {
        connectWithoutProducts();
        // gems_unknown is not in the store, so it never appears in the success result.
        payment.requestPurchasableProductsForLocalProducts(new ArrayList<>(Arrays.asList("gems_100", "coins_120", "gems_unknown")));
        awaitGame("onProductRequestSuccess");
    }

    private void buy() {
        payment.purchaseProduct("gems_100", "payload", "shop", "gems", "sig", "track", false, 100, 1, 0, 0, "",
                "", 0, 0, 0, "", "key");
    }

    @Test
    public void initializeReportsToTheGameOnlyWithATarget() throws InterruptedException {
        payment.addTarget();
        payment.init(activity, false);
        // Only because a target was added first does init report onInitializationSuccess.
        awaitGame("onInitializationSuccess()");

        payment.removeTarget();
        payment.init(activity, false);
        // The second init, made after removeTarget, adds no line, so the count stays at one.
        assertEquals(1, GameLog.lines().stream().filter(l -> l.startsWith("onInitializationSuccess")).count());
    }

    @Test
    public void initializeFailsWithoutTheStoreApp() throws InterruptedException {
        // Without the store package, init fails with PaymentStoreUnavailableError.
        shadowOf(activity.getPackageManager()).deletePackage("com.android.vending");
        payment.addTarget();
        payment.init(activity, false);
        assertTrue(awaitGame("onSetConfigurationFailed").contains("PaymentStoreUnavailableError"));
    }

    @Test
    public void connectAndDisconnect() throws InterruptedException {
        connect();
        assertTrue(payment.isConnected());

        payment.disconnect();
        assertFalse(payment.isConnected());
        // disconnect drops the config, so connecting again needs a new one
        NullPointerException error = assertThrows(NullPointerException.class, payment::connect);
        assertEquals("configuration is null", error.getMessage());
    }

    @Test
    public void productsComeFromTheStore() throws InterruptedException {
        connect();
        String products = awaitGame("onProductRequestSuccess");
        assertTrue(products.contains("productIdentifier=gems_100"));
        // 990_000 micros is 0.99 EUR, which is 99 cents.
        assertTrue(products.contains("priceInCents=99"));
        // the price in the currency's minor units: yen have none
        assertTrue(products.contains("priceInCents=120,"));
        assertFalse(products.contains("gems_unknown"));
    }

    @Test
    public void paidPurchaseIsSubmittedToWalletAndConsumed() throws InterruptedException {
        connect();
        // The state set here decides the outcome of the next buy; the cancelled test sets none and
        // gets a cancel.
        PlayStore.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        buy();
        awaitGame("onPurchaseSubmittedToWallet");
        // Session 1 is the first session the backend records. After submission it is marked done,
        // with google-play as its provider.
        assertEquals("done", backend.session(1).get("status").getAsString());
        assertEquals("google-play", backend.session(1).get("provider").getAsString());

        // Consuming is a separate call from the game and comes after the wallet step.
        payment.consumePurchase();
        awaitGame("onPurchaseCompleted");
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws InterruptedException {
        connect();
        buy();
        awaitGame("onPurchaseCancelled");
        // The backend marks the session as cancelled later, so its status is polled.
        await(() -> "cancel".equals(backend.session(1).get("status").getAsString()));
    }

    @Test
    public void purchaseOfAProductNotRequestedFails() throws InterruptedException {
        connect();
        // A product that no product request returned is not cached, so the purchase fails at once.
        payment.purchaseProduct("gems_unknown", "", "", "", "", "", false, 0, 0, 0, 0, "", "", 0, 0, 0, "", "");
        assertTrue(awaitGame("onPurchaseFailed").contains("PaymentProductNotCachedError"));
    }

    @Test
    public void purchaseFailsWhenTheBackendRefuses() throws InterruptedException {
        connect();
        // While the backend refuses, the failure the game receives carries status 503.
        backend.refuse(true);
        PlayStore.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        buy();
        assertTrue(awaitGame("onPurchaseFailed").contains("503"));
    }

    @Test
    public void interruptedPurchaseIsFoundAndCompletedAfterARestart() throws InterruptedException {
        connect();
        PlayStore.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        buy();
        awaitGame("onPurchaseSubmittedToWallet");

        // the game stopped before consuming: a new start finds the purchase again
        connect();
        // After a new connect, the unconsumed purchase is reported with its crmTrackingId, which
        // is the "track" argument of buy. continueInterruptedPurchase then completes it and
        // reports that the pending purchases are finished.
        payment.requestPendingPurchases();
        String pending = awaitGame("onReceivedPendingPurchasesSuccess");
        assertTrue(pending.contains("crmTrackingId=track"));
        payment.continueInterruptedPurchase();
        awaitGame("onPurchaseCompleted");
        awaitGame("onContinuePendingPurchasesFinished()");
    }

    @Test
    public void pendingPurchasesAskedRightAfterConnectInANewProcessAreFound() throws InterruptedException {
        connect();
        PlayStore.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        buy();
        awaitGame("onPurchaseSubmittedToWallet");

        // The pending purchase is found even when no product request came first.
        connectWithoutProducts();
        payment.requestPendingPurchases();
        assertTrue(awaitGame("onReceivedPendingPurchasesSuccess").contains("crmTrackingId=track"));
    }

    @Test
    public void pendingPurchaseIsCompletedOnceTheStoreHasThePayment() throws InterruptedException {
        connect();
        // A PENDING purchase is reported as pending; once the store completes it, the wrapper
        // completes it and the backend session becomes done.
        PlayStore.setNextPurchaseState(Purchase.PurchaseState.PENDING);
        buy();
        awaitGame("onPurchasePending");

        PlayStore.completePendingPurchase("gems_100");
        awaitGame("onPurchaseCompleted");
        await(() -> "done".equals(backend.session(1).get("status").getAsString()));
    }

    @Test
    public void trackingIdDirectToCustomerAndCountry() throws InterruptedException {
        payment.init(activity, false);
        // Before connect, the direct-to-customer option is not allowed.
        assertFalse(payment.isDirectToCustomerOptionAllowed());
        connect();
        // The session id is foe-, the language, a dash, the player id from setPurchaseConfig, an
        // underscore and digits, so en and 42 give foe-en-42_ followed by a number.
        assertTrue(payment.createPaymentSession().matches("foe-en-42_\\d+"));
        assertFalse(payment.isDirectToCustomerOptionAllowed());
        assertEquals("US", payment.getStoreCountryCode());
    }
}
