/*
 * Hands out one random identifier per app install through a process-wide singleton. The first
 * getDeviceUUID call generates it and stores it in private shared preferences; later calls read it
 * back, so every caller gets the same string until the app data is cleared.
 */
package com.branefen.baselibs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备UUID：每次安装生成一次并保存
 */
public class DeviceUUIDFactory {

    private static final String PREFS_FILE = "device_uuid_file";
    private static final String PREFS_DEVICE_UUID = "device_uuid";

    /**
     * volatile, so the double-checked locking in getInstance makes the fully built object visible
     * to other threads.
     */
    private static volatile DeviceUUIDFactory instance;

    private final Context context;

    private DeviceUUIDFactory(Context context) {
        // Only the application context is kept, so the singleton holds no Activity alive. The
        // context given to the first getInstance call is used; contexts passed later are ignored.
        this.context = context.getApplicationContext();
    }

    public static DeviceUUIDFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceUUIDFactory.class) {
                if (instance == null) {
                    instance = new DeviceUUIDFactory(context);
                }
            }
        }
        return instance;
    }

    /**
     * The first call creates a random UUID and saves it; later calls return the saved one until
     * the app's data is cleared.
     */
    public synchronized String getDeviceUUID() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String uuid = prefs.getString(PREFS_DEVICE_UUID, "");
        // The method is synchronized, so two threads cannot both see an empty value and each store
        // a different UUID.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the value is on disk before the method returns.
            prefs.edit().putString(PREFS_DEVICE_UUID, uuid).commit();
        }
        return uuid;
    }
}
