/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: one message as FCM delivers it in an
 * intent's extras. "collapse_key" is the collapse key, "gcm.notification.title", ".body" and
 * ".click_action" make the notification part (present when any "gcm.notification." entry is),
 * and the other entries are the data (FCM's own keys "from", "message_type", "google.*" and
 * "gcm.*" excepted). A test builds one from such a Bundle.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String KEY_COLLAPSE = "collapse_key";
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final String collapseKey;
    private final Notification notification;
    private final Map<String, String> data;

    public RemoteMessage(Bundle extras) {
        Map<String, String> values = new LinkedHashMap<>();
        Map<String, String> dataValues = new LinkedHashMap<>();
        boolean hasNotification = false;
        for (String key : extras.keySet()) {
            String value = stringOf(extras, key);
            values.put(key, value);
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                hasNotification = true;
            }
            if (isData(key) && value != null) {
                dataValues.put(key, value);
            }
        }
        collapseKey = values.get(KEY_COLLAPSE);
        notification = hasNotification
                ? new Notification(values.get(NOTIFICATION_PREFIX + "title"),
                        values.get(NOTIFICATION_PREFIX + "body"),
                        values.get(NOTIFICATION_PREFIX + "click_action"))
                : null;
        data = Collections.unmodifiableMap(dataValues);
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    private static boolean isData(String key) {
        return !key.equals(KEY_COLLAPSE) && !key.equals("from") && !key.equals("message_type")
                && !key.startsWith("google.") && !key.startsWith("gcm.");
    }

    @SuppressWarnings("deprecation")
    private static String stringOf(Bundle extras, String key) {
        Object value = extras.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String clickAction;

        Notification(String title, String body, String clickAction) {
            this.title = title;
            this.body = body;
            this.clickAction = clickAction;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }
    }
}
