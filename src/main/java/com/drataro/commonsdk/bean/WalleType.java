/*
 * Collects the SDK's shared int and String constants: analytics platform ids, role event names and
 * login type codes. Two @IntDef annotations with SOURCE retention group them, so lint can check
 * arguments while nothing extra exists at runtime. getName turns a few login codes into display
 * labels.
 */
package com.drataro.commonsdk.bean;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @Description: Walle SDK业务类型规范类，包含统计平台类型、角色事件和登录方式
 */
public class WalleType {
    /**
     * These values are not in declaration order; Firebase is 1 and AppsFlyer is 2. Bugly uses 99,
     * outside the run from 0 to 6.
     */
    public static final int ThinkingData = 0;
    public static final int AppsFlyer = 2;
    public static final int Firebase = 1;
    public static final int MBI = 3;
    public static final int ReYun = 4;
    public static final int JuLiang = 5;
    public static final int Tencent = 6;
    public static final int Bugly = 99;

    // 角色相关事件
    public static final String CREATE_ROLE = "createRole";
    public static final String LEVEL_UP = "levelUp";
    public static final String ENTER_SERVER = "enterServer";

    public static final int TYPE_UI = 2;

    /**
     * 登录方式
     **/
    public static final int TYPE_GUEST = 100;
    public static final int TYPE_GOOGLE = 101;
    public static final int TYPE_FACEBOOK = 102;
    public static final int TYPE_WECHAT = 104;
    public static final int TYPE_QQ = 105;
    public static final int TYPE_ONE_KEY_LOGIN = 106;
    public static final int TYPE_ALIPAY = 110;
    /**
     * TYPE_PHONE and TYPE_AUTO are not in WalleLoginType, so lint warns if either is passed where
     * that annotation is required.
     */
    public static final int TYPE_PHONE = 109;

    public static final int TYPE_AUTO = 999;

    // 统计平台类型
    @IntDef({ThinkingData, Firebase, AppsFlyer, MBI, ReYun, JuLiang, Tencent, Bugly})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WalleBiType {
    }

    // 登录类型
    @IntDef(
            {TYPE_UI,
                    TYPE_GUEST,
                    TYPE_GOOGLE,
                    TYPE_FACEBOOK,
                    TYPE_ALIPAY,
                    TYPE_ONE_KEY_LOGIN,
                    TYPE_WECHAT,
                    TYPE_QQ})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WalleLoginType {
    }

    public static String getName(int type) {
        switch (type) {
            case TYPE_WECHAT:
                return "WeChat";
            case TYPE_ONE_KEY_LOGIN:
                return "AliYun";
            case TYPE_QQ:
                return "QQ";
            case TYPE_PHONE:
                return "PhoneLogin";

        }
        // Any code not matched above falls through to "Guest". For example, TYPE_GOOGLE (101) and
        // TYPE_FACEBOOK (102) both return "Guest".
        return "Guest";
    }

}
