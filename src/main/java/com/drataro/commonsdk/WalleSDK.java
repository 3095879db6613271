/*
 * Connects the game's Unity layer to a set of channel plugins. getWallePlugin creates plugin
 * classes by reflection, from the names in WalleApp.WallePluginList or from one default name, and
 * adds them to wallePluginsList; most interface methods then pass the call to every plugin in the
 * order they were added. Query methods instead return the first non-empty answer or the first
 * plugin's answer, and switchAccount and bindAccount pick one plugin by login type through its
 * simple class name. The same object relays Application lifecycle events to listeners that
 * onAppAttachBaseContext creates by reflection, so it must run before onAppCreate and the other
 * application callbacks. It also sends the login verification request, turns the reply into a
 * WalleUserInfo stored in SharedPreferences, and creates payment orders on a worker thread.
 * Plugins should be loaded, and init or onCreate should have stored the activity, before the
 * request methods run, because those methods read the stored activity.
 */
package com.drataro.commonsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.drataro.commonsdk.account.AccountRequest;
import com.drataro.commonsdk.account.WalleAccount;
import com.drataro.commonsdk.base.WalleChannelPlugin;
import com.drataro.commonsdk.bean.WalleOrderInfo;
import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.bean.WalleRoleInfo;
import com.drataro.commonsdk.bean.WalleType;
import com.drataro.commonsdk.bean.WalleUserData;
import com.drataro.commonsdk.bean.WalleUserInfo;
import com.drataro.commonsdk.bi.WalleBIDataKeys;
import com.drataro.commonsdk.bi.WalleBIManager;
import com.drataro.commonsdk.bridge.base.ConvertTools;
import com.drataro.commonsdk.bridge.base.UnityMessage;
import com.drataro.commonsdk.data.WalleAppData;
import com.drataro.commonsdk.data.WalleConstants;
import com.drataro.commonsdk.listener.WalleAdsCallbackListener;
import com.drataro.commonsdk.listener.WalleAntiAddictListener;
import com.drataro.commonsdk.listener.WalleApplicationListener;
import com.drataro.commonsdk.listener.WalleCallbackListener;
import com.drataro.commonsdk.listener.WalleLoginCallbackListener;
import com.drataro.commonsdk.pay.WallePayHelper;
import com.dalmevia.kds.core.utils.FFDevice;
import com.drataro.commonsdk.utils.LogUtils;
import com.drataro.commonsdk.utils.PackageUtils;
import com.dalmevia.kds.core.utils.OkHttpUtils;
import com.drataro.commonsdk.utils.ThreadPoolManager;
import com.drataro.commonsdk.utils.WalleFileUtils;
import com.drataro.commonsdk.utils.WalleUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends UnityMessage for sendMessageToUnity and formatMessage, and implements WalleChannelPlugin
 * so that callers use the same interface whether zero, one or several plugins are loaded.
 */
public class WalleSDK extends UnityMessage implements WalleChannelPlugin {

    /**
     * Holds the most recently created plugin; the loading loop in getWallePlugin overwrites it for
     * each name, so after loading it refers to the last plugin that was created.
     */
    WallePlugin walleOtherPlugin = null;
    /**
     * Dispatch order is the order of insertion, and no duplicate check is made, so calling
     * getWallePlugin a second time appends a second instance of every plugin, and each forwarded
     * call then reaches both.
     */
    List<WallePlugin> wallePluginsList = new ArrayList<>();
    /**
     * Written by setActivity from init and onCreate; doRequestLogin and doRequestOrderId read it
     * through getActivity, so it must be set before either request is made.
     */
    private Activity mActivity;
    /**
     * The trailing dot lets a bare simple class name from a plugin or application list be appended
     * directly to form a fully qualified class name.
     */
    private static final String DEFAULT_PKG_NAME = "com.drataro.commonsdk.platform.";
    // account
    private int login_type = WalleType.TYPE_GUEST;

    /**
     * Filled by onAppAttachBaseContext and read by the other onApp callbacks; until attach has run
     * it is empty, so those callbacks do nothing.
     */
    List<WalleApplicationListener> applicationListenersList;
    public String TAG = getClass().getSimpleName();

    /**
     * Fallback plugin class name, used only when WalleApp.WallePluginList is null or empty.
     */
    private static final String PROXY_PLATFORM_NAME = "WalleSDKPlatform";
    /**
     * Fallback application listener class name, used only when WalleApp.ApplicationList is empty.
     */
    private static final String PROXY_APP_NAME = "WalleChannelApplication";

    /**
     * Created eagerly when the class loads, so getInstance returns this object; the constructor is
     * public, and any other instance built with it keeps its own separate plugin and listener
     * lists.
     */
    private static WalleSDK sInstance = new WalleSDK();
    /**
     * 单例模式
     */
    public static WalleSDK getInstance() {
        if (sInstance == null) {
            sInstance = new WalleSDK();
        }
        return sInstance;
    }

    public WalleSDK() {
        // The field has no initializer, so at this point it is still null and the list is created
        // here for every new instance, with room for two listeners before it grows.
        if (applicationListenersList == null) {
            applicationListenersList = new ArrayList<>(2);
        }
    }

