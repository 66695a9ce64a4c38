package com.galrotor.libs.httpdns.webview;

/**
 * WebView事件上报（HttpDnsWebHook只保存它，不调用任何方法）
 */
public interface WebEventReporter {
}
