/*
 * Bridges SDK callbacks to a Unity game. The listener objects receive SDK results, turn them into
 * JSON with the inherited ConvertTools builders, and pass each string to sendMessageToUnity, which
 * delivers it to a named method of the CPSSDKCallback game object. Login, bind, reset, switch and
 * unbind results all arrive at PassportCallback and are told apart by their "type" field. Every
 * analytics report goes to BireportCallback as a flat key/value record. A successful login can
 * also show a consent toast and sends linked e-mail addresses through BiTkaUserSetCallback.
 */
package com.dalmevia.kds.unity.base;

import android.text.TextUtils;

import com.dalmevia.kds.core.CpsSDKListener;
import com.dalmevia.kds.core.account.FFUserInfo;
import com.dalmevia.kds.core.listener.OnHistoryOrdersListener;
import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.dalmevia.kds.core.utils.GetResUtils;
import com.drataro.commonsdk.common.PlainLogger;
import com.dalmevia.kds.core.utils.ToastUtils;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;

public class UnityMessage extends ConvertTools {
    private static final String TAG = "UnityMessage#";

    /**
     * These values go into the "type" field of PassportCallback messages and tell the game which
     * account operation finished.
     */
    private static final int TYPE_LOGIN = 0;
    private static final int TYPE_RESET = 1;
    private static final int TYPE_SWITCH_ACCOUNT = 2;
    private static final int TYPE_BIND = 3;
    private static final int TYPE_LOGOUT = 4;
    private static final int TYPE_UNBIND = 5;

    /**
     * The PaymentCallback types reuse 0 and 1. This does not clash with the account types only
     * because they travel on a different Unity method.
     */
    private static final int TYPE_PAYMENT = 0;
    private static final int TYPE_REPAIR = 1;

    /**
     * Each string names a method on the Unity CPSSDKCallback object. Renaming one here without
     * renaming its Unity receiver means that callback is no longer delivered.
     */
    private static final String PassportInitCallback = "PassportInitCallback";
    private static final String PASSPORT_CALLBACK = "PassportCallback";
    private static final String PAYMENT_CALLBACK = "PaymentCallback";
    private static final String PURCHASED_CALLBACK = "PurchasedCallback";
    private static final String NOTIFICATION_CALLBACK = "RecvNotificationCallback";
    private static final String REGISTER_NOTIFICATION_CALLBACK = "RegistNotificationsCallback";
    private static final String PRODUCTS_CALLBACK = "ProductsCallback";
    private static final String HISTORY_ORDERS_CALLBACK = "HistoryOrdersCallback";
    private static final String FRIENDS_CALLBACK = "FriendsCallback";
    private static final String REQUEST_CALLBACK = "RequestCallback";
    private static final String INVITE_CALLBACK = "InviteCallback";
    private static final String SHARE_LINK_CALLBACK = "ShareLinkCallback";
    private static final String SHARE_PHOTO_CALLBACK = "SharePhotoCallback";
    private static final String EXIT_CALLBACK = "ExitCallback";
    private static final String BIREPORT_CALLBACK = "BireportCallback";
    private static final String GDPR_CALLBACK = "GdprCallback";
    private static final String REVIEW_CALLBACK = "ReviewCallback";
    private static final String REQUEST_PERMISSION_CALLBACK = "RequestAuthorizationCallback";
    private static final String GRANTED_PERMISSION_CALLBACK = "AuthorizedCallback";
    private static final String HAS_GRANTED_CALLBACK = "HasGrantedCallback";
    private static final String PUSH_DEVICE_TOKEN_CALLBACK = "PushDeviceTokenCallback";
    private static final String DEEP_LINK_CALLBACK = "DeepLinkCallback";
    private static final String AIHELP_MSG_COUNT_CALLBACK = "AIHelpMsgCountCallback";
    private static final String HEADSET_CALLBACK = "HeadsetCallback";
    private static final String PING_RESULT_CALLBACK = "PingResultCallback";
    private static final String WEB_VIEW_CALLBACK = "WebViewCallback";
    private static final String RUM_CALLBACK = "RUMCallback";
    private static final String SURVEY_CALLBACK = "SurveyCallback";
    private static final String SCREEN_CHANGED_CALLBACK = "ScreenChangedCallback";
    private static final String BiTkaUserSet_CALLBACK = "BiTkaUserSetCallback";

    /**
     * Passes func as the method name and message as its single string argument to
     * UnityPlayer.UnitySendMessage, aimed at the game object CPSSDKCallback. Every message in this
     * class goes out through this method, and the log line records each payload.
     */
    public static void sendMessageToUnity(String func, String message) {
        PlainLogger.d(TAG + "sendMessageToUnity(...) called with func:" + func + " , message:" + message);
        UnityPlayer.UnitySendMessage("CPSSDKCallback", func, message);
    }

