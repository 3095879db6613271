/*
 * Implements the remote messaging protocol by passing each call to the FFFireBasePush singleton
 * and adding only logging. initialize must run first so that init(activity) has been called before
 * topics, the listener or the token are used. No method here reads its Context or argParams
 * arguments. Subscribing and unsubscribing share one call, setTopicEvent, and differ only in its
 * boolean flag.
 */
package com.bralevex.android.firebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.bralevex.android.firebase.push.FFFireBasePush;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.protocols.RemoteMessagingPluginProtocol;
import com.drataro.commonsdk.protocols.callbacks.StatusCallback;
import com.drataro.commonsdk.protocols.listeners.OnRemoteMessageReceivedListener;

import java.util.HashMap;

public class FirebaseRemoteMessagingPluginImpl extends RemoteMessagingPluginProtocol {
    @Override
    public void onApplicationCreate(Application application) {
        PlainLogger.d("FirebaseRemoteMessagingPluginImpl.onApplicationCreate(...) called , do nothing for now");
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle state) {
        PlainLogger.d("FirebaseRemoteMessagingPluginImpl.onActivityCreate(...) called , do nothing for now");
    }

    @Override
    public void initialize(Activity activity, HashMap<String, Object> initParam, StatusCallback callback) {
        PlainLogger.d("FirebaseRemoteMessagingPluginImpl.initialize(...) called");
        FFFireBasePush.getInstance().init(activity);
        // The status comes from isFirebaseInitialized after init, not from init itself, so a
        // failed setup reports false.
        callback.onFinished(FFFireBasePush.isFirebaseInitialized(activity));
    }

    @Override
    public void subscribeTo(Context context, String uniqueTopic, HashMap<String, Object> argParams) {
        PlainLogger.d("FirebaseRemoteMessagingPluginImpl.subscribeTo(...) called with uniqueTopic:" + uniqueTopic);
        // true selects subscribe; unsubscribeFrom passes false for the same kind of topic string.
        FFFireBasePush.getInstance().setTopicEvent(true, uniqueTopic);
    }

    @Override
    public void unsubscribeFrom(Context context, String uniqueTopic, HashMap<String, Object> argParams) {
        PlainLogger.d("FirebaseRemoteMessagingPluginImpl.unsubscribeFrom(...) called with uniqueTopic:" + uniqueTopic);
        FFFireBasePush.getInstance().setTopicEvent(false, uniqueTopic);
    }

    @Override
    public void setOnRemoteMessageReceivedListener(OnRemoteMessageReceivedListener listener) {
        PlainLogger.d("FirebaseRemoteMessagingPluginImpl.setOnRemoteMessageReceivedListener(...) called");
        // Only the listener is passed on; delivering messages to it is left to FFFireBasePush.
        FFFireBasePush.getInstance().setNoticeListener(listener);
    }

    @Override
    public String getTheRemotePushToken(Context context) {
        PlainLogger.d("FirebaseRemoteMessagingPluginImpl.getTheRemotePushToken(...) called");
        // Returned exactly as FFFireBasePush holds it; nothing is fetched or checked here.
        String pushToken = FFFireBasePush.getInstance().getPushToken();
        PlainLogger.i("pushToken: " + pushToken);

        return pushToken;
    }

    @Override
    public void requestSystemNotificationPermission(Activity activity, StatusCallback callback) {
        PlainLogger.d("FirebaseRemoteMessagingPluginImpl.requestSystemNotificationPermission(...) called");
        FFFireBasePush.getInstance().requestNotificationPermission();
        // The reported value is fixed at true and is not taken from the outcome of the permission
        // request.
        callback.onFinished(true);
    }
}
