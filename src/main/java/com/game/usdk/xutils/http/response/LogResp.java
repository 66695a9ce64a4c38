/*
 * Transport outcome that SDKTask serializes with Gson; the public field names become the JSON keys
 * succ, result and error.
 */
package com.game.usdk.xutils.http.response;

/**
 * 一次请求的传输结果：succ 表示请求是否送达并得到响应，result 为响应体，error 为失败原因
 */
public class LogResp {

    public boolean succ;
    public String result;
    public String error;

    public LogResp(boolean succ, String result, String error) {
        this.succ = succ;
        this.result = result;
        this.error = error;
    }

    public boolean isSucc() {
        return succ;
    }
}
