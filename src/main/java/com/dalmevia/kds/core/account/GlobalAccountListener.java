package com.dalmevia.kds.core.account;

import com.dalmevia.kds.core.listener.IReviewListener;

/**
 * 全球渠道的sdk账号登录的响应接口类
 * 需要额外支持 绑定转换 和 解绑转换 的操作
 */
public interface GlobalAccountListener extends AccountListener, IReviewListener {

    // 三方登陆绑定请求返回后的响应接口
    void onBindFinish(int code, String error, FFUserInfo userInfo);

    // 三方登陆解绑定请求返回后的响应接口
    void onUnbindFinish(int code, String error, FFUserInfo userInfo);

    // 重置请求返回后的响应接口
    void onResetFinish(int code, String error, FFUserInfo userInfo);
}
