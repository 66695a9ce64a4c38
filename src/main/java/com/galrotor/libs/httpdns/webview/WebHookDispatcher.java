/*
 * Fans WebViewClient callbacks out to SimpleWebHook objects in the order they were added. Before
 * each forward it gives any hook that still lacks a context the WebView's application context.
 * Void callbacks reach every hook. shouldInterceptRequest stops at the first hook that returns a
 * response, while shouldOverrideUrlLoading asks every hook and ORs the answers.
 */
package com.galrotor.libs.httpdns.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 钩子分发器：按添加顺序把WebViewClient的回调交给每个钩子
 */
public class WebHookDispatcher {
  /**
   * shouldInterceptRequest arrives on a WebView worker thread, the other callbacks on the main
   * thread, so the list is safe to read from both.
   */
  private final List<SimpleWebHook> mHooks = new CopyOnWriteArrayList<>();

  public WebHookDispatcher() {
  }

  public void addHook(SimpleWebHook hook) {
    // Null hooks are dropped, so the loops need no null check. The same hook added twice is called
    // twice.
    if (hook != null) {
      mHooks.add(hook);
    }
  }

  /**
   * 把WebView的Application Context设置给还没有Context的钩子
   */
  private void attachContext(WebView view) {
    if (view == null) {
      return;
    }
    // Iterating a CopyOnWriteArrayList walks a snapshot, so a hook added during a callback is
    // first seen on the next callback.
    for (SimpleWebHook hook : mHooks) {
      // Only unset contexts are filled, so each hook gets its context once and later WebViews do
      // not replace it.
      if (hook.getContext() == null) {
        // The application context is used instead of the WebView's own, which is often an
        // Activity, so hooks keep no Activity alive.
        hook.setContext(view.getContext().getApplicationContext());
      }
    }
  }

  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    attachContext(view);
    for (SimpleWebHook hook : mHooks) {
      hook.onPageStarted(view, url, favicon);
    }
  }

  public void onPageFinished(WebView view, String url) {
    attachContext(view);
    for (SimpleWebHook hook : mHooks) {
      hook.onPageFinished(view, url);
    }
  }

  public void onReceivedError(WebView view, String failingUrl, int errorCode, String description) {
    attachContext(view);
    for (SimpleWebHook hook : mHooks) {
      hook.onReceivedError(view, failingUrl, errorCode, description);
    }
  }

  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    attachContext(view);
    for (SimpleWebHook hook : mHooks) {
      hook.onReceivedError(view, request, error);
    }
  }

  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    attachContext(view);
    for (SimpleWebHook hook : mHooks) {
      hook.onReceivedSslError(view, handler, error);
    }
  }

  /**
   * @return 第一个钩子返回的非null响应，其后的钩子不再调用；都为null时返回null
   */
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    attachContext(view);
    for (SimpleWebHook hook : mHooks) {
      WebResourceResponse response = hook.shouldInterceptRequest(view, request);
      // Earlier hooks take priority: once a hook returns a response, later hooks are not asked
      // about this request.
      if (response != null) {
        return response;
      }
    }
    return null;
  }

  /**
   * @return 任一钩子返回true则为true；每个钩子都会被调用
   */
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    attachContext(view);
    boolean override = false;
    for (SimpleWebHook hook : mHooks) {
      // There is no early exit, so every hook sees each URL even after another hook has claimed
      // it. A single true makes the WebView skip the load.
      if (hook.shouldOverrideUrlLoading(view, url)) {
        override = true;
      }
    }
    return override;
  }
}
