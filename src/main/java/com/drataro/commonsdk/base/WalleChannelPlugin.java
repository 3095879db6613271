/*
 * Declares the full set of operations a channel plugin must offer on top of Activity lifecycle
 * forwarding and ads-listener registration. It covers account actions, analytics and event
 * tracking, purchases and product queries, anti-addiction checks, ads and consent screens, player
 * profile calls, and a group of tka-prefixed tracking calls. Most actions take an Activity plus a
 * WalleCallbackListener or WalleAntiAddictListener, so results come back through those listeners.
 * The id and token getters and the tka getters return their strings directly.
 */
package com.drataro.commonsdk.base;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.drataro.commonsdk.bean.WalleOrderInfo;
import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.bean.WalleRoleInfo;
import com.drataro.commonsdk.bean.WalleType.WalleBiType;
import com.drataro.commonsdk.listener.WalleAntiAddictListener;
import com.drataro.commonsdk.listener.WalleCallbackListener;

/**
 * @Description: Walle各渠道插件接口基类，提供SDK常用方法
 */
public interface WalleChannelPlugin extends WalleActivityCycleProxy, WalleListenerManager {

    // 登录
    void login(Activity activity, int loginType, WalleCallbackListener callbackListener);

    // 退出登录
    void logout(Activity activity, WalleCallbackListener callbackListener);

    // 切换账号
    void switchAccount(Activity activity, int loginType, WalleCallbackListener callbackListener);

    // 绑定
    void bindAccount(Activity activity, int bindType, WalleCallbackListener callbackListener);

    // 解绑
    void unbindAccount(Activity activity, int bindType, WalleCallbackListener callbackListener);

    // 退出
    void exit(Activity activity, WalleCallbackListener callbackListener);

    // 设置统计用户ID
    void setTracerUserId(@WalleBiType int type, String id);

    // 设置公共事件
    void setTopicEvent(boolean isTopicCommon, String eventName);

    // 统计事件记录
    void TrackEvent(@WalleBiType int type, String eventName, String eventInfo);

    void getProductDetailsList(Activity activity, String code, WalleCallbackListener listener);

    void pay(Activity activity, WallePayInfo payInfo, WalleCallbackListener callbackListener);

    /**
     * Unlike the account calls, this takes no Activity and reports through a
     * WalleAntiAddictListener rather than a WalleCallbackListener.
     */
    void payCheck(String param, WalleAntiAddictListener callbackListener);

    /**
     * Overloaded by the verifyUser that also takes a num string; an implementation must provide
     * both.
     */
    void verifyUser(Activity activity, WalleAntiAddictListener callbackListener);

    String getUserId();

    String getDeviceId();

    String getPushToken();

    String getClientId();

    String getToken();

    String getOfflineUser();

    void initAds(Activity activity);
    void showAgeTips(Activity activity, int offsetX, int offsetY, int size, int start, int multi, @NonNull String unitId);
    void showPrivacyDialog(Activity activity, WalleCallbackListener callbackListener);
    /**
     * Gives a synchronous answer, so callers can check it before showRewardedAd, which takes no
     * listener of its own; the only ad callback hook here is setAdsCallbackListener from
     * WalleListenerManager.
     */
    boolean isRewardedAdReady();
    void showRewardedAd();

    void userCenter(Activity activity);

    void resetUserInfo();

    void openAdInspector();
    void resetUMP();
    void showUMP(Activity activity);

    void saveProfile(Activity activity, String userId, String profileHeader, String profileName, String media,
                     String gender, String name, boolean isReal, int payLevel, WalleCallbackListener callbackListener);

    void hideAgeTips();

    void getProfile(Activity activity, String userId, String userName, String profileHeader, String gender,
                    WalleCallbackListener callbackListener);

    void showStoreDetails(Activity activity);

    void updateUserInfo(String offline);

    void startUnreadMessageCountPolling();

    void getProfileHeader(Activity activity, String userId, String profileHeader, String profileName, String media,
                          WalleCallbackListener callbackListener);

    /**
     * typeEvent is a free String; WalleType defines the role event names CREATE_ROLE, LEVEL_UP and
     * ENTER_SERVER as String constants of the same type.
     */
    void setInfo(Activity activity, WalleRoleInfo gameRoleInfo, String typeEvent);

    void addPayNum(String total);

    void init(Activity activity, WalleCallbackListener callbackListener);

    void showAIHelp(String info);

    void showStoreReview(Activity activity, WalleCallbackListener callbackListener);

    void verifyUser(Activity activity, String num, WalleAntiAddictListener antiAddictListener);

    /**
     * Registers a listener without an Activity or a request, unlike the other anti-addiction
     * calls, which each pass a listener with a single request.
     */
    void setHeartCallback(WalleAntiAddictListener callbackListener);

    void tkaUserAdd(String addition);

    void tkaUserUnset(String[] unset);

    void tkaFlush();

    void tkaLogout();

    void tkaUserSetOnce(String once_property);

    void tkaPurchase(WalleOrderInfo purchaseOrder);

    String tkaGetPresetProperties();

    void tkaRegister(String register_id, String superProperties);

    void tkaClearSuperProperties();

    void tkaLogin(String login_id, String superProperties);

    void tkaUserSet(String userProperties);

    void tkaSetSuperProperties(String superProperties);

    String tkaGetDeviceId();

    void tkaUnsetSuperProperty(String super_property_name);

    void tkaTimeEvent(String eventName);

    String tkaGetDistinctId();

    void tkaSetDistinctId(String distinctId);

    void tkaSetDynamicSuperProperties(String dynamicSuperProperties);
}
