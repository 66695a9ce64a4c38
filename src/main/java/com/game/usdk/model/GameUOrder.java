/*
 * Order details the game builds before a payment; setters fill them and only subscription,
 * cpOrderId, productId and realPayMoney can be read back. No setter validates input, so empty ids,
 * negative amounts or a null sign are kept exactly as given.
 */
package com.game.usdk.model;

/**
 * 支付订单
 */
public class GameUOrder {

    /**
     * Defaults to false when never set.
     */
    private boolean subscription;
    private String cpOrderId;
    private String productId;
    private String productName;
    /**
     * Held as a float, so an amount such as 0.1 is stored only approximately.
     */
    private float realPayMoney;
    private int radio;
    private int gameCoin;
    private int serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String orderTime;
    /**
     * Stored as given; nothing in this class computes or verifies it.
     */
    private String sign;
    private String childGameId;
    private String ext;

    public boolean isSubscription() {
        return subscription;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public float getRealPayMoney() {
        return realPayMoney;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRealPayMoney(float realPayMoney) {
        this.realPayMoney = realPayMoney;
    }

    public void setRadio(int radio) {
        this.radio = radio;
    }

    public void setGameCoin(int gameCoin) {
        this.gameCoin = gameCoin;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setChildGameId(String childGameId) {
        this.childGameId = childGameId;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
