// Stand-in for AndroidX's NotificationCompat: Builder and BigPictureStyle pass each call to the platform Notification.Builder; build() returns a real Notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        /**
         * The platform constructor with a channel id needs API 26, while AndroidX's Builder also
         * runs on older API levels.
         */
        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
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

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setColor(int argb) {
            builder.setColor(argb);
            return this;
        }

        /**
         * A null style throws NullPointerException here, whereas AndroidX's Builder accepts null
         * and clears the style.
         */
        public Builder setStyle(Style style) {
            builder.setStyle(style.platformStyle);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }

    public abstract static class Style {
        final Notification.Style platformStyle;

        Style(Notification.Style platformStyle) {
            this.platformStyle = platformStyle;
        }
    }

    public static class BigPictureStyle extends Style {
        public BigPictureStyle() {
            super(new Notification.BigPictureStyle());
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            ((Notification.BigPictureStyle) platformStyle).bigPicture(picture);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence text) {
            ((Notification.BigPictureStyle) platformStyle).setSummaryText(text);
            return this;
        }
    }
}
