/*
 * Reads this app's own package data from PackageManager: version code and name through a shared
 * lookup with flags 0, and application meta-data through a separate GET_META_DATA lookup. Each
 * entry point logs a lookup failure as a warning and returns a fallback instead of throwing.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.game.usdk.xutils.tools.log.LoggerU;

/**
 * 本地包信息工具
 */
public class LocalUtil {

    public static String getPackageVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is turned into text, so version 12 comes back as "12"; "" means the lookup
        // failed.
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getPackageVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * 清单中 application 的 meta-data，SDK的配置项都在这里
     */
    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LoggerU.w("getMetaData() fail: " + e.getMessage());
        }
        // An empty Bundle is returned both when the lookup fails and when the manifest declares no
        // meta-data, so callers can read keys without a null check.
        return new Bundle();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LoggerU.w("getPackageInfo() fail: " + e.getMessage());
            return null;
        }
    }
}
