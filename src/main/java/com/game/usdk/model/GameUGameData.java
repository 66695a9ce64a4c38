/*
 * Holds one role snapshot that the game fills through setters; only zone and role identity can be
 * read back. Passed through DataReportManager.toParams, unset String fields are left out, while
 * the int fields dataType, balance, roleLevel and power are always sent, as 0 when never set. No
 * setter checks or converts its input.
 */
package com.game.usdk.model;

/**
 * 游戏角色数据，上报时按字段名作为参数发送
 */
public class GameUGameData {

    /**
     * Caller-chosen kind of snapshot; this class defines no values for it.
     */
    private int dataType;
    private String zoneId;
    private String zoneName;
    private String roleId;
    private String roleName;
    private String partyName;
    private String vipLevel;
    /**
     * Defaults to 0, so a zero balance cannot be told apart from one never set.
     */
    private int balance;
    private String roleType;
    private int roleLevel;
    private String roleBronLevel;
    private int power;
    /**
     * Times are kept as free-form strings; no format is applied or checked.
     */
    private String roleCTime;
    private String roleLevelMTime;
    /**
     * Coin totals are strings, unlike balance, and are never parsed here.
     */
    private String totleCoin;
    private String consumeCoin;

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleBronLevel(String roleBronLevel) {
        this.roleBronLevel = roleBronLevel;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }

    public void setTotleCoin(String totleCoin) {
        this.totleCoin = totleCoin;
    }

    public void setConsumeCoin(String consumeCoin) {
        this.consumeCoin = consumeCoin;
    }
}
