/*
 * Single entry point for the HttpDns component: it sets up configuration and caches once, answers
 * IP lookups and feature switches, and builds an OkHttp client builder that resolves through
 * HttpDns. init stores the report listener and the config values, gives HttpDnsCacheManager its
 * Context, and then checks the SDK version on a background thread. That check may wipe the cache
 * and always requests a fresh server config. The switch queries read whatever config is cached at
 * the moment of the call and return false whenever no config object is cached.
 */
package com.galrotor.component.sqhttpdns;

import android.content.Context;

import com.galrotor.component.sqhttpdns.data.DnsConfigInfo;
import com.galrotor.component.sqhttpdns.data.IpType;
import com.galrotor.component.sqhttpdns.listener.IReportListener;
import com.galrotor.component.sqhttpdns.manager.HttpDnsCacheManager;
import com.galrotor.component.sqhttpdns.manager.HttpDnsConfigManager;
import com.galrotor.component.sqhttpdns.manager.HttpDnsHostIpManager;
import com.galrotor.component.sqhttpdns.manager.QualityReportManager;
import com.galrotor.component.sqhttpdns.net.HttpDns;
import com.galrotor.component.sqhttpdns.net.IUrlConstants;
import com.galrotor.component.sqhttpdns.net.NetworkManager;
import com.galrotor.component.sqhttpdns.net.RetryInterceptor;
import com.galrotor.component.sqhttpdns.utils.AsyncUtils;
import com.galrotor.component.sqhttpdns.utils.Logger;

import java.util.List;

import okhttp3.OkHttpClient;

/**
 * 功能描述 : HttpDns工具类
 */
public class SQHttpDns {

    private static final String TAG = SQHttpDns.class.getSimpleName();
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile SQHttpDns INSTANCE = null;
    /**
     * Guarded by init's lock; once it is set, later init calls return without touching any state.
     */
    private boolean isHttpDnsInitialized = false;

