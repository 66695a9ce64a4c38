/*
 * Three-way API result callback whose error path also receives the response data.
 */
package com.game.usdk.xutils.http;

/**
 * 接口回调：失败时也带上 data
 */
public interface GameUSDKCallback {

    void onSuccess(String data, String msg);

    void onError(int code, String msg, String data);

    void onNetError(String error);
}
