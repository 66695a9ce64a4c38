package com.branefen.baselibs.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 通用工具类
 */
public class CommonUtils {

    /**
     * MD5 of the string's UTF-8 bytes as 32 lowercase hex characters, or "" when it fails.
     */
    public static String getMd5EncryptionStr(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
