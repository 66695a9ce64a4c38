/*
 * Reacts to failed main-frame loads: a URL that WebUtils.isHttpScheme rejects is offered to other
 * apps through an ACTION_VIEW intent, and if starting it fails, the activity shows a toast and
 * finishes. Every SSL error cancels the load.
 */
package com.galrotor.libs.httpdns.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.galrotor.component.sqhttpdns.utils.Logger;
import com.galrotor.component.sqhttpdns.utils.ToastUtils;

public class UrlLoadErrorWebHook extends SimpleWebHook {
  private final Activity mWebViewActivity;

  public UrlLoadErrorWebHook(Activity webViewActivity) {
    this.mWebViewActivity = webViewActivity;
  }

  public void handleWebError(int errorCode, String description, String failingUrl) {
    Logger.e("[webview] onReceivedError, errorCode: " + errorCode + ",description: " + description +
        ",url: " + failingUrl);
    // An empty URL has nothing to hand off; URLs passing WebUtils.isHttpScheme are only logged.
    if (TextUtils.isEmpty(failingUrl)) {
      return;
    }
    if (!WebUtils.isHttpScheme(failingUrl)) {
      try {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(failingUrl));
        // With no Activity the intent is built but never started, so nothing else happens.
        if (mWebViewActivity != null) {
          mWebViewActivity.startActivity(intent);
        }
      } catch (Exception e) {
        // A failure here, such as ActivityNotFoundException when no installed app handles the URL,
        // closes the WebView's activity after the toast.
        e.printStackTrace();
        if (mWebViewActivity != null) {
          ToastUtils.showToast(mWebViewActivity, "请检查相关应用是否已经安装。");
          Logger.e("url不能处理，" + failingUrl);
          mWebViewActivity.finish();
        }
      }
    }
  }

  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    // WebResourceError getters need API 23. Below that, the older onReceivedError overload reports
    // errors. As with that overload, only a main-frame error is handled; a failing subresource
    // leaves the page as it is.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
      handleWebError(error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    }
  }

  @Override
  public void onReceivedError(WebView view, String failingUrl, int errorCode, String description) {
    handleWebError(errorCode, description, failingUrl);
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    // 证书校验失败时不继续加载
    handler.cancel();
  }
}
