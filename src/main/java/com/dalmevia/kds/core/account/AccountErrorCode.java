/*
 * Integer result codes for login outcomes: 0 means success, and 101 to 105 each name a kind of
 * failure.
 */
package com.dalmevia.kds.core.account;

/**
 * 登录错误码的定义
 */
public class AccountErrorCode {
    public static final int CODE_SUCESS = 0;
    public static final int CODE_FAIL_RequestError = 101;
    public static final int CODE_FAIL_OnCancel = 102;
    public static final int CODE_FAIL_Unkonwn = 103;
    public static final int CODE_FAIL_JSONERROR = 104;
    public static final int CODE_FAIL_FBError = 105;

}
