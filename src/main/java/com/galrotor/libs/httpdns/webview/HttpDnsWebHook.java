/*
 * Serves WebView GET requests through OkHttp, connecting to an address from SQHttpDns instead of
 * system DNS, and hands what it cannot serve back to WebView. shouldInterceptRequest filters with
 * shouldIntercept, then interceptGetRequest runs recursiveRequest. recursiveRequest builds an
 * IpDns resolver, calls performRequest, follows sub-resource 3xx hops through handleRedirect and
 * retries failures with retryDomain set. buildResponse then wraps the final OkHttp response. Every
 * exception ends in the superclass's shouldInterceptRequest, and only UnsupportedDnsException and
 * MalformedURLException are reported; one lazily built OkHttpClient and one cookie jar are shared
 * by all requests on this hook.
 */
package com.galrotor.libs.httpdns.webview;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.galrotor.component.sqhttpdns.SQHttpDns;
import com.galrotor.component.sqhttpdns.utils.Logger;
import com.galrotor.libs.httpdns.IpDns;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpDnsWebHook extends SimpleWebHook {
  private static final String TAG = "HttpDnsWebHook";
  /** Redirect hops followed for one request before it falls back to WebView. */
  private static final int MAX_REDIRECTS = 20;
  /**
   * Counts requests that passed shouldIntercept and parsed as a URL; it is incremented before any
   * network work, so it includes requests that later fall back.
   */
  private final AtomicLong mInterceptCount;
  private final WebErrorReporter mWebErrorReporter;

  private final WebEventReporter mWebEventReporter;

  /**
   * Set only in initHttpDns; false when SQHttpDns.getInstance threw, which turns off all
   * interception.
   */
  private boolean mEnable = false;
  private volatile OkHttpClient mOkHttpClient;

  private volatile SQHttpDns mSqHttpDns;

  /**
   * Created on the first request once getContext() returns a Context, under synchronized(this); it
   * persists cookies through SharedPreferences and is shared by every client derived in
   * performRequest.
   */
  private PersistentCookieJar cookieJar;

  public HttpDnsWebHook(WebEventReporter eventReporter, WebErrorReporter errorReporter) {
    mInterceptCount = new AtomicLong();
    this.mWebErrorReporter = errorReporter;
    this.mWebEventReporter = eventReporter;
    initHttpDns();
  }

  /**
   * 构建额外数据Map
   */
  private Map<String, Object> buildData(HttpUrl originUrl, HttpUrl destUrl) {
    Map<String, Object> data = new HashMap<>();
    data.put("ourl", originUrl);
    data.put("host", originUrl.host());
    data.put("rurl", destUrl);
    data.put("rhost", destUrl.host());
    return data;
  }

  /**
   * 构造错误响应
   */
  private WebResourceResponse buildErrorResponse() {
    WebResourceResponse response = new WebResourceResponse("", "utf-8", null);
    response.setStatusCodeAndReasonPhrase(400, "400");
    return response;
  }

  /**
   * 构建请求上报数据
   */
  private Map<String, Object> buildRequestData(WebResourceRequest request) {
    Map<String, Object> data = new HashMap<>();
    data.put("url", request.getUrl().toString());
    data.put("host", request.getUrl().getHost());
    return data;
  }

  /**
   * 将OkHttp响应转换为WebResourceResponse
   */
  private WebResourceResponse buildResponse(Response okhttpResponse) throws UnsupportedDnsException {
    if (okhttpResponse.body() == null) {
      throw new UnsupportedDnsException(okhttpResponse.request().url() + " 响应内容为空");
    }

    MediaType contentType = okhttpResponse.body().contentType();
    String mimeType = null;
    String charset = "utf-8";

    if (contentType != null) {
      mimeType = contentType.type() + "/" + contentType.subtype();
    }

    // A response whose Content-Type is missing or yields no type is not served here; the exception
    // sends the request back to WebView.
    if (contentType == null || TextUtils.isEmpty(mimeType)) {
      throw new UnsupportedDnsException("不支持解析无Mime类型的响应, content-type=" + contentType);
    }

    Charset parsedCharset = contentType.charset();
    if (parsedCharset == null) {
      // Without a charset, only image/audio/video, text, the two JavaScript types and JSON keep
      // the "utf-8" default; e.g. "text/css" gets "utf-8" while "application/xml" falls back to
      // WebView.
      if (!isBinaryRes(mimeType) && !isText(mimeType) && !isJs(mimeType) && !isJson(mimeType)) {
        throw new UnsupportedDnsException("资源 " + mimeType + " 没有指定charset, content-type=" + contentType);
      }
    } else {
      charset = parsedCharset.toString();
    }

    int statusCode = okhttpResponse.code();
    // The OkHttp body stream is passed on unread and not closed here, so it stays open for WebView
    // to read.
    WebResourceResponse response = new WebResourceResponse(mimeType, charset, okhttpResponse.body().byteStream());
    // The reason phrase is the code as text, e.g. 404 gives "404"; redirect codes never get here
    // because recursiveRequest routes them to handleRedirect.
    response.setStatusCodeAndReasonPhrase(statusCode, String.valueOf(statusCode));

    Headers headers = okhttpResponse.headers();
    Map<String, String> responseHeaders = new HashMap<>();
    for (String name : headers.names()) {
      // Headers.get returns the last value of a repeated header, so only one of several Set-Cookie
      // lines reaches WebView.
      responseHeaders.put(name, headers.get(name));
    }
    response.setResponseHeaders(responseHeaders);
    return response;
  }

  /**
   * 检查请求头中是否包含Cookie
   */
  private boolean containCookie(Map<String, String> requestHeaders) {
    if (requestHeaders == null || requestHeaders.isEmpty()) {
      return false;
    }
    for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
      // A case-sensitive substring test: "Cookie" and "Set-Cookie" keys match, a lowercase
      // "cookie" key does not.
      if (entry.getKey().contains("Cookie")) {
        return true;
      }
    }
    return false;
  }

  /**
   * 创建OkHttpClient实例，禁用重定向，缩短超时
   */
  private OkHttpClient createOkHttpClient() {
    // Redirects are off so each hop goes back through recursiveRequest, where it is counted and
    // resolved again; the 5-second limits apply to each hop.
    return new OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .connectTimeout(5L, TimeUnit.SECONDS)
        .readTimeout(5L, TimeUnit.SECONDS)
        .writeTimeout(5L, TimeUnit.SECONDS)
        .build();
  }

  /**
   * 从响应头中获取重定向地址
   */
  private String getLocationFromHeader(Response response) {
    String location = response.header("Location");
    if (location == null) {
      location = response.header("location");
    }
    return location;
  }

  /**
   * 获取OkHttpClient实例（双重检查锁定单例）
   */
  private OkHttpClient getOkHttpClient() {
    OkHttpClient client = mOkHttpClient;
    // Double-checked locking on the volatile field builds the client once even when WebView calls
    // in from several threads.
    if (client == null) {
      synchronized (this) {
        client = mOkHttpClient;
        if (client == null) {
          client = createOkHttpClient();
          mOkHttpClient = client;
        }
      }
    }
    return client;
  }

  /**
   * 处理重定向逻辑
   */
  private Response handleRedirect(WebResourceRequest webResourceRequest, Response response, HttpUrl originUrl,
                                  Map<String, String> requestHeaders, boolean retryDomain, int redirects)
      throws UnsupportedDnsException, IOException {
    // Only the headers of a redirect are read; its body is released here.
    response.close();
    // A page must show under its final URL, which an intercepted response cannot change, so
    // WebView follows a main-frame redirect itself.
    if (webResourceRequest.isForMainFrame()) {
      throw new UnsupportedDnsException("主文档重定向，回退到系统处理");
    }
    // The first request carries redirects 0, so the 3xx met at depth 20 is the first one rejected.
    if (redirects >= MAX_REDIRECTS) {
      throw new UnsupportedDnsException("重定向次数过多");
    }
    // 如果请求包含Cookie，直接交给系统处理
    if (containCookie(requestHeaders)) {
      throw new UnsupportedDnsException("请求包含Cookie，回退到系统处理");
    }

    // 获取重定向地址
    String redirectUrl = getLocationFromHeader(response);
    if (TextUtils.isEmpty(redirectUrl)) {
      throw new UnsupportedDnsException("无法获取重定向地址");
    }

    // Relative and scheme-relative Location values are resolved against the URL of the hop that
    // returned them.
    HttpUrl parsedRedirectUrl = parseRedirectUrl(originUrl, redirectUrl);
    if (parsedRedirectUrl == null) {
      throw new MalformedURLException("重定向地址解析失败: " + redirectUrl);
    }

    Logger.w("HttpDnsWebHook==> 处理重定向: " + response.request().url() + " -> " + parsedRedirectUrl);

    // 递归处理重定向
    return recursiveRequest(webResourceRequest, parsedRedirectUrl, requestHeaders, retryDomain, redirects + 1);
  }

  /**
   * 初始化HttpDNS
   */
  private void initHttpDns() {
    try {
      mSqHttpDns = SQHttpDns.getInstance();
      // Runs only from the constructor; any Throwable from getInstance, not just an Exception,
      // disables the hook for its lifetime.
      mEnable = true;
      Logger.d("HttpDnsWebHook==> HttpDNS初始化成功");
    } catch (Throwable e) {
      // SQHttpDns未初始化或初始化失败
      Logger.w("HttpDnsWebHook==> HttpDNS初始化失败，功能已禁用: " + e.getMessage());
      mSqHttpDns = null;
      mEnable = false;
    }
  }

  /**
   * 拦截GET请求，尝试用HttpDNS解析
   */
  private WebResourceResponse interceptGetRequest(WebResourceRequest request) throws Exception {
    String urlString = request.getUrl().toString();
    Logger.i("HttpDnsWebHook==> interceptGetRequest: " + urlString);
    HttpUrl originUrl = HttpUrl.parse(urlString);
    if (originUrl == null) {
      throw new MalformedURLException("URL(" + urlString + ")解析异常");
    }

    mInterceptCount.incrementAndGet();

    Map<String, String> reqHead = request.getRequestHeaders();

    // 递归请求
    Response response = recursiveRequest(request, originUrl, reqHead, false, 0);
    try {
      // 构建最终响应
      return buildResponse(response);
    } catch (Exception e) {
      // The body goes to WebView only in a built response, so it is released here.
      response.close();
      throw e;
    }
  }

  /**
   * 判断是否为二进制资源
   */
  private boolean isBinaryRes(String mimeType) {
    return mimeType.startsWith("image") || mimeType.startsWith("audio") || mimeType.startsWith("video");
  }

  /**
   * 判断是否为JavaScript
   */
  private boolean isJs(String mimeType) {
    return mimeType.equalsIgnoreCase("application/javascript") ||
        mimeType.equalsIgnoreCase("application/x-javascript");
  }

  /**
   * 判断是否为JSON
   */
  private boolean isJson(String mimeType) {
    return mimeType.equalsIgnoreCase("application/json");
  }

  /**
   * 判断是否为文本资源
   */
  private boolean isText(String mimeType) {
    return mimeType.startsWith("text");
  }

  /**
   * 判断是否需要重定向
   */
  private boolean needRedirect(int statusCode) {
    return statusCode >= 300 && statusCode < 400;
  }

  /**
   * 解析重定向URL
   */
  private HttpUrl parseRedirectUrl(HttpUrl originUrl, String redirectUrl) {
    if (redirectUrl == null || redirectUrl.trim().isEmpty()) {
      return null;
    }
    // 如果重定向URL包含协议，但不是http/https，直接返回null
    if (redirectUrl.contains("://") && !redirectUrl.startsWith("http")) {
      return null;
    }
    // 处理以//开头的相对协议URL
    if (redirectUrl.startsWith("//")) {
      return HttpUrl.parse(originUrl.scheme() + ":" + redirectUrl);
    }

    HttpUrl parsed = HttpUrl.parse(redirectUrl);
    // Only values HttpUrl cannot parse and that do not start with "http" are taken as relative,
    // e.g. "/b" or "../c"; an unparsable value starting with "http" returns null.
    if (parsed == null && !redirectUrl.startsWith("http")) {
      try {
        // 尝试基于原始URL解析相对路径
        return HttpUrl.get(originUrl.uri().resolve(redirectUrl));
      } catch (Exception e) {
        // 如果URI解析失败，手动构造绝对URL
        int defaultPort = HttpUrl.defaultPort(originUrl.scheme());
        // The port is kept only when it differs from the scheme default: http on 8080 gives
        // "://host:8080", on 80 just "://host".
        String portSuffix = (originUrl.port() != defaultPort) ? ":" + originUrl.port() : "";
        return HttpUrl.parse(originUrl.scheme() + "://" + originUrl.host() + portSuffix + redirectUrl);
      }
    }
    return parsed;
  }

  /**
   * 执行实际的HTTP请求
   */
  private Response performRequest(HttpUrl url, Dns dns, Map<String, String> headers) throws IOException {
    OkHttpClient okHttpClient = getOkHttpClient();
    Request.Builder requestBuilder = new Request.Builder()
        .url(url);

    synchronized (this) {
      if (cookieJar == null && getContext() != null) {
        Logger.d("HttpDnsWebHook==> 初始化CookieJar, getContext()=" + getContext());
        cookieJar = new PersistentCookieJar(
            new SetCookieCache(),
            new SharedPrefsCookiePersistor(getContext())
        );
      }
    }

    // 复制请求头
    if (headers != null) {
      for (Map.Entry<String, String> header : headers.entrySet()) {
        requestBuilder.addHeader(header.getKey(), header.getValue());
      }
      // 添加原始Host头
      requestBuilder.addHeader("Host", url.port() != HttpUrl.defaultPort(url.scheme()) ? url.host() + ":" + url.port() : url.host());
    }
    // Without an HttpDNS resolver nothing is sent; the IOException travels up to
    // shouldInterceptRequest, which lets WebView load the URL itself.
    if (dns == null) {
      Logger.d("HttpDnsWebHook==> 使用系统DNS解析: " + url.host());
      throw new IOException("HttpDNS解析失败，回退到系统处理");
    }
    // The per-call client from newBuilder keeps the base timeouts and no-redirect settings while
    // adding this request's resolver.
    okHttpClient = okHttpClient.newBuilder()
        .dns(dns)
        .addNetworkInterceptor(chain -> {
          Request originalRequest = chain.request();
          Logger.i("Request Headers: " + chain.request().headers());

          // 修改请求参数
          HttpUrl modifiedUrl = originalRequest.url().newBuilder()
              .addQueryParameter("is_httpdns", "1")
              .build();

          Request modifiedRequest = originalRequest.newBuilder()
              .url(modifiedUrl)
              .build();
          Logger.i("最终发送URL：" + modifiedRequest.url());
          return chain.proceed(modifiedRequest);
        })
        .cookieJar(cookieJar)
        .build();

    Logger.d("HttpDnsWebHook==> 使用HttpDNS解析: " + url.host());

    return okHttpClient.newCall(requestBuilder.build()).execute();
  }

  /**
   * 递归执行请求，处理重定向和域名降级
   */
  private Response recursiveRequest(
      WebResourceRequest webResourceRequest,
      HttpUrl originUrl,
      Map<String, String> requestHeaders,
      boolean retryDomain,
      int redirects)
      throws IOException, UnsupportedDnsException {

    Dns ipDns = null;
    // With retryDomain set no resolver is made, so performRequest throws and the request ends up
    // with WebView.
    if (!retryDomain) {
      ipDns = IpDns.createIfResolved(mSqHttpDns, originUrl.host());
      if (ipDns != null) {
        Logger.d("HttpDnsWebHook==> HttpDNS解析成功: " + originUrl.host());
      }
    }

    Response response;
    try {
      response = performRequest(originUrl, ipDns, requestHeaders);
    } catch (IOException e) {
      // A timeout becomes UnsupportedDnsException, so unlike other I/O errors it is reported to
      // mWebErrorReporter before WebView takes over.
      if (e instanceof SocketTimeoutException) {
        // 超时不重试
        throw new UnsupportedDnsException("请求超时");
      }

      // 如果是因为HttpDNS导致的异常，降级到原域名重试
      if (ipDns != null && !retryDomain) {
        Logger.w("HttpDnsWebHook==> HttpDNS请求失败，降级到原域名: " + e.getMessage());
        return recursiveRequest(webResourceRequest, originUrl, requestHeaders, true, redirects);
      }

      throw e;
    }

    int statusCode = response.code();
    // 处理重定向
    if (needRedirect(statusCode)) {
      return handleRedirect(webResourceRequest, response, originUrl, requestHeaders, retryDomain, redirects);
    }

    // 处理错误状态码
    if (400 <= statusCode && statusCode <= 599) {
      // Any response here came through a resolver, since performRequest sends nothing without one;
      // a 4xx or 5xx is closed and retried with retryDomain set, which falls back to WebView.
      if (ipDns != null && !retryDomain) {
        Logger.w("HttpDnsWebHook==> 请求失败 status=" + statusCode + "，降级到原域名");
        response.close();
        return recursiveRequest(webResourceRequest, originUrl, requestHeaders, true, redirects);
      }
      return response;
    }

    return response;
  }

  /**
   * 判断请求是否应该被拦截
   */
  private boolean shouldIntercept(WebResourceRequest request) {
    if (!mEnable) {
      return false;
    }

    // 检查HttpDNS是否启用
    if (mSqHttpDns == null || !mSqHttpDns.isHttpDnsWebViewEnable()) {
      return false;
    }

    String scheme = request.getUrl().getScheme();
    String method = request.getMethod();

    // Only http/https GETs not matched by WebUtils.isFavicon qualify; other requests, such as
    // POSTs, stay with WebView.
    return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
        && method.equalsIgnoreCase("get") && !WebUtils.isFavicon(request.getUrl());
  }

  /**
   * 主要拦截方法
   */
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    if (!shouldIntercept(request)) {
      Logger.d("拦截失败：" + request.getUrl());
      return super.shouldInterceptRequest(view, request);
    }

    Logger.d("拦截开始：" + request.getUrl());
    try {
      return interceptGetRequest(request);
    } catch (UnsupportedDnsException | MalformedURLException e) {
      // 回退到系统处理
      Logger.w("HttpDnsWebHook==> 拦截处理失败，回退到系统处理: " + e.getMessage());
      if (mWebErrorReporter != null) {
        // Code 300 is reported with only the URL and host; exceptions caught below are just
        // logged.
        mWebErrorReporter.reportError(300, buildRequestData(request));
      }
      return super.shouldInterceptRequest(view, request);
    } catch (Exception e) {
      Logger.e("HttpDnsWebHook==> 网络请求异常，回退到系统处理: " + e.getMessage());
      // 回退到系统处理，不影响WebView正常加载
      return super.shouldInterceptRequest(view, request);
    }
  }

  /**
   * 不支持HttpDNS处理的异常
   */
  private static class UnsupportedDnsException extends Exception {
    public UnsupportedDnsException(String details) {
      super(details);
    }
  }
}
