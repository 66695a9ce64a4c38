/*
 * Same two-outcome shape as the logout callback, raised during an account switch.
 */
package com.game.usdk.listener;

/**
 * 切换账号回调：已登录时再次登录，先通知旧账号登出
 */
public interface GameUSwitchAccountListener {

    void logoutSuccess();

    void logoutFail(int code, String msg);
}
