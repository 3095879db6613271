/*
 * Delivers SDK results to the Unity game by name. sendMessageToUnity calls Unity's
 * UnitySendMessage on the GameObject named CPSSDKCallback, passing one of the callback constants
 * as the method name and a string message as the argument. The inherited ConvertTools formatters
 * produce JSON text suitable for that argument.
 */
package com.drataro.commonsdk.bridge.base;

import com.unity3d.player.UnityPlayer;

public class UnityMessage extends ConvertTools {
    public static final String TAG = "UnityMessage";

    //unity callback method name 
    public static final String INVITE_CALLBACK = "InviteCallback";
    public static final String FRIENDS_CALLBACK = "FriendsCallback";
    public static final String PAYMENT_CALLBACK = "PaymentCallback";
    public static final String PASSPORT_CALLBACK = "PassportCallback";
    public static final String REQUEST_CALLBACK = "RequestCallback";
    public static final String PURCHASED_CALLBACK = "PurchasedCallback";
    public static final String REVIEW_CALLBACK = "ReviewCallback";
    public static final String HISTORY_ORDERS_CALLBACK = "HistoryOrdersCallback";
    public static final String PRODUCTS_CALLBACK = "ProductsCallback";
    public static final String WEB_VIEW_CALLBACK = "WebViewCallback";
    public static final String RUM_CALLBACK = "RUMCallback";
    public static final String UMP_CALLBACK = "UMPCallback";
    public static final String BIREPORT_CALLBACK = "BireportCallback";
    public static final String HEADSET_CALLBACK = "HeadsetCallback";
    public static final String GDPR_CALLBACK = "GdprCallback";
    public static final String REQUEST_PERMISSION_CALLBACK = "RequestAuthorizationCallback";
    public static final String GRANTED_PERMISSION_CALLBACK = "AuthorizedCallback";
    public static final String EXIT_CALLBACK = "ExitCallback";
    public static final String AIHELP_MSG_COUNT_CALLBACK = "AIHelpMsgCountCallback";
    public static final String NOTIFICATION_CALLBACK = "RecvNotificationCallback";
    public static final String DEEP_LINK_CALLBACK = "DeepLinkCallback";
    public static final String CONVERSION_DATA_CALLBACK = "ConversiondataCallback";
    public static final String PUSH_DEVICE_TOKEN_CALLBACK = "PushDeviceTokenCallback";
    public static final String REGISTER_NOTIFICATION_CALLBACK = "RegistNotificationsCallback";
    static public  final String HAS_GRANTED_CALLBACK = "HasGrantedCallback";

    public static final  String SHARE_LINK_CALLBACK = "ShareLinkCallback";
    public static final  String SHARE_PHOTO_CALLBACK = "SharePhotoCallback";
    public static final  String SCREEN_CHANGED_CALLBACK = "ScreenChangedCallback";
    public static final  String SURVEY_CALLBACK = "SurveyCallback";
    public static final  String PassportInitCallback = "PassportInitCallback";




    //type
    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_RESET = 1;
    public static final int TYPE_SWITCH_ACCOUNT = 2;
    public static final int TYPE_BIND = 3;
    public static final int TYPE_LOGOUT = 4;
    public static final int TYPE_UNBIND = 5;

    public static final int TYPE_PAYMENT = 0;
    public static final int TYPE_REPAIR = 1;

    /**
     * UnitySendMessage takes the GameObject name, the method name and a single string argument;
     * Unity invokes the method later on its own main thread, so this call returns before the game
     * handles the message.
     */
    public static void sendMessageToUnity(String callback, String message) {
        UnityPlayer.UnitySendMessage("CPSSDKCallback", callback, message);
    }

}
