/*
 * Picks the IP address to use for a host name from the cached HTTP DNS records. getIpByStrategy
 * checks the global switch and the escape host list, tries IPv6 first when it is enabled, and
 * falls back to IPv4. getIpByHost loads the host's record from HttpDnsCacheManager. It asks
 * NetworkManager to fetch the host again when the IPv4 list is missing or the record is out of
 * date. It then chooses one address at random, in proportion to the weights. An empty string means
 * no address was chosen.
 */
package com.galrotor.component.sqhttpdns.manager;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.SQHttpDns;
import com.galrotor.component.sqhttpdns.data.HostIpInfo;
import com.galrotor.component.sqhttpdns.data.IPInfo;
import com.galrotor.component.sqhttpdns.data.IpType;
import com.galrotor.component.sqhttpdns.net.NetworkManager;
import com.galrotor.component.sqhttpdns.utils.Logger;

import java.util.List;
import java.util.Random;

public class HttpDnsHostIpManager {

    private static final String TAG = HttpDnsHostIpManager.class.getSimpleName();

    private static volatile HttpDnsHostIpManager manager = null;

    private HttpDnsHostIpManager() {

    }

    /**
     * 根据IP优先级随机返回IP信息
     *
     * @param ipInfoList IP信息列表
     * @return 选中的IP地址
     */
    private String getHostIpByWeight(List<IPInfo> ipInfoList) {
        // Empty input gives an empty string, and a single entry is returned directly without
        // drawing a random number.
        if (ipInfoList == null || ipInfoList.isEmpty()) {
            return "";
        } else {
            if (ipInfoList.size() > 1) {
                int weightSum = 0;
                for (IPInfo info : ipInfoList) {
                    weightSum += info.getWeight();
                }
                // nextInt needs a positive bound, so when there are two or more entries their
                // weights must add up to more than zero.
                int randomNumber = new Random().nextInt(weightSum);
                int startNumber = 0;
                Logger.i(TAG + "==> getHostIpByWeight(), 随机数weightSum: " + weightSum);
                // Each entry owns the range [start, start + weight). With weights 30 and 70 the
                // draw falls between 0 and 99. A draw of 45 misses [0,30), start moves to 30, and
                // the draw lands in [30,100), so the second IP is returned.
                for (IPInfo info : ipInfoList) {
                    if (startNumber <= randomNumber &&
                            randomNumber < startNumber + info.getWeight()) {
                        Logger.i(TAG + "==> getHostIpByWeight(), 随机数：" + randomNumber + " 落在区间[" + startNumber + "," + (startNumber + info.getWeight()) + "), 返回的IP信息:  " + info);
                        return info.getIp();
                    }
                    startNumber += info.getWeight();
                }
                // Reached only when no range holds the draw; with non-negative weights the ranges
                // cover 0 to weightSum - 1 end to end.
                return "";
            } else {
                return ipInfoList.get(0).getIp();
            }
        }
    }

    public static HttpDnsHostIpManager getInstance() {
        if (manager == null) {
            synchronized (HttpDnsHostIpManager.class) {
                if (manager == null) {
                    manager = new HttpDnsHostIpManager();
                }
            }
        }
        return manager;
    }

    /**
     * 获取某个域名对应的IP地址
     *
     * @param hostIpInfo 域名IP信息
     * @param ipType     IP地址类型
     * @return 缓存的IP地址，可能为空
     */
    private List<IPInfo> getIpInfo(HostIpInfo hostIpInfo, IpType ipType) {
        Logger.i(TAG + "==> getIpInfo(), 获取域名的IP信息, ipType: " + ipType + ", hostIpInfo: " + hostIpInfo);
        if (hostIpInfo == null) {
            return null;
        } else {
            // A missing IPv4 list starts a fetch for the host, while a missing IPv6 list only
            // returns null; any type other than IPV4 is read from the IPv6 list.
            if (ipType == IpType.IPV4) {
                if (hostIpInfo.getIps() == null || hostIpInfo.getIps().isEmpty()) {
                    Logger.i(TAG + "==> getIpInfo(), 不存在ipV4的缓存信息");
                    NetworkManager.getInstance().obtainSingleHostIp(hostIpInfo.getHost());
                    return null;
                } else {
                    return hostIpInfo.getIps();
                }
            } else {
                if (hostIpInfo.getIpv6s() == null || hostIpInfo.getIpv6s().isEmpty()) {
                    Logger.i(TAG + "==> getIpInfo(), 不存在ipV6的缓存信息");
                    return null;
                } else {
                    return hostIpInfo.getIpv6s();
                }
            }
        }
    }

