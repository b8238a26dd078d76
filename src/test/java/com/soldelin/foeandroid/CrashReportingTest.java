/*
 * Checks that starting the activity puts the device region and language into Crashlytics as custom
 * keys, and that the game's log, custom-key and user-id calls reach Crashlytics unchanged and in
 * call order. Each Crashlytics call is seen as a message logged under the tag "Crashlytics".
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {
    /**
     * Collects the text of every entry under that tag, oldest first, so an assertion can compare a
     * whole call sequence.
     */
    private static List<String> crashlytics() {
        return ShadowLog.getLogsForTag("Crashlytics").stream().map(l -> l.msg).toList();
    }

    @Test
    public void deviceFactsAndTheGamesReportsReachCrashlytics() {
        Host.start(Host.launcherIntent());
        assertTrue(crashlytics().containsAll(List.of("setCustomKey(device region, us)", "setCustomKey(device language, en)")));

        // Drops the start-up entries so the next assertion sees only the four calls below, in
        // order; without this the list would also hold the device keys.
        ShadowLog.clear();
        foeandroid.crashlyticsLog("entered the city");
        foeandroid.crashlyticsSetCustomKey("world", "en1");
        // A long value is expected to appear as its plain decimal digits, here 42.
        foeandroid.crashlyticsSetCustomKey("player", 42L);
        foeandroid.crashlyticsSetUserIdentifier("42");
        assertEquals(List.of("log(entered the city)", "setCustomKey(world, en1)", "setCustomKey(player, 42)", "setUserId(42)"),
                crashlytics());
    }
}
