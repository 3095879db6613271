package com.drataro.commonsdk.listener;

import com.drataro.commonsdk.bean.WalleUserInfo;

/**
 * Login result: the server's code and message with the user (null on failure), plus logout.
 */
public interface WalleLoginCallbackListener extends WalleCallbackListener {
    void onLogout(String message);

    /**
     * In the SMS login flow, codes 0 and 20000 count as success.
     */
    void onLoginFinish(int code, String message, WalleUserInfo userInfo);
}
