package com.drataro.commonsdk.loginauth.view;

/**
 * PassView calls inputFinish once the fourth box holds one character.
 */
public interface OnPasswordInputFinish {

    void inputFinish();   //密码输完

    void onShow();//点击显示 密码内容

    void onHide();//点击隐藏 密码内容
}