    public void getWallePlugin() {
        WalleFileUtils.getClaasName();
        // A null or empty name list falls back to loading the single default platform class, so at
        // most one plugin is added on this path.
        if(WalleApp.WallePluginList==null||WalleApp.WallePluginList.size()==0){
            try {
                // Needs a public no-argument constructor; a missing class, a failed constructor or
                // a class that is not a WallePlugin is printed and skipped, which leaves the list
                // empty and sends later calls into their no-plugin branches.
                walleOtherPlugin = (WallePlugin) Class.forName(DEFAULT_PKG_NAME + PROXY_PLATFORM_NAME).newInstance();
                setWallePLuin(walleOtherPlugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // Each name is tried on its own, so one bad name does not stop the rest; the plugins
            // that do load keep the order of the names in the list.
            for (int i = 0; i < WalleApp.WallePluginList.size(); i++) {
                try {
                    walleOtherPlugin = (WallePlugin) Class.forName(DEFAULT_PKG_NAME + WalleApp.WallePluginList.get(i)).newInstance();
                    setWallePLuin(walleOtherPlugin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void setWallePLuin(WallePlugin plugin) {
        // The plugin must not be null, because its class name is read for this log line before the
        // plugin is added.
        LogUtils.d("===setWallePLuin: pl===" + plugin.getClass().getName());
        wallePluginsList.add(plugin);
    }

    public List<WallePlugin> getWallePluginsList() {
        // Returns the field itself rather than a copy, so a caller that adds or removes entries
        // changes which plugins every forwarded call reaches.
        return wallePluginsList;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * 初始化
     * @param activity
     */
    @Override
    public void init(final Activity activity, WalleCallbackListener listener) {
        setActivity(activity);
        // Reads WalleApp.application, so onAppAttachBaseContext or onAppCreate must already have
        // stored the Application before init runs.
        WalleAppData.getInstance().initData(WalleApp.application);
        // With or without plugins the result sent to Unity and to the listener is the same success
        // code 0; plugin init results do not change it, and each plugin also receives the same
        // listener.
        if (wallePluginsList.size() != 0) {
            for (int i = 0; i < wallePluginsList.size(); i++) {
                wallePluginsList.get(i).init(activity, listener);
            }
            sendMessageToUnity("PassportInitCallback", formatMessage(0, "success"));
            listener.onSuccess(formatMessage(0, "success"));
        } else {
            LogUtils.e("===init: 没找到第三方渠道插件");
            sendMessageToUnity("PassportInitCallback", formatMessage(0, "success"));
            listener.onSuccess(formatMessage(0, "success"));

        }
    }

    /**
     * 广告初始化
     * @param activity
     */
    @Override
    public void initAds(Activity activity) {
        // With no plugins loaded, this does nothing at all; no callback goes to Unity or to any
        // listener.
        if (wallePluginsList.size() != 0) {
            for (int i = 0; i < wallePluginsList.size(); i++) {
                wallePluginsList.get(i).initAds(activity);
            }
        }
    }

    /**
     * When neither the GDPR nor the privacy plugin is loaded, consent is granted at once, sending
     * true to Unity and "agree" to the listener; otherwise the dialog call goes to every loaded
     * plugin, not only to the two matched ones.
     */
    @Override
    public void showPrivacyDialog(Activity activity, WalleCallbackListener listener) {
        if (findPluginByClassName("WalleSDK_GDPR") == null && findPluginByClassName("WalleSDK_Privacy") == null) {
            sendMessageToUnity("GdprCallback", String.valueOf(true));
            listener.onSuccess("agree");
        } else {
            for (int i = 0; i < wallePluginsList.size(); i++) {
                wallePluginsList.get(i).showPrivacyDialog(activity, listener);
            }
        }
    }

    /**
     * 登录
     * @param activity
     * @param type 登陆类型
     * @param listener
     */
    @Override
    public void login(final Activity activity, int type, final WalleCallbackListener listener) {
        // With plugins loaded, account handling moves to WalleAccount; without any, the test login
        // path runs with the switch flag cleared so that it counts as a first login rather than a
        // switch.
        if (wallePluginsList.size() != 0) {
            WalleAccount.getInstance().login(activity, type, listener);
        } else {
            LogUtils.e("===login: 没找到第三方渠道插件");
            AccountRequest.getInstance().setSwitchAccount(false);
            AccountRequest.getInstance().onTestLoginSuccess(listener);
        }
    }

    /**
     * 登出账号
     * @param activity
     */
    @Override
    public void logout(Activity activity, WalleCallbackListener listener) {
        // Forwards to each plugin; with no plugins the listener is never called.
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).logout(activity, listener);
        }
    }

    /**
     * 切换账号
     * @param activity
     * @param type 登陆类型
     * @param listener
     */
    @Override
    public void switchAccount(Activity activity, int type, WalleCallbackListener listener) {
        if (wallePluginsList.size() != 0) {
            // Clearing the bind flag makes the next doRequestLogin report the login sub-event and
            // send bindFlag 0 instead of the bind values.
            WalleBIDataKeys.BI_CPS_IS_BIND = false;
            // Auto and guest logins bypass the plugins and go straight to AccountRequest, with the
            // switch flag set first so that the login counts as an account switch.
            if (type == WalleType.TYPE_AUTO || type == WalleType.TYPE_GUEST) {
                AccountRequest.getInstance().setSwitchAccount(true);
                AccountRequest.getInstance().login(activity, type, listener);
                return;
            }

            // Every other type must match a loaded plugin; a type with no mapping, or one whose
            // plugin was not loaded, gives null and takes the failure branch.
            WallePlugin plugin = findPluginByType(type);
            if (plugin != null) {
                Log.d(TAG, "switchAccount: Using plugin=" + plugin.getClass().getSimpleName());
                plugin.switchAccount(activity, type, listener);
            } else {
                Log.e(TAG, "switchAccount: No valid plugin found for type=" + type);
                // The failure is formatted as a user-info result with code -1 and sent both to
                // Unity's PassportCallback and to the listener.
                String result = ConvertTools.formatUserInfoResult(TYPE_SWITCH_ACCOUNT, -1, "No valid plugin found for type=" + type, null).toString();
                sendMessageToUnity("PassportCallback", result);
                listener.onFailed(result);
            }
        } else {
            LogUtils.e("===switchAccount: 没找到第三方渠道插件");
            // Without plugins the test login is used, but with the switch flag set, unlike the
            // same fallback in login.
            AccountRequest.getInstance().setSwitchAccount(true);
            AccountRequest.getInstance().onTestLoginSuccess(listener);
        }
    }

    /**
     * CPS渠道用户绑定
     * @param activity
     * @param type 登陆类型
     * @param listener
     */
    @Override
    public void bindAccount(Activity activity, int type, WalleCallbackListener listener) {
        // With no plugins loaded, nothing happens here, and neither Unity nor the listener gets a
        // callback.
        if (wallePluginsList.size() != 0) {
            // These static BI fields are shared state: doRequestLogin later reads the bind flag
            // and source to choose its sub-event, its report values and the bindFlag it sends.
            WalleBIDataKeys.BI_CPS_SOURCE = WalleBIDataKeys.resolveSource(type);
            WalleBIDataKeys.BI_CPS_LOGIN_TYPE = String.valueOf(type);
            WalleBIDataKeys.BI_CPS_IS_BIND = true;
            // The start of the bind is reported before the plugin lookup, so a bind that fails
            // because no plugin matches still has a start event.
            WalleBIManager.getInstance().OnReportPassport(WalleBIDataKeys.BI_PASSPORT_state_start,
                    WalleBIDataKeys.BI_SUB_EVENT_auth_bind,
                    WalleBIDataKeys.BI_CPS_SOURCE,
                    String.valueOf(type), "", "");
            WallePlugin plugin = findPluginByType(type);
            if (plugin != null) {
                Log.d(TAG, "bindAccount: Using plugin=" + plugin.getClass().getSimpleName());
                plugin.bindAccount(activity, type, listener);
            } else {
                Log.e(TAG, "bindAccount: No valid plugin found for type=" + type);
                // Same failure shape as in switchAccount, but with the bind type constant, so
                // Unity can tell which action failed.
                String result = ConvertTools.formatUserInfoResult(TYPE_BIND, -1, "No valid plugin found for type=" + type, null).toString();
                sendMessageToUnity("PassportCallback", result);
                listener.onFailed(result);
            }
        }
    }

    /**
     * 解绑帐号
     * @param activity
     * @param type
     * @param listener
     */
    @Override
    public void unbindAccount(Activity activity, int type, WalleCallbackListener listener) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            // Forwards to each plugin; none of them is chosen by type here, unlike bindAccount.
            wallePluginsList.get(i).unbindAccount(activity, type, listener);
        }
    }

    /**
     * 用户中心
     * @param activity
     */
    @Override
    public void userCenter(Activity activity) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).userCenter(activity);
        }
    }

    /**
     * 获取玩家id
     * @return
     */
    @Override
    public String getUserId() {
        // Read from the WalleUserInfo singleton, not from any plugin, so the value does not depend
        // on which plugins are loaded.
        return WalleUserInfo.getInstance().getUserId();
    }

    /**
     * 获取token
     * @return
     */
    @Override
    public String getToken() {
        // The session key stands in for the token; doRequestLogin and doRequestOrderId send the
        // same singleton value as sessionKey.
        return WalleUserInfo.getInstance().getSessionKey();
    }

    /**
     * 绑定BI ，同步玩家信息
     * @param activity
     */
    @Override
    public void setInfo(Activity activity, WalleRoleInfo info, String extraData) {
        try {
            // A "create_role" BI event is tracked on every call, built from the role info and the
            // current user id.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("serverId", info.getServerId());
            jsonObject.put("serverName", info.getServerName());
            jsonObject.put("userId", getUserId());
            jsonObject.put("roleId", info.getRoleId());
            jsonObject.put("roleName", info.getRoleName());
            jsonObject.put("createRoleTime", info.getRoleCreateTime());
            WalleBIManager.getInstance().MBI_TrackEvent("create_role", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).setInfo(activity, info, extraData);
        }
    }

    /**
     * 获取商品信息
     * @param activity
     * @param productId
     * @param listener
     */
    @Override
    public void getProductDetailsList(Activity activity, String productId, WalleCallbackListener listener) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).getProductDetailsList(activity, productId, listener);
        }
    }

    /**
     * 支付
     * @param activity
     * @param produce
     * @param listener
     */
    @Override
    public void pay(Activity activity, WallePayInfo produce, WalleCallbackListener listener) {
        // Payment goes through WallePayHelper rather than straight to the plugins;
        // doRequestOrderId below takes a CreateOrderListener to report the order it creates.
        WallePayHelper.getInstance().pay(activity, produce, listener);
    }

    /**
     * 退出游戏
     * @param activity
     * @param listener
     */
    @Override
    public void exit(Activity activity, WalleCallbackListener listener) {
        // Forwards to each plugin; with no plugins the listener is never called, so no exit result
        // is delivered.
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).exit(activity, listener);
        }
    }

    /**
     * 防沉迷方式一 联运渠道使⽤
     * @param listener
     */
    @Override
    public void setHeartCallback(WalleAntiAddictListener listener) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).setHeartCallback(listener);
        }
    }

    /**
     * 防沉迷方式2 联运渠道使⽤
     * @param activity
     * @param listener
     */
    @Override
    public void verifyUser(Activity activity, WalleAntiAddictListener listener) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).verifyUser(activity, listener);
        }
    }

    /**
     * 防沉迷方式2 联运渠道使⽤
     * @param activity
     * @param callbackurl
     * @param listener
     */
    @Override
    public void verifyUser(Activity activity, String callbackurl, WalleAntiAddictListener listener) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).verifyUser(activity, callbackurl, listener);
        }
    }

    /**
     * 显示防沉迷标识 联运渠道使⽤
     * @param activity
     * @param top
     * @param left
     * @param rigth
     * @param bottom
     * @param gravity
     * @param label
     */
    @Override
    public void showAgeTips(Activity activity, int top, int left, int rigth, int bottom, int gravity, String label) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            // The margins, gravity and label are passed through to each plugin unchanged; this
            // class does not check them.
            wallePluginsList.get(i).showAgeTips(activity, top, left, rigth, bottom, gravity, label);
        }
    }

    /**
     * 隐藏防沉迷标识
     */
    @Override
    public void hideAgeTips() {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).hideAgeTips();
        }
    }

    /**
     * 防沉迷 付费检查
     * @param price
     * @param listener
     */
    @Override
    public void payCheck(String price, WalleAntiAddictListener listener) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            // Each plugin gets the same price string and listener, so with several anti-addiction
            // plugins the listener may be told more than once.
            wallePluginsList.get(i).payCheck(price, listener);
        }
    }

    /**
     * 防沉迷支付金额检测
     * @param payNum
     */
    @Override
    public void addPayNum(String payNum) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).addPayNum(payNum);
        }
    }

    /**
     * 游戏内评分
     * @param activity
     * @param listener
     */
    @Override
    public void showStoreReview(Activity activity, WalleCallbackListener listener) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).showStoreReview(activity, listener);
        }
    }

    /**
     * 跳转到商店评价页
     * @param activity
     */
    @Override
    public void showStoreDetails(Activity activity) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).showStoreDetails(activity);
        }
    }

    /**
     * 设置bi平台的userId
     * @param platformType bi平台类型
     * @param userId 用户ID
     */
    @Override
    public void setTracerUserId(int platformType, String userId) {
        WalleBIManager.getInstance().setTracerUserId(platformType, userId);
    }

    /**
     * 自定义事件
     * @param platformType bi平台类型
     * @param eventName 事件名称
     * @param properties 属性JSON字符串
     */
    @Override
    public void TrackEvent(int platformType, String eventName, String properties) {
        WalleBIManager.getInstance().TrackEvent(platformType, eventName, properties);
    }

    /**
     * user_set – 修改用户数据
     * @param properties 属性JSON字符串
     */
    @Override
    public void tkaUserSet(String properties) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).tkaUserSet(properties);
        }
    }

    /**
     * user_setOnce – 设置用户属性
     * @param properties 属性JSON字符串
     */
    @Override
    public void tkaUserSetOnce(String properties) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).tkaUserSetOnce(properties);
        }
    }

    /**
     * user_add – 数值类型累加
     * @param properties 属性JSON字符串
     */
    @Override
    public void tkaUserAdd(String properties) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).tkaUserAdd(properties);
        }
    }

    /**
     * 注册公共属性
     * @param properties 属性JSON字符串
     */
    @Override
    public void tkaSetSuperProperties(String properties) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).tkaSetSuperProperties(properties);
        }
    }

    /**
     * 设置动态公共属性
     * @param properties 属性JSON字符串
     */
    @Override
    public void tkaSetDynamicSuperProperties(String properties) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).tkaSetDynamicSuperProperties(properties);
        }
    }

    /**
     * 设置访客ID
     * @param distinctId 用户设置的ID
     */
    @Override
    public void tkaSetDistinctId(String distinctId) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).tkaSetDistinctId(distinctId);
        }
    }

    /**
     * 获取访客ID，取第一个非空的结果
     * @return 返回当前的distinctId
     */
    @Override
    public String tkaGetDistinctId() {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            // The first plugin in list order with a non-empty id wins, and its getter is called a
            // second time to produce the return value; an empty string means that no plugin had
            // one.
            if (!TextUtils.isEmpty(wallePluginsList.get(i).tkaGetDistinctId())) {
                return wallePluginsList.get(i).tkaGetDistinctId();
            }
        }
        return "";
    }

    /**
     * 登出统计账号
     */
    @Override
    public void tkaLogout() {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).tkaLogout();
        }
    }

    /**
     * 删除某个需要上报的公共属性
     * @param superPropertyName 属性名称
     */
    @Override
    public void tkaUnsetSuperProperty(String superPropertyName) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).tkaUnsetSuperProperty(superPropertyName);
        }
    }

    /**
     * 删除所有的公共属性
     */
    @Override
    public void tkaClearSuperProperties() {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).tkaClearSuperProperties();
        }
    }

    /**
     * 初始化事件计时器
     * @param eventName 事件名称
     */
    @Override
    public void tkaTimeEvent(String eventName) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).tkaTimeEvent(eventName);
        }
    }

    /**
     * user_unset – 删除用户属性
     * @param unsetProperties 属性名数组
     */
    @Override
    public void tkaUserUnset(String[] unsetProperties) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).tkaUserUnset(unsetProperties);
        }
    }

    /**
     * 获取设备的唯⼀识别码，获取不到时将返回空字符串
     * @return 设备id
     */
    @Override
    public String tkaGetDeviceId() {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            // Same first-non-empty rule as tkaGetDistinctId; with no plugins, or none reporting an
            // id, the result is the empty string.
            if (!TextUtils.isEmpty(wallePluginsList.get(i).tkaGetDeviceId())) {
                return wallePluginsList.get(i).tkaGetDeviceId();
            }
        }
        return "";
    }

    /**
     * 进行数据上报的请求发送
     */
    @Override
    public void tkaFlush() {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).tkaFlush();
        }
    }

    /**
     * 获取预置属性
     * @return JSON-String
     */
    @Override
    public String tkaGetPresetProperties() {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            // First non-empty JSON string wins, in plugin order; the empty string is returned when
            // none of the plugins supplies preset properties.
            if (!TextUtils.isEmpty(wallePluginsList.get(i).tkaGetPresetProperties())) {
                return wallePluginsList.get(i).tkaGetPresetProperties();
            }
        }
        return "";
    }

    /**
     * 注册
     * @param properties 属性JSON字符串
     */
    @Override
    public void tkaRegister(String properties, String anotherProperties) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).tkaRegister(properties, anotherProperties);
        }
    }

    /**
     * 登录的时候调用，可以用来标识真实的账号ID
     * @param loginId 代表账号ID的字符串
     * @param properties 属性JSON字符串
     */
    @Override
    public void tkaLogin(String loginId, String properties) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).tkaLogin(loginId, properties);
        }
    }

    /**
     * TD订单上报
     * @param walleOrderInfo 订单对象
     */
    @Override
    public void tkaPurchase(WalleOrderInfo walleOrderInfo) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).tkaPurchase(walleOrderInfo);
        }
    }


    /**
     * 获取推送 token
     * @return push token
     */
    @Override
    public String getPushToken() {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            // First non-empty push token wins in plugin order; an empty string is returned when no
            // plugin has a token.
            if (!TextUtils.isEmpty(wallePluginsList.get(i).getPushToken())) {
                return wallePluginsList.get(i).getPushToken();
            }
        }
        return "";
    }

    /**
     * 设置订阅 / 退订消息
     * @param isSubscription true: 订阅 false: 退订
     * @param topic 话题
     */
    @Override
    public void setTopicEvent(boolean isSubscription, String topic) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).setTopicEvent(isSubscription, topic);
        }
    }

    /**
     * UMP 更新状态
     * @param activity
     */
    @Override
    public void showUMP(Activity activity) {
        // Without plugins, Unity is sent true on its UMPCallback at once so that it does not wait
        // for a consent result that would never come.
        if (wallePluginsList.size() != 0) {
            for (int i = 0; i < wallePluginsList.size(); i++) {
                wallePluginsList.get(i).showUMP(activity);
            }
        } else {
            sendMessageToUnity("UMPCallback", String.valueOf(true));
        }
    }

    /**
     * UMP 重置状态
     */
    @Override
    public void resetUMP() {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).resetUMP();
        }
    }

    /**
     * 激励广告是否准备好 - 激励广告接口
     */
    @Override
    public boolean isRewardedAdReady() {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            // True as soon as any plugin reports a ready ad, and false when the list is empty or
            // no plugin is ready; the ready plugin is asked a second time for the value returned.
            if (wallePluginsList.get(i).isRewardedAdReady()) {
                return wallePluginsList.get(i).isRewardedAdReady();
            }
        }
        return false;
    }

    /**
     * 展示激励广告 - 激励广告接口
     */
    @Override
    public void showRewardedAd() {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            // Every plugin is asked to show its ad, whether or not isRewardedAdReady reported it
            // ready.
            wallePluginsList.get(i).showRewardedAd();
        }
    }

    /**
     * 广告检测调试
     */
    @Override
    public void openAdInspector() {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).openAdInspector();
        }
    }

    /**
     * 打开 AI 帮助页面
     */
    @Override
    public void showAIHelp(String json) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).showAIHelp(json);
        }
    }

    /**
     * 更新用户信息
     */
    @Override
    public void updateUserInfo(String userInfo) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).updateUserInfo(userInfo);
        }
    }

    /**
     * 重置用户信息
     */
    @Override
    public void resetUserInfo() {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).resetUserInfo();
        }
    }

    /**
     * Starts polling in each plugin; this class keeps no polling state of its own.
     */
    @Override
    public void startUnreadMessageCountPolling() {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).startUnreadMessageCountPolling();
        }
    }

    /**
     * 保存用户信息至 SDK
     * @param activity
     * @param userId
     * @param nickname
     * @param avatarUrl
     * @param gender
     * @param birthday
     * @param signature
     * @param isPrivacy
     * @param count
     * @param listener
     */
    @Override
    public void saveProfile(Activity activity, String userId, String nickname, String avatarUrl, String gender, String birthday, String signature, boolean isPrivacy, int count, WalleCallbackListener listener) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).saveProfile(activity, userId, nickname, avatarUrl, gender, birthday, signature, isPrivacy, count, listener);
        }
    }

    /**
     * 获取用户信息
     * @param activity
     * @param userId
     * @param nickname
     * @param avatarUrl
     * @param gender
     * @param listener
     */
    @Override
    public void getProfile(Activity activity, String userId, String nickname, String avatarUrl, String gender, WalleCallbackListener listener) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).getProfile(activity, userId, nickname, avatarUrl, gender, listener);
        }
    }

    /**
     * 获取其他用户信息
     * @param activity
     * @param userId
     * @param userName
     * @param iconUrls
     * @param data
     * @param listener
     */
    @Override
    public void getProfileHeader(Activity activity, String userId, String userName, String iconUrls, String data, WalleCallbackListener listener) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).getProfileHeader(activity, userId, userName, iconUrls, data, listener);
        }
    }

    /**
     * 登账号离线状态
     */
    @Override
    public String getOfflineUser() {
        // Only the first plugin is asked, so the order in which plugins were loaded decides whose
        // answer is used; with no plugins the result is empty.
        if (wallePluginsList.size() > 0) {
            return wallePluginsList.get(0).getOfflineUser();
        }
        return "";
    }

    /**
     * 获取 ClientId
     */
    @Override
    public String getClientId() {
        // Same first-plugin rule as getOfflineUser.
        if (wallePluginsList.size() > 0) {
            return wallePluginsList.get(0).getClientId();
        }
        return "";
    }

    /**
     * 获取DeviceId
     */
    @Override
    public String getDeviceId() {
        // Same first-plugin rule as getOfflineUser; this id comes from the plugin, not from the
        // FFDevice id that the login request sends.
        if (wallePluginsList.size()>0){
            return wallePluginsList.get(0).getDeviceId();
        }
        return "";
    }

    /**
     * 设置激励广告回调
     *
     * @param adsCallbackListener
     */
    @Override
    public void setAdsCallbackListener(WalleAdsCallbackListener adsCallbackListener) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            // The same listener goes to each plugin, so ad callbacks can come from any of them.
            wallePluginsList.get(i).setAdsCallbackListener(adsCallbackListener);
        }
    }

    /**
     * 生命周期代理回调
     * @param savedInstanceState
     * @param activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        // The activity is stored before forwarding, so that later login and order requests use the
        // activity that is currently being created.
        setActivity(activity);
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).onCreate(savedInstanceState, activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).onStart(activity);
        }
    }

    @Override
    public void onRestart() {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).onRestart();
        }
    }

    @Override
    public void onResume() {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).onResume();
        }
    }

    @Override
    public void onPause() {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).onPause();
        }
    }

    @Override
    public void onStop(Activity activity) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).onDestroy(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).onNewIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < wallePluginsList.size(); i++) {
            wallePluginsList.get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //Application Lifecycle
    public void onAppCreate(Application app) {
        //初始化application
        WalleApp.application = app;
        // Only listeners made earlier in onAppAttachBaseContext are notified; if attach never ran
        // the list is empty and only the Application is stored.
        for (WalleApplicationListener applicationListener : this.applicationListenersList) {
            applicationListener.onProxyCreate();
        }
    }

    public void onAppAttachBaseContext(Application app, Context base) {
        WalleApp.application = app;
        // Clearing first means a repeated attach replaces the listeners rather than adding a
        // second set.
        this.applicationListenersList.clear();
        try {

            // Each non-empty name is turned into a listener; names that fail to load give null and
            // are skipped, so the list holds only listeners that were created.
            if(WalleApp.ApplicationList.size()!=0){
                for (String name : WalleApp.ApplicationList) {
                    if (!TextUtils.isEmpty(name)) {
                        Log.d("WalleSDK", "add a new application listener:" + name);
                        WalleApplicationListener appListener = this.newApplicationInstance(app, name);
                        if (appListener != null) {
                            this.applicationListenersList.add(appListener);
                        }
                    }
                }
            }else {
                // With no configured names, only the default proxy application class is tried.
                WalleApplicationListener appListener = this.newApplicationInstance(app, PROXY_APP_NAME);
                if (appListener != null) {
                    this.applicationListenersList.add(appListener);
                }
            }


        } catch (Exception e) {
            // A failure partway through leaves the listeners added so far in place, and they still
            // receive the attach call below.
            e.printStackTrace();
        }

        for (WalleApplicationListener applicationListener : this.applicationListenersList) {
            // Called in list order, the same order as the names in WalleApp.ApplicationList.
            applicationListener.onProxyAttachBaseContext(base);
        }
    }

    private WalleApplicationListener newApplicationInstance(Application app, String appName) {
        // A null or empty name returns null without trying to load anything.
        if (appName != null && !WalleUtils.isNullOrEmpty(appName)) {
            String name = DEFAULT_PKG_NAME + appName;
            try {
                // Needs a public no-argument constructor; a class that is not a
                // WalleApplicationListener throws ClassCastException, which is not caught here but
                // by the broader catch in onAppAttachBaseContext.
                return (WalleApplicationListener)Class.forName(name).newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Every reflective failure caught above ends here, so callers see null and skip the
            // listener.
            return null;

        }
        return null;
    }

    public void onAppConfigurationChanged(Application app, Configuration newConfig) {
        // Only listeners created in onAppAttachBaseContext are told of the change.
        for (WalleApplicationListener applicationListener : this.applicationListenersList) {
            applicationListener.onProxyConfigurationChanged(newConfig);
        }
    }

    public void onAPPTerminate() {
        for (WalleApplicationListener applicationListener : this.applicationListenersList) {
            applicationListener.onProxyTerminate();
        }
    }

    /**
     * Maps a login type to a plugin's simple class name and then looks that name up among the
     * loaded plugins; one-key login and Alipay share the AliYun plugin, any other type returns
     * null before the lookup, and a mapped plugin that was not loaded also gives null.
     */
    public WallePlugin findPluginByType(int platformType) {
        String pluginName = null;

        switch (platformType) {
            case WalleType.TYPE_ONE_KEY_LOGIN:
            case WalleType.TYPE_ALIPAY:
                pluginName = "WalleSDK_AliYun";
                break;

            case WalleType.TYPE_GOOGLE:  // 谷歌渠道
                pluginName = "WalleSDK_Google";
                break;

            case WalleType.TYPE_FACEBOOK: // facebook渠道
                pluginName = "WalleSDK_Facebook";
                break;

            case WalleType.TYPE_WECHAT: // 微信渠道
                pluginName = "WalleSDK_WeChat";
                break;

            default:
                Log.d(TAG, "findPluginByType: No matching plugin for type=" + platformType);
                return null;
        }
        return findPluginByClassName(pluginName);
    }

    /**
     * Same two-step lookup as findPluginByType, but for analytics platform types; the Tencent type
     * maps to the GDT plugin class.
     */
    public WallePlugin findPluginByType_Event(int type) {
        String pluginName = null;
        switch (type) {
            case WalleType.ThinkingData:
                pluginName = "WalleSDK_ThinkingData";
                break;

            case WalleType.AppsFlyer:
                pluginName = "WalleSDK_AppsFlyer";
                break;

            case WalleType.Firebase:
                pluginName = "WalleSDK_Firebase";
                break;

            case WalleType.ReYun:
                pluginName = "WalleSDK_ReYun";
                break;

            case WalleType.JuLiang:
                pluginName = "WalleSDK_JuLiang";
                break;

            case WalleType.Tencent:
                pluginName = "WalleSDK_GDT";
                break;

            case WalleType.Bugly:
                pluginName = "WalleSDK_Bugly";
                break;

            default:
                Log.d(TAG, "findPluginByType: No matching plugin for type=" + type);
                return null;
        }
        return findPluginByClassName(pluginName);
    }

    /**
     * Returns 2 when none of AntiAddict, Google or WeChat is loaded, 0 when Google is the only one
     * of the three, and 1 whenever AntiAddict or WeChat is loaded; Google and WeChat together, for
     * example, give 1.
     */
    public int getChannelType() {
        boolean isRemoteLogin = findPluginByClassName("WalleSDK_AntiAddict") != null;
        boolean isGoogleLogin = findPluginByClassName("WalleSDK_Google") != null;
        boolean isWeChatlogin = findPluginByClassName("WalleSDK_WeChat") != null;

        if (!isRemoteLogin && !isGoogleLogin && !isWeChatlogin) {
            return 2;
        } else if (!isRemoteLogin && !isWeChatlogin) {
            // Reaching this branch means the first test failed while AntiAddict and WeChat are
            // both absent, so Google must be loaded and the result here is 0.
            return isGoogleLogin ? 0 : 2;
        } else {
            return 1;
        }
    }

    /**
     * Compares simple class names exactly, ignoring the package, and returns the first match in
     * list order; each miss logs an error, including the probes from getChannelType and
     * showPrivacyDialog.
     */
    public WallePlugin findPluginByClassName(String className) {
        for (WallePlugin plugin : wallePluginsList) {
            if (plugin.getClass().getSimpleName().equals(className)) {
                return plugin;
            }
        }
        Log.e(TAG, "findPluginByClassName: No matching plugin found for class=" + className);
        return null;
    }

    /**
     * login callback
     */
    public void doRequestLogin(final Activity activity, final int platformType, String url, JSONObject data,
                               final WalleLoginCallbackListener callbackListener) {
        // The bind flag, set by bindAccount and cleared by switchAccount, decides whether this
        // verification is reported as a bind or as a login.
        String subEvent = WalleBIDataKeys.BI_CPS_IS_BIND ? WalleBIDataKeys.BI_SUB_EVENT_auth_bind : WalleBIDataKeys.BI_SUB_EVENT_login;
        WalleBIManager.getInstance().OnReportPassport(WalleBIDataKeys.BI_PASSPORT_state_serververify,
                subEvent,
                WalleBIDataKeys.BI_CPS_SOURCE,
                String.valueOf(platformType), "", "");
        LogUtils.d(TAG, "OnReportPassport,subEvent=" + subEvent);

        try {
            // Only JSONException is caught, so a game id that is not numeric throws
            // NumberFormatException out of this method before any request is sent.
            data.put("projectId", Long.parseLong(WalleAppData.getInstance().getGameId()));
            // The app id is built by joining the text of the game id, the channel id and the login
            // type, then parsing the result: game 12, channel 3 and type 5 give "1235", which
            // becomes 1235. A joined value too long for a long throws NumberFormatException.
            data.put("appId", Long.parseLong(WalleAppData.getInstance().getGameId() + WalleAppData.getInstance().getChannelId() + platformType));
            // Uses the stored activity from getActivity, not the activity argument, so setActivity
            // must already have run.
            data.put("deviceUuid", FFDevice.getDeviceInstallId(getActivity()));
            data.put("os", FFDevice.getOsName());
            data.put("packageName", activity.getPackageName());
            data.put("appVersion", PackageUtils.getCurrentVersionName(activity));
            data.put("sdkVersion", "2.0.11");
            data.put("channel", WalleAppData.getInstance().getChannel());
            data.put("subChannel", WalleAppData.getSubChannel(getActivity()));
            // The server receives 1 for a bind and 0 for a normal login, taken from the same
            // shared flag as the sub-event above.
            data.put("bindFlag", WalleBIDataKeys.BI_CPS_IS_BIND ? 1 : 0);
            data.put("sessionKey", WalleUserInfo.getInstance().getSessionKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "syncPostRequest,url=" + url);

        // The whole JSON object is posted as the request body with the application/json media
        // type.
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), data.toString().getBytes()))
                .build();

        // A new client with 10-second connect, read and write timeouts is built for each login
        // request.
        OkHttpClient okHttpClient = getOkHttpClient();
        // The call is asynchronous; OkHttp runs both callbacks on its own thread, so each one
        // moves back to the UI thread before it touches the listener.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LogUtils.e(TAG, "doRequestLogin///onFailure: " + e.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Connection failures and timeouts all reach the listener as code 10000
                        // with no user info.
                        callbackListener.onLoginFinish(10000, "Account login request, http connect error !", null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the network thread before posting, because reading it does
                // I/O and can only be done once.
                final String responseBody = response.body().string();
                LogUtils.d(TAG, "responseBody===" + responseBody);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            // optInt gives 0 when the code field is missing, so a reply without a
                            // code takes the success branch and depends on the data check that
                            // follows.
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");
                            if (code == 0) {
                                String data = jsonObject.optString("data");
                                LogUtils.d(TAG, "parseResponse,data = " + data);
                                // An empty or malformed data field fails the login (catch below).
                                new JSONObject(data);
                                // The user info is parsed and saved to preferences before the
                                // listener hears of the success.
                                final WalleUserInfo userInfo = parseResponseData(activity, data, null);
                                if (callbackListener != null) {
                                    callbackListener.onLoginFinish(0, "Login successful !", userInfo);
                                }
                                // The success report uses the login type stored in
                                // BI_CPS_LOGIN_TYPE rather than this request's platformType.
                                WalleBIManager.getInstance().OnReportPassport(WalleBIDataKeys.BI_PASSPORT_state_finish,
                                        subEvent,
                                        WalleBIDataKeys.BI_CPS_SOURCE,
                                        WalleBIDataKeys.BI_CPS_LOGIN_TYPE, "0", "sucess");
                            } else {
                                // The server's own code and message are passed on unchanged, and
                                // the same code and message go into the failure report.
                                callbackListener.onLoginFinish(code, message, null);
                                WalleBIManager.getInstance().OnReportPassport(WalleBIDataKeys.BI_PASSPORT_state_finish,
                                        subEvent,
                                        WalleBIDataKeys.BI_CPS_SOURCE,
                                        WalleBIDataKeys.BI_PASSPORT_action_serververify,
                                        String.valueOf(code), message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any JSON error in the reply, including an empty or malformed data
                            // field, reaches the listener as code 10000 with a parse-error
                            // message.
                            callbackListener.onLoginFinish(10000, "Account login response, parse error !", null);
                        }
                    }
                });
            }
        });
    }


    /**
     * 解析 JSON 数据
     * @param context
     * @param responseData
     * @param tempUserData
     * @return
     */
    private WalleUserInfo parseResponseData(Context context, String responseData, WalleUserData tempUserData) {
        LogUtils.d(TAG, "parseResponseData,jsonString = " + responseData);

        WalleUserInfo info = new WalleUserInfo();
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            // Missing string fields become empty strings; the has checks below give 0 or false for
            // missing numbers and flags.
            info.setAppId(jsonObject.optString("appId"));
            info.setUserId(jsonObject.optString("userId"));
            info.setSessionKey(jsonObject.optString("sessionKey"));
            info.setSessionKeyTimeout(jsonObject.has("sessionKeyTimeout") ? jsonObject.optLong("sessionKeyTimeout") : 0L);
            info.setFirstLoginTime(jsonObject.has("firstLoginTime") ? jsonObject.optLong("firstLoginTime") : 0L);
            info.setFirstLoginFlag(jsonObject.has("firstLoginFlag") ? jsonObject.optBoolean("firstLoginFlag") : false);
            info.setGameType(jsonObject.optInt("gameType"));
            info.setLoginType(jsonObject.optInt("loginTypeNumber"));
            // The login type is kept in a field because saveLocalUserInfo, called at the end of
            // this method, reads it to choose the storage key.
            login_type = jsonObject.optInt("loginTypeNumber");

            JSONArray jsonArray = jsonObject.optJSONArray("usersBindData");
            // When the array is missing or empty, no binding data is added and only a log line
            // records it; the rest of the user info is kept.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry is parsed again from its own text, so an element that is not a
                    // JSON object throws and ends the whole loop.
                    JSONObject bindData = new JSONObject(jsonArray.get(i).toString());
                    int type = bindData.optInt("loginTypeNumber");

                    WalleUserData bindUserData = new WalleUserData();
                    bindUserData.id = bindData.optString("openId");
                    bindUserData.email = bindData.optString("email");
                    // The temporary user's email replaces the server's only when the login types
                    // match; doRequestLogin passes null, so on that path the server's email is
                    // kept.
                    if (tempUserData != null && type == tempUserData.type) {
                        bindUserData.email = tempUserData.email;
                    }
                    info.setBindInfo(type, bindUserData);
                }
            } else {
                LogUtils.e(TAG, "parseResponseData,Current user not bound facebook !");
            }
        } catch (JSONException e) {
            // A JSON error leaves the fields set so far in place, and the partly filled info is
            // still saved and returned.
            e.printStackTrace();
            LogUtils.e(TAG, "parseResponseData,JSONException ");
        }

        // Saving happens even after a parse error, so the stored record always reflects what this
        // call produced.
        saveLocalUserInfo(context, info);
        return info;
    }

    private OkHttpClient getOkHttpClient() {
        // Each call builds a new client; the 10-second limits apply to connecting, reading and
        // writing separately.
        return new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .build();
    }

    public static WalleUserInfo readLocalUserInfo(Context context) {
        // Entries are keyed by login type: the type key names the most recent type saved, and the
        // JSON record is stored under that type's number as text, so a saved type 3 is read from
        // key "3".
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.merryrealm.sdk.account", Context.MODE_PRIVATE);
        int type = sharedPreferences.getInt("type", WalleType.TYPE_GUEST);
        // When no type was ever saved, the guest type is used as the key.
        String result = sharedPreferences.getString(String.valueOf(type), null);

        if (!TextUtils.isEmpty(result)) {
            Gson gson = new Gson();
            try {
                // Unparseable JSON is printed and treated like a missing record, so the caller
                // gets null in both cases.
                return gson.fromJson(result, WalleUserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void saveLocalUserInfo(Context context, WalleUserInfo info) {
        try {
            LogUtils.d(TAG, "saveLocalUserInfo before");
            SharedPreferences.Editor edit = context.getSharedPreferences("com.merryrealm.sdk.account", Context.MODE_PRIVATE).edit();
            Gson gson = new Gson();
            // The type pointer and the record are written in one edit, so the reader finds the
            // record under the same type it reads back; apply commits them in the background.
            edit.putInt("type", login_type);
            edit.putString(String.valueOf(login_type), gson.toJson(info));
            edit.apply();
            // Resetting to guest means the next save files its record under the guest key unless
            // parseResponseData sets a type again first.
            login_type = WalleType.TYPE_GUEST;
            LogUtils.d(TAG, "saveLocalUserInfo after");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes passed to it: 0 with an order on success, the server's code on rejection, 50001 when
     * the reply can't be parsed, 10000 when the response is empty, and 52005 when building the
     * request fails.
     */
    public interface CreateOrderListener {
        void onCreateOrder(int code, String msg, WalleOrderInfo walleOrderInfo);
    }

    /**
     * pay callback
     */
    public WalleOrderInfo walleOrder;

    public void doRequestOrderId(final WallePayInfo product, final String supportPayTypes,
                                 final String platformType, final CreateOrderListener createOrderListener) {
        try {
            // A TreeMap hands its keys over in sorted order, so the JSON text that is signed below
            // has a fixed key order for the same values.
            Map<String, Object> paramsMap = new TreeMap<String, Object>();
            paramsMap.put("paymentType", supportPayTypes);
            // Game id, user id and role id must all be numeric; an empty or non-numeric value, for
            // example before login, throws here and is reported as 52005 with no request sent.
            paramsMap.put("projectId", Long.parseLong(WalleAppData.getInstance().getGameId()));
            // Built the same way as the login app id, but platformType is already a string here,
            // so its text is appended directly.
            paramsMap.put("appId", Long.parseLong(WalleAppData.getInstance().getGameId() + WalleAppData.getInstance().getChannelId() + platformType));
            paramsMap.put("userId", Long.parseLong(WalleUserInfo.getInstance().getUserId()));
            paramsMap.put("roleId", Long.parseLong(WalleRoleInfo.getInstance().getRoleId()));
            paramsMap.put("channel", WalleAppData.getInstance().getChannel());
            paramsMap.put("subChannel", WalleAppData.getSubChannel(getActivity()));
            paramsMap.put("productId", product.getProductId());
            paramsMap.put("realProductId", product.getRealProductId());
            paramsMap.put("developerPayload", product.getExtrasParams());
            paramsMap.put("packageName", getActivity().getPackageName());
            paramsMap.put("appVersion", PackageUtils.getCurrentVersionName(getActivity()));
            paramsMap.put("sdkVersion", "2.0.11");
            paramsMap.put("deviceUuid", FFDevice.getDeviceInstallId(getActivity()));
            paramsMap.put("os", FFDevice.getOsName());
            paramsMap.put("serverId", WalleRoleInfo.getInstance().getServerId());
            paramsMap.put("sessionKey", WalleUserInfo.getInstance().getSessionKey());
            paramsMap.put("extData", WalleAppData.toJSON());
            final JSONObject json = new JSONObject(paramsMap);
            // The request runs on the shared pool, so the listener is called on a worker thread,
            // not the UI thread, unlike the login callback.
            ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d("PayHelper", "createOrder request");
                    // The CRC32 checksum is taken over the JSON text with each escaped slash
                    // turned back into a plain slash, and it is sent as the last segment of the
                    // order URL path.
                    long sign = WalleUtils.getCRC32Sign(json.toString().replace("\\/", "/"));
                    String result = OkHttpUtils.syncPostRequest(WalleConstants.paymentOrderUrl + "/" + sign, json);
                    Log.d("PayHelper", "createOrder result=" + result);
                    // A null or empty result is treated as a network failure and reported as
                    // 10000.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                String data = jsonObject.optString("data");
                                // The data field must hold a JSON object; anything else throws and
                                // is reported as 50001.
                                JSONObject dataObject = new JSONObject(data);
                                // A missing order id becomes an empty string, yet the order is
                                // still reported as created.
                                String orderId = dataObject.optString("orderId");

                                // The field is replaced by each successful order, so it always
                                // holds the latest order, written from the worker thread.
                                walleOrder = new WalleOrderInfo();
                                walleOrder.setProductId(product.getProductId());
                                walleOrder.setProductName(product.getProductName());
                                walleOrder.setOrderId(orderId);
                                walleOrder.setPayload(product.getExtrasParams());
                                walleOrder.setUserId(WalleUserInfo.getInstance().getUserId());
                                walleOrder.setPlayerId(WalleRoleInfo.getInstance().getRoleId());
                                walleOrder.setServerId(WalleRoleInfo.getInstance().getServerId());
                                try {
                                    // An amount string that does not parse becomes 0: "6.99" gives
                                    // 6.99f, while an empty or non-numeric value gives 0f.
                                    walleOrder.setAmount(Float.parseFloat(product.getProductAmount()));
                                } catch (Throwable e) {
                                    walleOrder.setAmount(0f);
                                }
                                walleOrder.setCurrency(product.getCurrency());
                                walleOrder.setGameId(WalleAppData.getInstance().getGameId());
                                // The channel field holds the payment types that were requested,
                                // while the package channel holds the app's channel.
                                walleOrder.setChannel(supportPayTypes);
                                walleOrder.setPackage_channel(WalleAppData.getInstance().getChannel());
                                // The payment parameters are set only when the server sends them,
                                // so they are otherwise left at their default.
                                if (dataObject.has("payParam")) {
                                    walleOrder.setPayExtraParams(dataObject.optString("payParam"));
                                }
                                if (createOrderListener != null) {
                                    createOrderListener.onCreateOrder(0, "", walleOrder);
                                }
                            } else {
                                if (createOrderListener != null) {
                                    // Failure text comes from the msg field, not from the message
                                    // field that the login reply uses.
                                    createOrderListener.onCreateOrder(code, jsonObject.optString("msg"), null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (createOrderListener != null) {
                                createOrderListener.onCreateOrder(50001,
                                        "Parse create order data exception !", null);
                            }
                        }
                        // These static request statistics are reset only after a non-empty
                        // response; the empty-result branch leaves them as they were.
                        OkHttpUtils.http_status = null;
                        OkHttpUtils.cost = null;
                    } else {
                        if (createOrderListener != null) {
                            createOrderListener.onCreateOrder(10000, "Network request exception !", null);
                        }
                    }
                }
            });
        } catch (Exception ext) {
            // Covers only the work done on the calling thread, building the parameters and
            // submitting the task; errors inside the task are handled there.
            if (createOrderListener != null) {
                createOrderListener.onCreateOrder(52005,
                        "Create order request data Exception !", null);
            }
            ext.printStackTrace();
        }
    }
}
