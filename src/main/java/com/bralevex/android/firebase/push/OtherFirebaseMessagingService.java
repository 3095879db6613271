/*
 * Shows a system notification for an incoming push broadcast and passes its title and body on to
 * the listeners held by FFFireBasePush. onReceive reads the "gcm.notification.*" extras, caches
 * the developer payload and stores the "app_activity_name" manifest meta-data in a field. When
 * both title and body are non-empty, it starts sendNotification on its own thread, which reads
 * that field to choose what a tap opens. It then sends a JSON of title and desc to the listeners.
 * Errors in either path are caught, and then no notification is posted or no listener is called.
 */
package com.bralevex.android.firebase.push;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.Constants;
import com.bralevex.android.firebase.R;
import com.drataro.commonsdk.common.PlainLogger;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receiver that handles the push broadcast itself instead of leaving it to later receivers; each
 * notification it posts goes into the one channel named by CHANNEL_ID.
 */
@Deprecated
public class OtherFirebaseMessagingService extends BroadcastReceiver {

    /**
     * The same id is given to the builder and to the channel that is created, so the posted
     * notification lands in that channel.
     */
    private static final String CHANNEL_ID = "fcm_default_channel";
    private static final String CHANNEL_NAME = "FCM";

    /**
     * Written by onReceive on the receiving thread and read by the notification thread, hence
     * volatile; null or empty means the package launch intent is used instead of a named activity.
     */
    private volatile String mAppActivityName = "";
    /**
     * Filled only while null, so once set it keeps the first payload extracted by this receiver
     * instance.
     */
    private volatile Map<String, String> data;
    private static final String TAG = "OtherFirebaseMessagingService#";

    public int getNotificationIcon() {
        return R.drawable.venus_app_small_icon;
    }

