/*
 * Fills a share intent from an image: without a bitmap it sends description and URL as plain text;
 * with one it writes a PNG under the cache's share folder and shares it by content URI. That URI
 * uses the authority packageName + ".fileprovider", which the app must declare with a path
 * covering the folder.
 */
package com.game.usdk.plugin.share.config;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片分享：有图片时以 PNG 文件经 FileProvider 分享，否则分享图片地址
 */
public class ImageShareConfig extends BaseShareConfig {

    private String imageDesc;
    private String imageUrl;
    private Bitmap bitmap;

    public void setImageDesc(String imageDesc) {
        this.imageDesc = imageDesc;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void fillIntent(Context context, Intent intent) {
        intent.putExtra(Intent.EXTRA_TEXT, bitmap == null ? imageDesc + "\n" + imageUrl : imageDesc);
        if (bitmap == null) {
            intent.setType("text/plain");
            return;
        }
        File dir = new File(context.getCacheDir(), "share");
        // The timestamp keeps earlier share files from being overwritten; none are deleted here.
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
        try {
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            // Rethrown unchecked so SharePlugin's catch reports it as CODE_SHARE_ERROR.
            throw new IllegalStateException("share image not saved: " + e.getMessage(), e);
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without its own file access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
