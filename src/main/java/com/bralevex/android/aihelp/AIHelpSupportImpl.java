package com.bralevex.android.aihelp;

import android.app.Activity;

import com.drataro.commonsdk.common.MetaDataUtils;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.common.StringUtils;
import com.drataro.commonsdk.protocols.callbacks.StatusCallback;
import com.drataro.commonsdk.protocols.listeners.UnreadMessageCountListener;

import java.util.Iterator;

import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PublishCountryOrRegion;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

import org.json.JSONObject;

public class AIHelpSupportImpl {

    //使用volatile修饰instance确保当instance变量被初始化成Singleton实例时，多个线程能正确的处理instance变量
    private static volatile AIHelpSupportImpl __instance;

    private volatile Activity currentActivity;
    private volatile boolean hasInitialized = false;

    public static AIHelpSupportImpl getInstance() {
        //先检查instance是否为null，如果为null才进入同步代码块，节约资源
        if(__instance == null){
            //同步代码块，只有在instance为null时，才进入同步代码块
            synchronized(AIHelpSupportImpl.class){
                //对instance进行再次判断，防止其它线程进入临界区后重复创建实例
                if(__instance == null) {
                    __instance  = new AIHelpSupportImpl();
                }
            }
        }
        return __instance;
    }

    private AIHelpSupportImpl() {
    }

    public void init(Activity activity, String appKey, String domain, String appId, final StatusCallback statusCallback) {
        if (StringUtils.isNullOrEmpty(appKey)
                || StringUtils.isNullOrEmpty(domain)
                || StringUtils.isNullOrEmpty(appId)) {
            PlainLogger.e("AIHelpSupportImpl.init(...) failed: invalid config data");
            this.hasInitialized = false;
            statusCallback.onFinished(false);
            return;
        }

        this.currentActivity = activity;

        PlainLogger.d("AIHelpSupportImpl.init(...) called with [ "
                + "***" + " , " + domain + " , " + appId + " ]");
        AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
            @Override
            public void onAIHelpInitialized(boolean success, String message) {
                PlainLogger.d("AIHelpSupportImpl.onAIHelpInitialized(...) called with [ "
                        + success + " , " + message + " ]");
                statusCallback.onFinished(success);
            }
        });

        AIHelpSupport.additionalSupportFor(PublishCountryOrRegion.CN);

        AIHelpSupport.init(this.currentActivity,
                appKey,
                domain,
                appId);

        PlainLogger.d("AIHelpSupport.init(...) has been called");
        
        this.hasInitialized = true;
    }

    /**
     * 使用entranceId展示客服页面
     * @param entranceId entrance id
     */
    public void show(String entranceId)
    {
        // not initialized yet
        if (!hasInitialized) {
            return;
        }

        PlainLogger.d("AIHelpSupportImpl.show(...) called with entranceId: " + entranceId);

        AIHelpSupport.show(entranceId);
    }

    /**
     * 更新用户信息
     * @param userInfo 用户信息
     */
    public void updateUserInfo(String userInfo)
    {
        // not initialized yet
        if (!hasInitialized) {
            return;
        }

        PlainLogger.d("AIHelpSupportImpl.updateUserInfo(...) called with userInfo: " + userInfo);

        try {
            JSONObject playerInfo = new JSONObject(userInfo);

            //设置额外客户信息
            JSONObject customData = new JSONObject();

            customData.put("rid", playerInfo.optString("playerId"));
            customData.put("level", playerInfo.optString("level"));
            customData.put("diamond", playerInfo.optString("diamond"));
            customData.put("topup", playerInfo.optString("topup"));
            customData.put("createRoleTime", playerInfo.optString("createTime"));

            Object channelName = MetaDataUtils.getMateData(this.currentActivity, "CHANNEL");
            if (channelName != null) {
                customData.put("channel", channelName.toString());
            }

            //附加信息
            JSONObject extraInfo = playerInfo.optJSONObject("extraInfo");
            if (extraInfo != null) {
                Iterator<String> keys = extraInfo.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    customData.put(key, extraInfo.optString(key));
                }
            }

            AIHelpSupport.updateUserInfo(new UserConfig.Builder()
                    .setUserId(playerInfo.optString("userId"))
                    .setUserName(playerInfo.optString("playerName"))
                    .setServerId(playerInfo.optString("serverId"))
                    .setUserTags(playerInfo.optString("vipLevel")+", ")
                    .setCustomData(customData.toString()) // 设置customData
                    .build()
            );

        } catch (Throwable ex) {
            PlainLogger.e("AIHelpSupportImpl.updateUserInfo(...) failed with " + ex);
        }
    }

    /**
     * 重置用户信息
     */
    public void resetUserInfo()
    {
        // not initialized yet
        if (!hasInitialized) {
            return;
        }

        PlainLogger.d("AIHelpSupportImpl.resetUserInfo(...) called");

        AIHelpSupport.resetUserInfo();
    }

    /**
     * 设置未读客服消息监听回调
     * @param listener 未读消息数量回调
     */
    public void startUnreadMessageCountPolling(final UnreadMessageCountListener listener)
    {
        // not initialized yet
        if (!hasInitialized) {
            return;
        }

        PlainLogger.d("AIHelpSupportImpl.startUnreadMessageCountPolling(...) called");

        AIHelpSupport.startUnreadMessageCountPolling(new OnMessageCountArrivedCallback() {
            @Override
            public void onMessageCountArrived(int msgCount) {
                PlainLogger.d("AIHelpSupportImpl.onMessageCountArrived(...) called with msgCount: " + msgCount);
                listener.onCallback(msgCount);
            }
        });
    }

    /**
     * 设置Firebase推送需要的token
     * @param token 推送需要的token
     */
    public void setPushToken(String token) {
        // not initialized yet
        if (!hasInitialized) {
            return;
        }

        PlainLogger.d("AIHelpSupportImpl.setPushToken(...) called with token: " + token);

        AIHelpSupport.setPushTokenAndPlatform(token, PushPlatform.FIREBASE);
    }
}
