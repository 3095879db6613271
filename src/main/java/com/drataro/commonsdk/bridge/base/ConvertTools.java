/*
 * Builds the JSON payloads handed back to the Unity side and to BI reporting. Each formatter fills
 * a fresh JSONObject field by field and catches the exceptions it expects, so a failing put leaves
 * the later fields out instead of aborting the caller. Result envelopes put a top-level "type"
 * next to "result", which nests code, message and an optional user or order object. The simpler
 * formatters return flat code and message, either as an object or as a string. The protected
 * formatBiData is the helper subclasses use to turn parallel key and value arrays into a tracking
 * event.
 */
package com.drataro.commonsdk.bridge.base;

import android.text.TextUtils;

import com.drataro.commonsdk.WalleSDK;
import com.drataro.commonsdk.bean.WalleOrderInfo;
import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.bean.WalleType;
import com.drataro.commonsdk.bean.WalleUserData;
import com.drataro.commonsdk.bean.WalleUserInfo;
import com.drataro.commonsdk.data.WalleAppData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertTools {
    private static ConvertTools _INSTANCE=null;
    /**
     * Lazily creates one shared instance; this class is also the base of UnityMessage and, through
     * it, of the BI manager.
     */
    public static ConvertTools getInstance(){
        if (_INSTANCE==null){
            _INSTANCE=new ConvertTools();
        }
        return _INSTANCE;
    }

    /**
     * Copies a bound account into the openId, nickname, avatarUrl, email, type and token keys;
     * bindType is written as given, so callers pass the matching WalleType constant.
     */
    private static JSONObject fullBindInfo(WalleUserData userData, int bindType){
        JSONObject obj = new JSONObject();
        try {
            obj.put("openId", userData.id);
            obj.put("nickname", userData.name);
            obj.put("avatarUrl", userData.avatar);
            obj.put("email", userData.email);
            obj.put("type", bindType);
            obj.put("token", userData.token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * With a null userInfo the result carries only code and message, with no user key; the
     * facebook and google entries appear only when that binding exists.
     */
    public static JSONObject formatUserInfoResult(int type, int errorCode, String message, WalleUserInfo userInfo) {
        JSONObject json = new JSONObject();

        try {

            JSONObject resultObj = new JSONObject();

            JSONObject userObj = new JSONObject();
            if(userInfo != null){
                WalleUserData facebookInfo = userInfo.getBindInfo(WalleType.TYPE_FACEBOOK);
                if(facebookInfo != null){
                    userObj.put("facebook", fullBindInfo(facebookInfo,WalleType.TYPE_FACEBOOK));
                }

                WalleUserData googleInfo = userInfo.getBindInfo(WalleType.TYPE_GOOGLE);
                if(googleInfo != null){
                    userObj.put("google", fullBindInfo(googleInfo,WalleType.TYPE_GOOGLE));
                }



                userObj.put("appId", userInfo.getAppId());
                userObj.put("deviceUuid", userInfo.getDeviceUuid());
                userObj.put("userId", userInfo.getUserId());
                userObj.put("sessionKey", userInfo.getSessionKey());
                userObj.put("sessionKeyTimeout", userInfo.getSessionKeyTimeout());
                userObj.put("firstLoginFlag", userInfo.isFirstLoginFlag());
                userObj.put("firstLoginTime", userInfo.getFirstLoginTime());
                // This is the user's login type, separate from the type argument written at the
                // top level.
                userObj.put("type", userInfo.getLoginType());
                userObj.put("gameType",userInfo.getGameType());

                resultObj.put("user", userObj);
            }


            resultObj.put("code", errorCode);
            resultObj.put("message", message);
            json.put("type", type);
            json.put("result", resultObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
    /**
     * Writes four fixed header fields, then one field per key, taking the value at the same index;
     * null or empty values become "", so key {"cps_msg"} with value {null} yields "cps_msg":"".
     * The loop runs over key.length, so value must have at least that many entries.
     */
    protected JSONObject formatBiData(String eventName, String[] key, String[] value) {
        JSONObject json = new JSONObject();
        try {
            json.put("cps_eventname", eventName);
            json.put("cps_deviceid", "cps_deviceid");
            json.put("cps_channel", WalleAppData.getInstance().getChannel());
            json.put("sub_channel", WalleAppData.getSubChannel(WalleSDK.getInstance().getActivity()));
            for (int i = 0; i < key.length; i++) {
                json.put(key[i], TextUtils.isEmpty(value[i]) ? "" : value[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * On a null or empty list only code and message are returned, with no products array. Every
     * product gets amount "0", and any Throwable is swallowed, not only JSONException.
     */
    public JSONObject createLocalizedProductsDetailsForCallback(int code, String message, List<WallePayInfo> list) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
            if (list == null || list.isEmpty()) {
                return json;
            }
            JSONArray arr = new JSONArray();
            for (WallePayInfo data : list) {
                JSONObject obj = new JSONObject();
                obj.put("productId", data.getProductId());
                obj.put("title", data.getProductName());
                obj.put("description", data.getProductDesc());
                obj.put("currency", data.getCurrency());
                obj.put("price", data.getProductPrice());
                obj.put("amount", "0");
                arr.put(obj);
            }
            json.put("products", arr);
        } catch (Throwable ignored) {
        }
        return json;
    }

    /**
     * Same envelope as formatUserInfoResult, with an order object in place of the user one when
     * orderInfo is present.
     */
    public JSONObject formatOrder(int type, int errorCode, String message, WalleOrderInfo orderInfo) {
        JSONObject json = new JSONObject();

        try {
            JSONObject resultJson = new JSONObject();

            if (orderInfo != null) {
                JSONObject orderJson = new JSONObject();

                orderJson.put("userId", orderInfo.getUserId());
                orderJson.put("playerId", orderInfo.getPlayerId());
                orderJson.put("serverId", orderInfo.getServerId());
                orderJson.put("orderId", orderInfo.getOrderId());
                orderJson.put("productId", orderInfo.getProductId());
                orderJson.put("productName", orderInfo.getProductName());
                orderJson.put("payload", orderInfo.getPayload());
                orderJson.put("amount", orderInfo.getAmount());
                orderJson.put("currency", orderInfo.getCurrency());
                orderJson.put("transactionId", orderInfo.getTransactionId());
                orderJson.put("channel", orderInfo.getChannel());

                resultJson.put("order", orderJson);
            }

            resultJson.put("code", errorCode);
            resultJson.put("message", message);
            json.put("type", type);
            json.put("result", resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Returns the object itself, while formatMessage returns the same two fields as a string.
     */
    public JSONObject formatCodeMsg(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * recipients is added only when non-empty and requestId only when non-empty, so receivers must
     * treat both as optional.
     */
    public String formatGameRequestMessage(int code, String message, String requestId, List<String> recipients) {
        JSONObject json = new JSONObject();
        try {

            if (recipients != null && recipients.size() > 0) {
                JSONArray recipientsArray = new JSONArray();
                for (String r : recipients) {
                    recipientsArray.put(r);
                }

                json.put("recipients", recipientsArray);
            }

            if (!TextUtils.isEmpty(requestId)) {
                json.put("requestId", requestId);
            }

            json.put("code", code);
            json.put("message", message);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public String formatMessage(int code, String message) {
        JSONObject json = new JSONObject();
        try {

            json.put("code", code);
            json.put("message", message);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

}
