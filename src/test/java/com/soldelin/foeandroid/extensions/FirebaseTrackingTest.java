/*
 * Sets a fetched Remote Config value before launch and checks that the game receives it, along
 * with example_flag, during start. It then registers a user, makes that user current, and checks
 * that a purchase turns everPayed true and logs a purchase event. The fetched value, the stored
 * user and the current user id are static, so each is reset after the test.
 */
package com.soldelin.foeandroid.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.soldelin.foeandroid.Host;
import com.soldelin.foeandroid.GameLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Firebase: Remote Config values handed to the game at start, and the purchases the game reports. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseTrackingTest {
    @After
    public void reset() {
        FirebaseRemoteConfig.setFetchedValue("welcome_offer", null);
        UserDefaults.Shared().RemoveUser("42");
        FirebaseTracking.updateUserId("user", "1");
    }

    @Test
    public void remoteConfigReachesTheGameAndAPurchaseMakesTheCurrentPlayerAPayer() {
        // Must be set before the launch, since the values are handed to the game while it starts.
        FirebaseRemoteConfig.setFetchedValue("welcome_offer", "gems_100");
        Host.launch();
        assertTrue(GameLog.lines().contains("setRemoteConfigValueFromJava(example_flag, false)"));
        assertTrue(GameLog.lines().contains("setRemoteConfigValueFromJava(welcome_offer, gems_100)"));

        UserDefaults.Shared().AddUser("42");
        // Makes user 42, added just above, the current player whose payment state everPayed
        // reports.
        FirebaseTracking.updateUserId("user-7", "42");
        assertFalse(FirebaseTracking.everPayed());
        // The price is in minor units: 499 with EUR becomes value=4.99 in the logged event.
        FirebaseTracking.trackPurchase("gems_100", 499, "EUR", 1, "tx-1");

        assertTrue(FirebaseTracking.everPayed());
        String event = ShadowLog.getLogsForTag("Analytics").stream().reduce((a, b) -> b).get().msg;
        assertEquals("logEvent(purchase, {transaction_id=tx-1, currency=EUR, value=4.99})", event);
    }
}
