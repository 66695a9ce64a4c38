package com.galrotor.libs.httpdns.webview;

import java.util.Map;

/**
 * WebView加载错误上报
 */
public interface WebErrorReporter {

  /**
   * @param code 错误码
   * @param data 附加数据
   */
  void reportError(int code, Map<String, Object> data);
}
