package com.drataro.commonsdk.platform;

import android.app.Activity;
import android.os.Bundle;

import com.dalmevia.kds.firebase.event.FFFireBaseEvent;
import com.bralevex.android.firebase.push.FFFireBasePush;
import com.dalmevia.kds.core.listener.OnNoticeListener;
import com.drataro.commonsdk.WallePlugin;
import com.drataro.commonsdk.listener.WalleCallbackListener;
import com.drataro.commonsdk.utils.LogUtils;

/**
 * Plugin that forwards push topic, push token, notice listener and event tracking calls to the
 * FFFireBasePush and FFFireBaseEvent singletons.
 */
public class WalleSDK_Firebase extends WallePlugin {

    private static final String TAG = "WalleSDK_Firebase";

    private volatile Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        LogUtils.d(TAG, "onCreate(...) called");
        // Stored here so init can later read it, but init overwrites it with its own activity
        // argument.
        mActivity = activity;
    }

    @Override
    public void init(Activity activity, WalleCallbackListener callbackListener) {
        LogUtils.d(TAG, "init(...) called");
        // Must be set before the next line reads the package name from it; a null activity fails
        // there, before either singleton is initialised.
        mActivity = activity;

        LogUtils.d(TAG, "current package name: " + mActivity.getPackageName());

        // Both singletons are initialised with the same activity, so topic, token and tracking
        // calls are meant to come after init.
        FFFireBaseEvent.getInstance().init(activity);
        FFFireBasePush.getInstance().init(activity);
    }

    /*************************** [ Firbase Push ] ********************************/
    /**
     * 订阅或取消订阅通知主题 <br>
     * Subscribe or cancel subscribing to notification topics <br>
     * <p>
     * isSubTopic      true:订阅 / false:取消订阅  <br>
     * topic           通知主题 <br>
     * <p>
     * isSubTopic      true:subscribe / false:cancel  <br>
     * topic           notice topic <br>
     *
     * @return None
     */
    @Override
    public void setTopicEvent(boolean isSubTopic, String topic) {
        LogUtils.d(TAG, "setTopicEvent(...) called with [ " + isSubTopic + " , " + topic + " ]");
        FFFireBasePush.getInstance().setTopicEvent(isSubTopic, topic);
    }

    /**
     * 推送监听器 <br>
     * Push listener <br>
     *
     * @return None
     */
    public void setNoticeListener(OnNoticeListener listener) {
        LogUtils.d(TAG, "setNoticeListener(...) called");
        FFFireBasePush.getInstance().setNoticeListener(listener);
    }

    /**
     * 获取推送的 token(用户与设备的联系标识) <br>
     * Get the token of the push (user and device contact identification) <br>
     *
     * @return push token, or null
     */
    @Override
    public String getPushToken() {
        LogUtils.d(TAG, "getPushToken() called");
        // May be null, so the token is logged only when present and callers must handle null.
        String pushToken = FFFireBasePush.getInstance().getPushToken();
        if (pushToken != null) {
            LogUtils.d(TAG, "pushToken: " + pushToken);
        }
        return pushToken;
    }

	/*************************** [ Firbase Event ] ********************************/

    /**
     * 事件上报 <br>
     * TrackEvent <br>
     *
     * @param type        事件类型
     * @param eventName   事件名称
     * @param eventDetail 事件详情 json格式 Event details (JSON format)
     *
     * @return None
     */
    @Override
    public void TrackEvent(int type, String eventName, String eventDetail) {
        LogUtils.d(TAG, "TrackEvent(...) called with [ " + type + " , " + eventName + " , " + eventDetail + " ]");

        // The type argument is logged but not forwarded; only the name and JSON detail reach the
        // event singleton.
        FFFireBaseEvent.getInstance().TrackEvent(eventName, eventDetail);
    }

	
    public volatile static WalleSDK_Firebase walleSDKPlatform = null;

    /**
     * Lazy creation without locking: two threads seeing null at once can each build an instance,
     * and the last write wins.
     */
    public static WalleSDK_Firebase getInstance() {
        if (walleSDKPlatform == null) {
            walleSDKPlatform = new WalleSDK_Firebase();
        }
        return walleSDKPlatform;
    }
}
