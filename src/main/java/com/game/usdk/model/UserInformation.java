/*
 * Lazily created singleton that supplies device and package values for request parameters, each
 * getter reading from Build, the base library or the device-info component at call time. Only the
 * device code is cached: computed on the first call, then reused. Getters that need a context take
 * GameUSDK's, so the SDK must hold one first.
 */
package com.game.usdk.model;

import android.content.Context;
import android.os.Build;

import com.branefen.baselibs.utils.DeviceInfoUitls;
import com.game.usdk.GameUSDK;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.tools.utils.LocalUtil;
import com.galrotor.component.deviceinfo.DeviceInfo;

/**
 * 设备与包信息，各请求参数从这里取值；设备号算一次后保留
 */
public class UserInformation {

    private static volatile UserInformation INSTANCE;

    private String deviceCode;

    private UserInformation() {
    }

    public static UserInformation getInstance() {
        if (INSTANCE == null) {
            synchronized (UserInformation.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UserInformation();
                }
            }
        }
        return INSTANCE;
    }

    private Context getContext() {
        return GameUSDK.getInstance().getContext();
    }

    /**
     * 设备号：设备标识的MD5
     */
    public String getData_device_code() {
        // Only null triggers a lookup, so whatever the first lookup returns, even an empty string,
        // is kept for good.
        if (deviceCode == null) {
            deviceCode = DeviceInfoUitls.getUnionDeviceId(getContext());
        }
        return deviceCode;
    }

    public String getData_phone_model() {
        return Build.MODEL;
    }

    public String getData_phone_model_name() {
        // Manufacturer and model joined by one space, e.g. "X" and "Y" give "X Y".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getData_os_version() {
        return Build.VERSION.RELEASE;
    }

    public String getData_package_version() {
        return LocalUtil.getPackageVersion(getContext());
    }

    public String getData_ueandroidid() {
        // Passes DataReportManager's OAID, which getOAID returns as an empty string.
        return DeviceInfoUitls.getUnionDeviceId2(getContext(), DataReportManager.getInstance().getOAID());
    }

    public String getData_androidid() {
        return DeviceInfo.getAndroidId();
    }

    public String getData_imei() {
        return DeviceInfo.getDeviceId();
    }
}
