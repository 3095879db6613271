/*
 * Declares the remote push messaging a plugin must supply: reading the push token, asking for
 * system notification permission, registering a listener that receives messages as Strings, and
 * subscribing to or unsubscribing from named topics with an extra parameter map.
 */
package com.drataro.commonsdk.protocols;

import android.app.Activity;
import android.content.Context;

import com.drataro.commonsdk.protocols.callbacks.StatusCallback;
import com.drataro.commonsdk.protocols.listeners.OnRemoteMessageReceivedListener;

import java.util.HashMap;

public abstract class RemoteMessagingPluginProtocol extends BasePluginProtocol {
    public abstract String getTheRemotePushToken(Context context);
    public abstract void requestSystemNotificationPermission(Activity context, StatusCallback callback);
    public abstract void setOnRemoteMessageReceivedListener(OnRemoteMessageReceivedListener listener);
    public abstract void subscribeTo(Context context, String topicName, HashMap<String, Object> params);
    public abstract void unsubscribeFrom(Context context, String topicName, HashMap<String, Object> params);
}
