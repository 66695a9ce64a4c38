/*
 * Hashes the app's own signing certificate: it asks PackageManager for this package with
 * GET_SIGNATURES and passes the first signature's char-string form to DigestUtil.md5.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.game.usdk.xutils.tools.log.LoggerU;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * 包签名的MD5，取不到签名时为空串
     */
    public static String getApkSignatureMD5(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                // Only the first signature is hashed, so with several signers the result follows
                // whichever the system lists first.
                return DigestUtil.md5(signatures[0].toCharsString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            LoggerU.w("getApkSignatureMD5() fail: " + e.getMessage());
        }
        // Also reached when the signature array is null or empty.
        return "";
    }
}
