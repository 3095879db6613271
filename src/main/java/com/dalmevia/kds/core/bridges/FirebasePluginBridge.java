/*
 * Keeps no state of its own and routes push and analytics calls to two other bridges, one for
 * event tracking and one for remote messaging. Most calls take the current activity from
 * ActivityUtil and pass a fresh empty parameter map. The results of initialization and of the
 * permission request are discarded.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;

import com.dalmevia.kds.core.TDFCMHandler;
import com.dalmevia.kds.core.listener.OnNoticeListener;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.protocols.callbacks.StatusCallback;
import com.drataro.commonsdk.protocols.listeners.OnRemoteMessageReceivedListener;

import java.util.HashMap;

public class FirebasePluginBridge {

    private static volatile FirebasePluginBridge __instance = null;

    public static FirebasePluginBridge getInstance() {
        if (__instance == null) {
            synchronized (FirebasePluginBridge.class) {
                if (__instance == null) {
                    __instance = new FirebasePluginBridge();
                }
            }
        }
        return __instance;
    }

    private FirebasePluginBridge() {
        PlainLogger.d("FirebasePluginBridge(...) called");
    }

    /**
     * Both bridges get the same map holding configJson and are started one after the other;
     * neither waits for or checks the other's result.
     */
    public void initialize(Activity activity, String configJson) {
        PlainLogger.d("FirebasePluginBridge.initialize(...) called , configJson: " + configJson);
        HashMap<String, Object> params = new HashMap<>();
        params.put("configJson", configJson);
        FirebaseTrackEventPluginBridge.getInstance().initialize(activity, params, new StatusCallback() {
            @Override
            public void onFinished(boolean initializeSuccess) {
            }
        });
        FirebaseRemoteMessagingPluginBridge.getInstance().initialize(activity, params, new StatusCallback() {
            @Override
            public void onFinished(boolean initializeSuccess) {
            }
        });
    }

    // 订阅或取消订阅主题的消息
    public void setTopicEvent(boolean subscribe, String topic) {
        PlainLogger.d("FirebasePluginBridge.setTopicEvent(...) called");
        // A new empty params map is passed on each call, and the topic name goes through
        // unchanged.
        if (subscribe) FirebaseRemoteMessagingPluginBridge.getInstance().subscribeTo(ActivityUtil.getInstance().getAct(), topic, new HashMap<>());
        else FirebaseRemoteMessagingPluginBridge.getInstance().unsubscribeFrom(ActivityUtil.getInstance().getAct(), topic, new HashMap<>());
    }

    // 消息监听
    public void setNoticeListener(OnNoticeListener listener) {
        PlainLogger.d("FirebasePluginBridge.setNoticeListener(...) called");
        // The listener is registered in two places: with TDFCMHandler, and through the adapter
        // below for remote messages, whose raw string goes straight to onNotice.
        TDFCMHandler.getInstance().setNoticeListener(listener);
        FirebaseRemoteMessagingPluginBridge.getInstance().setOnRemoteMessageReceivedListener(new OnRemoteMessageReceivedListener() {
            @Override
            public void onRemoteMessageReceived(String remoteMessage) {
                listener.onNotice(remoteMessage);
            }
        });
    }

    // 当前实例的推送token获取函数
    public String getPushToken() {
        PlainLogger.d("FirebasePluginBridge.getPushToken(...) called");
        // Returns whatever the messaging bridge gives for the current activity.
        return FirebaseRemoteMessagingPluginBridge.getInstance().getTheRemotePushToken(ActivityUtil.getInstance().getAct());
    }

    // 当前实例的申请推送消息权限的函数
    public void requestNotificationPermission() {
        PlainLogger.d("FirebasePluginBridge.requestNotificationPermission(...) called");
        // The permission outcome is ignored, so callers cannot learn from this method whether
        // permission was granted.
        FirebaseRemoteMessagingPluginBridge.getInstance().requestSystemNotificationPermission(ActivityUtil.getInstance().getAct(), new StatusCallback() {
            @Override
            public void onFinished(boolean initializeSuccess) {
            }
        });
    }

    public void TrackEvent(String eventName, String eventParams) {
        PlainLogger.d("FirebasePluginBridge.TrackEvent(...) called");
        // eventParams stays a string and is forwarded unchanged with the current activity.
        FirebaseTrackEventPluginBridge.getInstance().trackTheEvent(ActivityUtil.getInstance().getAct(), eventName, 0, eventParams);
    }
}
