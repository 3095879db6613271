package com.drataro.commonsdk.bean;

/**
 * @Description: 角色信息，用于SDK方法调用时传递相关信息
 */
public class WalleRoleInfo {

    /**
     * Holds the most recently constructed instance, not a fixed singleton.
     */
    private static WalleRoleInfo walleRoleInfo;

    /**
     * Every construction through this constructor replaces the shared instance, so getInstance
     * returns whichever object was built last this way.
     */
    public WalleRoleInfo() {
        walleRoleInfo = this;
    }

    /**
     * Creates an empty instance only when none was ever built; not synchronized, so concurrent
     * first calls may create two.
     */
    public static WalleRoleInfo getInstance() {
        if (walleRoleInfo == null) {
            walleRoleInfo = new WalleRoleInfo();
        }
        return walleRoleInfo;
    }

    /**
     * 区ID
     */
    private String serverId;

    /**
     * 区名
     */
    private String serverName;

    /**
     * 角色ID
     */
    private String roleId;

    /**
     * 角色名
     */
    private String roleName;

    /**
     * 角色等级
     */
    private String roleLevel;

    /**
     * vip等级
     */
    private String vipLevel;

    /**
     * 角色游戏币余额
     */
    private String balance;

    /**
     * 世界ID 或 服务器ID
     */
    private String partyId;

    /**
     * 党派ID 或 服务器名
     */
    private String partyName;

    /**
     * 角色创建时间
     */
    private String roleCreateTime;

    /**
     * 设置区ID
     *
     * @param serverId 区ID
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * 设置区名
     *
     * @param serverName 区名
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * 设置角色ID
     *
     * @param roleId 角色ID
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * 设置角色名
     *
     * @param roleName 角色名
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * 设置角色等级
     *
     * @param roleLevel 角色等级
     */
    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * 设置vip等级
     *
     * @param vipLevel vip等级
     */
    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * 设置游戏币余额
     *
     * @param balance 游戏币余额
     */
    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * 世界ID 或 服务器ID
     *
     * @param partyId 世界ID 或 服务器ID
     */
    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    /**
     * 党派ID 或 服务器名
     *
     * @param partyName 党派ID 或 服务器名
     */
    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    /**
     * 角色创建时间
     *
     * @param roleCreateTime 角色创建时间
     */
    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    /**
     * 获取区ID
     *
     * @return String 区ID
     */
    public String getServerId() {
        return this.serverId;
    }

    /**
     * 获取区名
     *
     * @return String 区名
     */
    public String getServerName() {
        return this.serverName;
    }

    /**
     * 获取角色ID
     *
     * @return String 角色ID
     */
    public String getRoleId() {
        return this.roleId;
    }

    /**
     * 获取角色名
     *
     * @return String 角色名
     */
    public String getRoleName() {
        return this.roleName;
    }

    /**
     * 获取角色等级
     *
     * @return String 角色等级
     */
    public String getRoleLevel() {
        return this.roleLevel;
    }

    /**
     * 获取Vip等级
     *
     * @return String Vip等级
     */
    public String getVipLevel() {
        return this.vipLevel;
    }

    /**
     * 获取游戏币余额
     *
     * @return String 游戏币余额
     */
    public String getBalance() {
        return this.balance;
    }

    /**
     * 获取党派Id
     *
     * @return String 党派Id
     */
    public String getPartyId() {
        return this.partyId;
    }

    /**
     * 获取党派名称
     *
     * @return String 党派名称
     */
    public String getPartyName() {
        return this.partyName;
    }

    /**
     * 获取角色创建时间
     *
     * @return String 角色创建时间
     */
    public String getRoleCreateTime() {
        return this.roleCreateTime;
    }

    /**
     * Unlike the no-argument constructor, this one does not register itself, so getInstance does
     * not see objects built here.
     */
    public WalleRoleInfo(String serverId, String serverName, String roleId, String roleName,
                         String roleLevel, String vipLevel, String balance, String partyId,
                         String partyName, String roleCreateTime) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.balance = balance;
        this.partyId = partyId;
        this.partyName = partyName;
        this.roleCreateTime = roleCreateTime;
    }

    @Override
    public String toString() {
        // Labelled GameRoleInfo rather than the class name; log searches should use that label.
        return "GameRoleInfo{" +
                "serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", vipLevel='" + vipLevel + '\'' +
                ", balance='" + balance + '\'' +
                ", partyId='" + partyId + '\'' +
                ", partyName='" + partyName + '\'' +
                ", roleCreateTime='" + roleCreateTime + '\'' +
                '}';
    }

}
