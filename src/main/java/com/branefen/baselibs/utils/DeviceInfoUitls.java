/*
 * Builds device identification strings: a platform label, the screen size as "WIDTHxHEIGHT", and
 * two combined device IDs. Both ID methods concatenate identifiers from DeviceInfo and pass the
 * result through CommonUtils.getMd5EncryptionStr. When that returns an empty string, they fall
 * back to the UUID from DeviceUUIDFactory, and they log the inputs together with the result.
 */
package com.branefen.baselibs.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galrotor.component.deviceinfo.DeviceInfo;

public class DeviceInfoUitls {
    public static final String HARMONY = "harmony";
    public static final String ANDROID = "android";

    public static String getDevicePlate() {

        return DeviceInfo.isHarmonyOS() ? HARMONY : ANDROID;
    }

    public static String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // From API 17, getRealMetrics reports the full display including system bars; older
        // versions only offer getMetrics, which leaves them out. When wm is null, dm is returned
        // exactly as it was constructed.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            if (wm != null) {
                wm.getDefaultDisplay().getRealMetrics(dm);
            }
        } else {
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(dm);
            }
        }
        return String.valueOf(dm.widthPixels) + "x" + String.valueOf(dm.heightPixels);
    }

    public static String getUnionDeviceId(Context context) {
        String deviceId = DeviceInfo.getDeviceId();
        String androidId = DeviceInfo.getAndroidId();
        String serialNum = DeviceInfo.getDeviceSerialNumber();
        // String concatenation turns a null identifier into the text "null", so a missing value
        // still changes the input instead of throwing.
        String unEncryptStr = deviceId +
                androidId +
                serialNum;

        String result = CommonUtils.getMd5EncryptionStr(unEncryptStr);
        if (android.text.TextUtils.isEmpty(result)) {
            result = DeviceUUIDFactory.getInstance(context).getDeviceUUID();
        }

        Logger.d("\n unEncryptStr:" + unEncryptStr +
                ",\n deviceId:" + deviceId +
                ",\n androidId:" + androidId +
                ",\n serialNum:" + serialNum +
                "\nfinal getUnionDeviceId:" + result);
        return result;
    }

    public static String getUnionDeviceId2(Context activity, String oaid) {

        // Without an OAID no ID is derived, and callers get an empty string rather than the
        // fallback UUID.
        if (android.text.TextUtils.isEmpty(oaid)) {
            return "";
        }
        String androidId = DeviceInfo.getAndroidId();
        String unEncryptStr = oaid +
                androidId +
                "&GUEST&";
        String result = CommonUtils.getMd5EncryptionStr(unEncryptStr);
        if (android.text.TextUtils.isEmpty(result)) {
            result = DeviceUUIDFactory.getInstance(activity).getDeviceUUID();
        }
        Logger.d("\n unEncryptStr:" + unEncryptStr +
                ",\n deviceId:" + oaid +
                ",\n androidId:" + androidId +
                "\nfinal getUnionDeviceId2:" + result);

        return result;
    }


}
