/*
 * Read-only holder for the logged-in account's ids, token and name; the class never assigns them
 * itself, so a new instance returns null from every getter.
 */
package com.game.usdk.model;

/**
 * 登录用户；未登录时各字段为空
 */
public class GameUser {

    private String uid;
    private String puid;
    private String token;
    private String uname;

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public String getToken() {
        return token;
    }

    public String getUname() {
        return uname;
    }
}
