/*
 * Full-screen WebView activity: onCreate builds the view with JavaScript on, routes page loading
 * through a dispatcher holding the HttpDns hook and a load-error hook, then loads the URL from the
 * intent. Errors the HttpDns hook raises go to DataReportManager as web_error events. onDestroy
 * releases the WebView.
 */
package com.game.usdk.web;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.galrotor.libs.httpdns.webview.HttpDnsWebHook;
import com.galrotor.libs.httpdns.webview.SQWebViewClient;
import com.galrotor.libs.httpdns.webview.UrlLoadErrorWebHook;
import com.galrotor.libs.httpdns.webview.WebErrorReporter;
import com.galrotor.libs.httpdns.webview.WebHookDispatcher;
import com.game.usdk.manager.DataReportManager;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK的网页界面：一个WebView加载 EXTRA_URL 指定的地址，请求经 HttpDns 钩子处理
 */
public class WebActivity extends Activity {

    public static final String EXTRA_URL = "url";

    private WebView webView;

    /**
     * HttpDns钩子的错误经SDK的上报通道发出，事件名 web_error，值都转成字符串
     */
    private final WebErrorReporter errorReporter = new WebErrorReporter() {
        @Override
        public void reportError(int code, Map<String, Object> data) {
            // Example: code 404 with {host=x, retry=2} becomes code="404", host="x", retry="2"; a
            // data key named code would overwrite the code entry.
            Map<String, String> reportData = new HashMap<>();
            reportData.put("code", String.valueOf(code));
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    reportData.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            DataReportManager.getInstance().report(getApplicationContext(), "web_error", reportData);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);

        WebHookDispatcher dispatcher = new WebHookDispatcher();
        dispatcher.addHook(new HttpDnsWebHook(null, errorReporter));
        dispatcher.addHook(new UrlLoadErrorWebHook(this));
        // Hooks and client are in place before loadUrl, so even the first load passes through
        // them.
        webView.setWebViewClient(new SQWebViewClient(dispatcher));

        String url = getIntent().getStringExtra(EXTRA_URL);
        // With no URL, or an empty one, the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
