/*
 * Thin wrappers over android.util.Log that write debug, info and warning messages under the single
 * tag GameUSDK.
 */
package com.game.usdk.xutils.tools.log;

import android.util.Log;

/**
 * SDK日志打印工具
 */
public class LoggerU {

    public static final String TAG = "GameUSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
