/*
 * Checks the Firebase Cloud Messaging path. The game gets the push device id and token through
 * setPushInfo on each launch and when the token is renewed. FoePushReceiverFCM turns a message
 * that arrives while the activity is paused into a notification whose tap starts foeandroid and
 * reports the open. deliver() resolves the service for the messaging action from the manifest
 * before starting it, and Host.idle runs queued work so that notifications and game calls can be
 * seen.
 */
package com.soldelin.foeandroid.extensions.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldelin.foeandroid.Host;
import com.soldelin.foeandroid.GameLog;
import com.soldelin.foeandroid.foeandroid;
import com.soldelin.tools.pushnotifications.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push through Firebase Cloud Messaging: the token the game is told, and messages shown while in the background. */
@RunWith(RobolectricTestRunner.class)
public class FcmPushTest {
    /**
     * The notification id, market and player id in this JSON come back in that order in
     * trackPushNotificationOpenedEvent.
     */
    private static final String IG = "{\"notification_id\":\"n1\",\"game_market\":\"en\",\"game_player_id\":\"42\"}";

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** FCM hands the app's messaging service a message: the manifest's service for the action is started. */
    private static void deliver(Bundle message) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName()).putExtras(message);
        // Resolving the service through the package manager shows that the manifest declares
        // FoePushReceiverFCM for this action.
        assertEquals(FoePushReceiverFCM.class.getName(), app().getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // startCommand hands the intent to the service the way the system would, with flags 0 and
        // start id 1.
        Robolectric.buildService(FoePushReceiverFCM.class, intent).create().startCommand(0, 1);
        Host.idle();
    }

    private static Bundle trackedMessage() {
        Bundle message = new Bundle();
        message.putString("collapse_key", "daily");
        message.putString("gcm.notification.title", "Your city");
        message.putString("gcm.notification.body", "The harvest is in");
        message.putString("gcm.notification.click_action", "TRACK_OPEN");
        message.putString("ig", IG);
        return message;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void theGameIsToldANewThenTheStoredThenARenewedTokenAndEachResume() {
        Host.launch();
        String deviceId = Registration.getOrCreatePushDeviceId(app());
        String token = Registration.getPushToken(app());
        assertNotNull(token);
        // On the first launch the game gets the device id and the token, followed by
        // informAppController.
        assertTrue(GameLog.lines().contains("setPushInfo(" + deviceId + ", " + token + ")"));
        assertTrue(GameLog.lines().contains("informAppController()"));

        Host.launch();
        // A second launch tells the game again, so the same line appears twice.
        assertEquals(2, GameLog.lines().stream().filter(l -> l.equals("setPushInfo(" + deviceId + ", " + token + ")")).count());

        // With the activity running, a new token is stored and passed to the game at once.
        Robolectric.buildService(FoePushReceiverFCM.class).create().get().onNewToken("renewed-token");
        Host.idle();
        assertEquals("renewed-token", Registration.getPushToken(app()));
        assertTrue(GameLog.lines().contains("setPushInfo(" + deviceId + ", renewed-token)"));

        // With the static activity cleared there is no running game, so the renewed token is only
        // stored and reaches the game on the next launch.
        Host.setStatic(foeandroid.class, "activity", null);
        Robolectric.buildService(FoePushReceiverFCM.class).create().get().onNewToken("token-renewed-without-the-game");
        Host.launch();
        assertTrue(GameLog.lines().contains("setPushInfo(" + deviceId + ", token-renewed-without-the-game)"));
    }

    @Test
    public void aMessageInTheBackgroundBecomesANotificationWhoseTapTracksTheOpen() {
        // Pausing the activity puts the app in the background, which is the only case in these
        // tests where a notification is shown.
        Host.start(Host.launcherIntent()).pause();
        deliver(trackedMessage());

        // The notification id is the collapse key's hashCode, so messages with the same key
        // replace each other.
        Notification notification = shadowOf(notifications()).getNotification("daily".hashCode());
        assertEquals("Your city", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The harvest is in", notification.extras.getString(Notification.EXTRA_TEXT));
        // The tap intent targets foeandroid, uses the click action as its action, and carries the
        // ig JSON unchanged.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(foeandroid.class.getName(), tap.getComponent().getClassName());
        assertEquals("TRACK_OPEN", tap.getAction());
        assertEquals(IG, tap.getStringExtra("ig"));

        // Starting the activity with the tap intent makes it report the open with the three ig
        // fields.
        Host.start(tap);
        assertTrue(GameLog.lines().contains("trackPushNotificationOpenedEvent(n1, en, 42)"));
    }

    @Test
    public void eachNotificationsTapCarriesItsOwnMessage() {
        Host.start(Host.launcherIntent()).pause();
        deliver(trackedMessage());
        Bundle second = trackedMessage();
        second.putString("collapse_key", "market");
        // A different collapse key gives a separate notification, and its tap must carry this
        // message's ig, not the first one's.
        second.putString("ig", "{\"notification_id\":\"mk-5\",\"game_market\":\"fr\",\"game_player_id\":\"313\"}");
        deliver(second);

        Host.start(shadowOf(shadowOf(notifications()).getNotification("market".hashCode()).contentIntent).getSavedIntent());
        assertTrue(GameLog.lines().contains("trackPushNotificationOpenedEvent(mk-5, fr, 313)"));
        assertFalse(GameLog.lines().contains("trackPushNotificationOpenedEvent(n1, en, 42)"));

        Host.start(Host.launcherIntent()).pause();
        Bundle withoutCollapseKey = trackedMessage();
        withoutCollapseKey.remove("collapse_key");
        deliver(withoutCollapseKey);
        // Without a collapse key the notification id is 0.
        assertEquals("The harvest is in", shadowOf(notifications()).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void nothingIsShownInTheForegroundOrWithoutANotification() {
        Host.launch();
        // The launched activity is in the foreground, so this message shows nothing.
        deliver(trackedMessage());
        // Without gcm.notification fields the message carries only data, and nothing is shown even
        // in the background.
        Bundle dataOnly = new Bundle();
        dataOnly.putString("collapse_key", "daily");
        dataOnly.putString("ig", IG);
        Host.start(Host.launcherIntent()).pause();
        deliver(dataOnly);
        assertEquals(0, shadowOf(notifications()).size());
    }
}
