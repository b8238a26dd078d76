/*
 * Checks that Tracker turns game events into Adjust events, read back from the log under the
 * "Adjust" tag with their event tokens, callback parameters and revenue, and that no event is sent
 * while tracking is disallowed. Setup launches the app, adds user "1" to UserDefaults and sets the
 * tracking user id, and teardown undoes each of these, so every test starts with tracking allowed.
 */
package com.soldelin.foeandroid.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldelin.foeandroid.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The older Adjust events, sent through the analytics wrapper kit. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    private static List<String> adjustLog() {
        // Only the message text of each entry is kept, so whole lists can be compared in order.
        return ShadowLog.getLogsForTag("Adjust").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Before
    public void startAsTheGame() {
        Host.launch();
        UserDefaults.Shared().AddUser("1");
        Tracker.setUserForTrackingSDKs("user-7");
    }

    @After
    public void reset() {
        Tracker.setAllowTracking(true);
        Tracker.setUserForTrackingSDKs("");
        UserDefaults.Shared().RemoveUser("1");
    }

    @Test
    public void gameEventsBecomeAdjustEventsWithTheirTokens() {
        assertFalse(Tracker.everPayed());
        Tracker.trackEventMaxEraReached(5);
        Tracker.trackLoginSuccessfull("en", "42");
        Tracker.trackTutorialFinished();
        // The second tutorial-finished call adds nothing: the expected list holds the tutorial
        // token only once.
        Tracker.trackTutorialFinished();
        // 499 in minor units becomes revenue 4.99 EUR, and the transaction id becomes the order.
        Tracker.trackPurchase("gems_100", 499, "EUR", 1, "tx-1");

        // The login user is built as foe_, the language, an underscore and the tracking id, so en
        // and user-7 give foe_en_user-7; the player id 42 is not part of it.
        assertEquals(List.of("trackEvent(m0g24q, callback {Max_Era_Reached=5})", "trackEvent(t54g5e, callback {user=foe_en_user-7})",
                "trackEvent(zg7wu0)", "trackEvent(8y6sp3, callback {user=user-7}, revenue 4.99 EUR, order tx-1)"), adjustLog());
        // After the purchase, everPayed reads true.
        assertTrue(Tracker.everPayed());
    }

    @Test
    public void noEventIsSentWhileTrackingIsNotAllowedAndOnceOnlyEventsStaySendable() {
        Tracker.setAllowTracking(false);
        Tracker.trackEventCashShopOpen();
        // A tutorial-finished call made while tracking is disallowed is not counted as sent, so it
        // is sent once after tracking is allowed again.
        Tracker.trackTutorialFinished();
        assertEquals(List.of(), adjustLog());

        Tracker.setAllowTracking(true);
        Tracker.trackTutorialFinished();
        assertEquals(List.of("trackEvent(zg7wu0)"), adjustLog());
    }
}
