/*
 * Fetches HTTPDNS data through three chained asynchronous GET flows: server config
 * (api/v1/record/ext), escape-domain batch records (api/v1/record/batch) and single-host records
 * (api/v1/record). Each flow is sent through NetworkBase, and its ICallback handlers either cache
 * the result or send a retry. obtainDnsConfig stores the server IP list that all three flows pass
 * to getRequestHostOrIp, so until it runs, the batch and single flows pass an empty array. A
 * config response whose isHttpDns is true starts the batch flow. Every flow makes at most three
 * attempts (two with useHost false, then one with useHost true), counted in two int fields and a
 * per-host ConcurrentHashMap, and reports each outcome to QualityReportManager.
 */
package com.galrotor.component.sqhttpdns.net;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.data.ConfigInfo;
import com.galrotor.component.sqhttpdns.data.DnsConfigInfo;
import com.galrotor.component.sqhttpdns.data.HostIpInfo;
import com.galrotor.component.sqhttpdns.manager.HttpDnsCacheManager;
import com.galrotor.component.sqhttpdns.manager.HttpDnsConfigManager;
import com.galrotor.component.sqhttpdns.manager.QualityReportManager;
import com.galrotor.component.sqhttpdns.utils.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 发送网络请求管理类
 */
public class NetworkManager {
    private static final String TAG = NetworkManager.class.getSimpleName();

    // 单例的成员变量定义
    private static volatile NetworkManager INSTANCE = null;

    // 私有的构造函数，防止外界调用生成实例
    private NetworkManager() {
        // 进行一些初始化操作
        requestSingleCountMap.clear();
    }

    // -----------------------------------------
    // 对外提供获取单例的方法，判空，同步锁

