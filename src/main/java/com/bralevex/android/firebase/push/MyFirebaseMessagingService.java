/*
 * Receives Firebase Cloud Messaging callbacks for the app. For each message that carries a
 * notification payload, it tells the listeners held by FFFireBasePush and shows its own status bar
 * notification; new registration tokens are passed on to FFFireBasePush. A notification is built
 * on a new background thread, since building may download an image over the network, and then
 * posted to the main thread to be shown. Tapping it opens either the activity matching the
 * message's click action or the app's launcher activity, with title and desc as extras. Errors are
 * caught along the way, so a bad message is logged or dropped.
 */
package com.bralevex.android.firebase.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bralevex.android.firebase.R;
import com.drataro.commonsdk.common.PlainLogger;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * ClassName: MyFirebaseMessagingService <p>
 * Description: Firebase服务类 <p>
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService#";

    private static final String CHANNEL_NAME = "FCM";

    private volatile Handler mainHandler;

    /**
     * Lazily creates the handler bound to the main looper, on which showNotificationInTheStatusBar
     * runs.
     */
    private Handler getMainHandler() {
        if (mainHandler == null){
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        PlainLogger.d(TAG + "onMessageReceived(...) called");

        try {
            PlainLogger.d(TAG + "RemoteMessage: [ from:" + remoteMessage.getFrom() + " , data:" + remoteMessage.getData() + " ]");

            // 消息包含通知载荷时，自行显示系统通知
            if (remoteMessage.getNotification() != null) {
                // Messages with only a data payload are logged and not shown, and their data is
                // not passed to the listeners.
                sendNotificationInNonUiThread(remoteMessage.getNotification());
            } else {
                PlainLogger.w(TAG + " RemoteMessage.Notification is null");
            }
        } catch (Throwable e) {
            PlainLogger.e(TAG + "onMessageReceived(...) called with error:" + e);
        }
    }

    /**
     * 准备通知并将其显示在状态栏
     *
     * @param remoteNotification 收到的通知
     */
    private void sendNotificationInNonUiThread(RemoteMessage.Notification remoteNotification) {
        PlainLogger.d(TAG + "sendNotificationInNonUiThread(...) called");

        // A new thread per message keeps the image download in createAppNotification off the
        // thread that delivered the callback.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        Notification appNotification = createAppNotification(remoteNotification);
                        if (appNotification != null) {
                            try{
                                // A null result, from a build error or from finding no activity to
                                // open, means nothing is posted or shown.
                                getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showNotificationInTheStatusBar(appNotification);
                                    }
                                });
                            } catch (Throwable e){
                                PlainLogger.e(TAG + "failed to calling showNotificationInTheStatusBar(...) , error:" + e);
                            }
                        }
                    }
                }
        ).start();

    }

    /**
     * 创建Notification
     *
     * @param notification 收到的通知
     * @return 创建失败时返回 null
     */
    private synchronized Notification createAppNotification(RemoteMessage.Notification notification) {
        // Synchronized, so messages that arrive together build their notifications one at a time,
        // each on its own thread.
        PlainLogger.d(TAG + "createAppNotification(...) called");
        if (notification == null) {
            return null;
        }

        try {
            // 通知title字符串
            String title = notification.getTitle();
            // 通知body字符串
            String body = notification.getBody();
            PlainLogger.d(TAG + "notification#[ " + title + " , " + body + " ]");

            try {
                // Listeners are told before the notification is built, so they still receive the
                // title and desc if building fails later. An exception from a listener is
                // swallowed here.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", title);
                jsonObject.put("desc", body);


                if (FFFireBasePush.getInstance().mListener != null){
                    FFFireBasePush.getInstance().mListener.onNotice(jsonObject.toString());
                }
                if ( FFFireBasePush.getInstance().onRemoteMessageReceivedListener != null)  {
                    FFFireBasePush.getInstance().onRemoteMessageReceivedListener.onRemoteMessageReceived(jsonObject.toString());
                }
            } catch (Throwable e) {
                // do nothing
            }

            //【跳转页面选项一】
            String notificationClickAction = notification.getClickAction();
            PlainLogger.d(TAG + "notificationClickAction: " + notificationClickAction);

            Intent intent = null;
            // With no click action, the launcher activity from getTheLauncherActivityClassFullName
            // is used; if none belongs to this package, the intent stays null and no notification
            // is made.
            if (notificationClickAction == null || TextUtils.isEmpty(notificationClickAction)) {
                // 【跳转页面选项二】打开应用的启动 Activity
                final String launcherActivityClassFullName = getTheLauncherActivityClassFullName(this);
                PlainLogger.d(TAG + "launcherActivityClassFullName: " + launcherActivityClassFullName);
                if (launcherActivityClassFullName != null && !launcherActivityClassFullName.isEmpty()) {
                    // A class name that cannot be loaded throws here, and the outer catch makes
                    // the method return null.
                    Class<?> cls = Class.forName(launcherActivityClassFullName);
                    intent = new Intent(this, cls);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                }
            } else { // 【跳转页面选项一】使用传递过来的 intent filter action
                // An implicit intent: the system matches the action against activities whose
                // intent filters declare it with the default category.
                intent = new Intent();
                intent.setAction(notificationClickAction);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
            }
            if (intent == null) {
                return null;
            }

            Bundle arg = new Bundle();
            arg.putString("title", title);
            arg.putString("desc", body);
            intent.putExtras(arg);
            // NEW_TASK is needed because the activity is started from outside any existing
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // a request code of its own, so that each notification's intent keeps its own title and desc
            int requestCode = (int) System.currentTimeMillis();
            // Android 12 and later require PendingIntents to declare their mutability;
            // UPDATE_CURRENT replaces the extras if an equal request code is reused.
            int flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            // 定于Intent
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    requestCode, intent,
                    flag);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The channel id must match the channel created in showNotificationInTheStatusBar;
            // both take it from getNotificationChannelId.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, getNotificationChannelId())
                    .setSmallIcon(com.bralevex.android.firebase.R.drawable.venus_app_small_icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            try {
                // 通知颜色，为#开头的色号，格式 #RRGGBB
                String notificationColor = notification.getColor();
                // Color.parseColor throws on text it cannot read, and the catch then leaves the
                // default color.
                if (notificationColor != null && !TextUtils.isEmpty(notificationColor)) {
                    notificationBuilder.setColor(Color.parseColor(notificationColor));
                }
            } catch (Throwable e) {
                // do nothing
            }
            try {
                if (notification.getImageUrl() != null) {
                    String notificationImageUrl = notification.getImageUrl().toString();
                    if (!notificationImageUrl.isEmpty()) {
                        Bitmap bitmap;
                        // The image is downloaded synchronously, which is why this method runs off
                        // the main thread. A failed download skips the big picture style, and the
                        // notification is still built.
                        try (InputStream in = new URL(notificationImageUrl).openConnection().getInputStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                        NotificationCompat.BigPictureStyle bpStyle = new NotificationCompat.BigPictureStyle();
                        bpStyle.bigPicture(bitmap);
                        bpStyle.setSummaryText(body);

                        notificationBuilder.setStyle(bpStyle);
                    }
                }
            } catch (Throwable e) {
                // do nothing
            }


            PlainLogger.d(TAG + "successfully created the app notification");
            return notificationBuilder.build();
        } catch (Throwable e) {
            PlainLogger.e(TAG + "createAppNotification(...) called with error:" + e);
        }

        PlainLogger.w(TAG + "failed to create the app notification");
        return null;
    }

    /**
     * 显示通知在状态栏
     *
     * @param notification 要显示的通知
     */
    private void showNotificationInTheStatusBar(Notification notification) {
        PlainLogger.d(TAG + "showNotificationInTheStatusBar(...) called");
        if (notification == null) {
            return;
        }

        try {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // 创建通知渠道
            NotificationChannel channel = new NotificationChannel(getNotificationChannelId(),
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists does not change the existing channel, so
            // this call is repeated before every notification.
            notificationManager.createNotificationChannel(channel);

            // The id is the low 32 bits of the current time, so notifications posted at different
            // milliseconds stay as separate entries instead of replacing each other.
            int notificationID = (int) System.currentTimeMillis();

            PlainLogger.d(TAG + "NotificationManager#notify(...) starts ...");
            notificationManager.notify(notificationID, notification);
            PlainLogger.d(TAG + "NotificationManager#notify(...) ends ...");
        } catch (Throwable e) {
            // do nothing
        }
    }


    /**
     * 读取 R.string.default_notification_channel_id，为空时使用“fcm_default_channel”。
     *
     * @return 返回notification channel id
     */
    private String getNotificationChannelId() {
        String result = getString(R.string.default_notification_channel_id);
        if (TextUtils.isEmpty(result)) {
            result = "fcm_default_channel";
        }
        return result;
    }

    /**
     * Called if the FCM registration token is updated.
     *
     * @param newToken new token
     */
    @Override
    public void onNewToken(String newToken) {
        PlainLogger.d(TAG + "onNewToken(...) called with newToken:" + newToken);
        // The new token replaces the value in FFFireBasePush at once, so getPushToken returns it
        // from then on; this method keeps it only in that field.
        cacheFCMRegistrationToken(newToken);
    }

    /**
     * 存储FCM 令牌(注册令牌)
     */
    private void cacheFCMRegistrationToken(String cacheToken) {
        PlainLogger.d(TAG + "cacheFCMRegistrationToken(...) called");
        // 2, 同步到当前包的 FFFireBasePush 实例
        FFFireBasePush.getInstance().FCMToken = cacheToken;
    }

    /**
     * Queries every activity that handles MAIN with the LAUNCHER category and returns the class
     * name of the first one in this app's own package. It returns null if there is none or if the
     * query throws.
     */
    private String getTheLauncherActivityClassFullName(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveInfos = manager.queryIntentActivities(mainIntent, 0);
            for (ResolveInfo info : resolveInfos) {
                if (context.getPackageName().equals(info.activityInfo.packageName)) {
                    return info.activityInfo.name;
                }
            }
        } catch (Throwable e) {
            PlainLogger.e(TAG + "getTheLauncherActivityClassFullName(...) called with error:" + e);
        }
        return null;
    }
}
