/*
 * Callback the game implements to learn that the SDK's exit finished.
 */
package com.game.usdk.listener;

/**
 * 退出回调
 */
public interface GameUExitListener {

    void exitSuccess();
}
