package com.dalmevia.kds.core.account;

/**
 * 国内渠道的sdk账号登录的响应接口类
 * 需要额外支持 登出 和 退出 的操作
 */
public interface ChinaAccountListener extends AccountListener {

    // 登出请求返回的响应接口
    void onLogoutFinish(int code, String error);

    // 退出请求返回的响应接口
    void onExitFinish(int code, String error);
}
