package com.game.usdk.xutils.http.net;

/**
 * 网络请求结果，回调在 NetworkUtils 的 Handler 线程
 */
public interface NetworkCallback {

    void onSuccess(String result);

    void onFailure(String error);
}