    public static SQHttpDns getInstance() {
        if (INSTANCE == null) {
            synchronized (SQHttpDns.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SQHttpDns();
                }
            }
        }
        return INSTANCE;
    }

    private SQHttpDns() {
    }

    /**
     * 校验SDK版本号
     */
    private void checkSDKVersion(String currentSdkVersion) {
        // Runs on the AsyncUtils thread started by init, after the cache has been given its
        // Context.
        String cacheSdkVersion = HttpDnsCacheManager.getInstance().getSdkVersion();
        Logger.i(TAG + "==> checkSDKVersion(), 缓存的SDK版本：" + cacheSdkVersion + ", 当前SDK版本：" + currentSdkVersion);
        String[] interfaceDomains = IUrlConstants.HTTP_DNS_SERVER_DEFAULT_IPS;
        // Example: if the cached version matches the current one and the cached config lists
        // server IPs, those IPs are used, and an empty or missing list falls back to the defaults;
        // if the versions differ, the whole cache is cleared and the defaults are used.
        if (cacheSdkVersion.equals(currentSdkVersion)) {
            DnsConfigInfo dnsConfigInfo = HttpDnsCacheManager.getInstance().getServerConfigObject();
            if (dnsConfigInfo != null && dnsConfigInfo.getServiceIps() != null && dnsConfigInfo.getServiceIps().length > 0) {
                interfaceDomains = dnsConfigInfo.getServiceIps();
            }
        } else {
            //删除之前数据并更新SDK版本号
            HttpDnsCacheManager.getInstance().clearAll();
        }
        // The version is saved even after a clear, so a later start with the same version can take
        // the cached-config branch.
        HttpDnsCacheManager.getInstance().saveSdkVersion(currentSdkVersion);
        // The config fetch runs on every first init, whichever branch chose the server IPs.
        NetworkManager.getInstance().obtainDnsConfig(interfaceDomains);
    }

    /**
     * 本地缓存和拉取服务器解析结果方式取IP地址
     */
    public String getIpByStrategy(String hostName) {
        return HttpDnsHostIpManager.getInstance().getIpByStrategy(hostName);
    }

    /**
     * 根据域名获取IPV4地址
     */
    public String getIpV4ByHost(String hostName) {
        // Both version-specific lookups share getIpByHost and differ only in the IpType passed.
        return HttpDnsHostIpManager.getInstance().getIpByHost(hostName, IpType.IPV4);
    }

    /**
     * 根据域名获取IPV6地址
     */
    public String getIpV6ByHost(String hostName) {
        return HttpDnsHostIpManager.getInstance().getIpByHost(hostName, IpType.IPV6);
    }

    /**
     * 是否开启HttpDns
     */
    public boolean isHttpDnsGlobalEnable() {
        DnsConfigInfo dnsConfigInfo = HttpDnsCacheManager.getInstance().getServerConfigObject();
        Logger.i(TAG + "==> isHttpDnsGlobalEnable(), 缓存的配置信息: " + dnsConfigInfo);
        // No cached config means HttpDns is treated as off, and the WebView and IPv6 switches
        // below behave the same way.
        if (dnsConfigInfo == null) {
            Logger.i(TAG + "==> isHttpDnsGlobalEnable(), 全局HttpDns开关默认关闭");
            return false;
        }
        return dnsConfigInfo.isHttpDns();
    }

    /**
     * 是否开启WebViewHttpDns
     */
    public boolean isHttpDnsWebViewEnable() {
        DnsConfigInfo dnsConfigInfo = HttpDnsCacheManager.getInstance().getServerConfigObject();
        if (dnsConfigInfo == null) {
            return false;
        }
        return dnsConfigInfo.isWebView();
    }

    /**
     * 是否开启IPV6
     */
    public boolean isIpV6Enable() {
        DnsConfigInfo dnsConfigInfo = HttpDnsCacheManager.getInstance().getServerConfigObject();
        if (dnsConfigInfo == null) {
            Logger.i(TAG + "==> isIpV6Enable(), IPV6开关默认关闭");
            return false;
        }
        boolean ipv6Enable = dnsConfigInfo.isIpV6Enable();
        Logger.i(TAG + "==> isIpV6Enable(), 是否打开IPV6开关？" + ipv6Enable);
        return ipv6Enable;
    }

    /**
     * 初始化
     */
    public synchronized void init(Context context, String fxGameId, String gameId, String subGameId, String pid, String deviceCode, String sdkVersion, String packageVersion, IReportListener listener) {
        // Debug logging is switched on before the guard, so every init call turns it on, not just
        // the first.
        Logger.setDebug(true);
        Logger.i(TAG + "==> init(), HttpDns是否已初始化？" + isHttpDnsInitialized);
        if (isHttpDnsInitialized) {
            return;
        }
        // Set before the setup steps, so repeated or concurrent calls, which wait on this method's
        // lock, return early and their arguments are ignored.
        isHttpDnsInitialized = true;
        QualityReportManager.getInstance().setReportListener(listener);
        HttpDnsConfigManager.getInstance().setConfigInfo(fxGameId, gameId, subGameId, pid, sdkVersion, packageVersion, deviceCode);
        // The cache must have its Context before the async version check reads it, which is why
        // this call comes before executeAsync.
        HttpDnsCacheManager.getInstance().init(context);
        //根据SDK版本情况决定是否清除缓存，并拉取服务器配置信息
        AsyncUtils.getInstance().executeAsync(() -> checkSDKVersion(sdkVersion));
    }

    /**
     * 保存逃逸域名列表
     */
    public void saveEscapeHostList(String escapeHosts) {
        // Both overloads hand the escape-host list straight to HttpDnsCacheManager, one as a
        // single string and one as a list.
        HttpDnsCacheManager.getInstance().saveEscapeHostList(escapeHosts);
    }

    /**
     * 保存逃逸域名列表
     */
    public void saveEscapeHostList(List<String> escapeHostList) {
        HttpDnsCacheManager.getInstance().saveEscapeHostList(escapeHostList);
    }


    /**
     * 初始化OkHttpClient
     */
    public synchronized OkHttpClient.Builder initOkHttpClient() {
        // Each call returns a new builder with RetryInterceptor added as an application
        // interceptor and HttpDns as the resolver, and the caller can add more before build().
        return new OkHttpClient.Builder().addInterceptor(new RetryInterceptor()).dns(new HttpDns());
    }
}
