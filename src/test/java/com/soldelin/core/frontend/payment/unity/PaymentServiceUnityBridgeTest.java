/*
 * Calls PaymentServiceUnityBridge the way Unity's C# side calls it, with JSON strings, backed by a
 * local payment backend and the PlayStore billing test class. What the bridge sends the Unity
 * listener object is read back from the "Unity" log tag, where each send is one
 * "UnitySendMessage(object, method, payload)" line that message cuts down to its payload. Each
 * test initializes with the backend's URL before connecting, except those checking what happens
 * when a step is skipped or given bad input. Errors are checked by their ErrorCode and Message
 * fields, whether sent bare or wrapped under "Error".
 */
package com.soldelin.core.frontend.payment.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldelin.core.frontend.logging.Logger;
import com.soldelin.core.frontend.payment.PaymentService;
import com.soldelin.core.frontend.payment.data.PaymentOffer;
import com.soldelin.core.frontend.payment.sessionapi.PaymentSessionApi;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import backend.PaymentBackend;

/**
 * The Unity payment bridge called as Unity's C# calls it (JSON strings in), with the Unity player's
 * activity set; what the Unity listener object is sent is read from the "Unity" log.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentServiceUnityBridgeTest {
    /**
     * initialize names this object, and every later send goes to it.
     */
    private static final String LISTENER = "PaymentListener";
    /**
     * A config that passes validation; configThatFailsValidationIsReported blanks its Market to
     * make it fail.
     */
    private static final String CONFIG = "{\"PlayerId\":42,\"GameName\":\"game\",\"WorldId\":\"world1\","
            + "\"Market\":\"en\",\"UserAgent\":\"agent\",\"MarketReferrer\":\"\",\"ShouldRequestSubscriptions\":true,"
            + "\"Environment\":1,\"Device\":\"Google Pixel\",\"TimeoutInMs\":60000}";
    /**
     * Also passed to consume in the before-initialize test, where any JSON serves since the call
     * is refused first.
     */
    private static final String TRANSACTION = "{\"ProductIdentifier\":\"gems_100\",\"Signature\":\"sig\","
            + "\"FeatureMainType\":\"shop\",\"FeatureSubType\":\"gems\",\"PremiumAmount\":100,\"CrmTrackingId\":\"track\"}";

    private PaymentBackend backend;
    private PaymentServiceUnityBridge bridge;

    @Before
    public void setUp() throws Exception {
        backend = PaymentBackend.start();
        // Only the override URL given to initialize leads to this backend.
        System.clearProperty("payment.server.url");
        HttpsURLConnection.setDefaultSSLSocketFactory(PaymentBackend.clientSocketFactory());
        PlayStore.clear();
        // Prices are given in millionths, so 990_000 EUR is 0.99, which the bridge reports as
        // PriceInCents 99.
        PlayStore.addProduct("gems_100", BillingClient.ProductType.INAPP, "100 Gems", "A bag of gems", 990_000, "EUR");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.versionName = "40.1.2";
        shadowOf(activity.getPackageManager()).installPackage(playStore);
        // The bridge is built without an activity and works with the one set here; tearDown sets
        // it back to null.
        UnityPlayer.currentActivity = activity;
        // Cleared so sends logged by an earlier test cannot satisfy this test's awaits.
        ShadowLog.clear();
        bridge = new PaymentServiceUnityBridge();
    }

    @After
    public void tearDown() {
        backend.stop();
        UnityPlayer.currentActivity = null;
        Logger.setLogger(null);
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds, before
     * failing.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The first message sent to the Unity object's method, or null. */
    private static String message(String object, String method) {
        // Takes the first logged send to this object and method and strips the prefix and the
        // closing parenthesis, so "UnitySendMessage(PaymentListener, onConnectSuccess, {...})"
        // gives "{...}".
        String prefix = "UnitySendMessage(" + object + ", " + method + ", ";
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg)
                .filter(m -> m.startsWith(prefix) && m.endsWith(")"))
                .map(m -> m.substring(prefix.length(), m.length() - 1))
                .findFirst().orElse(null);
    }

    private static String awaitSent(String object, String method) throws InterruptedException {
        await(() -> message(object, method) != null);
        return message(object, method);
    }

    /**
     * Some failure payloads carry the error under "Error" and others are the error itself; either
     * way the error object is returned.
     */
    private static JsonObject awaitError(String object, String method) throws InterruptedException {
        JsonObject sent = JsonParser.parseString(awaitSent(object, method)).getAsJsonObject();
        return sent.has("Error") ? sent.getAsJsonObject("Error") : sent;
    }

    private void initializeAndConnect() throws InterruptedException {
        bridge.initialize(LISTENER, backend.url());
        awaitSent(LISTENER, "onInitializationSuccess");
        bridge.connect(CONFIG);
        awaitSent(LISTENER, "onConnectSuccess");
    }

    @Test
    public void paidPurchaseThroughTheOverrideServerIsConsumed() throws InterruptedException {
        initializeAndConnect();
        assertTrue(bridge.isConnected());
        assertEquals("google-play", bridge.getProviderName());

        // Product ids go in as a JSON array string.
        bridge.requestProducts("[\"gems_100\"]");
        JsonObject product = JsonParser.parseString(awaitSent(LISTENER, "onProductsRequestSuccess"))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("gems_100", product.get("ProductIdentifier").getAsString());
        // The in-app product added in setUp is reported with PaymentProductType 0.
        assertEquals(0, product.get("PaymentProductType").getAsInt());
        assertEquals(99, product.get("PriceInCents").getAsInt());

        PlayStore.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        bridge.purchase(TRANSACTION);
        String purchase = awaitSent(LISTENER, "onPurchaseSubmittedToWallet");
        // Session 1 on the backend must be done, for the google-play provider, with the world id
        // taken from CONFIG.
        assertEquals("done", backend.session(1).get("status").getAsString());
        assertEquals("google-play", backend.session(1).get("provider").getAsString());
        assertEquals("world1", backend.session(1).get("worldId").getAsString());

        // Unity hands back the purchase it was sent
        bridge.consume(purchase);
        JsonObject consumed = JsonParser.parseString(awaitSent(LISTENER, "onConsumeSuccess")).getAsJsonObject();
        // The consumed purchase still carries session 1, the one the backend created for this
        // purchase.
        assertEquals(1, consumed.getAsJsonObject("Session").get("SessionId").getAsInt());
    }

    @Test
    public void externalPurchaseWithoutAnOfferIsPassedOverAndResolvingFinishes() throws InterruptedException {
        // Added before connect, under the app's own package name, so the pending request finds it.
        PlayStore.addPurchaseMadeOutsideTheApp("gems_100", UnityPlayer.currentActivity.getPackageName());
        initializeAndConnect();
        bridge.requestPendingPurchases(false, true);
        // With no offer for gems_100, continuing the pending purchases still has to end in
        // onContinuePendingPurchasesFinished.
        assertTrue(awaitSent(LISTENER, "onPendingPurchasesRequestSuccess").contains("gems_100"));

        bridge.continuePendingPurchases();
        awaitSent(LISTENER, "onContinuePendingPurchasesFinished");
    }

    @Test
    public void externalPurchaseWhoseSessionCannotBeCreatedIsPassedOverAndResolvingFinishes() throws InterruptedException {
        PlayStore.addPurchaseMadeOutsideTheApp("gems_100", UnityPlayer.currentActivity.getPackageName());
        initializeAndConnect();
        bridge.requestProducts("[\"gems_100\"]");
        awaitSent(LISTENER, "onProductsRequestSuccess");
        PaymentOffer offer = new PaymentOffer();
        offer.productIdentifier = "gems_100";
        ((PaymentService) ReflectionHelpers.getField(bridge, "paymentService")).setPaymentOffers(Collections.singletonList(offer));
        bridge.requestPendingPurchases(false, true);
        awaitSent(LISTENER, "onPendingPurchasesRequestSuccess");

        // The backend now refuses, so that session cannot be created; the test expects a failure
        // report and still the finished callback.
        backend.refuse(true);
        bridge.continuePendingPurchases();
        awaitSent(LISTENER, "onPendingPurchasesRequestFailed");
        awaitSent(LISTENER, "onContinuePendingPurchasesFinished");
    }

    @Test
    public void aReplacementWhoseSessionFailedDoesNotCarryOverToTheNextPurchase() throws InterruptedException {
        // A subscription at 4_990_000 millionths, 4.99 EUR, to serve as the product being
        // replaced.
        PlayStore.addProduct("vip_month", BillingClient.ProductType.SUBS, "VIP", "A month of VIP", 4_990_000, "EUR");
        initializeAndConnect();
        bridge.requestProducts("[\"gems_100\",\"vip_month\"]");
        awaitSent(LISTENER, "onProductsRequestSuccess");

        // The purchase with a replacement fails while the backend refuses; after refusals stop, a
        // plain purchase must succeed, so nothing from the failed replacement may be kept for it.
        backend.refuse(true);
        bridge.purchase(TRANSACTION, "{\"ProductIdentifier\":\"vip_month\"}");
        awaitSent(LISTENER, "onPurchaseFailed");
        backend.refuse(false);
        PlayStore.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        bridge.purchase(TRANSACTION);
        awaitSent(LISTENER, "onPurchaseSubmittedToWallet");
    }

    @Test
    public void aProviderThatCannotBeLoadedIsReportedAtInitialize() throws InterruptedException {
        // A service built directly with a class name that cannot be loaded must report the failure
        // at initialize through the Unity callbacks.
        PaymentCallbacksUnityBridge callbacks = new PaymentCallbacksUnityBridge();
        callbacks.setListenerObject(LISTENER);
        new PaymentService(UnityPlayer.currentActivity, callbacks, new PaymentSessionApi(backend.url()),
                "com.example.NoSuchProvider").initialize();
        assertEquals("Provider not found!", awaitError(LISTENER, "onInitializationFailed").get("Message").getAsString());
    }

    @Test
    public void configThatFailsValidationIsReported() throws InterruptedException {
        bridge.initialize(LISTENER, backend.url());
        // An empty Market fails validation; the message carries the exception's class name and
        // text, with code 0, and the bridge stays disconnected.
        bridge.connect(CONFIG.replace("\"Market\":\"en\"", "\"Market\":\"\""));
        JsonObject error = awaitError(LISTENER, "onConnectFailed");
        assertEquals(0, error.get("ErrorCode").getAsInt()); // PaymentUnknownError
        assertTrue(error.get("Message").getAsString().contains("IllegalStateException"));
        assertTrue(error.get("Message").getAsString().contains("Market is null or empty."));
        assertFalse(bridge.isConnected());
    }

    @Test
    public void missingConfigIsReported() throws InterruptedException {
        bridge.initialize(LISTENER, backend.url());
        // An empty config string counts as no config, with code 1.
        bridge.connect("");
        JsonObject error = awaitError(LISTENER, "onConnectFailed");
        assertEquals(1, error.get("ErrorCode").getAsInt()); // PaymentConfigurationInvalidError
        assertEquals("no payment configuration was provided.", error.get("Message").getAsString());
    }

    @Test
    public void unreadableJsonIsReported() throws InterruptedException {
        bridge.initialize(LISTENER, backend.url());
        // Each input here is malformed for its call: a truncated object, a bare word where an
        // array is expected, an unclosed array and a truncated object, and every one is reported
        // with code 2.
        bridge.connect("{\"PlayerId\":");
        bridge.requestProducts("gems_100");
        bridge.purchase("[");
        bridge.consume("{\"Session\":");
        for (String method : new String[] {"onConnectFailed", "onProductsRequestFailed", "onPurchaseFailed",
                "onConsumeFailed"}) {
            JsonObject error = awaitError(LISTENER, method);
            assertEquals(method, 2, error.get("ErrorCode").getAsInt()); // PaymentJsonSerializationError
            assertTrue(method, error.get("Message").getAsString().startsWith("json parsing error: "));
        }

        // Cleared so the earlier onPurchaseFailed cannot answer for the malformed replacement JSON
        // below.
        ShadowLog.clear();
        bridge.purchase(TRANSACTION, "{\"ProductIdentifier\":");
        assertEquals(2, awaitError(LISTENER, "onPurchaseFailed").get("ErrorCode").getAsInt());
    }

    @Test
    public void failuresInsideTheServiceAreReportedNotThrown() throws InterruptedException {
        initializeAndConnect();
        // "null" parses as JSON null, so parsing passes and the failure comes from inside the
        // service, reported with code 0 and a message naming the call.
        bridge.requestProducts("null");
        bridge.purchase("null");
        bridge.consume("null");
        String[][] calls = {{"onProductsRequestFailed", "requestProducts"}, {"onPurchaseFailed", "purchase"},
                {"onConsumeFailed", "consume"}};
        for (String[] call : calls) {
            JsonObject error = awaitError(LISTENER, call[0]);
            assertEquals(call[0], 0, error.get("ErrorCode").getAsInt()); // PaymentUnknownError
            assertTrue(call[0], error.get("Message").getAsString().startsWith("unexpected error during " + call[1]));
        }
    }

    @Test
    public void callsBeforeInitializeAreReportedAsNotInitialized() throws InterruptedException {
        // Before initialize these return fixed values: not connected, provider "unknown" and an
        // empty tracking id.
        assertFalse(bridge.isConnected());
        assertEquals("unknown", bridge.getProviderName());
        assertEquals("", bridge.createPaymentSessionTrackingId());

        bridge.connect(CONFIG);
        bridge.requestProducts("[\"gems_100\"]");
        bridge.purchase(TRANSACTION);
        bridge.consume(TRANSACTION);
        bridge.requestPendingPurchases(false, false);
        // initialize names the listener object, so these go to none
        for (String method : new String[] {"onConnectFailed", "onProductsRequestFailed", "onPurchaseFailed",
                "onConsumeFailed", "onPendingPurchasesRequestFailed"}) {
            // No listener has been named yet, so these sends are logged for the object "null".
            JsonObject error = awaitError("null", method);
            assertEquals(method, 2, error.get("ErrorCode").getAsInt()); // PaymentJsonSerializationError
            assertEquals(method, "Service not initialized.", error.get("Message").getAsString());
        }
    }
}
