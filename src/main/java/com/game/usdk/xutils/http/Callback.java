package com.game.usdk.xutils.http;

/**
 * 原始响应回调，response 为 LogResp 的 JSON
 */
public interface Callback {

    void onResponse(String response);
}
