/*
 * Shares a link as plain text: the title becomes the subject, and the body holds title,
 * description and URL, each on its own line, in that order. thumbBmp and thumbUrl are stored by
 * their setters, but fillIntent does not read them.
 */
package com.game.usdk.plugin.share.config;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * 链接分享；系统分享只带文字，缩略图不随链接发送
 */
public class UrlShareConfig extends BaseShareConfig {

    private String title;
    private String desc;
    private String shareUrl;
    private Bitmap thumbBmp;
    private String thumbUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setThumbBmp(Bitmap thumbBmp) {
        this.thumbBmp = thumbBmp;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    @Override
    public void fillIntent(Context context, Intent intent) {
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + shareUrl);
    }
}
