/*
 * Passes each WebViewClient callback it overrides to one WebHookDispatcher, so the hooks it holds
 * can act on the same WebView events. A null dispatcher is replaced by a new default one, so
 * mDispatcher is never null after construction. For request interception, a null from the
 * dispatcher lets WebViewClient's default apply and WebView loads the resource normally.
 */
package com.galrotor.libs.httpdns.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrotor.component.sqhttpdns.utils.Logger;

public class SQWebViewClient extends WebViewClient {
  private final WebHookDispatcher mDispatcher;

  public SQWebViewClient(WebHookDispatcher dispatcher) {
    if (dispatcher == null) {
      mDispatcher = new WebHookDispatcher();
    } else {
      mDispatcher = dispatcher;
    }
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    if (mDispatcher != null) {
      mDispatcher.onPageFinished(view, url);
    }
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    if (mDispatcher != null) {
      mDispatcher.onPageStarted(view, url, favicon);
    }
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    if (mDispatcher != null) {
      // The dispatcher takes the URL before the error code, so the arguments are reordered here.
      mDispatcher.onReceivedError(view, failingUrl, errorCode, description);
    }
  }

  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    // super is not called: WebViewClient would hand a main-frame error on to the older overload
    // above, and the hooks would handle the same error twice.
    if (mDispatcher != null) {
      mDispatcher.onReceivedError(view, request, error);
    }
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    Logger.e("[webview] onReceivedSslError");
    if (mDispatcher != null) {
      // super is not called, so the SslErrorHandler is passed only to the dispatcher, whose hooks
      // decide whether to proceed or cancel.
      mDispatcher.onReceivedSslError(view, handler, error);
    }
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    WebResourceResponse response = null;
    if (mDispatcher != null) {
      response = mDispatcher.shouldInterceptRequest(view, request);
    }
    // A non-null response from the dispatcher is served to WebView as is; null falls to
    // WebViewClient's default.
    if (response != null) {
      return response;
    }
    return super.shouldInterceptRequest(view, request);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    Logger.i("shouldOverrideUrlLoading2 url=" + request.getUrl().toString());
    // 使用分发器处理
    if (mDispatcher != null) {
      // Both overloads feed the same String-based dispatcher call, so hooks see one signature;
      // returning true stops WebView from loading the URL.
      return mDispatcher.shouldOverrideUrlLoading(view, request.getUrl().toString());
    }
    return super.shouldOverrideUrlLoading(view, request);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    Logger.i("shouldOverrideUrlLoading url=" + url);
    // 使用分发器处理
    if (mDispatcher != null) {
      return mDispatcher.shouldOverrideUrlLoading(view, url);
    }
    return super.shouldOverrideUrlLoading(view, url);
  }
}