    /**
     * 查看域名是否在逃生域名列表中
     *
     * @param host 域名
     */
    private boolean isInEscapeList(String host) {
        // Matching uses List.contains, so the host must equal a listed entry exactly, with the
        // same case and no wildcards.
        List<String> escapeList = HttpDnsCacheManager.getInstance().getEscapeHostList();
        if (escapeList == null || escapeList.isEmpty()) {
            return false;
        } else {
            return escapeList.contains(host);
        }
    }

    /**
     * 获取某个域名对应的IP地址
     *
     * @param host   域名
     * @param ipType IP地址类型
     * @return 缓存的IP地址，可能为空
     */
    public String getIpByHost(String host, IpType ipType) {
        boolean inEscapeList = isInEscapeList(host);
        Logger.i(TAG + "==> getIpByHost(), 域名: " + host + ", IP类型: " + ipType + ", 是否在逃生域名列表中？" + inEscapeList);
        String result = "";
        if (inEscapeList) {
            HostIpInfo hostIpInfo = HttpDnsCacheManager.getInstance().getHostIpInfoObject(host);
            List<IPInfo> ipInfoList = getIpInfo(hostIpInfo, ipType);
            if (ipInfoList == null || ipInfoList.isEmpty()) {
                Logger.i(TAG + "==> getIpByHost(), 域名: " + host + ", 不存在缓存的IP信息");
            } else {
                // Out-of-date IPs are still returned for this call while a fresh fetch for the
                // host is requested.
                boolean overTime = hostIpInfo.isOverTime();
                Logger.i(TAG + "==> getIpByHost(), 域名: " + host + ", 缓存时间是否超过有效期？" + overTime);
                if (overTime) {
                    NetworkManager.getInstance().obtainSingleHostIp(host);
                }
                result = getHostIpByWeight(ipInfoList);
                Logger.i(TAG + "==> getIpByHost(), 域名: " + host + ", 根据权重随机获取的IP: " + result);
            }
        }
        return result;
    }

    /**
     * 按照优先级获取某个域名对应的IP地址 httpDns?ipV6?
     *
     * @param host 域名
     * @return 缓存的IP地址，可能为空
     */
    public String getIpByStrategy(String host) {
        Logger.i(TAG + "==> getIpByStrategy(), 域名: " + host);

        if (TextUtils.isEmpty(host)) {
            return "";
        }

        if (!SQHttpDns.getInstance().isHttpDnsGlobalEnable()) {
            Logger.i(TAG + "==> getIpByStrategy(), 全局HttpDns开关未打开");
            return "";
        }

        // Only hosts named in the escape list are resolved through HTTP DNS; any other host gets
        // an empty string.
        if (!isInEscapeList(host)) {
            Logger.i(TAG + "==> getIpByStrategy(), 域名: " + host + ", 不在逃生域名列表中");
            return "";
        }

        // An empty IPv6 result falls through to IPv4, and that IPv4 lookup can start a fetch when
        // no IPv4 list is cached.
        if (SQHttpDns.getInstance().isIpV6Enable()) {
            String ipV6 = getIpByHost(host, IpType.IPV6);
            Logger.i(TAG + "==> getIpByStrategy(), ipV6已打开, 缓存的ipV6: " + ipV6);
            if (!TextUtils.isEmpty(ipV6)) {
                return ipV6;
            }
        }

        String ipV4 = getIpByHost(host, IpType.IPV4);
        Logger.i(TAG + "==> getIpByStrategy(), 使用IPV4: " + ipV4);
        return ipV4;
    }
}
