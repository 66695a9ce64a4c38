/*
 * Intercepts OkHttp requests and sends the request up to twice for hosts that HttpDnsHostIpManager
 * resolves to an IP by strategy, reporting each failed attempt to QualityReportManager. When the
 * global HTTPDNS switch is off or no IP comes back, the request goes through once with no retry or
 * report. After the retry loop, the host's mapping is removed with HttpDns.removeHostIp, whether
 * the result was a success, an error status or an exception.
 */
package com.galrotor.component.sqhttpdns.net;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.SQHttpDns;
import com.galrotor.component.sqhttpdns.manager.HttpDnsHostIpManager;
import com.galrotor.component.sqhttpdns.manager.QualityReportManager;
import com.galrotor.component.sqhttpdns.utils.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 与OkHttp结合的处理拦截器，逃生域名的请求失败时进行重试
 */
public class RetryInterceptor implements Interceptor {
    private static final String TAG = RetryInterceptor.class.getSimpleName();

    /** 请求的总次数 */
    private static final int REQUEST_RETRY_COUNT = 2;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // 判断全局开关
        if (!SQHttpDns.getInstance().isHttpDnsGlobalEnable()) {
            // 开关未打开
            Logger.i(TAG + "==> intercept(), 全局HttpDns开关未打开");
            return chain.proceed(request);
        }

        // 得到的是域名
        String host = request.url().host();
        // 通过域名拿到IP
        String hostIp = HttpDnsHostIpManager.getInstance().getIpByStrategy(host);
        // The IP only decides whether retries apply; the request passed on is not rewritten in
        // this class.
        if (TextUtils.isEmpty(hostIp)) {
            // 为空则log提示
            Logger.i(TAG + "==> intercept(), 域名: " + host + ", IP: " + hostIp + ", 不在逃生列表或IP不合法");
            return chain.proceed(request);
        }

        // 域名在逃生列表里面，才进行重试
        Response response = retryRequest(chain, request);

        // 得到响应之后，清除对应的IP与逃生域名的对应关系，防止下次仍然对逃生域名进行IP请求
        HttpDns.removeHostIp(host);

        return response;
    }

    /** 进行失败请求的重试 */
    private Response retryRequest(Chain chain, Request request) throws IOException {
        if (chain == null || request == null) {
            Logger.i(TAG + "==> retryRequest(), chain 或 request 为空!");
            // The IOException reaches OkHttp's caller like any network failure, and intercept then
            // skips its removal step.
            throw new IOException("chain or request is null!");
        }

        String url = request.url().toString();
        String host = request.url().host();
        Response response = null;

        // 最多请求 REQUEST_RETRY_COUNT 次
        IOException ioException = null;
        // Trace: attempt 1 gets a 503, which is reported and closed at the start of attempt 2;
        // attempt 2 also gets a 503 and, with no exception stored, that open response is returned
        // to intercept as the result.
        for (int i = 1; i <= REQUEST_RETRY_COUNT; i++) {
            Logger.i(TAG + "==> retryRequest(), 域名: " + host + ", 第 " + i + " 次请求开始, url: " + url);
            // 请求开始时间点
            long startTime = System.currentTimeMillis();
            // A failed attempt's response is closed before the next one is sent.
            if (response != null) {
                response.close();
            }
            try {
                // 进行接口请求
                response = chain.proceed(request);
                // 响应结果
                String hostIp = HttpDns.getHostIp(host);
                // hostIp is looked up after proceed, so logs and reports show the mapping held for
                // this host at the time of the attempt.
                if (response.isSuccessful()) {
                    // 请求成功，直接返回结果
                    Logger.i(TAG + "==> retryRequest(), 域名: " + host +
                            ", 第 " + i + " 次请求成功, IP: " + hostIp);
                    return response;
                } else {
                    // 记录请求失败错误信息
                    String reportErrorString = "接口请求失败，状态码: " + response.code();
                    Logger.e(TAG + "==> retryRequest(), 域名: " + host +
                            ", 第 " + i + " 次请求失败, " + reportErrorString + ", IP: " + hostIp);
                    // Error statuses and exceptions share one event code; the attempt number i
                    // tells the first try from the second.
                    QualityReportManager.getInstance().reportEscapeRequest("20902",
                            startTime, i, url, hostIp, reportErrorString);
                }
            } catch (IOException e) {
                // IP请求异常，将异常存储
                ioException = e;
                String hostIp = HttpDns.getHostIp(host);
                Logger.e(TAG + "==> retryRequest(), 域名: " + host + ", 第 " + i +
                        " 次请求失败: " + e.getMessage() + ", IP: " + hostIp + ", url: " + url);
                QualityReportManager.getInstance().reportEscapeRequest("20902",
                        startTime, i, url, hostIp, e.getMessage());
            }
        }

        // ioException is never reset in the loop, so an exception in either attempt is rethrown
        // even if a later attempt returned a response, which is closed. The mapping is removed
        // first because the throw skips the removal in intercept.
        if (ioException != null) {
            if (response != null) {
                response.close();
            }
            // 清除域名对应的IP，并将IOException抛给上层OkHttp请求做回调处理
            HttpDns.removeHostIp(host);
            throw ioException;
        }

        // Reached only when every attempt returned a non-successful status without throwing; the
        // caller gets the last response, still open.
        return response;
    }

}
