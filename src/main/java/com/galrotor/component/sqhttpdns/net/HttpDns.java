/*
 * Plugs HttpDns into OkHttp's name resolution. Each lookup asks SQHttpDns for an IP chosen by its
 * strategy and falls back to the system resolver when none comes back. IPs that are actually used
 * go into a static host-to-IP map, which getHostIp reads and removeHostIp clears, so other code
 * can tell which address a request went to.
 */
package com.galrotor.component.sqhttpdns.net;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.SQHttpDns;
import com.galrotor.component.sqhttpdns.utils.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * 与OkHttp结合的DNS：逃生域名使用HttpDns缓存的IP，其余走系统DNS
 */
public class HttpDns implements Dns {
    private static final String TAG = HttpDns.class.getSimpleName();

    /** 域名与本次使用的IP的对应关系，供重试拦截器上报使用 */
    private static final Map<String, String> HOST_IP_MAP = new ConcurrentHashMap<>();

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // A null or empty answer means HttpDns has no IP for this host.
        String ip = SQHttpDns.getInstance().getIpByStrategy(hostname);
        if (TextUtils.isEmpty(ip)) {
            return Dns.SYSTEM.lookup(hostname);
        }
        Logger.i(TAG + "==> lookup(), 域名: " + hostname + ", 使用HttpDns的IP: " + ip);
        // The IP is recorded before the address is built, so the map holds it even if parsing then
        // throws.
        HOST_IP_MAP.put(hostname, ip);
        // The address keeps the host name; the IP literal is parsed without a DNS query.
        return Collections.singletonList(InetAddress.getByAddress(hostname, InetAddress.getByName(ip).getAddress()));
    }

    /**
     * 获取域名本次使用的IP，没有则返回空字符串
     */
    public static String getHostIp(String host) {
        if (host == null) {
            return "";
        }
        String ip = HOST_IP_MAP.get(host);
        // ConcurrentHashMap returns null for a missing key and rejects null keys, hence the null
        // checks here and in removeHostIp.
        return ip == null ? "" : ip;
    }

    /**
     * 清除域名与IP的对应关系
     */
    public static void removeHostIp(String host) {
        if (host != null) {
            HOST_IP_MAP.remove(host);
        }
    }
}
