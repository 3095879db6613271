// Stand-in for FCM's RemoteMessage: wraps the message Bundle; its Notification reads the gcm.notification.* keys.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

/**
 * Gives only sender, data and five notification fields; the real class also gives message id, sent
 * time, priority and more notification fields.
 */
public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        return Constants.MessagePayloadKeys.extractDeveloperDefinedPayload(bundle);
    }

    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.notification.")) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public static class Notification {
        private final Bundle bundle;

        private Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString("gcm.notification.title");
        }

        public String getBody() {
            return bundle.getString("gcm.notification.body");
        }

        public String getClickAction() {
            return bundle.getString("gcm.notification.click_action");
        }

        public String getColor() {
            return bundle.getString("gcm.notification.color");
        }

        public Uri getImageUrl() {
            String image = bundle.getString("gcm.notification.image");
            return image == null ? null : Uri.parse(image);
        }
    }
}
