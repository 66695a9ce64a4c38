/*
 * Base hook that mirrors the WebViewClient callbacks, so subclasses override only what they need.
 * Every default either does nothing or declines to intercept. The dispatcher calls the
 * package-private setContext to give each hook the WebView's application context before forwarding
 * events to it.
 */
package com.galrotor.libs.httpdns.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * WebView钩子基类：每个方法默认不做处理，子类按需覆写。由 WebHookDispatcher 分发调用。
 */
public class SimpleWebHook {
  /**
   * volatile because the dispatcher may set it from a WebView worker thread during
   * shouldInterceptRequest while the main thread reads it.
   */
  private volatile Context mContext;

  /**
   * WebView所在的Application Context，由分发器在第一次分发时设置，之前为null
   */
  public Context getContext() {
    return mContext;
  }

  void setContext(Context context) {
    // Package-private, so only classes in this package, such as the dispatcher, can assign it.
    this.mContext = context;
  }

  public void onPageStarted(WebView view, String url, Bitmap favicon) {
  }

  public void onPageFinished(WebView view, String url) {
  }

  /**
   * The older error callback, which carries the URL and an integer code; the overload below
   * carries the request and error objects instead.
   */
  public void onReceivedError(WebView view, String failingUrl, int errorCode, String description) {
  }

  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
  }

  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
  }

  /**
   * @return null 表示不拦截，由WebView自行加载
   */
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    return null;
  }

  /**
   * @return false 表示不拦截，由WebView继续加载
   */
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    return false;
  }
}
