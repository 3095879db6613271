package com.drataro.commonsdk.platform;

import android.app.Activity;
import android.os.Bundle;

import com.dalmevia.kds.aihelp.FFAIHelpManager;
import com.drataro.commonsdk.WallePlugin;
import com.drataro.commonsdk.bridge.base.UnityMessage;
import com.drataro.commonsdk.listener.WalleCallbackListener;
import com.drataro.commonsdk.utils.LogUtils;

// AI客服
public class WalleSDK_AIHelp extends WallePlugin {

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
        WalleSDKConfig_AIHelp.getInstance().init(activity);
        FFAIHelpManager.getInstance().init(activity);
    }


    @Override
    public void showAIHelp(String entranceId){
        LogUtils.d(TAG, "showAIHelp///entranceId==="+entranceId);
        FFAIHelpManager.getInstance().show(entranceId);
    }

    @Override
    public void updateUserInfo(String uid){
        LogUtils.d(TAG, "updateUserInfo///userInfo==="+uid);
        FFAIHelpManager.getInstance().updateUserInfo(uid);
    }


    /**
     * 重置用户信息
     */
    @Override
    public void resetUserInfo(){
        LogUtils.d(TAG, "===resetUserInfo");
        FFAIHelpManager.getInstance().resetUserInfo();
    }


    @Override
    public void startUnreadMessageCountPolling(){
        LogUtils.d(TAG, "===startUnreadMessageCountPolling");
        FFAIHelpManager.getInstance().startUnreadMessageCountPolling(new FFAIHelpManager.UnreadMessageListener() {
            @Override
            public void onCallback(int msgCount) {
                LogUtils.d(TAG, "onCallback///msgCount===" + msgCount);
                UnityMessage.sendMessageToUnity("AIHelpMsgCountCallback",  msgCount+"");
            }
        });

    }

    public void setPushToken(String token){
        LogUtils.d(TAG, "setPushToken///token===" + token);
        FFAIHelpManager.getInstance().setPushToken(token);
    }

}
