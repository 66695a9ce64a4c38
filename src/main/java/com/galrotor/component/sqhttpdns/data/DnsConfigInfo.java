/*
 * Carries the DNS switches, a timeout and a list of service addresses, and converts them to and
 * from a JSON string so they can be kept as text. objectToString writes five keys, each in its own
 * try block, so a failure on one key is logged and the other keys are still written.
 * stringToObject reads the keys back and uses defaults for anything missing. A string written by
 * objectToString parses back to the same flags, timeout and addresses, except that a null address
 * list comes back as an empty array.
 */
package com.galrotor.component.sqhttpdns.data;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.utils.Logger;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DnsConfigInfo {

    private static final String TAG = DnsConfigInfo.class.getSimpleName();

    /**
     * These field defaults apply only to a freshly constructed object; stringToObject sets every
     * flag and the timeout explicitly, so its own defaults are the ones that count for parsed
     * data.
     */
    private boolean httpDns = false;

    private boolean webView = false;

    private boolean ipV6Enable = false;

    /**
     * Timeout is kept as a raw number, and its unit is not fixed here. A new object starts at 0,
     * while a parsed one falls back to 5000 when the key is absent.
     */
    private long timeout = 0L;

    /**
     * Stays null until it is set. A parsed object has it null only when service_ips is missing or
     * is not an array, or when one of its items fails to read.
     */
    private String[] serviceIps = null;

    // JSON Key
    private static final String KEY_HTTP_DNS = "http_dns";
    private static final String KEY_WEB_VIEW = "webview";
    private static final String KEY_IPV6_ENABLE = "ipv6_enable";
    private static final String KEY_TIMEOUT = "timeout";
    private static final String KEY_SERVER_IPS = "service_ips";

    /**
     * Returns an empty string for a null argument rather than an empty JSON object, and
     * stringToObject maps that empty string back to null.
     */
    public static String objectToString(DnsConfigInfo dnsConfigInfo) {
        if (dnsConfigInfo == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        // 全局开关
        try {
            jsonObject.put(KEY_HTTP_DNS, dnsConfigInfo.isHttpDns());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> jsonToString(), DNS全局开关设置异常：" + e);
        }
        // WebView开关
        try {
            jsonObject.put(KEY_WEB_VIEW, dnsConfigInfo.isWebView());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> jsonToString(), DNS WebView开关设置异常：" + e);
        }
        try {
            jsonObject.put(KEY_IPV6_ENABLE, dnsConfigInfo.isIpV6Enable());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> jsonToString(), DNS ipV6开关设置异常：" + e);
        }
        try {
            jsonObject.put(KEY_TIMEOUT, dnsConfigInfo.getTimeout());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> jsonToString(), DNS timeout设置异常：" + e);
        }
        try {
            // A null address list is written as an empty array, so the key is present even when no
            // addresses are set.
            JSONArray serviceIpJsonArray = new JSONArray();
            if (dnsConfigInfo.getServiceIps() != null) {
                String[] serviceIps = dnsConfigInfo.getServiceIps();
                for (String serviceIp : serviceIps) {
                    serviceIpJsonArray.put(serviceIp);
                }
            }
            jsonObject.put(KEY_SERVER_IPS, serviceIpJsonArray);
        } catch (Exception e) {
            Logger.e(TAG + "==> jsonToString(), DNS IP设置异常：" + e);
            e.printStackTrace();

        }
        return jsonObject.toString();
    }

    /**
     * Returns null, not a default object, for null or empty text and for text that does not parse
     * as a JSON object, so callers must handle null.
     */
    public static DnsConfigInfo stringToObject(String dnsConfigInfo) {
        if (TextUtils.isEmpty(dnsConfigInfo)) {
            return null;
        }
        JSONObject dnsJsonObject = null;
        try {
            dnsJsonObject = new JSONObject(dnsConfigInfo);
        } catch (JSONException e) {
            Logger.e(TAG + "==> stringToJson(), DNS配置信息解析异常：" + e);
            e.printStackTrace();
            return null;
        }
        DnsConfigInfo newDnsConfigInfo = new DnsConfigInfo();
        // 全局开关
        newDnsConfigInfo.setHttpDns(dnsJsonObject.optBoolean(KEY_HTTP_DNS, false));
        newDnsConfigInfo.setWebView(dnsJsonObject.optBoolean(KEY_WEB_VIEW, false));
        newDnsConfigInfo.setIpV6Enable(dnsJsonObject.optBoolean(KEY_IPV6_ENABLE, false));
        // A timeout that is missing or not numeric falls back to 5000, unlike the 0 a new object
        // starts with; a missing flag reads as false.
        newDnsConfigInfo.setTimeout(dnsJsonObject.optLong(KEY_TIMEOUT, 5000));
        try {
            JSONArray serviceIpJsonArray = dnsJsonObject.optJSONArray(KEY_SERVER_IPS);
            if (serviceIpJsonArray != null) {
                // The array is sized up front and filled by index. If getString throws on any
                // item, control jumps to the catch before setServiceIps runs, so no partial list
                // is stored and the field stays null.
                String[] serviceIps = new String[serviceIpJsonArray.length()];
                for (int i = 0; i < serviceIpJsonArray.length(); i++) {
                    String serviceIpJson = serviceIpJsonArray.getString(i);
                    serviceIps[i] = serviceIpJson;
                }
                newDnsConfigInfo.setServiceIps(serviceIps);
            }
        } catch (Exception e) {
            Logger.e(TAG + "==> stringToJson(), DNS IP解析异常：" + e);
            e.printStackTrace();
        }
        return newDnsConfigInfo;
    }

    public String[] getServiceIps() {
        return serviceIps;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isHttpDns() {
        return httpDns;
    }

    public boolean isIpV6Enable() {
        return ipV6Enable;
    }

    public boolean isWebView() {
        return webView;
    }

    public void setHttpDns(boolean httpDns) {
        this.httpDns = httpDns;
    }

    public void setIpV6Enable(boolean ipV6Enable) {
        this.ipV6Enable = ipV6Enable;
    }

    /**
     * Keeps a reference to the caller's array, and getServiceIps hands out the same array, so
     * edits made through either side change this object.
     */
    public void setServiceIps(String[] serviceIps) {
        this.serviceIps = serviceIps;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setWebView(boolean webView) {
        this.webView = webView;
    }

    @Override
    public String toString() {
        return "DnsConfigInfo{" +
                "httpDns=" + httpDns +
                ", webView=" + webView +
                ", ipV6Enable=" + ipV6Enable +
                ", timeout=" + timeout +
                ", serviceIps=" + Arrays.toString(serviceIps) +
                '}';
    }
}
