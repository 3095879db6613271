/*
 * Holds one logged-in account: its ids, session key, new-user flag, creation time, game
 * parameters, verification info and social bindings keyed by an integer type. Callers fill it
 * through setters. toJSON and toString then turn that state into a JSON object or a log string,
 * and getEmail reads a binding only when the shared login type matches. The login type is static,
 * so every instance sees the last value set by any caller.
 */
package com.dalmevia.kds.core.account;

import com.dalmevia.kds.core.social.FFSocialUser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FFUserInfo implements Serializable {

    /**
     * Shared by all instances and may be written from any thread; volatile makes each write
     * visible to readers such as getEmail.
     */
    private static volatile int loginType;
    private static final long serialVersionUID = 7383228818397025274L;
    /**
     * Keyed by binding type with one entry per type, so setting the same type again replaces its
     * earlier entry.
     */
    private final Map<Integer, FFSocialUser> bindInfos; // 绑定信息
    /**
     * The constructor leaves this null; while it is unset, toJSON writes the string "{}" in its
     * place.
     */
    private FFGameParams gameParams;
    private String clientId;
    private String userId; // FPID
    private String sessionKey;
    private boolean isNew; // 是否新用户，默认为false
    private long userIdCreateTs; // userId 生成时间
    private VnIDVerificationInfo verificationInfo; // VnID认证信息

    /**
     * Strings start empty rather than null and the verification info is created up front, so
     * toJSON and toString work on a fresh object; gameParams stays null.
     */
    public FFUserInfo() {
        clientId = "";
        userId = "";
        sessionKey = "";
        isNew = false;
        userIdCreateTs = 0;
        bindInfos = new HashMap<>();
        verificationInfo = new VnIDVerificationInfo();
    }

    public static void setLoginType(int type) {
        loginType = type;
    }

    public static int getLoginType() {
        return loginType;
    }

    /**
     * Returns null when no binding of that type has been set.
     */
    public FFSocialUser getBindInfo(int type) {
        if (bindInfos.containsKey(type))
            return bindInfos.get(type);
        return null;
    }

    public void setBindInfo(int type, FFSocialUser bindInfo) {
        bindInfos.put(type, bindInfo);
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public long getUserIdCreateTs() {
        return userIdCreateTs;
    }

    public void setUserIdCreateTs(long userIdCreateTs) {
        this.userIdCreateTs = userIdCreateTs;
    }

    public FFGameParams getGameParams() {
        return gameParams;
    }

    public void setGameParams(FFGameParams gameParams) {
        this.gameParams = gameParams;
    }

    public VnIDVerificationInfo getVerificationInfo() {
        return verificationInfo;
    }

    public void setVerificationInfo(VnIDVerificationInfo verificationInfo) {
        this.verificationInfo = verificationInfo;
    }

    @Override
    public String toString() {
        return "FFUserInfo{" +
                "clientId='" + clientId + '\'' +
                ", fpid='" + userId + '\'' +
                ", sessionKey='" + sessionKey + '\'' +
                ", isNew=" + isNew +
                ", userIdCreateTs=" + userIdCreateTs +
                ", bindInfos=" + bindInfos + bindInfoSerialize() +
                ", gameParams=" + gameParams +
                ", verificationInfo=" + verificationInfo.toString() +
                '}';
    }

    /**
     * Builds one entry per binding in HashMap order, each starting with a newline. For example,
     * keys 10 and 13 give "\n10=A, \n13=B" once the trailing ", " is cut. An empty map gives an
     * empty string, because the length check fails.
     */
    private String bindInfoSerialize() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int key : bindInfos.keySet()) {
            stringBuilder.append("\n").append(key).append("=").append(bindInfos.get(key)).append(", ");
        }
        // 去除最后的", "
        if (stringBuilder.length() > 2) {
            stringBuilder.setLength(stringBuilder.length() - 2);
        }
        return stringBuilder.toString();
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("clientId", clientId);
            jsonObject.put("fpid", userId);
            jsonObject.put("sessionKey", sessionKey);
            jsonObject.put("isNew", isNew);
            jsonObject.put("userIdCreateTs", userIdCreateTs);

            // Facebook bind data
            FFSocialUser facebookInfo = bindInfos.get(10);
            // A missing binding is written as the string "{}" rather than an empty JSON object, so
            // readers of this field may see a string value.
            if (facebookInfo != null) {
                jsonObject.put("facebookSocialData", facebookInfo.toJSON());
            } else jsonObject.put("facebookSocialData", "{}");

            // twitter bind type
            FFSocialUser twitterInfo = bindInfos.get(15);
            if (twitterInfo != null) {
                jsonObject.put("twitterSocialData", twitterInfo.toJSON());
            } else jsonObject.put("twitterSocialData", "{}");

            // Keys 13, 21 and 102 fill the google, vk and email fields in the same way as the
            // Facebook and Twitter keys.
            FFSocialUser googleInfo = bindInfos.get(13);
            if (googleInfo != null) {
                jsonObject.put("googleSocialData", googleInfo.toJSON());
            } else jsonObject.put("googleSocialData", "{}");

            FFSocialUser vkInfo = bindInfos.get(21);
            if (vkInfo != null) {
                jsonObject.put("vkSocialData", vkInfo.toJSON());
            } else jsonObject.put("vkSocialData", "{}");

            FFSocialUser emailInfo = bindInfos.get(102);
            if (emailInfo != null) {
                jsonObject.put("emailSocialData", emailInfo.toJSON());
            } else jsonObject.put("emailSocialData", "{}");

            if (gameParams != null) {
                jsonObject.put("gameParams", gameParams.toJSON());
            }else jsonObject.put("gameParams", "{}");

            // Only status, msg and data are copied; a verificationInfo set to null through the
            // setter yields the string "{}".
            if (verificationInfo != null) {
                JSONObject verificationInfoJson = new JSONObject();
                verificationInfoJson.put("status", verificationInfo.getStatus());
                verificationInfoJson.put("msg", verificationInfo.getMsg());
                verificationInfoJson.put("data", verificationInfo.getData());
                jsonObject.put("verificationInfo", verificationInfoJson);
            } else jsonObject.put("verificationInfo", "{}");

        } catch (Exception ignored) {
        }
        // The object exists before the first put, so the result is never null; a failure part way
        // keeps the fields already put and skips the rest.
        return jsonObject;
    }

    /**
     * Returns the bound email only when the static login type equals the argument and a binding of
     * that type exists; otherwise it returns "". For example, with login type 10, getEmail(10)
     * gives the type-10 binding's email and getEmail(13) gives "".
     */
    public String getEmail(int LoginType) {
        if (getLoginType() == LoginType) {
            FFSocialUser bindInfo = bindInfos.get(LoginType);
            if (bindInfo != null) {
                return bindInfo.email;
            }
        }
        return "";
    }
}
