/*
 * Plugin that connects the SDK's customer-support calls to AIHelpSupportImpl. init loads the
 * AIHelp config and hands its key, domain and app id to the library. The show, user-info, reset,
 * polling and push-token methods forward straight to the library, so they depend on that init
 * having run. Each unread-message count is sent to Unity's "AIHelpMsgCountCallback" as a decimal
 * string.
 */
package com.drataro.commonsdk.platform;

import android.app.Activity;
import android.os.Bundle;

import com.bralevex.android.aihelp.AIHelpSupportImpl;
import com.drataro.commonsdk.WallePlugin;
import com.drataro.commonsdk.bridge.base.UnityMessage;
import com.drataro.commonsdk.listener.WalleCallbackListener;
import com.drataro.commonsdk.protocols.listeners.UnreadMessageCountListener;
import com.drataro.commonsdk.utils.LogUtils;

// AI客服
public class WalleSDK_AIHelp extends WallePlugin {

    /**
     * Public and lazily created in getInstance without locking.
     */
    public static WalleSDK_AIHelp walleSDKPlatform;
    private Activity mActivity;
    private String TAG = this.getClass().getSimpleName();

    public static WalleSDK_AIHelp getInstance() {
        if (walleSDKPlatform == null) {
            walleSDKPlatform = new WalleSDK_AIHelp();
        }
        return walleSDKPlatform;
    }

    @Override
    public void onCreate(Bundle bundle, Activity activity) {
        mActivity = activity;
    }

    @Override
    public void init(Activity activity, WalleCallbackListener callbackListener) {
        mActivity = activity;
        // Loads the config first, because the getters read on the next lines are null until it
        // runs.
        WalleSDKConfig_AIHelp.getInstance().init(activity);
        WalleSDKConfig_AIHelp config = WalleSDKConfig_AIHelp.getInstance();
        // The library takes key, domain, id in that order, unlike the order the config declares
        // them. Its result callback only logs.
        AIHelpSupportImpl.getInstance().init(activity, config.getAIHelp_AppKey(), config.getAIHelp_Domain(), config.getAIHelp_AppId(), isOk -> LogUtils.d(TAG, "init///isOk===" + isOk));
    }


    @Override
    public void showAIHelp(String entranceId){
        LogUtils.d(TAG, "showAIHelp///entranceId==="+entranceId);
        AIHelpSupportImpl.getInstance().show(entranceId);
    }

    @Override
    public void updateUserInfo(String userInfo){
        LogUtils.d(TAG, "updateUserInfo///userInfo==="+userInfo);
        AIHelpSupportImpl.getInstance().updateUserInfo(userInfo);
    }


    /**
     * 重置用户信息
     */
    @Override
    public void resetUserInfo(){
        LogUtils.d(TAG, "===resetUserInfo");
        AIHelpSupportImpl.getInstance().resetUserInfo();
    }


    @Override
    public void startUnreadMessageCountPolling(){
        LogUtils.d(TAG, "===startUnreadMessageCountPolling");
        // Every count the library reports goes to Unity; for example, 3 is sent as "3".
        AIHelpSupportImpl.getInstance().startUnreadMessageCountPolling(new UnreadMessageCountListener() {
            @Override
            public void onCallback(int msgCount) {
                LogUtils.d(TAG, "onCallback///msgCount===" + msgCount);
                UnityMessage.sendMessageToUnity("AIHelpMsgCountCallback",  msgCount+"");
            }
        });

    }

    public void setPushToken(String token){
        LogUtils.d(TAG, "setPushToken///token===" + token);
        AIHelpSupportImpl.getInstance().setPushToken(token);
    }

}
