/*
 * Callbacks for the anti-addiction check, the play-time expiry notice and the payment check, each
 * carrying a code and a string.
 */
package com.dalmevia.kds.core.antiaddct;

/**
 * 防沉溺功能的接口
 */
public interface AntiAddctListener {

    //防沉溺检测回调
    void onAntiaddictCheckCallback(int check,String KIAntiData);

    //防沉溺时长到期提示回调
    void onHeartCallback(int code, String KIAntiData);

    void onPayCheckCallback(int code, String msg);
}
