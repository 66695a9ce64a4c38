/*
 * Turns HTTP DNS events into key-value maps and hands them, with a module id and an event id, to
 * the single IReportListener set by the caller. Config fetches report under module 207, domain
 * resolution under 208 and escape requests under 209. Each method takes cost as the milliseconds
 * elapsed since the given start time and includes the retry count. Events raised while no listener
 * is set are dropped without any record.
 */
package com.galrotor.component.sqhttpdns.manager;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.data.DnsConfigInfo;
import com.galrotor.component.sqhttpdns.listener.IReportListener;

import java.util.HashMap;
import java.util.Map;

public class QualityReportManager {

    private static final String TAG = QualityReportManager.class.getSimpleName();

    private static volatile QualityReportManager instance = null;

    /**
     * The only receiver of reports; each setReportListener call replaces it, and it is null until
     * the first call.
     */
    private IReportListener reportListener;

    private QualityReportManager() {

    }

    public static QualityReportManager getInstance() {
        if (instance == null) {
            synchronized (QualityReportManager.class) {
                if (instance == null) {
                    instance = new QualityReportManager();
                }
            }
        }
        return instance;
    }

    private void report(String moduleId, String eventId, Map<String, String> data) {
        if (reportListener != null) {
            reportListener.onReport(moduleId, eventId, data);
        }
    }

    /**
     * 上报获取配置接口失败
     *
     * @param startTime 开始时间
     * @param retryCount 重试的次数
     * @param url 使用的请求URL
     * @param errorMessage 错误信息
     */
    public void reportConfigFailure(long startTime, int retryCount, String url, String errorMessage) {
        // startTime is taken in System.currentTimeMillis units; for example, a start of 1000 and a
        // current time of 1250 give a cost of "250".
        long cost = System.currentTimeMillis() - startTime;
        Map<String, String> data = new HashMap<>();
        data.put("cost", "" + cost);
        data.put("count", "" + retryCount);
        data.put("host", url);
        data.put("message", errorMessage);
        report("207", "20703", data);
    }

    /**
     * 获取配置接口成功
     *
     * @param startTime 开始时间
     * @param retryCount 重试的次数
     * @param url 使用的请求URL
     * @param configInfo 配置信息
     */
    public void reportConfigSuccess(long startTime, int retryCount, String url, DnsConfigInfo configInfo) {
        long cost = System.currentTimeMillis() - startTime;
        String eventId;
        Map<String, String> data = new HashMap<>();
        data.put("cost", "" + cost);
        data.put("count", "" + retryCount);
        data.put("host", url);
        // Event 20702 covers both a null config and a config with HTTP DNS turned off; only the
        // null case adds a message.
        if (configInfo == null) {
            eventId = "20702";
            data.put("message", "接口返回的配置信息为空");
        } else {
            // Only a config with HTTP DNS on gets event 20701, together with its WebView and IPv6
            // flags.
            if (configInfo.isHttpDns()) {
                eventId = "20701";
                data.put("webView", "" + configInfo.isWebView());
                data.put("ipv6", "" + configInfo.isIpV6Enable());
            } else {
                eventId = "20702";
            }
        }
        report("207", eventId, data);
    }

    /**
     * 上报域名解析结果
     *
     * @param status 状态码
     * @param startTime 开始时间
     * @param retryCount 重试的次数
     * @param scheme Scheme
     * @param host 域名
     * @param errorMessage 错误信息
     */
    public void reportDomainResolution(String status, long startTime, int retryCount, String scheme, String host, String errorMessage) {
        long cost = System.currentTimeMillis() - startTime;
        Map<String, String> data = new HashMap<>();
        data.put("cost", "" + cost);
        data.put("count", "" + retryCount);
        data.put("scheme", scheme);
        data.put("host", host);
        // The message key is left out when the error text is null or empty, so results without an
        // error carry no message.
        if (!TextUtils.isEmpty(errorMessage)) {
            data.put("message", errorMessage);
        }
        // The status string passed in becomes the event id as is.
        report("208", status, data);
    }

    /**
     * 上报发起网络请求结果
     *
     * @param status 状态码
     * @param startTime 开始时间
     * @param retryCount 重试的次数
     * @param url 请求URL
     * @param ip 使用的IP地址
     * @param errorMessage 错误信息
     */
    public void reportEscapeRequest(String status, long startTime, int retryCount, String url, String ip, String errorMessage) {
        long cost = System.currentTimeMillis() - startTime;
        Map<String, String> data = new HashMap<>();
        data.put("cost", "" + cost);
        data.put("count", "" + retryCount);
        data.put("url", url);
        data.put("ip", ip);
        if (!TextUtils.isEmpty(errorMessage)) {
            data.put("message", errorMessage);
        }
        // As in reportDomainResolution, the status passed in is used as the event id, here under
        // module 209.
        report("209", status, data);
    }

    /**
     * 设置上报监听器
     *
     * @param reportListener 上报监听器
     */
    public void setReportListener(IReportListener reportListener) {
        this.reportListener = reportListener;
    }
}
