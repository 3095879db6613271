/*
 * Holds the process-wide push state for Firebase Cloud Messaging: the current registration token,
 * the listeners that the messaging service calls for incoming notifications, and the Activity used
 * by later requests. init stores the Activity and, once a FirebaseApp exists, asks for the token
 * on the main thread. The token arrives asynchronously, so getPushToken returns an empty string
 * until the fetch or an onNewToken callback has filled it in. setTopicEvent and
 * requestNotificationPermission do nothing until init has stored an Activity. The notification
 * permission request is made only while a flag saved in shared preferences is absent.
 */
package com.bralevex.android.firebase.push;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.bralevex.android.firebase.push.utils.CpsCoreCompatibleSharePreferenceHelper;
import com.bralevex.android.firebase.push.utils.NotificationUtil;
import com.dalmevia.kds.core.listener.OnNoticeListener;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.protocols.listeners.OnRemoteMessageReceivedListener;

import java.util.List;

public class FFFireBasePush {

    private static final String TAG = "FFFireBasePush#";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private volatile static FFFireBasePush __instance = null;

    /**
     * Written by the token task callback and by the messaging service's onNewToken, and read by
     * getPushToken; volatile makes each write visible to other threads. The instance initializer
     * below makes it start as an empty string rather than null.
     */
    public volatile String FCMToken;

    /**
     * The messaging service calls this with a JSON string holding title and desc for each
     * notification it receives; null means no such listener is told.
     */
    public volatile OnRemoteMessageReceivedListener onRemoteMessageReceivedListener;
    // the Walle code's notice listener (WalleSDK_Firebase.setNoticeListener); the messaging services call it
    public volatile OnNoticeListener mListener;
    /**
     * Static, and set by init even when no FirebaseApp exists, so requestNotificationPermission
     * can still run after that early return. It keeps a strong reference to the Activity passed
     * in.
     */
    private static volatile Activity mActivity;
    // ====================== 初始化操作 START ======================
    {
        FCMToken = "";
    }
    // ====================== 初始化操作 END ======================

    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public static FFFireBasePush getInstance() {
        if (__instance == null) {
            synchronized (FFFireBasePush.class) {
                if (__instance == null) {
                    __instance = new FFFireBasePush();
                }
            }
        }
        return __instance;
    }

    /**
     * 是否Firebase被初始化
     */
    public static boolean isFirebaseInitialized(Context context) {
        return !FirebaseApp.getApps(context).isEmpty();
    }

    private FFFireBasePush() {
        // do nothing
    }

