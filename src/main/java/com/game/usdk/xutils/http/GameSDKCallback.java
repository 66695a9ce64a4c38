/*
 * Three-way API result callback: success, API error code, or network failure.
 */
package com.game.usdk.xutils.http;

/**
 * 接口回调：code 为 1 时成功
 */
public interface GameSDKCallback {

    void onSuccess(String data, String msg);

    void onError(int code, String msg);

    void onNetError(String error);
}