    /**
     * One listener object is handed to the SDK. Each override formats its result and forwards it,
     * so one SDK event gives one Unity message, except a successful login, which can give up to
     * three.
     */
    protected CpsSDKListener mSDKListener = new CpsSDKListener() {

        @Override
        public void onPayFinish(int code, String msg, FFOrder order) {
            PlainLogger.d(TAG + "CpsSDKListener#onPayFinish(...) called");
            // Payment results and repaired orders share PaymentCallback. TYPE_PAYMENT here and
            // TYPE_REPAIR in onRepairOrder are what tell them apart.
            sendMessageToUnity(PAYMENT_CALLBACK, formatOrder(TYPE_PAYMENT, code, msg, order).toString());
        }

        @Override
        public void onBindFinish(int code, String msg, FFUserInfo userInfo) {
            PlainLogger.d(TAG + "CpsSDKListener#onBindFinish(...) called with code:" + code + " , message:" + msg);
            if (userInfo != null) {
                PlainLogger.d(TAG + "CpsSDKListener#onBindFinish(...) called with userInfo:" + userInfo);
            }
            sendMessageToUnity(PASSPORT_CALLBACK, formatUserInfoResult(TYPE_BIND, code, msg, userInfo).toString());
        }

        @Override
        public void onLocalizedProducts(int code, String msg, List<FFProduct> products) {
            PlainLogger.d(TAG + "CpsSDKListener#onLocalizedProducts(...) called");
            sendMessageToUnity(PRODUCTS_CALLBACK, formatProducts(code, msg, products).toString());
        }

        @Override
        public void onLoginFinish(int code, String msg, FFUserInfo userInfo) {
            PlainLogger.d(TAG + "CpsSDKListener#onLoginFinish(...) called with code:" + code + " , message:" + msg);
            if (userInfo != null) {
                PlainLogger.d(TAG + "CpsSDKListener#onLoginFinish(...) called with userInfo:" + userInfo);
            }
            // The passport result is sent before the toast and e-mail steps, so a failure in those
            // later steps, which is swallowed, cannot hold it back.
            sendMessageToUnity(PASSPORT_CALLBACK, formatUserInfoResult(TYPE_LOGIN, code, msg, userInfo).toString());
            // The follow-up runs only with a user, a current activity and code 0. The toast text
            // is looked up by resource name from the static login type. Other login types get no
            // toast but still trigger the e-mail callback.
            if (userInfo != null) {

                try {
                    if (ActivityUtil.getInstance().getAct() != null) {
                        if (code == 0) {
                            // Login types: 13 Google, 10 Facebook, 1 guest
                            if (FFUserInfo.getLoginType() == 13) {
                                ToastUtils.showLong(ActivityUtil.getInstance().getAct(),
                                        GetResUtils.getString(ActivityUtil.getInstance().getAct(), "gdpr_googleGames_login_tips"));
                            } else if (FFUserInfo.getLoginType() == 10) {
                                ToastUtils.showLong(ActivityUtil.getInstance().getAct(),
                                        GetResUtils.getString(ActivityUtil.getInstance().getAct(), "gdpr_faceBook_login_tips"));
                            } else if (FFUserInfo.getLoginType() == 1) {
                                ToastUtils.showLong(ActivityUtil.getInstance().getAct(),
                                        GetResUtils.getString(ActivityUtil.getInstance().getAct(), "gdpr_guest_login_tips"));
                            }
                            BiTkaUserSetCallback(userInfo);
                        }

                    }
                } catch (Exception e) {

                }
            }

        }

        @Override
        public void onResetFinish(int code, String msg, FFUserInfo userInfo) {
            PlainLogger.d(TAG + "CpsSDKListener#onResetFinish(...) called");
            // Reset, switch and unbind differ only in the type constant. A null userInfo still
            // sends a message, with just code and message.
            sendMessageToUnity(PASSPORT_CALLBACK, formatUserInfoResult(TYPE_RESET, code, msg, userInfo).toString());
        }

        @Override
        public void onSwitchAccountFinish(int code, String msg, FFUserInfo userInfo) {
            PlainLogger.d(TAG + "CpsSDKListener#onSwitchAccountFinish(...) called");
            sendMessageToUnity(PASSPORT_CALLBACK, formatUserInfoResult(TYPE_SWITCH_ACCOUNT, code, msg, userInfo).toString());
        }

        @Override
        public void onUnbindFinish(int code, String msg, FFUserInfo userInfo) {
            PlainLogger.d(TAG + "CpsSDKListener#onUnbindFinish(...) called");
            sendMessageToUnity(PASSPORT_CALLBACK, formatUserInfoResult(TYPE_UNBIND, code, msg, userInfo).toString());
        }

        @Override
        public void onSDKInitFinish(int code, String msg) {
            PlainLogger.d(TAG + "CpsSDKListener#onSDKInitFinish(...) called with code:" + code + " , message:" + msg);
            // Init completion goes to PassportInitCallback as {code, message}, already serialized
            // by formatMessage.
            sendMessageToUnity(PassportInitCallback, formatMessage(code, msg));
        }

        @Override
        public void onAntiaddictCheckCallback(int code, String msg) {
            PlainLogger.d(TAG + "CpsSDKListener#onAntiaddictCheckCallback(...) called");
            // The anti-addiction, heartbeat and pay-check results use method names written as
            // literals, not constants, and each carries {code, message}.
            sendMessageToUnity("VerifyUserCallback", formatCodeMsg(code, msg).toString());
        }

        @Override
        public void onHeartCallback(int code, String msg) {
            PlainLogger.d(TAG + "CpsSDKListener#onHeartCallback(...) called");
            sendMessageToUnity("HeartCallback", formatCodeMsg(code, msg).toString());
        }

        @Override
        public void onPayCheckCallback(int code, String msg) {
            PlainLogger.d(TAG + "CpsSDKListener#onPayCheckCallback(...) called");
            sendMessageToUnity("OnPayCheckCallback", formatCodeMsg(code, msg).toString());
        }

        @Override
        public void onPurchasedFinish(FFOrder order) {
            // Builds the order fields inline instead of using formatOrder, so the message is the
            // bare order with no code, message, type, channel or adid. A null order makes the
            // first getter throw; the exception is caught and logged, and "{}" is still sent.
            PlainLogger.d(TAG + "CpsSDKListener#onPurchasedFinish(...) called");
            JSONObject json = new JSONObject();
            try {
                json.put("userId", order.getUserId());
                json.put("playerId", order.getPlayerId());
                json.put("serverId", order.getServerId());
                json.put("orderId", order.getOrderId());
                json.put("productId", order.getProductId());
                json.put("productName", order.getProductName());
                json.put("payload", order.getPayload());
                json.put("amount", order.getAmount());
                json.put("currency", order.getCurrency());
                json.put("transactionId", order.getTransactionId());

            } catch (Exception e) {
                PlainLogger.e(TAG + "onPurchasedFinish(...) called with error:" + e);
            }
            sendMessageToUnity(PURCHASED_CALLBACK, json.toString());
        }

        @Override
        public void onRepairOrder(int code, String msg, FFOrder order) {
            PlainLogger.d(TAG + "CpsSDKListener#onRepairOrder(...) called");
            sendMessageToUnity(PAYMENT_CALLBACK, formatOrder(TYPE_REPAIR, code, msg, order).toString());
        }

        @Override
        public void onNotificationClicked(String message) {
            PlainLogger.d(TAG + "CpsSDKListener#onNotificationClicked(...) called");
            // The notification payload is forwarded unchanged, so its format is whatever the SDK
            // supplies.
            sendMessageToUnity(NOTIFICATION_CALLBACK, message);
        }

        @Override
        public void OnReportProducts(String source, String code, String msg, String SDKVersion) {
            // Each OnReport* method pairs its key array with its value array by position. A new
            // field must be added to both arrays at the same index, or formatBidata pairs the
            // wrong value with a key or runs past the end of the value array.
            PlainLogger.d(TAG + "CpsSDKListener#OnReportProducts(...) called");
            sendMessageToUnity(BIREPORT_CALLBACK,
                    formatBidata("cps_products", new String[]{"cps_source", "cps_code", "cps_msg", "cps_sdk_version"}, new String[]{source, code, msg, SDKVersion}).toString());

        }

        @Override
        public void OnReportPayment(String eventRet, String source, String action, String code, String msg, String userId, String deviceId, String productId, String price, String currency, String orderId, String transactionId, String payload, String quantity, String SDKVersion) {
            PlainLogger.d(TAG + "CpsSDKListener#OnReportPayment(...) called");
            sendMessageToUnity(BIREPORT_CALLBACK,
                    formatBidata("cps_payment", new String[]{"cps_state", "cps_source", "cps_action", "cps_code", "cps_msg", "cps_userId", "cps_clientUuid", "cps_product_id", "cps_product_price", "cps_product_currency", "cps_orderid", "cps_trascationid", "cps_payload", "cps_quantity", "cps_sdk_version"}, new String[]{eventRet, source, action, code, msg, "cps_userId", "cps_clientUuid", productId, price, currency, orderId, transactionId, payload, quantity, SDKVersion}).toString());
        }

        @Override
        public void OnReportPassport(String eventRet, String subEvent, String source, String action, String code, String msg, String userId, String clientUuid, String SDKVersion) {
            PlainLogger.d(TAG + "CpsSDKListener#OnReportPassport(...) called");
            // A null or empty userId becomes the literal "cps_userId", and any other value is
            // trimmed, so " 1024 " is reported as "1024".
            if (TextUtils.isEmpty(userId)) {
                userId = "cps_userId";
            } else {
                userId = userId.trim();
            }

            sendMessageToUnity(BIREPORT_CALLBACK,
                    formatBidata("cps_passport", new String[]{"cps_state", "cps_sub_event", "cps_source", "cps_action", "cps_code", "cps_msg", "cps_userId", "cps_clientuuid", "cps_sdk_version"}, new String[]{eventRet, subEvent, source, action, code, msg, userId, "cps_clientuuid", SDKVersion}).toString());
        }


        @Override
        public void OnReportApiCost(String url, String status, String code, String msg, String cost, String SDKVersion) {
            PlainLogger.d(TAG + "CpsSDKListener#OnReportApiCost(...) called");
            sendMessageToUnity(BIREPORT_CALLBACK,
                    formatBidata("cps_apicost", new String[]{"cps_url", "cps_httpstatus", "cps_ret_code", "cps_ret_msg", "cps_cost", "cps_sdk_version"}, new String[]{url, status, code, msg, cost, SDKVersion}).toString());
        }

        @Override
        public void OnGdprAgreeHandler(boolean isAgree) {
            PlainLogger.d(TAG + "CpsSDKListener#OnGdprAgreeHandler(...) called with isagree:" + isAgree);
            // The consent result arrives as the text "true" or "false".
            sendMessageToUnity(GDPR_CALLBACK, String.valueOf(isAgree));
        }

        @Override
        public void OnReviewCompleteListener(boolean isSuccessful) {
            PlainLogger.d(TAG + "CpsSDKListener#OnReviewCompleteListener(...) called with isSuccessful:" + isSuccessful);
            // The review outcome is sent as "1" for success and "0" otherwise, unlike the
            // true/false text of the GDPR callback.
            sendMessageToUnity(REVIEW_CALLBACK, isSuccessful ? "1" : "0");
        }


        @Override
        public void onUnreadMessageCallback(int num) {
            PlainLogger.d(TAG + "CpsSDKListener#onUnreadMessageCallback(...) called with msgCount:" + num);
            // The unread count is sent as decimal text, so 3 becomes "3".
            sendMessageToUnity(AIHELP_MSG_COUNT_CALLBACK, num + "");
        }

        @Override
        public void onPingResultCallback(String result) {
            PlainLogger.d(TAG + "CpsSDKListener#onPingResultCallback(...) called with result:" + result);
            // The ping result string is forwarded as received.
            sendMessageToUnity(PING_RESULT_CALLBACK, result);
        }

    };

