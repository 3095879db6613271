package com.bralevex.android.firebase.push.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.drataro.commonsdk.common.PlainLogger;

/**
 * Below Android 13: when the app's notifications are off, TipsActivity asks the user, and its next
 * button opens the system notification settings of this app.
 */
public class NotificationUtil {

    private static final String TAG = "NotificationUtil#";

    public interface onSettingListener {
        /** The system notification settings were opened. */
        void onOpen();

        /** They were not opened: notifications are already on, or the settings could not start. */
        void onClose();
    }

    /**
     * Calls onClose at once when notifications are already on. Otherwise the listener is handed to
     * TipsActivity and the tips screen starts, so the result arrives later from there.
     */
    public static void OpenNotificationSetting(Activity activity, onSettingListener listener) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean enabled = manager.areNotificationsEnabled();
        PlainLogger.d(TAG + "OpenNotificationSetting(...) called , notifications enabled: " + enabled);
        if (enabled) {
            listener.onClose();
            return;
        }
        TipsActivity.setListener(listener);
        activity.startActivity(new Intent(activity, TipsActivity.class));
    }

    public static void openAppSettings(Activity activity, onSettingListener listener) {
        PlainLogger.d(TAG + "openAppSettings(...) called");
        Intent intent;
        // The app's own notification settings page exists from Android 8; earlier versions open
        // the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        // startActivity throws when nothing handles the intent, and the listener then hears
        // onClose instead of onOpen.
        try {
            activity.startActivity(intent);
            listener.onOpen();
        } catch (Throwable e) {
            PlainLogger.e(TAG + "failed to open the notification settings: " + e);
            listener.onClose();
        }
    }
}
