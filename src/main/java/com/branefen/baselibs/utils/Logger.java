package com.branefen.baselibs.utils;

import android.util.Log;

/**
 * 基础库日志打印工具
 */
public class Logger {

    public static final String TAG = "BaseLibs";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Messages without their own tag go out under the shared BaseLibs tag.
     */
    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
