package com.dalmevia.kds.core;

/**
 * A social friend as ConvertTools.formatFriends sends it to the game.
 */
public class FFFriend {
    /**
     * All three start as empty strings, and this class has no setters.
     */
    private String openId = "";
    private String nickname = "";
    private String avatarUrl = "";

    public String getOpenId() {
        return openId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
