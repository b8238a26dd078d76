/*
 * Checks that a running-low trim level passed to the activity reaches the game as
 * onMemoryPressure.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryPressureTest {
    @Test
    public void lowMemoryReachesTheGame() {
        foeandroid activity = Host.start(Host.launcherIntent()).get();

        // Called directly here rather than through the system's ComponentCallbacks2 delivery.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(GameLog.lines().contains("onMemoryPressure()"));
    }
}
