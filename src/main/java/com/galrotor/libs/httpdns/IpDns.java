/*
 * Supplies OkHttp resolvers that pin one host name to an address from SQHttpDns, kept in one
 * static pool keyed by "domain/ip". createIfResolved first reuses a pooled resolver for the host,
 * otherwise asks getIpByStrategy and pools a new one. It returns null when nothing resolves, so
 * the caller can use system DNS. Each resolver answers only its own domain from the pinned address
 * and passes every other host to Dns.SYSTEM.
 */
package com.galrotor.libs.httpdns;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.SQHttpDns;
import com.galrotor.component.sqhttpdns.utils.Logger;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;
import okhttp3.HttpUrl;

/**
 * HttpDNS解析
 */
public class IpDns implements Dns {

  private static final IpDnsPool POOL = new IpDnsPool();
  final String domain;
  final String ip;

  private IpDns(String domain, String ip) throws MalformedURLException {
    this.domain = domain;
    this.ip = ip;
  }

  /**
   * 创建HttpDNS解析器
   * 解析失败直接返回null使用操作系统自带DNS解析
   *
   * @param mSqHttpDns  httpdns实例
   * @param originHost 原域名
   * @return httpdns DNS解析器或null
   */
  public static Dns createIfResolved(SQHttpDns mSqHttpDns, String originHost) {
    if (mSqHttpDns == null || TextUtils.isEmpty(originHost)) {
      return null;
    }

    // 检查是否已经解析过
    Dns cachedDns = POOL.getCachedDns(originHost);
    // A pooled entry for this host is returned without asking SQHttpDns again.
    if (cachedDns != null) {
      return cachedDns;
    }

    // An exception from the lookup is printed and swallowed, giving the same null result as an
    // empty IP.
    try {
      String ipByStrategy = mSqHttpDns.getIpByStrategy(originHost);
      if (!TextUtils.isEmpty(ipByStrategy)) {
        Logger.i("webview IpDns: " + originHost + " -> " + ipByStrategy);
        return POOL.get(originHost, ipByStrategy);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // 所有解析方式都失败了
    return null;
  }

  public static Dns get(String domain, String ip) throws MalformedURLException {
    return POOL.get(domain, ip);
  }

  public static Dns get(HttpUrl originUrl, HttpUrl destUrl) throws MalformedURLException {
    return get(originUrl.host(), destUrl.host());
  }

  @Override
  public List<InetAddress> lookup(String hostname) throws UnknownHostException {
    Logger.i("IpDns lookup, hostname: " + hostname + ", domain: " + domain + " -> " + ip);
    if (hostname == null) throw new UnknownHostException("hostname == null");
    return domain.equals(hostname)
        ? Collections.singletonList(InetAddress.getByAddress(hostname, InetAddress.getByName(ip).getAddress()))
        : Dns.SYSTEM.lookup(hostname);
  }

  private static class IpDnsPool {
    private static final int MAX_CACHE_SIZE = 100;
    private final Map<String, Dns> cache = new ConcurrentHashMap<>();

    private void clearOldestEntry() {
      if (cache.size() < MAX_CACHE_SIZE / 2) {
        return;
      }

      // Removes half the entries in the map's iteration order, which is not insertion order;
      // called at 100 entries it removes 50, leaving 51 after the new put.
      int toRemove = cache.size() / 2;
      int removed = 0;
      for (String key : cache.keySet()) {
        cache.remove(key);
        removed++;
        if (removed >= toRemove) {
          break;
        }
      }
    }

    public void clearCache() {
      cache.clear();
    }

    Dns get(String domain, String ip) throws MalformedURLException {
      String key = domain + "/" + ip;
      Dns cached = cache.get(key);
      if (cached != null) {
        return cached;
      }

      // The second check under the lock stops two threads from both creating an entry for the same
      // key; eviction and insertion also happen under it.
      synchronized (IpDnsPool.class) {
        cached = cache.get(key);
        if (cached != null) {
          return cached;
        }

        if (cache.size() >= MAX_CACHE_SIZE) {
          clearOldestEntry();
        }

        IpDns ipDns = new IpDns(domain, ip);
        cache.put(key, ipDns);
        return ipDns;
      }
    }

    public int getCacheSize() {
      return cache.size();
    }

    public Dns getCachedDns(String originHost) {
      if (TextUtils.isEmpty(originHost)) {
        return null;
      }

      // 检查是否已经存在包含originHost的缓存
      for (Map.Entry<String, Dns> entry : cache.entrySet()) {
        // The trailing "/" keeps "a.com" from matching "a.com.cn/…"; when one host has several
        // addresses, the entry iteration meets first is returned.
        if (entry.getKey().startsWith(originHost + "/")) {
          return entry.getValue();
        }
      }
      return null;
    }
  }
}
