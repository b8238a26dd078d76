/*
 * Stand-in for the old Android Support Library's NotificationCompat (android.support.v4.app): its
 * Builder hands every call on to the androidx NotificationCompat.Builder stand-in, which builds a
 * framework notification.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
    private NotificationCompat() {
    }

    public static class Builder {
        private final androidx.core.app.NotificationCompat.Builder builder;

        /**
         * Unlike the Support Library, whose Builder creates no channel, this goes through the
         * androidx class here, which creates a channel named default.
         */
        public Builder(Context context) {
            builder = new androidx.core.app.NotificationCompat.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setVibrate(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Notification getNotification() {
            return builder.build();
        }
    }
}
