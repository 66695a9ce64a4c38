/*
 * Receives the logout outcome: success, or a failure code with its message.
 */
package com.game.usdk.listener;

/**
 * 登出回调
 */
public interface GameULogoutListener {

    void logoutSuccess();

    void logoutFail(int code, String msg);
}
