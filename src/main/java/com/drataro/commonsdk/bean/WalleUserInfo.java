/*
 * Holds the current user's session data: ids, session key with its timeout, first-login details,
 * optional game server params and a per-login-type map of bind data. One static reference makes an
 * instance reachable through getInstance. Constructing any instance replaces that reference, and
 * getInstance creates one lazily only when none exists yet. The login type is a static field, so
 * it is shared by every instance even though it is read and written through instance methods.
 * toJSON and toString expose only part of the fields.
 */
package com.drataro.commonsdk.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalleUserInfo {

    /**
     * Static, so setLoginType on any instance changes the value that every instance reports. It
     * starts as TYPE_GUEST (100).
     */
    private static int loginType = WalleType.TYPE_GUEST;
    private static WalleUserInfo walleUserInfo;

    /**
     * SDKid
     */
    private String appId = "";

    /**
     * 设备ID
     */
    private String deviceUuid = "";

    /**
     * 用户ID
     */
    private String userId = "";

    /**
     * 会话key
     */
    private String sessionKey = "";

    /**
     * 会话key 过期时间
     */
    private long sessionKeyTimeout = 0;

    /**
     * 首次登陆标志
     */
    private boolean firstLoginFlag = false;

    /**
     * 首次登陆时间
     */
    private long firstLoginTime = 0;

    /**
     * 游戏类型
     */
    private int gameType = 0;

    /**
     * 游戏其他登录信息
     */
    private WalleGameParams gameParams;

    /**
     * Keyed by login type code. Each login type holds at most one WalleUserData, and setting the
     * same type again replaces the earlier entry.
     */
    private final Map<Integer, WalleUserData> bindInfo = new HashMap<>();


    /**
     * Each new instance becomes the shared one, so a later new WalleUserInfo() makes getInstance
     * return that instance instead of the earlier one.
     */
    public WalleUserInfo() {
        walleUserInfo = this;
    }

    /**
     * Creates an instance only when none has been built yet. Otherwise it returns the most
     * recently constructed instance.
     */
    public static WalleUserInfo getInstance() {
        if (walleUserInfo == null) {
            walleUserInfo = new WalleUserInfo();
        }
        return walleUserInfo;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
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

    public long getSessionKeyTimeout() {
        return sessionKeyTimeout;
    }

    public void setSessionKeyTimeout(long sessionKeyTimeout) {
        this.sessionKeyTimeout = sessionKeyTimeout;
    }

    public boolean isFirstLoginFlag() {
        return firstLoginFlag;
    }

    public void setFirstLoginFlag(boolean firstLoginFlag) {
        this.firstLoginFlag = firstLoginFlag;
    }

    public long getFirstLoginTime() {
        return firstLoginTime;
    }

    public void setFirstLoginTime(long firstLoginTime) {
        this.firstLoginTime = firstLoginTime;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public WalleGameParams getGameParams() {
        return gameParams;
    }

    public void setGameParams(WalleGameParams gameParams) {
        this.gameParams = gameParams;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        WalleUserInfo.loginType = loginType;
    }

    public WalleUserData getBindInfo(@WalleType.WalleLoginType int type) {
        // Returns null both for a type that was never set and for a type stored with a null value.
        if (bindInfo.containsKey(type)) return bindInfo.get(type);
        return null;
    }

    public void setBindInfo(@WalleType.WalleLoginType int type, WalleUserData data) {
        bindInfo.put(type, data);
    }


    @Override
    public String toString() {
        return "UserInfo{" +
                ", deviceUuid='" + deviceUuid + '\'' +
                ", userId='" + userId + '\'' +
                ", sessionKey='" + sessionKey + '\'' +
                ", firstLoginFlag=" + firstLoginFlag +
                ", firstLoginTime=" + firstLoginTime +
                ", gameParams=" + gameParams +
                '}';
    }

    /**
     * Writes only deviceUuid, userId, sessionKey, firstLoginFlag, firstLoginTime and gameParams.
     * appId, sessionKeyTimeout, gameType, loginType and the bind map are left out.
     */
    public JSONObject toJSON() {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("deviceUuid", deviceUuid);
            jsonObj.put("userId", userId);
            jsonObj.put("sessionKey", sessionKey);
            jsonObj.put("firstLoginFlag", firstLoginFlag);
            jsonObj.put("firstLoginTime", firstLoginTime);

            if (gameParams != null) {
                jsonObj.put("gameParams", gameParams.toJSON());
            } else {
                // Without params, the value is the string "{}" rather than a nested JSONObject, so
                // readers see a different JSON type than when params are present.
                jsonObj.put("gameParams", "{}");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put throws, the exception is printed and the object is returned with only the keys
        // written before the failure.
        return jsonObj;
    }

    /**
     * Holds server connection details as strings plus an int status. The fixed serialVersionUID
     * keeps serialized forms compatible while the fields stay the same.
     */
    public static class WalleGameParams implements Serializable {
        private static final long serialVersionUID = -2343112480996372765L;
        private String host = ""; // 主机地址
        private String port = ""; // 端口
        private int status; // 状态

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return "GameParams{" +
                    "host='" + host + '\'' +
                    ", port='" + port + '\'' +
                    ", status=" + status +
                    '}';
        }

        /**
         * Writes all three fields. Host and port default to "" and status to 0, so a fresh object
         * gives host "", port "" and status 0.
         */
        public JSONObject toJSON() {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject();
                jsonObj.put("host", host);
                jsonObj.put("port", port);
                jsonObj.put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObj;
        }
    }
}
