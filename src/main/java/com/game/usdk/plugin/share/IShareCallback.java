/*
 * Receives the share result; SharePlugin fails with CODE_NO_CONFIG or CODE_SHARE_ERROR.
 */
package com.game.usdk.plugin.share;

/**
 * 分享回调
 */
public interface IShareCallback {

    void shareSuccess();

    void shareFail(int code, String msg);
}
