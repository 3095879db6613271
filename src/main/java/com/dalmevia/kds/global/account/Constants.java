/*
 * Builds the passport service endpoint URLs from the configured passport URL plus a fixed API
 * path. Every URL field is computed once, when the class is first initialized, by calling
 * getAccountBaseUrl, so the passport URL in CPSChannelConfig must be set before any field here is
 * first read; later changes to it are not seen.
 */
package com.dalmevia.kds.global.account;

import android.text.TextUtils;

import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.utils.LogUtil;

public class Constants {

    public static final String TAG = "account.Constants";
    public static final String FF_ACCOUNT_PREFS = "com.puzzle.sdk.account";
    public static final String FF_ACCOUNT_TYPE = "type";
    private static final String path = "/passport/api/v1";
    public static final String checkNetworkState = getAccountBaseUrl() + "/get_response_time";
    public static final String historyPaidUrl = getAccountBaseUrl() + "/get_pay_infos";
    public static final String accountAcquireUrl = getAccountBaseUrl() + "/get_client_uuid";
    public static final String accountLoginUrl = getAccountBaseUrl() + "/guest_login";
    public static final String accountLoginNotAutoBindUrl = getAccountBaseUrl() + "/guest_login_not_bind";
    public static final String accountNewAccountUrl = getAccountBaseUrl() + "/new_account";
    public static final String accountSwitchAccountUrl = getAccountBaseUrl() + "/switch";
    public static final String accountBindUrl = getAccountBaseUrl() + "/auth_bind";
    public static final String accountUnbindUrl = getAccountBaseUrl() + "/auth_unbind";
    public static final String accountSocialLoginUrl = getAccountBaseUrl() + "/auth_login";
    public static final String accountSocialLoginNotAutoBindUrl = getAccountBaseUrl() + "/auth_login_not_bind";
    public static final String accountUpdateBindUrl = getAccountBaseUrl() + "/update_bind";
    public static final String sessionKeyLoginUrl = getAccountBaseUrl() + "/session_login";

    public static final String ACCOUNT_REGISTER_URL = getAccountBaseUrl() + "/register_directly";
    public static final String ACCOUNT_LOGIN_URL = getAccountBaseUrl() + "/login_directly";
    public static final String ACCOUNT_BIND_PHONE_URL = getAccountBaseUrl() + "/user/ptuser/phone/binding";
    public static final String ACCOUNT_GET_CODE_URL = getAccountBaseUrl() + "/send_captcha";
    public static final String ACCOUNT_RESET_PASSWORD_URL = getAccountBaseUrl() + "/find_password";

    /**
     * Returns the configured passport URL with the API path appended, or null when the configured
     * URL is null or empty. With null, Java string concatenation in the fields above yields URLs
     * that begin with the literal text "null", for example "null/guest_login".
     */
    private static String getAccountBaseUrl() {

        if (!TextUtils.isEmpty(CPSChannelConfig.getInstance().getPassportUrl())) {
            return CPSChannelConfig.getInstance().getPassportUrl() + path;
        } else {
            LogUtil.e(TAG, "getAccountBaseUrl == null");
            return null;
        }
    }

}
