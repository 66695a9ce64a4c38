/*
 * Base for share content; SharePlugin calls fillIntent once on a fresh ACTION_SEND intent.
 */
package com.game.usdk.plugin.share.config;

import android.content.Context;
import android.content.Intent;

/**
 * 分享内容：各类型把自己的内容写进系统分享（ACTION_SEND）的 Intent
 */
public abstract class BaseShareConfig {

    public abstract void fillIntent(Context context, Intent intent);
}
