package com.soldelin.foeandroid.extensions.pushnotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soldelin.foeandroid.R;
import com.soldelin.foeandroid.foeandroid;
import com.soldelin.tools.pushnotifications.Registration;

import java.util.Objects;

public class FoePushReceiverFCM extends FirebaseMessagingService {

    @Override
    public void onNewToken(final String pushToken) {
        super.onNewToken(pushToken);
        // A new token is forwarded while an activity exists; with none, it is saved for register()
        // to pass on.
        if (foeandroid.getActivity() != null) {
            foeandroid.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    foeandroid.getActivity().setPushToken(foeandroid.getContext(), pushToken);
                }
            });
        } else {
            Registration.saveFirebasePushData(this, pushToken, Registration.getOrCreatePushDeviceId(this));
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Shown only while the app is in the background and the message has a notification
        // payload; foreground and data-only messages are ignored here.
        if (!foeandroid.getAppIsInForeground() && remoteMessage != null && remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage);
        }
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, foeandroid.class);
        if (remoteMessage.getNotification() != null) {
            intent.setAction(remoteMessage.getNotification().getClickAction());
        }
        if (remoteMessage.getData() != null) {
            Bundle extras = new Bundle();
            // Each data entry becomes a string extra so the activity can read the payload when the
            // notification is tapped.
            for (String key : remoteMessage.getData().keySet()) {
                extras.putString(key, remoteMessage.getData().get(key));
            }
            intent.putExtras(extras);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the notification's id, so each notification's tap carries its own
        // message; FLAG_IMMUTABLE keeps its intent and extras fixed after creation.
        PendingIntent contentIntent = PendingIntent.getActivity(this, Objects.hashCode(remoteMessage.getCollapseKey()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.shield)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setVibrate(new long[] {1000, 1000, 1000})
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the collapse key's hash (0 without one), so messages sharing a collapse
        // key replace each other instead of stacking.
        notificationManager.notify(Objects.hashCode(remoteMessage.getCollapseKey()), notificationBuilder.build());
    }
}