    /**
     * If extraction throws, data stays null and null is returned; a later call tries again.
     */
    @SuppressLint("WrongThread")
    private Map<String, String> getData(Bundle bundle) {
        try {
            if (data == null) {
                data = Constants.MessagePayloadKeys.extractDeveloperDefinedPayload(bundle);
            }
        } catch (Exception e) {
        }
        return data;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        PlainLogger.d("OtherFirebaseMessagingService#onReceive(...) called");
        // For an ordered broadcast this stops it from reaching lower-priority receivers, so only
        // this class turns the message into a notification.
        abortBroadcast();
        try {
            Bundle extras = intent.getExtras();

            String title = intent.getStringExtra("gcm.notification.title");
            String body = intent.getStringExtra("gcm.notification.body");
            String color = intent.getStringExtra("gcm.notification.color");
            String sound = intent.getStringExtra("gcm.notification.sound");
            String click_action = intent.getStringExtra("gcm.notification.click_action");
            String icon = intent.getStringExtra("gcm.notification.icon");
            String image = intent.getStringExtra("gcm.notification.image");

            getData(extras);

            PlainLogger.d("OtherFirebaseMessagingService#title:" + title);
            PlainLogger.d("OtherFirebaseMessagingService#body:" + body);
            PlainLogger.d("OtherFirebaseMessagingService#color:" + color);
            PlainLogger.d("OtherFirebaseMessagingService#sound:" + sound);
            PlainLogger.d("OtherFirebaseMessagingService#click_action:" + click_action);
            PlainLogger.d("OtherFirebaseMessagingService#icon:" + icon);
            PlainLogger.d("OtherFirebaseMessagingService#image:" + image);


            // Read before sendNotification starts its thread, so the thread sees this message's
            // value; null when the meta-data key is absent.
            mAppActivityName = getMetaData(context, "app_activity_name");

            // Both fields are required: a message with a body but no title posts nothing and calls
            // no listener.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body)) {

                sendNotification(context, icon, title, body, click_action, color, image);

                // For title "Hi" and body "Sale" listeners receive {"title":"Hi","desc":"Sale"};
                // because the notification is built on another thread, listeners may run before it
                // is posted.
                JSONObject json = new JSONObject();
                json.put("title", title);
                json.put("desc", body);
                // A failing first listener is caught here so the second listener still runs; a
                // failure in the second falls to the outer catch.
                try {
                    if (FFFireBasePush.getInstance().mListener != null) {
                        FFFireBasePush.getInstance().mListener.onNotice(json.toString());
                    }
                } catch (Throwable ex) {
                }

                if (FFFireBasePush.getInstance().onRemoteMessageReceivedListener != null) {
                    FFFireBasePush.getInstance().onRemoteMessageReceivedListener.onRemoteMessageReceived(json.toString());
                }
            }
        } catch (Throwable ex) {
        }
    }


    private void sendNotification(final Context context, final String icon, final String title, final String desc,
                                  final String click_action, final String color, final String image) {

        PlainLogger.d("OtherFirebaseMessagingService#sendNotification(...) called");

        new Thread() {
            @Override
            public void run() {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("desc", desc);
                    // The current time cut to an int serves as both notification id and request
                    // code; two messages in the same millisecond share an id, so the second
                    // replaces the first.
                    int notifyId = (int) System.currentTimeMillis();
                    Intent intent_click = new Intent();
                    // Without click_action the tap opens the meta-data activity class, or the
                    // launch intent when none is set, and carries title and desc as extras; with
                    // click_action it is an implicit intent for that action with no extras.
                    if (TextUtils.isEmpty(click_action)) {
                        if (mAppActivityName == null || mAppActivityName.isEmpty()) {
                            intent_click = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        } else {
                            try {
                                intent_click = new Intent(context, Class.forName(mAppActivityName));
                            } catch (Exception e) {
                                intent_click = null;
                            }
                        }
                        // No launch intent, or a class name that cannot be loaded, ends the thread
                        // without posting anything.
                        if (intent_click == null) {
                            return;
                        }
                        intent_click.putExtras(bundle);
                    } else {
                        intent_click.setAction(click_action);
                        intent_click.addCategory(Intent.CATEGORY_DEFAULT);
                    }

                    intent_click.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The notification id is the request code, so each notification keeps its own
                    // extras; FLAG_IMMUTABLE is required when targeting Android 12 and later.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent_click, PendingIntent.FLAG_IMMUTABLE);

                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // The small icon is looked up by name and falls back to the app icon; the
                    // large icon is the app icon decoded as a bitmap.
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setSmallIcon(getResource(context, "venus_app_small_icon"))
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), OtherFirebaseMessagingService.getAppIcon(context)))
                            .setContentTitle(title).setContentText(desc).setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);
                    // Color.parseColor throws on a string it cannot parse, which reaches the outer
                    // catch, so a bad color posts no notification at all.
                    if (!TextUtils.isEmpty(color)) {
                        notificationBuilder.setColor(Color.parseColor(color));
                    }
                    // The image is downloaded on this background thread; a failed download is
                    // caught here, so the notification is still posted, only without the
                    // big-picture style.
                    Bitmap bitmap = null;
                    try {
                        if (image != null && !image.isEmpty()) {
                            try (InputStream in = new URL(image).openConnection().getInputStream()) {
                                bitmap = BitmapFactory.decodeStream(in);
                            }
                            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                            bigPictureStyle.bigPicture(bitmap); //大图
                            bigPictureStyle.setSummaryText(desc);//内容摘要
                            notificationBuilder.setStyle(bigPictureStyle);
                        }
                    } catch (Exception e) {
                    }
                    // Creating the channel on every call is harmless for an existing id, and it
                    // must exist before notify on Android 8.0 and later.
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    //兼容8.0
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                    PlainLogger.d(TAG + "NotificationManager#notify(...) called");
                    notificationManager.notify(notifyId, notificationBuilder.build());
                } catch (Throwable ex) {
                    PlainLogger.e(TAG + "sendNotification(...) failed , no notification posted , error:" + ex);
                }
            }
        }.start();
    }


    /**
     * Returns 0 when the package lookup fails or no application info is present.
     */
    public static int getAppIcon(Context context) {
        int icon = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi != null && pi.applicationInfo != null) {
                icon = pi.applicationInfo.icon;
            }
        } catch (Exception e) {
        }
        return icon;
    }

    /**
     * Resolves a drawable by name in this package; a missing name (id 0) falls back to the app
     * icon, and an exception gives 0.
     */
    private int getResource(Context context, String key) {
        try {
            int resId = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
            if (resId == 0) {
                resId = getAppIcon(context);
            }
            return resId;
        } catch (Exception e) {
        }
        return 0;
    }

    private String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.containsKey(key)) {
                // Concatenating with "" turns any meta-data type into text, so an integer value 5
                // comes back as "5".
                return "" + appInfo.metaData.get(key);
            }
        } catch (Throwable ex) {
        }
        return null;
    }

}
