/*
 * Sends messages to the Android log under one fixed tag, at debug, error, warn or info level;
 * setDebug(false) silences all four together, and logging starts enabled.
 */
package com.galrotor.component.sqhttpdns.utils;

import android.util.Log;

/**
 * @Description: HttpDns日志打印工具
 */
public class Logger {

    /**
     * Every message carries this tag, so filtering the log by it shows only these messages.
     */
    public static final String TAG = "SqHttpDns";

    // 是否需要打开日志
    private static boolean debug = true;

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void d(String text) {
        if (debug) {
            Log.d(TAG, text);
        }
    }

    public static void e(String text) {
        if (debug) {
            Log.e(TAG, text);
        }
    }

    public static void w(String text) {
        if (debug) {
            Log.w(TAG, text);
        }
    }

    public static void i(String text) {
        if (debug) {
            Log.i(TAG, text);
        }
    }

}
