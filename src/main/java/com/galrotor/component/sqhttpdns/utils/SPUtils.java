/*
 * Wraps one private SharedPreferences file, opened by the same name in every method, for storing,
 * reading and deleting key-value pairs. Each call first logs its arguments at info level. It then
 * returns early with an error log when the context is null, or when the key is empty where a key
 * is taken: checks give false, reads give null and writes do nothing. Writes are collected on an
 * editor and applied with commit(), which writes synchronously before returning, so a following
 * read on any thread sees the change.
 */
package com.galrotor.component.sqhttpdns.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences 工具类
 */
public class SPUtils {

    // 类名，用作日志前缀
    private static final String TAG = SPUtils.class.getSimpleName();
    // SP文件名
    private static final String SP_FILE_NAME = "sq_http_dns_file_data";

    // 清除所有
    public static void clearAll(Context context) {

        Logger.i(TAG + "==> clearAll(), context: " + context);

        if (context == null) {
            Logger.e(TAG + "==> clearAll(), context 不能为空！");
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Empties the whole file, not only keys this class wrote, so any other caller sharing this
        // file name loses its data too.
        editor.clear();
        editor.commit();

    }

    // 判断key是否存在
    public static boolean contains(Context context, String key) {

        Logger.i(TAG + "==> contains(), key: " + key);

        if (context == null) {
            Logger.e(TAG + "==> contains(), context 不能为空！");
            return false;
        }

        if (TextUtils.isEmpty(key)) {
            Logger.e(TAG + "==> contains(), key 不能为空！");
            return false;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // Still true for a key put() saved with a null value, because that stores an empty string
        // rather than removing the key.
        return sharedPreferences.contains(key);
    }

    // 获取key对应的值
    public static Object get(Context context, String key, Object defaultValue) {

        Logger.i(TAG + "==> get(), key: " + key + ", defaultValue: " + defaultValue);

        if (context == null) {
            Logger.e(TAG + "==> get(), context 不能为空！");
            // Returns null here, not defaultValue, so callers must null-check before unboxing the
            // result into a primitive.
            return null;
        }

        if (TextUtils.isEmpty(key)) {
            Logger.e(TAG + "==> get(), key 不能为空！");
            return null;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);

        // The type of defaultValue picks the getter, so it must match the type stored under the key
        // or the SharedPreferences getter throws. A null default reads a String and gives "" when
        // absent; other types, e.g. Double, return null.
        if (defaultValue == null) {
            return sharedPreferences.getString(key, "");
        } else if (defaultValue instanceof String) {
            return sharedPreferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultValue);
        }

        return null;
    }

    // 以key-value的形式保存数值
    public static void put(Context context, String key, Object value) {

        Logger.i(TAG + "==> put(), key: " + key + ", value: " + value);

        if (context == null) {
            Logger.e(TAG + "==> put(), context 不能为空！");
            return;
        }

        if (TextUtils.isEmpty(key)) {
            Logger.e(TAG + "==> put(), key 不能为空！");
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // A null value is stored as an empty string instead of removing the key: contains() then
        // stays true, and get() with a String default returns "".
        if (value == null) {
            editor.putString(key, "");
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is saved as its toString() text; a Double 1.5, for example, becomes
            // "1.5" and must be read back with a String default.
            editor.putString(key, value != null ? value.toString() : "");
        }

        editor.commit();

    }

    // 移除key对应的值
    public static void remove(Context context, String key) {

        Logger.i(TAG + "==> remove(), key: " + key);

        if (context == null) {
            Logger.e(TAG + "==> remove(), context 不能为空！");
            return;
        }

        if (TextUtils.isEmpty(key)) {
            Logger.e(TAG + "==> remove(), key 不能为空！");
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    // 移除所有以指定前缀开头的key
    public static void removeKeyByPrefix(Context context, String keyPrefix){

        Logger.i(TAG + "==> removeKeyByPrefix(), keyPrefix: " + keyPrefix);

        if (context == null) {
            Logger.e(TAG + "==> removeKeyByPrefix(), context 不能为空！");
            return;
        }

        if (TextUtils.isEmpty(keyPrefix)) {
            Logger.e(TAG + "==> removeKeyByPrefix(), key 不能为空！");
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Removals are queued on the editor, not made on the map being iterated, and take effect
        // only at commit().
        Map<String, ?> map = sharedPreferences.getAll();
        Set<String> keys = map.keySet();
        for (String key: keys){
            // The match is case-sensitive and includes the prefix itself: prefix "dns_" removes
            // "dns_" and "dns_a.com" but not "DNS_a.com".
            if (key.startsWith(keyPrefix)){
                editor.remove(key);
                Logger.i(TAG + "==> removeKeyByPrefix(), 移除key: " + key);
            }
        }

        // A single commit applies every queued removal at once.
        editor.commit();

    }

}
