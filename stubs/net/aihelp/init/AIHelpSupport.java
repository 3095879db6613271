// Stand-in for AIHelp's AIHelpSupport: keeps what it is given and logs each call (tag "AIHelp"); no support UI; callbacks on the main looper.
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PublishCountryOrRegion;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

public class AIHelpSupport {
    private static final String TAG = "AIHelp";
    private static OnAIHelpInitializedCallback initializedCallback;
    private static String appKey, domain, appId, pushToken;
    private static PublishCountryOrRegion region;
    private static PushPlatform pushPlatform;
    private static UserConfig user;
    private static int unreadMessageCount;

    public static synchronized void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        initializedCallback = callback;
    }

    public static synchronized void additionalSupportFor(PublishCountryOrRegion countryOrRegion) {
        region = countryOrRegion;
        Log.d(TAG, "additionalSupportFor " + countryOrRegion);
    }

    public static synchronized void init(Context context, String appKey, String domain, String appId) {
        AIHelpSupport.appKey = appKey;
        AIHelpSupport.domain = domain;
        AIHelpSupport.appId = appId;
        Log.d(TAG, "init domain=" + domain + " appId=" + appId + " region=" + region);
        final OnAIHelpInitializedCallback callback = initializedCallback;
        if (callback != null) {
            // Success is fixed here whatever the arguments are, unlike the real SDK, which can
            // report a failed init.
            new Handler(Looper.getMainLooper()).post(() -> callback.onAIHelpInitialized(true, "initialized"));
        }
    }

    public static synchronized void show(String entranceId) {
        Log.d(TAG, "show entranceId=" + entranceId + " user=" + user + " (no support UI in this build)");
    }

    public static synchronized void updateUserInfo(UserConfig config) {
        user = config;
        Log.d(TAG, "updateUserInfo " + config);
    }

    public static synchronized void resetUserInfo() {
        user = null;
        Log.d(TAG, "resetUserInfo");
    }

    public static synchronized void startUnreadMessageCountPolling(final OnMessageCountArrivedCallback callback) {
        final int count = unreadMessageCount;
        Log.d(TAG, "startUnreadMessageCountPolling, unread=" + count);
        // Answers only once, with the count set by testSetUnreadMessageCount, whereas the real SDK
        // keeps polling and calls back again as the count changes.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMessageCountArrived(count));
    }

    public static synchronized void setPushTokenAndPlatform(String token, PushPlatform platform) {
        pushToken = token;
        pushPlatform = platform;
        Log.d(TAG, "setPushTokenAndPlatform " + token + " " + platform);
    }

    /** For tests: the unread count that the next polling answers. */
    public static synchronized void testSetUnreadMessageCount(int count) {
        unreadMessageCount = count;
    }
}
