/*
 * Checks that openUrl starts a view intent for the URL in another app and records one ad-click
 * check under the SafeDK tag, and that it starts nothing when no app resolves the URL. It also
 * checks that copyToClipboard decodes UTF-8 bytes into clipboard text labelled "FoE Message".
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class OpenUrlTest {
    @Test
    public void urlOpensInAnotherAppAndTextGoesToTheClipboard() {
        foeandroid activity = Host.start(Host.launcherIntent()).get();

        foeandroid.openUrl("https://forum.example.com/");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://forum.example.com/"), opened.getData());
        // Exactly one detectAdClick entry shows the click check ran once for this one call.
        assertEquals(1, ShadowLog.getLogsForTag("SafeDK").stream().filter(l -> l.msg.startsWith("detectAdClick")).count());

        FoESystem.copyToClipboard("Grüße aus Köln".getBytes(StandardCharsets.UTF_8));
        // The copy lands only after the main looper runs, so the clip is read after idling.
        shadowOf(Looper.getMainLooper()).idle();
        ClipData clip = activity.getSystemService(ClipboardManager.class).getPrimaryClip();
        assertEquals("FoE Message", clip.getDescription().getLabel());
        assertEquals("Grüße aus Köln", clip.getItemAt(0).getText());
    }

    @Test
    public void urlNoAppCanOpenIsDropped() {
        foeandroid activity = Host.start(Host.launcherIntent()).get();
        // With activity checking on, an intent that no installed app resolves has nowhere to go,
        // so nothing is recorded as started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        foeandroid.openUrl("https://forum.example.com/");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
