/*
 * Checks that AppConfig.Use reads flags from the comma-separated game.appconfig property, matches
 * whole names only, and tells the game about each query. It also checks that with the UIAutomation
 * flag the automation host and port come from the launch intent's HOST_IP and HOST_PORT extras,
 * and are null when those extras are absent.
 */
package com.soldelin.foeandroid.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soldelin.foeandroid.GameLog;
import com.soldelin.foeandroid.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigAndAutomationTest {
    @After
    public void clearConfig() {
        System.clearProperty("game.appconfig");
    }

    @Test
    public void appConfigAsksTheGameForEachFlag() {
        // Touching GameLog loads the native library in its static block before AppConfig tells the
        // game anything.
        GameLog.lines();
        System.setProperty("game.appconfig", "UIAutomation,StagingPayment");

        assertTrue(AppConfig.Use("StagingPayment"));
        // Staging is a prefix of StagingPayment yet gives false, so flag names are compared whole.
        assertFalse(AppConfig.Use("Staging"));
        assertTrue(GameLog.lines().contains("AppConfig.Use(StagingPayment)"));
    }

    @Test
    public void automationHostComesFromTheLaunchIntent() {
        System.setProperty("game.appconfig", "UIAutomation");
        Host.start(Host.launcherIntent().putExtra("HOST_IP", "127.0.0.1").putExtra("HOST_PORT", "4723"));
        assertEquals("127.0.0.1", CocosAutomation.getHostIP());
        assertEquals("4723", CocosAutomation.getHostPort());

        // A later launch without the extras sets the host back to null rather than keeping
        // 127.0.0.1.
        Host.start(Host.launcherIntent());
        assertNull(CocosAutomation.getHostIP());
    }
}
