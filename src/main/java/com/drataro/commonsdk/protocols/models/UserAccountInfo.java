/*
 * Keeps a user's info in two forms, a raw JSON string and a key-value map. After construction
 * neither is ever null, since the setters turn null or empty input into "" or a fresh empty map.
 * Each constructor fills at most one form and resets the other.
 */
package com.drataro.commonsdk.protocols.models;

import com.drataro.commonsdk.common.StringUtils;

import java.util.HashMap;

public class UserAccountInfo {

    private volatile String rawJsonUserInfo;
    private volatile HashMap<String, Object> mapUserInfo;

    public UserAccountInfo() {
        setRawJsonUserInfo("");
        setMapUserInfo(new HashMap<String, Object>());
    }

    public UserAccountInfo(String userInfo) {
        // 默认采用 Json String 记录用户信息
        setRawJsonUserInfo(userInfo);
        setMapUserInfo(new HashMap<String, Object>());
    }

    public UserAccountInfo(HashMap<String, Object> mapUserInfo) {
        setRawJsonUserInfo("");
        setMapUserInfo(mapUserInfo);
    }

    public void setRawJsonUserInfo(String userInfo) {
        if (StringUtils.isNullOrEmpty(userInfo)) {
            this.rawJsonUserInfo = "";
            return;
        }
        this.rawJsonUserInfo = userInfo;
    }

    public void setMapUserInfo(HashMap<String, Object> mapUserInfo) {
        if (mapUserInfo == null || mapUserInfo.isEmpty()) {
            this.mapUserInfo = new HashMap<>();
            return;
        }
        // Copies the caller's map, so later changes to that map don't reach this object. The copy
        // is shallow, and getMapUserInfo hands back this internal map itself.
        this.mapUserInfo = new HashMap<>(mapUserInfo);
    }

    public String getRawJsonUserInfo() {
        return this.rawJsonUserInfo;
    }

    public HashMap<String, Object> getMapUserInfo() {
        return this.mapUserInfo;
    }
}
