package com.dalmevia.kds.global.account;

/**
 * 本接口中的字段，用于帐号系统标记操作及数据
 */
public class FFOperate {

    /**
     * 游客登录
     */
    public static final int GUEST_LOGIN = 1;

    /**
     * 玩家凭证登录
     */
    public static final int SESSION_LOGIN = 2;

    /**
     * 通过渠道登录
     */
    public static final int SOCIAL_LOGIN = 3;

    /**
     * 重置帐号
     */
    public static final int RESET_ACCOUNT = 4;
    /**
     * 切换账号
     */
    public static final int SWITCH_ACCOUNT = 5;

    /**
     * 绑定帐号
     */
    public static final int BIND_ACCOUNT = 6;

    /**
     * 更新绑定帐号
     */
    public static final int UPDATE_BIND = 7;

    /**
     * 解绑帐号
     */
    public static final int UNBIND_ACCOUNT = 8;

    /**
     * 邮箱登录
     */
    public static final int EMAIL_LOGIN = 9;

}
