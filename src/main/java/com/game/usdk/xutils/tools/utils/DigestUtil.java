/*
 * Delegates MD5 hashing of a string to the base library's CommonUtils.
 */
package com.game.usdk.xutils.tools.utils;

/**
 * 摘要工具
 */
public class DigestUtil {

    public static String md5(String str) {
        return com.branefen.baselibs.utils.CommonUtils.getMd5EncryptionStr(str);
    }
}
