/*
 * Exposes the code and msg fields common to API responses through getters only; nothing in the
 * class sets them.
 */
package com.game.usdk.xutils.http.response;

/**
 * 接口响应的公共部分 {"code":1,"msg":"","data":...}
 */
public class NormalResp {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
