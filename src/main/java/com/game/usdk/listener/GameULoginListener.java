/*
 * Receives the login outcome: the GameUser on success, else code and message.
 */
package com.game.usdk.listener;

import com.game.usdk.model.GameUser;

/**
 * 登录回调
 */
public interface GameULoginListener {

    void loginSuccess(GameUser gameUser);

    void loginFail(int code, String msg);
}
