/*
 * Drives a Facebook sign-in and turns its result into a login request for the common SDK. login
 * stores the caller's activity and listener in the shared instance, logs the app's signing key
 * hashes and opens FBAccountActivity. That activity's callbacks come back through getInstance into
 * pickMe or onLoginInCallBack. pickMe fetches the profile with an asynchronous Graph API call and
 * hands a filled WalleUserData to onLoginInCallBack. onLoginInCallBack either sends the token to
 * the account login URL through doRequestLogin, or reports the failure and calls the stored
 * listener with null data.
 */
package com.dalmevia.kds.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.safedk.android.utils.Logger;
import com.drataro.commonsdk.WalleSDK;
import com.drataro.commonsdk.bean.WalleUserData;
import com.drataro.commonsdk.bi.WalleBIDataKeys;
import com.drataro.commonsdk.bi.WalleBIManager;
import com.drataro.commonsdk.data.WalleAppData;
import com.drataro.commonsdk.data.WalleConstants;
import com.drataro.commonsdk.listener.WalleLoginCallbackListener;
import com.drataro.commonsdk.utils.LogUtils;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CPSFacebookHelper {

    private static final String TAG = "CPSFacebookHelper";

    /**
     * Requested avatar size in pixels; pickMe formats both into the picture field, which gives
     * "picture.width(50).height(50)" with these values.
     */
    private int avatarWidth = 50;
    private int avatarHeight = 50;
    /**
     * Single shared instance created lazily by getInstance; FBAccountActivity reaches this same
     * object, so the activity and listener stored by login are still there when its callbacks
     * fire.
     */
    private static CPSFacebookHelper _INSTANCE;

    /**
     * Set only by login, so the already-connected path of acquireUserInfo reuses the activity from
     * the most recent login call.
     */
    private Activity mActivity;
    /**
     * Receives the final result; it is replaced on every login or acquireUserInfo call, so only
     * the latest caller is notified.
     */
    private WalleLoginCallbackListener _listener;

    public static CPSFacebookHelper getInstance() {
        if (null == _INSTANCE) {
            _INSTANCE = new CPSFacebookHelper();
        }
        return _INSTANCE;
    }

    public void login(Activity activity, WalleLoginCallbackListener loginCallbackListener) {
        WalleBIManager.getInstance().OnReportPassport(WalleBIDataKeys.BI_PASSPORT_state_authclient, WalleBIDataKeys.BI_SUB_EVENT_login, WalleBIDataKeys.BI_CPS_SOURCE, String.valueOf(102), "", "");
        this.mActivity = activity;
        _listener = loginCallbackListener;
        // Only logs the key hashes; nothing it computes is used by the login flow.
        getSHA1(activity);
        // The result does not come back here: FBAccountActivity delivers it later through pickMe
        // or onLoginInCallBack on the shared instance.
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, new Intent().setClass(activity, FBAccountActivity.class));
    }

    public void acquireUserInfo(Activity activity, WalleLoginCallbackListener loginCallbackListener) {
        // With a current unexpired token the login screen is skipped and the profile is fetched
        // directly; otherwise this falls back to the full login flow.
        if (isConnected()) {
            _listener = loginCallbackListener;
            pickMe(AccessToken.getCurrentAccessToken());
        } else {
            login(activity, loginCallbackListener);
        }

    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void switchAccount(Activity activity, WalleLoginCallbackListener loginCallbackListener) {
        // Logging out first clears the current token, so the login that follows asks for the
        // account again instead of reusing the previous one.
        CPSFacebookHelper.getInstance().logout();
        CPSFacebookHelper.getInstance().login(activity, loginCallbackListener);
    }

    public void bindAccount(Activity activity, WalleLoginCallbackListener loginCallbackListener) {
        // Same steps as switchAccount, apart from reporting the bind event before the logout and
        // login.
        WalleBIManager.getInstance().OnReportPassport(WalleBIDataKeys.BI_PASSPORT_state_authclient, WalleBIDataKeys.BI_SUB_EVENT_auth_bind, WalleBIDataKeys.BI_CPS_SOURCE, String.valueOf(101), "", "");
        CPSFacebookHelper.getInstance().logout();
        CPSFacebookHelper.getInstance().login(activity, loginCallbackListener);
    }

    /**
     * 处理Facebook登录结果，成功时向服务端请求登录，失败时上报并回调
     *
     * @param cpsErrCode    登录返回码
     * @param cpsErrMsg     登录返回消息
     * @param cpsUserData   登录返回的用户数据
     */
    void onLoginInCallBack(int cpsErrCode, String cpsErrMsg, WalleUserData cpsUserData) {
        // The request body is built before the success check, from whatever user data was passed
        // in.
        JSONObject socialDataRequest = buildSocialDataForRequest(102, cpsUserData);
        LogUtils.d(TAG, "onLoginInCallBack requestJsonString=" + socialDataRequest.toString());
        // Success needs both a zero code and user data; the error paths pass an empty
        // WalleUserData rather than null, so for them the code alone decides.
        if (cpsErrCode == 0 && cpsUserData != null) {
            WalleSDK.getInstance().doRequestLogin(mActivity, 102, WalleConstants.accountLoginUrl, socialDataRequest, _listener);
        } else {
            String subEventName;
            // The flag picks which BI sub-event the failure is filed under, keeping bind failures
            // apart from plain login failures.
            if (WalleBIDataKeys.BI_CPS_IS_BIND) {
                subEventName = WalleBIDataKeys.BI_SUB_EVENT_auth_bind;
            } else {
                subEventName = WalleBIDataKeys.BI_SUB_EVENT_login;
            }
            WalleBIManager.getInstance().OnReportPassport(WalleBIDataKeys.BI_PASSPORT_state_finish, subEventName, WalleBIDataKeys.BI_CPS_SOURCE, WalleBIDataKeys.BI_PASSPORT_action_authclient, String.valueOf(cpsErrCode), cpsErrMsg);
            LogUtils.d(TAG, "onLoginInCallBack,subEvent=" + subEventName);
            // The listener gets the raw code and message with no user data: 102, 103 and 104 come
            // from the cancel, SDK error and JSON parse paths of this package, and other codes
            // come from a Graph API error.
            if (_listener != null) {
                _listener.onLoginFinish(cpsErrCode, cpsErrMsg, null);
            }
        }
    }

    /**
     * 根据社交平台返回的用户数据构建登录请求参数
     *
     * @param socialUserData 社交平台返回的用户数据
     * @return 登录请求参数
     */
    private JSONObject buildSocialDataForRequest(int cpsLoginType, WalleUserData socialUserData) {
        JSONObject transferData = new JSONObject();
        try {
            // Only the login type, the access token and WalleAppData are sent; the profile fields
            // gathered by pickMe are not included.
            transferData.put("loginType", "facebook");
            transferData.put("accessToken", socialUserData.getToken());
            transferData.put("extData", WalleAppData.toJSON());

        } catch (JSONException e) {
            // A JSON failure is only printed; the partly filled object is still returned.
            e.printStackTrace();
        }
        return transferData;
    }

    public boolean isConnected() {
        // A token that is still set but past its expiry counts as not connected.
        return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();

    }

    void pickMe(final AccessToken accessToken) {
        LogUtils.d("FBLoginActivity_FacebookCallback_onSuccess", "");
        // The same token passed in here is the one later stored in userData.token.
        final GraphRequest graphRequest = GraphRequest.newGraphPathRequest(accessToken, "me", null);

        String[] fields = {"name", String.format(Locale.ROOT, "picture.width(%d).height(%d)", avatarWidth, avatarHeight)};
        // The set only removes duplicates; its iteration order decides the joined field order,
        // e.g. "name,picture.width(50).height(50)" or the reverse.
        HashSet<String> fieldSet = new HashSet<String>(Arrays.asList(fields));
        // The request's existing parameters are extended rather than replaced, so anything it
        // already carried is kept next to fields.
        Bundle parameters = graphRequest.getParameters();
        String requestFields = TextUtils.join(",", fieldSet);
        parameters.putString("fields", requestFields);
        graphRequest.setParameters(parameters);

        graphRequest.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // A Graph error is passed on with its own code and message and an empty user
                // object.
                if (response.getError() != null) {
                    LogUtils.d("FBLoginActivity_loginResult_onCompleted", "ERROR");
                    getInstance().onLoginInCallBack(response.getError().getErrorCode(), response.getError().getErrorMessage(), new WalleUserData());
                } else {
                    LogUtils.d("FBLoginActivity_loginResult_onCompleted", "Success,json=" + response.getJSONObject());
                    try {
                        JSONObject json = response.getJSONObject();
                        String name = json.optString("name");
                        String email = json.optString("email");
                        String id = json.optString("id");

                        // picture arrives as a nested object {"data":{"url":...}}; optString
                        // returns it as text, which is parsed twice to reach data.url. If picture
                        // is absent, optString gives an empty string, the JSONObject constructor
                        // throws, and the catch reports code 104.
                        String picture = json.optString("picture");
                        JSONObject pictureJson = new JSONObject(picture);
                        String pictureData = pictureJson.optString("data");
                        JSONObject pictureDataJson = new JSONObject(pictureData);
                        String avatarUrl = pictureDataJson.optString("url");
                        WalleUserData userData = new WalleUserData();
                        userData.avatar = avatarUrl;
                        userData.email = email;
                        userData.name = name;
                        userData.id = id;
                        userData.token = accessToken.getToken();
                        // Type 102 matches the login type used when onLoginInCallBack builds the
                        // request.
                        userData.type = 102;

                        // Code 0 is what onLoginInCallBack treats as success.
                        getInstance().onLoginInCallBack(0, "sucess", userData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getInstance().onLoginInCallBack(104, e.getMessage(), new WalleUserData());
                    }
                }
            }
        });

        GraphRequestBatch graphRequestBatch = new GraphRequestBatch(graphRequest);
        // Runs asynchronously; the callback fires after pickMe has returned, so the result is only
        // available through onLoginInCallBack.
        GraphRequest.executeBatchAsync(graphRequestBatch);
    }

    /**
     * Computes, for each signing signature, the SHA digest of its bytes and logs it
     * Base64-encoded; any failure is printed and swallowed, so login proceeds regardless.
     */
    public static void getSHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("CPSFacebookHelper", "FacebookKeyHash:===" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the call, then starts the activity only when an intent is given; a null intent is
     * ignored without error.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
