/*
 * Gives WalleChannelPlugin a do-nothing base on top of UnityMessage, so a subclass overrides only
 * the calls it supports and inherits the rest. Every lifecycle, account, payment, ads, analytics
 * and UI method here has an empty body and never invokes the listener it is given. The getters
 * return fixed values: test strings for device, user, client, token and offline user, an empty
 * push token, false for ad readiness, and null from the tka getters.
 */
package com.drataro.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.drataro.commonsdk.base.WalleChannelPlugin;
import com.drataro.commonsdk.bean.WalleOrderInfo;
import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.bean.WalleRoleInfo;
import com.drataro.commonsdk.bridge.base.UnityMessage;
import com.drataro.commonsdk.listener.WalleAdsCallbackListener;
import com.drataro.commonsdk.listener.WalleAntiAddictListener;
import com.drataro.commonsdk.listener.WalleCallbackListener;

/**
 * Subclasses reach UnityMessage members through this class, such as the TYPE_LOGIN constant that
 * WalleAccount reads from UnityMessage.
 */
public class WallePlugin extends UnityMessage implements WalleChannelPlugin {

    /**
     * The lifecycle hooks from onCreate to onNewIntent have empty bodies here, so a subclass
     * receiving them does nothing unless it overrides them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart() {
    }
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Keeps no activity or callback; AccountRequest overrides this to store both for later login
     * work.
     */
    @Override
    public void init(Activity activity,WalleCallbackListener callback) {
    }

    /**
     * The callback is never called, so a caller waiting for a login result hears nothing unless
     * the subclass overrides login, as AccountRequest does.
     */
    @Override
    public void login(Activity activity, int loginType,WalleCallbackListener callback) {
    }

    @Override
    public void switchAccount(Activity activity, int loginType,WalleCallbackListener callback) {
    }

    @Override
    public void logout(Activity activity,WalleCallbackListener callback) {
    }

    @Override
    public void exit(Activity activity, WalleCallbackListener callback) {
    }

    @Override
    public void showPrivacyDialog(Activity activity,WalleCallbackListener callback) {
    }

    /**
     * Returns the same fixed string on every call, whatever the device.
     */
    @Override
    public String getDeviceId() {
        return "testDeviceId";
    }

    /**
     * No payment is started and the callback is not invoked.
     */
    @Override
    public void pay(Activity activity, WallePayInfo orderInfo,WalleCallbackListener callback) {
    }

    /**
     * Both verifyUser overloads ignore their arguments; the one with a tag differs only in
     * signature.
     */
    @Override
    public void verifyUser(Activity activity, WalleAntiAddictListener drResultCallback) {

    }

    @Override
    public void verifyUser(Activity activity, String tag, WalleAntiAddictListener drResultCallback) {

    }

    @Override
    public void showAgeTips(Activity activity, int fontColor, int backgroundColor, int alpha, int localeArea, int serialNumber, String localeLanguage) {

    }

    @Override
    public void hideAgeTips() {

    }

    @Override
    public void setHeartCallback(WalleAntiAddictListener drResultCallback) {

    }

    @Override
    public void payCheck(String orderNo, WalleAntiAddictListener drResultCallback) {

    }

    @Override
    public void userCenter(Activity activity) {

    }

    /**
     * Like getClientId, getToken and getOfflineUser below, this returns a constant; AccountRequest
     * overrides getUserId and getToken to read the shared WalleUserInfo.
     */
    @Override
    public String getUserId() {
        return "testUserId";
    }

    @Override
    public String getClientId() {
        return "testClientId";
    }

    @Override
    public String getToken() {
        return "testToken";
    }

    @Override
    public String getOfflineUser() {
        return "testOfflineUser";
    }

    @Override
    public void bindAccount(Activity activity, int loginType, WalleCallbackListener callback) {
    }

    @Override
    public void unbindAccount(Activity activity, int TYPE, WalleCallbackListener callback) {
    }

    @Override
    public void getProfile(Activity activity, String serverId, String serverName, String roleId, String roleName, WalleCallbackListener callback) {
    }

    @Override
    public void getProfileHeader(Activity activity, String userId, String AvatarChecksum, String MD5, String PaiduzoneCDN, WalleCallbackListener callback) {
    }
    /**
     * The role info and url are not stored anywhere.
     */
    @Override
    public void setInfo(Activity activity, WalleRoleInfo roleInfo, String url) {
    }

    @Override
    public void saveProfile(Activity activity, String userId, String userName, String groupId, String groupName, String isCreate, String roleInfo, boolean isFirst, int type, WalleCallbackListener callback) {
    }

    @Override
    public void getProductDetailsList(Activity activity, String serverName, WalleCallbackListener callback) {
    }

    @Override
    public void startUnreadMessageCountPolling() {
    }

    /**
     * Activity results and permission results are dropped unless a subclass overrides these.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Returns an empty string rather than null, so callers can use the result without a null
     * check.
     */
    @Override
    public String getPushToken() {
        return "";
    }

    @Override
    public void updateUserInfo(String type) {
    }

    @Override
    public void initAds(Activity activity) {
    }

    @Override
    public void showRewardedAd() {
    }

    @Override
    public void setAdsCallbackListener(WalleAdsCallbackListener callback) {
    }

    /**
     * Always false, so a caller that checks readiness first never reaches showRewardedAd through
     * this base.
     */
    @Override
    public boolean isRewardedAdReady() {
        return false;
    }

    @Override
    public void tkaPurchase(WalleOrderInfo orderinfo) {
    }

    @Override
    public void tkaLogin(String userId, String appId) {
    }

    @Override
    public void tkaLogout() {
    }

    @Override
    public void tkaSetDistinctId(String distinctId) {
    }

    /**
     * Returns null, unlike the test strings above; callers of the tka getters get null from this
     * base.
     */
    @Override
    public String tkaGetDistinctId() {
        return null;
    }

    @Override
    public void tkaRegister(String properties, String roleId) {
    }

    @Override
    public void tkaSetSuperProperties(String properties) {
    }

    @Override
    public String tkaGetPresetProperties() {
        return null;
    }

    @Override
    public void tkaTimeEvent(String EventName) {
    }

    @Override
    public void tkaUserSet(String properties) {
    }

    @Override
    public void tkaUserAdd(String properties) {
    }

    @Override
    public void tkaUserSetOnce(String properties) {
    }

    @Override
    public void tkaFlush() {
    }

    @Override
    public void tkaSetDynamicSuperProperties(String properties) {
    }

    @Override
    public void tkaClearSuperProperties() {
    }

    @Override
    public void tkaUnsetSuperProperty(String property) {
    }

    @Override
    public void tkaUserUnset(String[] properties) {
    }

    /**
     * Unlike getDeviceId, which returns a fixed string, this analytics variant returns null.
     */
    @Override
    public String tkaGetDeviceId() {
        return null;
    }

    @Override
    public void TrackEvent(int type, String site, String event) {
    }

    @Override
    public void addPayNum(String payNum) {
    }

    @Override
    public void openAdInspector() {
    }

    @Override
    public void showStoreReview(Activity activity, WalleCallbackListener callback) {
    }

    @Override
    public void showStoreDetails(Activity activity) {
    }

    @Override
    public void setTopicEvent(boolean reset, String topics) {

    }

    /**
     * The UMP show and reset calls have empty bodies like the rest.
     */
    @Override
    public void showUMP(Activity activity) {
    }

    @Override
    public void resetUMP() {
    }

    @Override
    public void resetUserInfo() {
    }

    @Override
    public void setTracerUserId(int type, String value) {
    }

    @Override
    public void showAIHelp(String extra) {
    }
}
