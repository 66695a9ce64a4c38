/*
 * Static accessors for device and app identifiers: Harmony detection, telephony device id, Android
 * ID, hardware serial and app version name. init stores the application context that the
 * context-dependent getters need. Each string getter turns a null result or a permission failure
 * into an empty string, so callers never get null.
 */
package com.galrotor.component.deviceinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * 设备信息。init 之前没有上下文，依赖上下文的方法返回 ""。
 */
public class DeviceInfo {

    /**
     * Application context shared by every getter. It is set only through init and lives for the
     * whole process.
     */
    private static Context context;

    public static void init(Context context) {
        // Storing the application context rather than the one passed in avoids holding an Activity
        // beyond its life.
        DeviceInfo.context = context.getApplicationContext();
    }

    /**
     * Harmony devices expose com.huawei.system.BuildEx, whose getOsBrand() answers "harmony";
     * any other device lacks the class.
     */
    public static boolean isHarmonyOS() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildExClass.getMethod("getOsBrand");
            // If getOsBrand is static, the Class object passed to invoke is ignored as the
            // receiver; otherwise the call throws and the catch returns false. String.valueOf
            // turns a null result into "null", which fails the comparison.
            return "harmony".equalsIgnoreCase(String.valueOf(getOsBrand.invoke(buildExClass)));
        } catch (Throwable e) {
            // Catching Throwable also covers ClassNotFoundException, NoSuchMethodException and
            // linkage errors.
            return false;
        }
    }

    /**
     * Needs READ_PHONE_STATE; from Android 10 only privileged apps get it, others get "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId() {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId may return null, which is turned into the empty string.
            String deviceId = telephonyManager.getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        if (context == null) {
            return "";
        }
        // ANDROID_ID comes from secure settings and needs no permission; from Android 8 it differs
        // per app signing key and user.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * Build.getSerial() needs READ_PHONE_STATE from Android 8 (privileged from Android 10);
     * without it the answer is "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceSerialNumber() {
        try {
            // Below Android 8 the static Build.SERIAL field is read without any permission check.
            // From O the method call is used, and it can throw SecurityException.
            String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
            return serial == null ? "" : serial;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAppVersionName() {
        if (context == null) {
            return "";
        }
        try {
            // Flag 0 asks for no extra package details, only basic fields such as versionName. The
            // checked NameNotFoundException must still be handled, even for the app's own package.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
