package com.drataro.commonsdk.data;

/**
 * Walle endpoints, built once, when this class is first used, from the bases that
 * SDKConfig_Android.json ("GameConfig") gives WalleAppData.
 */
public class WalleConstants {
    /**
     * These fields are computed once, when the class initialises. WalleAppData must hold its base
     * URLs before this class is first used, or the URLs keep the values it returned then.
     */
    public static final String accountLoginUrl = WalleAppData.getInstance().getPassportUrl() + "/walle/login";
    public static final String sessionKeyLoginUrl = WalleAppData.getInstance().getPassportUrl() + "/walle/session_login";
    public static final String sendCaptchaUrl = WalleAppData.getInstance().getPassportUrl() + "/walle/send_captcha";
    public static final String paymentOrderUrl = WalleAppData.getInstance().getPaymentUrl() + "/walle/order";
    public static final String reportTrackingUrl = WalleAppData.getInstance().getTrackingUrl() + "/walle/track";
}
