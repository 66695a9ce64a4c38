/*
 * Reads screen width and height in pixels from the context's resource DisplayMetrics; each
 * getInstance call creates a new object keeping the DisplayMetrics reference it found then.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtil {

    private final DisplayMetrics displayMetrics;

    private ScreenUtil(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public static ScreenUtil getInstance(Context context) {
        return new ScreenUtil(context);
    }

    public int getPxWidth() {
        return displayMetrics.widthPixels;
    }

    public int getPxHeight() {
        return displayMetrics.heightPixels;
    }
}
