/*
 * Holds one shared ConfigInfo with the game, package, SDK and device identifiers supplied by the
 * caller, for other code to read through getConfigInfo. The object is created on the first
 * setConfigInfo call, and getConfigInfo returns null before that.
 */
package com.galrotor.component.sqhttpdns.manager;

import com.galrotor.component.sqhttpdns.data.ConfigInfo;
import com.galrotor.component.sqhttpdns.utils.Logger;

public class HttpDnsConfigManager {

    private static final String TAG = HttpDnsConfigManager.class.getSimpleName();

    private static volatile HttpDnsConfigManager INSTANCE = null;

    private ConfigInfo configInfo;

    private HttpDnsConfigManager() {
        configInfo = null;
    }

    public static HttpDnsConfigManager getInstance() {
        if (INSTANCE == null) {
            synchronized (HttpDnsConfigManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpDnsConfigManager();
                }
            }
        }
        return INSTANCE;
    }

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(String fxGameId, String gameId, String subGameId, String pid,
                              String sdkVersion, String packageVersion, String deviceCode) {
        // Later calls overwrite the fields of the same object in place instead of replacing it, so
        // references already handed out see the new values.
        if (configInfo == null) {
            configInfo = new ConfigInfo();
        }
        configInfo.setFxGameId(fxGameId);
        configInfo.setGameId(gameId);
        configInfo.setSubGameId(subGameId);
        configInfo.setPid(pid);
        configInfo.setSdkVersion(sdkVersion);
        configInfo.setPackageVersion(packageVersion);
        configInfo.setDeviceCode(deviceCode);
        Logger.i(TAG + "==> setConfigInfo(), configInfo=" + configInfo.toString());
    }
}
