package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /**
     * Keeps only the game's deep-link lines, so other start-up messages don't change the list
     * comparisons.
     */
    private static List<String> deepLinks() {
        return GameLog.lines().stream().filter(l -> l.startsWith("handleDeeplink")).toList();
    }

    @Test
    public void linksReachTheGameAtStartAndWhileRunning() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("foe://deeplink.city?id=3"));
        // the manifest's foe:// filter picks the game's activity
        assertEquals(foeandroid.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        ActivityController<foeandroid> controller = Host.start(link);

        // Delivers the second link to the running activity as a new intent, so the expected list
        // has the start link first and this one second.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("foe://deeplink.event")));
        assertEquals(List.of("handleDeeplink(foe://deeplink.city?id=3)", "handleDeeplink(foe://deeplink.event)"), deepLinks());
        assertEquals("foe://deeplink.event", foeandroid.getOpeningUrl());
    }

    @Test
    public void noOrEmptyLinkIsNotPassedOn() {
        Host.start(Host.launcherIntent());
        assertNull(foeandroid.getOpeningUrl());

        // The empty URI is still a view intent: getOpeningUrl returns "" rather than null, yet no
        // handleDeeplink line appears for it.
        Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("")));
        assertEquals("", foeandroid.getOpeningUrl());
        assertEquals(List.of(), deepLinks());
    }
}
