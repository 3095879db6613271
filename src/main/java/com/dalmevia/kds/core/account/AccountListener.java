package com.dalmevia.kds.core.account;

/**
 * 账号登录的响应接口类
 */
public interface AccountListener {

    // 登录请求返回的响应接口
    void onLoginFinish(int code, String error, FFUserInfo userInfo);

    // 切换账号请求返回的响应接口
    void onSwitchAccountFinish(int code, String error, FFUserInfo userInfo);
}