    /**
     * This listener is kept apart from mSDKListener because it implements a different interface.
     * It sends {orders, code, message} to HistoryOrdersCallback.
     */
    protected OnHistoryOrdersListener mHistoryOrdersListener = new OnHistoryOrdersListener() {

        @Override
        public void onHistoryOrders(int code, String msg, List<FFOrder> orders) {
            PlainLogger.d(TAG + "OnHistoryOrdersListener#onHistoryOrders(...) called");
            sendMessageToUnity(HISTORY_ORDERS_CALLBACK, formatOrders(code, msg, orders).toString());
        }
    };

    /**
     * Sends the linked Google and Facebook e-mail addresses to BiTkaUserSetCallback, skipping
     * empty values and the literal text "null". One JSON object is reused, so when both addresses
     * exist the game gets two messages: first {mail_google}, then {mail_google, mail_facebook}.
     * With only a Facebook address it gets one message. An error is logged and stops any sends
     * still to come.
     */
    private void BiTkaUserSetCallback(FFUserInfo userInfo) {
        PlainLogger.d(TAG + "BiTkaUserSetCallback(...) called");

        JSONObject json = new JSONObject();
        try {
            // 13: Google, 10: Facebook
            PlainLogger.d(TAG + "googleEmail:" + userInfo.getEmail(13));
            PlainLogger.d(TAG + "facebookEmail:" + userInfo.getEmail(10));
            if (!TextUtils.isEmpty(userInfo.getEmail(13)) && !userInfo.getEmail(13).equals("null")) {
                json.put("mail_google", userInfo.getEmail(13));
                sendMessageToUnity(BiTkaUserSet_CALLBACK, json.toString());
            }
            if (!TextUtils.isEmpty(userInfo.getEmail(10)) && !userInfo.getEmail(10).equals("null")) {
                json.put("mail_facebook", userInfo.getEmail(10));
                sendMessageToUnity(BiTkaUserSet_CALLBACK, json.toString());

            }
        } catch (Exception e) {
            PlainLogger.e(TAG + "BiTkaUserSetCallback(...) called with error:" + e);
        }
    }


}
