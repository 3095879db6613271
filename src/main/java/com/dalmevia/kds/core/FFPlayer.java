/*
 * Mutable holder of the role's identity and progress, with a getter and setter per field and no
 * checks. The five strings start empty, so a fresh player is null-free, but the setters accept
 * null and keep it.
 */
package com.dalmevia.kds.core;

/**
 * The game's player (role) as the game reports it at enterGame. Strings start empty.
 */
public class FFPlayer {
    private String playerId = "";
    private String playerName = "";
    private String serverId = "";
    /**
     * Levels are kept as text, not numbers, so comparing them needs parsing by the caller.
     */
    private String level = "";
    private String vipLevel = "";
    /**
     * Starts at 0 until set; its unit is not fixed here.
     */
    private long createTime;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        return "FFPlayer{playerId='" + playerId + "', playerName='" + playerName + "', serverId='" + serverId
                + "', level='" + level + "', vipLevel='" + vipLevel + "', createTime=" + createTime + "}";
    }
}