    /**
     * 获取单例对象的唯一方法
     *
     * @return 单例对象
     */
    public static NetworkManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each building an instance;
        // volatile makes the finished object visible to other threads.
        if (INSTANCE == null) {
            synchronized (NetworkManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetworkManager();
                }
            }
        }

        return INSTANCE;
    }
    // =========================================

    /** 第一次请求 */
    private static final int IP_REQUEST_COUNT_START = 1;

    /** 进行请求的最大次数 */
    private static final int IP_REQUEST_COUNT_MAX = 2;

    /** 请求配置信息次数 */
    private int requestConfigCount = IP_REQUEST_COUNT_START;

    /** 批量请求的次数 */
    private int requestBatchCount = IP_REQUEST_COUNT_START;

    /** 单个域名单次请求的次数
     * <BR>ConcurrentHashMap: 并发安全的HashMap
     * */
    private final Map<String, Integer> requestSingleCountMap = new ConcurrentHashMap<>();

    /**
     * Server IP list that every flow hands to getRequestHostOrIp; obtainDnsConfig replaces this
     * reference with the caller's array, and it stays an empty array until then.
     */
    private String[] dnsServerIps = new String[0];

    /** 生成批量请求的参数Map */
    private Map<String, String> generateBatchParams() {
        // The same escape-host string both seeds the common parameters and is sent as d, so one
        // batch call carries the whole cached list.
        String escapeHostListString = HttpDnsCacheManager.getInstance().getEscapeHostListString();
        Logger.i(TAG + "==> generateBatchParams, 缓存的逃生域名列表: " + escapeHostListString);

        Map<String, String> paramsMap = NetworkBase.getInstance().generateCommonParams(escapeHostListString);

        // 单独的参数比如type等放在后面设置进去
        paramsMap.put("type", "ADDRS");
        paramsMap.put("d", escapeHostListString);

        return paramsMap;
    }

    /** 生成单个域名的参数Map */
    private Map<String, String> generateSingleParams(String host) {
        // Mirrors generateBatchParams with a single host in place of the list; type is the same
        // ADDRS value, so only the endpoint path separates single from batch requests.
        Map<String, String> paramsMap = NetworkBase.getInstance().generateCommonParams(host);

        // 单独的参数比如type等放在后面设置进去
        paramsMap.put("type", "ADDRS");
        paramsMap.put("d", host);

        return paramsMap;
    }

    /** 生成HTTPDNS服务器参数Map */
    private Map<String, String> generateConfigParams() {
        // 取配置信息中的deviceCode用于生成公共参数
        String deviceCode = "";
        // deviceCode falls back to the empty string when there is no config or no device code, so
        // generateCommonParams always receives a non-null value.
        if (HttpDnsConfigManager.getInstance().getConfigInfo() != null &&
                HttpDnsConfigManager.getInstance().getConfigInfo().getDeviceCode() != null) {
            deviceCode = HttpDnsConfigManager.getInstance().getConfigInfo().getDeviceCode();
            Logger.i(TAG + "==> generateConfigMap(), 配置信息中的deviceCode: " + deviceCode);
        }

        Map<String, String> paramsMap = NetworkBase.getInstance().generateCommonParams(deviceCode);

        // 单独的参数放在后面设置进去
        paramsMap.put("os", "android");

        // 添加配置信息中对应的参数
        ConfigInfo configInfo = HttpDnsConfigManager.getInstance().getConfigInfo();
        // These fields are added only when config exists; without it the request carries just the
        // common parameters and os.
        if (configInfo != null) {
            paramsMap.put("pid", configInfo.getPid());
            paramsMap.put("fx_game_id", configInfo.getFxGameId());
            paramsMap.put("game_id", configInfo.getGameId());
            paramsMap.put("sub_game_id", configInfo.getSubGameId());
            paramsMap.put("sdk_version", configInfo.getSdkVersion());
            paramsMap.put("pversion", configInfo.getPackageVersion());
            paramsMap.put("device_code", configInfo.getDeviceCode());
        }

        return paramsMap;
    }

    /** HTTPDNS单个域名服务器请求 */
    private void getSingleHostIp(String host, boolean useHost) {
        // 1. 准备请求的参数
        Map<String, String> paramsMap = generateSingleParams(host);

        // 2. 请求baseUrl和url
        String hostIp = NetworkBase.getInstance().getRequestHostOrIp(useHost, dnsServerIps);
        // hostIp, chosen by useHost, becomes the URL base and is also handed to the handlers, so
        // each report names the address that was actually tried.
        String baseUrl = NetworkBase.getInstance().generateUrl(hostIp, "api/v1/record");

        // 3. 开始请求
        long startRequestTime = System.currentTimeMillis();
        Logger.i(TAG + "==> getSingleHostIp(), 准备请求单域名解析接口, 域名: " + host
                + ", 使用域名请求? " + useHost + ", hostIp: " + hostIp);
        // startRequestTime is captured before the call, so the reported timing covers the whole
        // round trip even though the callback may run after this method returns.
        NetworkBase.getInstance().asyncGet(baseUrl, paramsMap, new ICallback() {
            @Override
            public void onFailure(int code, String message) {
                Logger.e(TAG + "==> getSignalHostIp(), 单域名解析接口请求失败, code=" + code + ", " +
                        "message=" + message);
                // 请求失败的回调
                handleSingleFailure(host, hostIp, startRequestTime, "单域名解析接口请求失败, code=" +
                        code + ", message=" + message);
            }

            @Override
            public void onSuccess(int code, String message, String data) {
                Logger.i(TAG + "==> getSignalHostIp(), 获取单域名接口请求成功, code=" + code + ", "
                        + "message=" + message + ", data=" + data);
                // 请求成功的回调
                handleSingleSuccess(host, hostIp, startRequestTime, data);
            }
        });
    }

    /** HTTPDNS逃生批量域名服务器请求 */
    private void getBatchHostIp(boolean useHost) {
        // 1. 准备请求的参数
        Map<String, String> paramsMap = generateBatchParams();

        // 2. 请求baseUrl和url
        String hostIp = NetworkBase.getInstance().getRequestHostOrIp(useHost, dnsServerIps);
        // Same request shape as getSingleHostIp, but against the batch path and with no host
        // argument; the handlers track attempts in requestBatchCount instead of the map.
        String baseUrl = NetworkBase.getInstance().generateUrl(hostIp, "api/v1/record/batch");

        // 3. 开始请求
        long startRequestTime = System.currentTimeMillis();
        Logger.i(TAG + "==> getBatchHostIp(), 准备请求批量解析域名接口, 使用域名请求? " + useHost
                + ", hostIp: " + hostIp);
        NetworkBase.getInstance().asyncGet(baseUrl, paramsMap, new ICallback() {
            @Override
            public void onFailure(int code, String message) {
                Logger.e(TAG + "==> getBatchHostIp(), 批量获取域名接口请求失败, code=" +
                        code + ", message=" + message);
                // 请求失败的回调
                handleBatchFailure(hostIp, startRequestTime, "批量获取域名接口请求失败, code=" + code +
                        ", message=" + message);
            }

            @Override
            public void onSuccess(int code, String message, String data) {
                Logger.i(TAG + "==> getBatchHostIp(), 批量获取域名接口请求成功, code=" +
                        code + ", message=" + message + ", data=" + data);
                // 请求成功的回调
                handleBatchSuccess(hostIp, startRequestTime, data);
            }
        });
    }

    /** HTTPDNS服务器请求获取配置信息 */
    private void getDnsConfig(boolean useHost) {
        // 1. 准备请求的参数
        Map<String, String> paramsMap = generateConfigParams();

        // 2. 请求baseUrl和url
        String hostIp = NetworkBase.getInstance().getRequestHostOrIp(useHost, dnsServerIps);
        // Config requests use the ext path; their handlers count attempts in requestConfigCount.
        String baseUrl = NetworkBase.getInstance().generateUrl(hostIp, "api/v1/record/ext");

        // 3. 开始请求
        long startRequestTime = System.currentTimeMillis();
        Logger.i(TAG + "==> getDnsConfig(), 准备请求配置接口, 使用域名请求? " + useHost + ", hostIp: " + hostIp);
        NetworkBase.getInstance().asyncGet(baseUrl, paramsMap, new ICallback() {
            @Override
            public void onFailure(int code, String message) {
                Logger.e(TAG + "==> getDnsConfig(), 配置接口请求失败, code=" +
                        code + ", message=" + message);
                // 请求失败的回调
                handleConfigFailure(hostIp, startRequestTime, "配置接口请求失败, code=" + code +
                        ", message=" + message);
            }

            @Override
            public void onSuccess(int code, String message, String data) {
                Logger.i(TAG + "==> getDnsConfig(), 配置接口请求成功, code=" + code + ", " +
                        "message=" + message + ", data=" + data);
                // 请求成功的回调
                handleConfigSuccess(hostIp, startRequestTime, data);
            }
        });
    }

    /** 处理HTTPDNS单个域名服务器请求失败 */
    private void handleSingleFailure(String host, String hostIp, long startRequestTime,
                                     String errorExtraInfo) {
        // 未获取到，则默认是第一次请求
        int singleRequestCount = requestSingleCountMap.get(host) != null ? requestSingleCountMap.get(host) :
                IP_REQUEST_COUNT_START;
        // The incremented count is stored before any retry is sent, so the retry's own failure
        // reads the next number. Trace from obtainSingleHostIp's 1: failure reads 1, stores 2 and
        // retries by IP; failure reads 2, stores 3 and retries by host; failure reads 3, stores 4,
        // and the last branch removes the entry so a later obtainSingleHostIp can start again.
        requestSingleCountMap.put(host, singleRequestCount + 1);

        Logger.w(TAG + "==> handleSingleFailure(), 单域名解析接口请求失败, 域名: " + host
                + ", 请求次数: " + singleRequestCount + ", hostIp: " + hostIp);

        // 上报域名解析事件
        QualityReportManager.getInstance().reportDomainResolution("20802",
                startRequestTime, singleRequestCount, "http", hostIp, errorExtraInfo);

        // 单次请求的规则
        if (singleRequestCount < IP_REQUEST_COUNT_MAX) {
            // 1. 小于 最大请求次数，继续不使用域名请求
            getSingleHostIp(host, false);
        } else if (singleRequestCount == IP_REQUEST_COUNT_MAX) {
            // 2. 达到 最大请求次数，启用域名请求
            getSingleHostIp(host, true);
        } else {
            // 3. 多于最大请求次数，移除此域名对应的计数
            requestSingleCountMap.remove(host);
        }
    }

    /** 处理HTTPDNS单个域名服务器请求成功 */
    private void handleSingleSuccess(String host, String hostIp, long startRequestTime, String data) {
        // 未获取到，则默认是第一次请求
        int singleRequestCount = requestSingleCountMap.get(host) != null ? requestSingleCountMap.get(host) :
                IP_REQUEST_COUNT_START;
        // The entry is removed before the data checks, so even an empty or unparsable body ends
        // the chain and lets the next obtainSingleHostIp for this host start a new one.
        requestSingleCountMap.remove(host);

        Logger.i(TAG + "==> handleSingleSuccess(), 单域名解析接口请求成功, 域名: " + host
                + ", 请求次数: " + singleRequestCount + ", hostIp: " + hostIp);

        // 上报域名解析事件
        QualityReportManager.getInstance().reportDomainResolution("20801",
                startRequestTime, singleRequestCount, "http", hostIp, "");

        // An empty body has already been reported as a success above; it only leaves the cache
        // untouched.
        if (TextUtils.isEmpty(data)) {
            // 数据为空，失败
            Logger.e(TAG + "==> handleSingleSuccess(), data数据为空！");
            return;
        }

        // 数据不为空，则开始解析
        HostIpInfo hostIpInfo = HostIpInfo.stringToObject(data);
        // The cache key is the host from the parsed response, not the requested host, and the
        // entry is stamped with the current time just before saving.
        if (hostIpInfo == null) {
            // 解析为空，失败
            Logger.e(TAG + "==> handleSingleSuccess(), data数据解析结果为空！");
            return;
        }

        // 设置hostIp的时间点
        hostIpInfo.setTime(System.currentTimeMillis());
        // 保存域名和IP信息
        HttpDnsCacheManager.getInstance().saveHostIpInfo(hostIpInfo.getHost(), hostIpInfo);
    }

    /** 处理HTTPDNS批量域名服务器请求失败 */
    private void handleBatchFailure(String hostIp, long startRequestTime, String errorExtraInfo) {
        // The log and the report use the value before the increment below, so three failures in a
        // row report attempts 1, 2 and 3.
        Logger.w(TAG + "==> handleBatchFailure(), 批量解析域名接口请求失败, 请求次数: "
                + requestBatchCount + ", hostIp: " + hostIp);

        // 上报域名解析事件
        QualityReportManager.getInstance().reportDomainResolution("20804",
                startRequestTime, requestBatchCount, "http", hostIp, errorExtraInfo);

        // The counter is raised before the retry is sent, so it goes 1, 2, 3 even when the retry
        // fails before this method returns. At 3 neither branch matches, and the batch chain stops
        // after three requests.
        int batchCount = requestBatchCount++;
        // 请求规则
        if (batchCount < IP_REQUEST_COUNT_MAX) {
            // 1. 小于 最大请求次数，继续不使用域名请求
            getBatchHostIp(false);
        } else if (batchCount == IP_REQUEST_COUNT_MAX) {
            // 2. 达到 最大请求次数，启用域名请求
            getBatchHostIp(true);
        }
    }

    /** 处理HTTPDNS批量域名服务器请求成功 */
    private void handleBatchSuccess(String hostIp, long startRequestTime, String data) {
        // An empty body neither reports nor resets the counter; obtainBatchHostIp resets it at the
        // start of the next chain.
        if (TextUtils.isEmpty(data)) {
            // 数据为空，失败
            Logger.e(TAG + "==> handleBatchSuccess(), data数据为空！");
            return;
        }

        // Success is reported only after the JSON parses and saveBatchHostIp returns; if either
        // throws, the catch logs it, nothing is reported and requestBatchCount keeps its value.
        try {
            JSONObject dataObject = new JSONObject(data);
            // 批量保存数据
            HttpDnsCacheManager.getInstance().saveBatchHostIp(dataObject);

            // The attempt number is read before the reset below, so a success on the host-based
            // third try reports 3.
            QualityReportManager.getInstance().reportDomainResolution("20803",
                    startRequestTime, requestBatchCount, "http", hostIp, "");

            requestBatchCount = IP_REQUEST_COUNT_START;
        } catch (Exception e) {
            Logger.e(TAG + "==> handleBatchSuccess(), data数据解析异常: " + e.getMessage());
        }
    }

    /** 处理HTTPDNS服务器请求获取配置信息失败 */
    private void handleConfigFailure(String hostIp, long startRequestTime, String errorExtraInfo) {
        // 上报配置信息获取
        QualityReportManager.getInstance().reportConfigFailure(startRequestTime,
                requestConfigCount, hostIp, errorExtraInfo);

        // Same scheme as handleBatchFailure: the report above used the value before this
        // increment, and reading 1 retries by IP, reading 2 retries by host, and reading 3 ends
        // the chain with no further request.
        int configCount = requestConfigCount++;
        // 请求规则
        if (configCount < IP_REQUEST_COUNT_MAX) {
            // 1. 小于 最大请求次数，继续不使用域名请求
            getDnsConfig(false);
        } else if (configCount == IP_REQUEST_COUNT_MAX) {
            // 2. 达到 最大请求次数，启用域名请求
            getDnsConfig(true);
        }
    }

    /** 处理HTTPDNS服务器请求获取配置信息成功 */
    private void handleConfigSuccess(String hostIp, long startRequestTime, String data) {
        // An empty body caches nothing, sends no report and leaves requestConfigCount unreset.
        if (TextUtils.isEmpty(data)) {
            // 数据为空，失败
            Logger.e(TAG + "==> handleConfigSuccess(), data数据为空！");
            return;
        }

        // 数据不为空，则开始解析
        DnsConfigInfo dnsConfigInfo = DnsConfigInfo.stringToObject(data);
        // Only a body that parses is cached, and what gets saved is the raw string rather than the
        // parsed object; the object supplies the report and the isHttpDns decision.
        if (dnsConfigInfo == null) {
            // 解析为空，失败
            Logger.e(TAG + "==> handleConfigSuccess(), data数据解析结果为空！");
            return;
        }

        // 缓存服务端下发的配置信息
        HttpDnsCacheManager.getInstance().saveServerConfig(data);

        QualityReportManager.getInstance().reportConfigSuccess(startRequestTime,
                requestConfigCount, hostIp, dnsConfigInfo);

        requestConfigCount = IP_REQUEST_COUNT_START;

        // The batch fetch starts only when the server-sent config enables HTTPDNS, and
        // obtainBatchHostIp begins that chain from count 1.
        if (dnsConfigInfo.isHttpDns()) {
            obtainBatchHostIp();
        }
    }

    /**
     * 调用获取批量域名接口
     */
    public void obtainBatchHostIp() {
        // Resetting first means a new chain always opens with an IP attempt, even if an earlier
        // chain stopped midway, for example after a parse exception.
        requestBatchCount = IP_REQUEST_COUNT_START;
        getBatchHostIp(false);
    }

    /**
     * 调用获取配置接口
     * @param dnsServerIps httpdns服务器IP地址列表
     */
    public void obtainDnsConfig(String[] dnsServerIps) {
        // dnsServerIps must be set before getDnsConfig, because that call and every later batch
        // and single request read it.
        requestConfigCount = IP_REQUEST_COUNT_START;
        this.dnsServerIps = dnsServerIps;
        getDnsConfig(false);
    }

    /**
     * 调用获取某个域名的单域名接口
     *
     * @param host 域名
     */
    public synchronized void obtainSingleHostIp(String host) {
        // The map entry acts as an in-flight marker: it exists from here until the chain succeeds
        // or its third attempt fails, so repeat calls for the same host meanwhile are dropped.
        // synchronized stops two callers from both passing this check before either one puts.
        if (requestSingleCountMap.containsKey(host)) {
            Logger.w(TAG + "==> obtainSingleHostIp(), 正在请求域名 " + host +
                    " 的单域名解析接口，不重复发起请求");
            return;
        }

        requestSingleCountMap.put(host, IP_REQUEST_COUNT_START);
        getSingleHostIp(host, false);
    }

}
