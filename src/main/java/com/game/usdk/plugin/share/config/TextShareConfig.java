/*
 * Shares text: content is the subject, and the body is content and desc on two lines, so "Hi" and
 * "Join" give "Hi\nJoin".
 */
package com.game.usdk.plugin.share.config;

import android.content.Context;
import android.content.Intent;

/**
 * 文字分享
 */
public class TextShareConfig extends BaseShareConfig {

    private String content;
    private String desc;

    public void setContent(String content) {
        this.content = content;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public void fillIntent(Context context, Intent intent) {
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content);
        intent.putExtra(Intent.EXTRA_TEXT, content + "\n" + desc);
    }
}
