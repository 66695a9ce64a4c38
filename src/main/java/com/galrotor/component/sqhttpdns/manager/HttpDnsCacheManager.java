/*
 * Keeps the HTTP DNS data that must survive restarts in the SPUtils store: the escape host list,
 * one IP record per host, the server config and the last SDK version. The escape list and the
 * server config also have in-memory copies. The getters fill these copies lazily, and each save or
 * clear drops them so the next read reloads from storage. Host IP records have no memory copy, and
 * each read goes to storage under the prefix key plus the host name. init must run before any
 * other call, since every storage access passes the held context.
 */
package com.galrotor.component.sqhttpdns.manager;

import android.content.Context;
import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.data.DnsConfigInfo;
import com.galrotor.component.sqhttpdns.data.HostIpInfo;
import com.galrotor.component.sqhttpdns.net.IUrlConstants;
import com.galrotor.component.sqhttpdns.utils.Logger;
import com.galrotor.component.sqhttpdns.utils.SPUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class HttpDnsCacheManager {

    private static final String TAG = HttpDnsCacheManager.class.getSimpleName();

    private static volatile HttpDnsCacheManager INSTANCE = null;

    private static final String SP_KEY_SQU_SDK_VERSION = "squ_sdk_version";
    private static final String SP_KEY_HTTP_DNS_ESCAPE_HOST_LIST = "escape_host_list";
    private static final String SP_KEY_HTTP_DNS_HOST_IP_PREFIX = "host_ip_prefix_";
    private static final String SP_KEY_HTTP_DNS_SERVER_CONFIG = "server_config";

    /**
     * Application context set by init; null until then.
     */
    private Context context;
    private DnsConfigInfo dnsConfigInfo;
    private String dnsConfigString;
    /**
     * Parsed escape hosts; may be null after a clear, in which case getEscapeHostList rebuilds it.
     */
    private List<String> escapeHostList = new ArrayList<>();
    /**
     * Raw comma-separated escape list, last read from storage or built from the default hosts.
     */
    private String escapeHostListString;

    private HttpDnsCacheManager() {

    }

    /**
     * Drops both in-memory forms of the escape list without touching storage, so the next
     * getEscapeHostList reads and parses again.
     */
    private void clearEscapeHostMemory() {
        escapeHostListString = "";
        if (escapeHostList != null) {
            escapeHostList.clear();
            escapeHostList = null;
        }
    }

    private void clearServerConfigMemory() {
        dnsConfigInfo = null;
        dnsConfigString = "";
    }

    public static HttpDnsCacheManager getInstance() {
        if (INSTANCE == null) {
            synchronized (HttpDnsCacheManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpDnsCacheManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 清空以上所有数据
     */
    public synchronized void clearAll() {
        // Resets the same memory state as the two private clear helpers, then hands the whole
        // store to SPUtils.clearAll instead of removing the four keys one by one.
        dnsConfigInfo = null;
        dnsConfigString = "";
        escapeHostListString = "";
        if (escapeHostList != null) {
            escapeHostList.clear();
            escapeHostList = null;
        }
        SPUtils.clearAll(context);

    }

    /**
     * 清空所有的域名IP缓存信息
     */
    public void clearAllHostIp() {
        // Removes every key that begins with the host IP prefix, which covers the records of all
        // hosts at once.
        SPUtils.removeKeyByPrefix(context, SP_KEY_HTTP_DNS_HOST_IP_PREFIX);
    }

    /**
     * 清空逃生域名列表
     */
    public synchronized void clearEscapeHostList() {
        clearEscapeHostMemory();
        SPUtils.remove(context, SP_KEY_HTTP_DNS_ESCAPE_HOST_LIST);
    }

    /**
     * 清空逃生域名列表和域名缓存的IP信息
     */
    public void clearEscapeListAndHostIp() {
        clearEscapeHostList();
        clearAllHostIp();
    }

    /**
     * 清空SDK版本号缓存
     */
    public void clearSdkVersion() {
        SPUtils.remove(context, SP_KEY_SQU_SDK_VERSION);
    }

    /**
     * 清空后台配置信息
     */
    public void clearServerConfig() {
        clearServerConfigMemory();
        SPUtils.remove(context, SP_KEY_HTTP_DNS_SERVER_CONFIG);
    }

    /**
     * 获取缓存的逃生域名列表
     */
    public synchronized List<String> getEscapeHostList() {
        // A non-empty memory list is returned as is; the returned list is the cached field itself,
        // so a caller that changes it changes the cache.
        if (escapeHostList != null && !escapeHostList.isEmpty()) {
            Logger.i(TAG + "==> getEscapeHostList(), 使用内存中缓存的逃生域名列表");
            return escapeHostList;
        } else {
            String result = getEscapeHostListString();
            Logger.i(TAG + "==> getEscapeHostList(), 逃生域名列表字符串: " + result);
            if (TextUtils.isEmpty(result)) {
                return null;
            } else {
                List<String> listTmp = new ArrayList<>();
                // Splits on commas and drops parts that are blank after trimming; for example
                // "a.com, ,b.com " gives [a.com, b.com].
                String[] split = result.split(",");
                for (String s : split) {
                    String trim = s.trim();
                    if (!trim.isEmpty()) {
                        listTmp.add(trim);
                    }
                }
                Logger.i(TAG + "==> getEscapeHostList(), 逃生域名列表集合: " + listTmp);
                // The field may be null after clearEscapeHostMemory, so it is recreated here
                // instead of cleared.
                if (escapeHostList == null) {
                    escapeHostList = new ArrayList<>();
                } else {
                    escapeHostList.clear();
                }
                escapeHostList.addAll(listTmp);
                return escapeHostList;
            }
        }
    }

    /**
     * 获取缓存的逃生域名列表字符串
     */
    public String getEscapeHostListString() {
        // Reads storage only while the memory string is empty, so a stored value is loaded once
        // until a save or clear resets it.
        if (TextUtils.isEmpty(escapeHostListString)) {
            escapeHostListString = (String) SPUtils.get(context, SP_KEY_HTTP_DNS_ESCAPE_HOST_LIST, "");
        }
        if (TextUtils.isEmpty(escapeHostListString)) {
            // When nothing is stored, the default hosts from IUrlConstants.ESCAPE_HOST_ARRAY are
            // joined with commas and kept in memory, so getEscapeHostList returns null only when
            // this join is empty as well.
            escapeHostListString = String.join(",", IUrlConstants.ESCAPE_HOST_ARRAY);
        }
        return escapeHostListString;
    }

    /**
     * 获取指定域名的缓存的域名IP信息
     *
     * @param host 域名
     * @return 对象
     */
    public HostIpInfo getHostIpInfoObject(String host) {
        // Reads the stored string for the host and converts it; a host with no record yields an
        // empty string here.
        return HostIpInfo.stringToObject(getHostIpInfoString(host));
    }

    /**
     * 获取指定域名的缓存的域名IP信息
     *
     * @param host 域名
     * @return 字符串
     */
    public String getHostIpInfoString(String host) {
        return (String) SPUtils.get(context, SP_KEY_HTTP_DNS_HOST_IP_PREFIX + host, "");
    }

    /**
     * 获取上次缓存的SDK版本号
     */
    public String getSdkVersion() {
        return (String) SPUtils.get(context, SP_KEY_SQU_SDK_VERSION, "");
    }

    /**
     * 获取后台配置信息对象
     */
    public DnsConfigInfo getServerConfigObject() {
        // The parsed object is cached; if parsing gives null, the next call parses again.
        if (dnsConfigInfo == null) {
            dnsConfigInfo = DnsConfigInfo.stringToObject(getServerConfigString());
        }
        return dnsConfigInfo;
    }


    /**
     * 获取后台配置信息字符串
     */
    public String getServerConfigString() {
        // An empty stored value leaves the field empty, so storage is read again on each call
        // until something is saved.
        if (TextUtils.isEmpty(dnsConfigString)) {
            dnsConfigString = (String) SPUtils.get(context, SP_KEY_HTTP_DNS_SERVER_CONFIG, "");
        }
        return dnsConfigString;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so the singleton does not
        // hold on to a caller's activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 缓存批量获取的域名IP信息
     *
     * @param batchDomainIPInfo 批量域名IP地址数据
     */
    public void saveBatchHostIp(JSONObject batchDomainIPInfo) {
        Logger.i(TAG + "==> saveBatchHostIp(), 缓存批量获取的域名IP信息");

        if (batchDomainIPInfo == null) {
            return;
        }

        // Every stored host record is removed before the batch is written, so a host missing from
        // this batch loses its old cache.
        clearAllHostIp();

        Iterator<String> iterator = batchDomainIPInfo.keys();

        while (iterator.hasNext()) {
            try {
                String hostName = iterator.next();
                // Each value is the record string for the host named by its key; entries that
                // convert to null are skipped.
                HostIpInfo hostIpInfo = HostIpInfo.stringToObject(batchDomainIPInfo.getString(hostName));
                if (hostIpInfo != null) {
                    // Stamps each record with the save time in milliseconds before it is stored.
                    hostIpInfo.setTime(System.currentTimeMillis());
                    saveHostIpInfo(hostName, hostIpInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG + "==> saveBatchHostIp(), 域名IP信息缓存异常：" + e.getMessage());
            }
        }
    }

    /**
     * 缓存此次获取到的逃生域名列表
     *
     * @param hostList 逃生域名列表字符串
     */
    public synchronized void saveEscapeHostList(String hostList) {
        Logger.i(TAG + "==> saveEscapeHostList(), 逃生域名列表字符串: " + hostList);
        // An empty string removes the stored list, after which reads fall back to the default
        // hosts.
        if (TextUtils.isEmpty(hostList)) {
            clearEscapeHostList();
        } else {
            // Memory is cleared before the write so the next getEscapeHostList parses the new
            // string.
            clearEscapeHostMemory();
            SPUtils.put(context, SP_KEY_HTTP_DNS_ESCAPE_HOST_LIST, hostList);
        }
    }

    /**
     * 缓存此次获取到的逃生域名列表
     *
     * @param hostList 逃生域名列表
     */
    public void saveEscapeHostList(List<String> hostList) {
        Logger.i(TAG + "==> saveEscapeHostList(), 逃生域名列表: " + hostList);
        if (hostList == null || hostList.isEmpty()) {
            clearEscapeHostList();
        } else {
            // Joins with commas, the same separator getEscapeHostList splits on, so [a.com, b.com]
            // is stored as "a.com,b.com".
            saveEscapeHostList(String.join(",", hostList));
        }
    }


    /**
     * 缓存此次获取到的域名IP信息
     *
     * @param host       域名
     * @param hostIpInfo 域名IP信息
     */
    public void saveHostIpInfo(String host, HostIpInfo hostIpInfo) {
        saveHostIpInfo(host, HostIpInfo.objectToString(hostIpInfo));
    }

    /**
     * 缓存此次获取到的域名IP信息
     *
     * @param host             域名
     * @param hostIpInfoString 域名IP信息字符串
     */
    public synchronized void saveHostIpInfo(String host, String hostIpInfoString) {
        Logger.i(TAG + "==> saveHostIpInfo(), 保存业务域名IP信息, host: " + host + ", info: " + hostIpInfoString);
        SPUtils.put(context, SP_KEY_HTTP_DNS_HOST_IP_PREFIX + host, hostIpInfoString);
    }

    /**
     * 保存SDK版本
     */
    public void saveSdkVersion(String sdkVersion) {
        SPUtils.put(context, SP_KEY_SQU_SDK_VERSION, sdkVersion);
    }

    /**
     * 缓存数据
     *
     * @param info 配置信息
     */
    public void saveServerConfig(DnsConfigInfo info) {
        saveServerConfig(DnsConfigInfo.objectToString(info));
    }

    /**
     * 缓存数据
     *
     * @param info 配置信息字符串
     */
    public synchronized void saveServerConfig(String info) {
        // Only the memory copy is dropped here; the next getServerConfigObject parses the newly
        // stored string again.
        clearServerConfigMemory();
        SPUtils.put(context, SP_KEY_HTTP_DNS_SERVER_CONFIG, info);
    }
}
