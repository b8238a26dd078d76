/*
 * Checks the older C2DM path, driven by broadcasts to the app's package. A registration id is
 * saved and given to the game together with the Android id. An unregistration or an error leaves
 * the app unregistered and is logged under FoePushPlugin. A RECEIVE with an alert becomes a
 * notification titled FoE while the activity is paused. Host.idle after each broadcast lets the
 * receivers and queued work finish before the asserts.
 */
package com.soldelin.foeandroid.extensions.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.soldelin.foeandroid.Host;
import com.soldelin.foeandroid.GameLog;
import com.soldelin.foeandroid.foeandroid;
import com.soldelin.tools.pushnotifications.PushBroadcastReceiver;
import com.soldelin.tools.pushnotifications.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The legacy C2DM receiver of the manifest: registrations and messages broadcast to the app. */
@RunWith(RobolectricTestRunner.class)
public class LegacyPushTest {
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** C2DM broadcasts to the app's package, as the service delivers them. */
    private static void broadcast(String action, String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent." + action).setPackage(app().getPackageName());
        // Extras alternate key and value, so the loop steps by two.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app().sendBroadcast(intent);
        Host.idle();
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void registrationsAndMessagesReachTheGameAndTheNotificationBar() {
        Host.start(Host.launcherIntent()).pause();
        // This path uses ANDROID_ID as the device id, where FCM uses a generated push device id.
        String androidId = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);

        broadcast("REGISTRATION", "registration_id", "c2dm-id");
        assertTrue(Registration.isRegisteredForPushNotifications(app()));
        assertTrue(GameLog.lines().contains("setPushInfo(" + androidId + ", c2dm-id)"));

        // An unregistered extra naming the package removes the saved registration.
        broadcast("REGISTRATION", "unregistered", "com.soldelin.foeandroid");
        assertFalse(Registration.isRegisteredForPushNotifications(app()));
        assertTrue(logged("FoePushPlugin", "push registration removed"));

        broadcast("RECEIVE", "alert", "Your caravan arrived", "collapse_key", "trade");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the collapse key's hashCode; without a key, as in the last
        // message, it is 0.
        Notification notification = shadowOf(manager).getNotification("trade".hashCode());
        assertEquals("FoE", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your caravan arrived", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(foeandroid.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries the alert text as an extra.
        assertEquals("Your caravan arrived", tap.getStringExtra("alert"));

        broadcast("RECEIVE", "alert", "The market opened");
        assertEquals("The market opened", shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aTemporaryIdIsRetriedThreeTimesThenPassedOnUnsavedAndIgnoredOnceRegistered() throws InterruptedException {
        Host.launch();
        String androidId = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
        // An id of the form |ID|n| is treated as temporary: four deliveries lead to three REGISTER
        // service starts, and the id is then given to the game without being saved.
        for (int i = 0; i < 4; i++) {
            broadcast("REGISTRATION", "registration_id", "|ID|1|");
        }
        assertTrue(GameLog.lines().contains("setPushInfo(" + androidId + ", |ID|1|)"));
        assertFalse(Registration.isRegisteredForPushNotifications(app()));
        // The retries start only after a delay, so the test waits two seconds before reading the
        // started services.
        Thread.sleep(2000);
        for (int i = 0; i < 3; i++) {
            assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app()).getNextStartedService().getAction());
        }
        broadcast("REGISTRATION", "registration_id", "c2dm-id");
        // Once a real id is registered, a later temporary id is no longer given to the game.
        broadcast("REGISTRATION", "registration_id", "|ID|2|");
        assertFalse(GameLog.lines().contains("setPushInfo(" + androidId + ", |ID|2|)"));
        // attemptNumber is static and counts the retries, so it is reset for the tests that
        // follow.
        Host.setStatic(PushBroadcastReceiver.class, "attemptNumber", 0);
    }

    @Test
    public void aFailedRegistrationIsReportedAndMessagesInTheForegroundOrWithoutTextShowNothing() {
        Host.launch();
        // An error extra is logged with its reason and leaves the app unregistered.
        broadcast("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
        assertTrue(logged("FoePushPlugin", "push registration failed: SERVICE_NOT_AVAILABLE"));
        assertFalse(Registration.isRegisteredForPushNotifications(app()));

        // In the foreground this alert shows nothing; after the pause, a message without an alert
        // shows nothing either.
        broadcast("RECEIVE", "alert", "Your caravan arrived", "collapse_key", "trade");
        Host.start(Host.launcherIntent()).pause();
        broadcast("RECEIVE", "collapse_key", "trade");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }
}
