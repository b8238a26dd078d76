/*
 * Turns an incoming push message into a system notification, but only while the app is not in the
 * foreground. The base receiver calls handleMessage for each message broadcast. It reads the
 * "alert" text, uses the app's label as the title, builds a tap intent that reopens the app's
 * activity with the original extras, and posts the notification under an id derived from the
 * collapse key.
 */
package com.soldelin.foeandroid.extensions.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.soldelin.foeandroid.R;
import com.soldelin.foeandroid.foeandroid;
import com.soldelin.tools.pushnotifications.PushBroadcastReceiver;

import java.util.Objects;

public class FoePushReceiver extends PushBroadcastReceiver
{
    // Constants.
    private static final String KEY_TEXT = "alert";
    private static final String KEY_COLLAPSE = "collapse_key";
    private static final String DEFAULT_NOTIFICATION_HEADLINE = "unknown";

    @Override
    protected void handleMessage(Context context, Intent intent)
    {
        // no push, if foe in foreground
        if (!foeandroid.getAppIsInForeground())
        {
            // A message without an "alert" extra posts no notification.
            String text = intent.getStringExtra(KEY_TEXT);
            if (text != null)
            {
                String headline;
                String collapseKey = intent.getStringExtra(KEY_COLLAPSE);

                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = null;
                try
                {
                    // If this lookup fails, applicationInfo stays null and the title falls back to
                    // "unknown".
                    applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e)
                {

                }
                headline = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : DEFAULT_NOTIFICATION_HEADLINE);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // prepare intent which is triggered if the notification is selected
                Intent intentNotify = new Intent(intent);
                // Copying the received intent keeps its push extras, so the activity opened on tap
                // can read them; only the target class is changed.
                intentNotify.setClassName(context, "com.soldelin.foeandroid.foeandroid");
                // FLAG_CANCEL_CURRENT discards any earlier pending intent with request code 0, so
                // a tap delivers the extras of the latest push rather than stale ones.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentNotify, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // The vibration pattern waits 1000 ms, vibrates 1000 ms, then pauses 1000 ms;
                // auto-cancel removes the notification once it is tapped.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon).setContentTitle(headline).setContentText(text).setVibrate(new long[] { 1000, 1000, 1000 }).setContentIntent(pendingIntent).setAutoCancel(true);
                Notification notification = builder.getNotification();

                // The default notification tone is set directly on the built Notification rather
                // than through the builder.
                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // The collapse key's hash (0 without one) is the notification id, so a later push
                // with the same key replaces the earlier notification instead of adding one.
                notificationManager.notify(Objects.hashCode(collapseKey), notification);
            }
        }
    }

}
