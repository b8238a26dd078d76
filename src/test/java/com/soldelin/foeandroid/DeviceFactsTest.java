/*
 * Sets up each source of a device fact first (system properties, Build fields, resource
 * qualifiers, the shadowed ActivityManager memory info and the display rotation), then compares
 * what foeandroid, FoESystem and AndroidDisplayMetrics report against it. The second test checks
 * the region fallback when the default locale has no country.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.view.Surface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.Locale;

/** The app and device facts the game asks for once the activity runs. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
    /**
     * System properties last for the whole JVM, so they are removed after each test to keep later
     * tests from seeing this proxy and agent.
     */
    @After
    public void clearProperties() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.agent");
    }

    @Test
    @Config(qualifiers = "de-rDE-w360dp-h640dp-xhdpi")
    public void factsComeFromTheDevice() {
        System.setProperty("http.proxyHost", "proxy.example.com");
        System.setProperty("http.proxyPort", "8080");
        System.setProperty("http.agent", "Dalvik/2.1.0");
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G991B");
        foeandroid activity = Host.start(Host.launcherIntent()).get();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1_000_000;
        memory.totalMem = 4_000_000;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);

        // Host and port come from the two properties set above, joined with a colon.
        assertEquals("proxy.example.com:8080", foeandroid.getHttpProxy());
        assertEquals("Dalvik/2.1.0", foeandroid.getUserAgent());
        assertEquals("phone", foeandroid.getLayout());
        assertEquals(1, foeandroid.getOrientation());
        assertTrue(foeandroid.isAppInstalled("com.soldelin.foeandroid"));
        assertFalse(foeandroid.isAppInstalled("com.example.missing"));
        // The locale comes from the de-rDE qualifier, and both region and language are expected as
        // the lower-case "de".
        assertEquals("de", FoESystem.getRegion());
        assertEquals("de", FoESystem.getLanguage());
        assertEquals(1_000_000, FoESystem.getFreeMem());
        assertEquals(4_000_000, FoESystem.getTotalMem());

        // With xhdpi (320 dpi) and a 360 by 640 dp screen, the width is 360 × 2 = 720 px and the
        // height 1280 px, so the diagonal is √(2.25² + 4²) ≈ 4.59 inches.
        AndroidDisplayMetrics display = new AndroidDisplayMetrics();
        assertEquals(320, display.getDisplayDensity());
        assertEquals(720, display.getScreenWidth());
        assertEquals(4.59, display.getDisplaySize(), 0.01);
        // The manufacturer "samsung" is expected with a capital first letter, followed by the
        // model after a space.
        assertEquals("Samsung SM-G991B", display.getName());
    }

    @Test
    public void regionFallsBackToEnglishWhenTheLocaleHasNone() {
        // Locale.FRENCH has a language but no country, so getRegion gives "en" instead of an empty
        // region.
        Locale.setDefault(Locale.FRENCH);
        assertEquals("en", FoESystem.getRegion());
    }
}