    /**
     * The two overloads fill separate fields, so both listeners can be set at once; the messaging
     * service calls each one that is not null.
     */
    public void setNoticeListener(OnRemoteMessageReceivedListener onRemoteMessageReceivedListener){
        this.onRemoteMessageReceivedListener = onRemoteMessageReceivedListener;
    }
    public void setNoticeListener(OnNoticeListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns the empty string if called before the asynchronous token fetch or an onNewToken
     * callback has set a value.
     */
    public String getPushToken() {
        PlainLogger.d(TAG + "getPushToken() called , the returned token is: " + this.FCMToken);
        return this.FCMToken;
    }

    public void init(Activity context) {
        mActivity = context;
        PlainLogger.d(TAG + "init(...) called , isFirebaseInitialized = " + isFirebaseInitialized(context));
        if (!isFirebaseInitialized(context)) {
            return;
        }

        PlainLogger.d(TAG + "try to retrieve the FCM registration token");

        // 在主线程工作
        if (context != null) {
            // The token request is started on the UI thread; with a null Activity it is posted to
            // the main looper through the handler instead.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setFCMToken();
                }
            });
        } else {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    setFCMToken();
                }
            });
        }
    }

    private void setFCMToken() {
        // 获取FCMRegistrationToken 顺便更新
        PlainLogger.d(TAG + "setFCMToken() called");
        // getToken completes asynchronously. The listener stores the token only when the task
        // succeeded, so a failure leaves the previous value in place, which is empty by default.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    PlainLogger.e(TAG + "failed to fetch the FCM registration token , error: " + task.getException());
                    return;
                }

                //Get new FCM registration token
                String token = task.getResult();
                PlainLogger.d(TAG + "FirebaseMessaging.getInstance().getToken => " + token);
                FCMToken = token;
            }
        });
    }


    /**
     * 设置 FCM Topic 事件
     *
     * @param subscribe true 订阅  false 取消订阅
     * @param topicName 主题名称
     */
    public void setTopicEvent(boolean subscribe, String topicName) {
        PlainLogger.d(TAG + "setTopicEvent(...) called with [ subscribe:" + subscribe + " , topic:" + topicName + " ]");

        // Each guard here returns silently: no stored Activity, no FirebaseApp, or a null or empty
        // topic name means nothing is sent and no error is reported.
        if (mActivity == null){
            return;
        }

        if (!isFirebaseInitialized(mActivity)) {
            return;
        }

        if (topicName == null || topicName.isEmpty()) {
            return;
        }

        if (subscribe) {
            subscribeToTopic(topicName);
        } else {
            unsubscribeFromTopic(topicName);
        }
    }

    private void subscribeToTopic(String topic) {
        PlainLogger.d(TAG + "subscribeToTopic(...) called");
        // The outcome arrives later through the listener, which only logs it; the caller of
        // setTopicEvent never learns whether the subscription worked.
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            PlainLogger.d(TAG + "subscribe to the topic successfully");
                        } else {
                            PlainLogger.e(TAG + "failed to subscribe to the topic , error:" + task.getException());
                        }
                    }
                });
    }

    private void unsubscribeFromTopic(String topic) {
        PlainLogger.d(TAG + "unsubscribeFromTopic(...) called");
        // Works like subscribeToTopic: the result is only logged once the task completes.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            PlainLogger.d(TAG + "unsubscribe from the topic successfully");
                        } else {
                            PlainLogger.e(TAG + "failed to unsubscribe from the topic , error:" + task.getException());
                        }
                    }
                });
    }

    /**
     * 请求通知权限
     * <p>
     * 安卓13及以上申请通知权限，以下打开系统通知设置窗口；只请求一次
     */
    public void requestNotificationPermission() {
        PlainLogger.d(TAG + "requestNotificationPermission() called");
        if (mActivity == null){
            return;
        }
        // An empty flag means no request has been made yet. The flag is saved right after the
        // request starts, whatever the user then answers, so this method never asks again after a
        // denial.
        if (TextUtils.isEmpty(hasAlreadyRequestedThePostNotificationPermission())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {// >= Android 13
                // On Android 13 (API 33) and later, the runtime POST_NOTIFICATIONS permission is
                // requested through XXPermissions, and the result is only logged.
                XXPermissions.with(mActivity)
                        .permission("android.permission.POST_NOTIFICATIONS") // 通知权限
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                PlainLogger.d(TAG + "XXPermissions#onGranted [ " + permissions + " , " + allGranted + " ]");
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                PlainLogger.e(TAG + "XXPermissions#onDenied [ " + permissions + " , " + doNotAskAgain + " ]");
                            }
                        });
            } else {// Android 13 以下打开系统通知设置
                // Older versions have no runtime notification permission, so the system
                // notification settings screen is opened instead.
                NotificationUtil.OpenNotificationSetting(mActivity, new NotificationUtil.onSettingListener() {
                    @Override
                    public void onOpen() {
                        PlainLogger.d(TAG + "NotificationUtil.OpenNotificationSetting#onOpen() called");
                    }

                    @Override
                    public void onClose() {
                        PlainLogger.w(TAG + "NotificationUtil.OpenNotificationSetting#onClose() called");
                    }
                });
            }
            setHasAlreadyRequestedThePostNotificationPermission();
        }
    }

    /**
     * In-memory copy of the saved flag: empty until the preference is read with a value or the
     * request is made, then "true".
     */
    private volatile String requestPermission = "";


    /**
     * Reads the ff_permission preference and caches any non-empty value. With no Activity it
     * returns an empty string, but requestNotificationPermission has already returned in that
     * case.
     */
    private String hasAlreadyRequestedThePostNotificationPermission() {
        if (mActivity == null){
            return "";
        }
        // 读取本地存储
        String permission = CpsCoreCompatibleSharePreferenceHelper.getString(mActivity, "ff_permission", "");
        if (!TextUtils.isEmpty(permission)) {
            requestPermission = permission;
        }
        return requestPermission;
    }

    private void setHasAlreadyRequestedThePostNotificationPermission() {
        if (mActivity == null){
            return ;
        }
        // 存储本地
        requestPermission = "true";
        // Saving the flag to preferences makes the ask-once rule hold across process restarts.
        CpsCoreCompatibleSharePreferenceHelper.setString(mActivity,"ff_permission",requestPermission);
    }
}
