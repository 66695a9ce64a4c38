package com.galrotor.libs.httpdns.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.galrotor.component.sqhttpdns.manager.HttpDnsCacheManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsWebHookTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Codes passed to the hook's error callback, in the order reported.
     */
    private final List<Integer> errors = new ArrayList<>();
    private HttpDnsWebHook hook;
    private SQWebViewClient client;
    private WebView view;

    /** HttpDNS config with the given webview switch, and localhost escaped to 127.0.0.1. */
    public static void cacheLocalhost(boolean webView) {
        HttpDnsCacheManager cache = HttpDnsCacheManager.getInstance();
        cache.init(RuntimeEnvironment.getApplication());
        cache.saveServerConfig("{\"http_dns\":true,\"webview\":" + webView + "}");
        cache.saveEscapeHostList("localhost");
        // The host entry is stamped with the current time in milliseconds, next to a ttl of 600.
        cache.saveHostIpInfo("localhost", "{\"host\":\"localhost\",\"ips\":[{\"ip\":\"127.0.0.1\",\"w\":1}],"
                + "\"ttl\":600,\"time\":" + System.currentTimeMillis() + "}");
    }

    static WebResourceRequest request(String method, String url, Map<String, String> headers) {
        return request(method, url, headers, true);
    }

    /**
     * Builds a minimal WebResourceRequest. The three-argument form marks it as main frame, and the
     * four-argument form lets tests send subresource requests. Redirect and gesture flags are
     * always false.
     */
    static WebResourceRequest request(String method, String url, Map<String, String> headers, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }

    @Before
    public void setUp() throws Exception {
        Host.reset();
        cacheLocalhost(true);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        WebHookDispatcher dispatcher = new WebHookDispatcher();
        // The error callback only records the code; its data argument is ignored.
        hook = new HttpDnsWebHook(null, (code, data) -> errors.add(code));
        dispatcher.addHook(hook);
        client = new SQWebViewClient(dispatcher);
        view = new WebView(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private WebResourceResponse load(String method, String path, Map<String, String> headers) {
        // Main-frame request for localhost on the server's port, so the hook's lookup goes through
        // the cached localhost entry.
        return client.shouldInterceptRequest(view, request(method, "http://localhost:" + server.getPort() + path, headers));
    }

    @Test
    public void leavesTheLoadToTheWebViewWhereItCannotServe() throws Exception {
        // Four responses the hook fetches but hands back as null: a 500 page, a main-frame 302 on
        // a request carrying a Cookie, a body with no Content-Type, and a main-frame 302 with a
        // body. All four reach the server, and three of them report code 300.
        server.enqueue(new MockResponse().setResponseCode(500).setHeader("Content-Type", "text/html"));
        assertNull(load("GET", "/error", Collections.emptyMap()));
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/next"));
        assertNull(load("GET", "/cookie", Collections.singletonMap("Cookie", "a=b")));
        server.enqueue(new MockResponse().setBody("no type"));
        assertNull(load("GET", "/raw", Collections.emptyMap()));
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/next").setBody("moved"));
        assertNull(load("GET", "/page", Collections.emptyMap()));
        assertEquals(4, server.getRequestCount());
        assertEquals(Arrays.asList(300, 300, 300), errors);
        // The private OkHttpClient is read by reflection. OkHttp returns a connection to idle only
        // once its response body is closed, so all pooled connections being idle shows no fallback
        // left a body open.
        Field http = HttpDnsWebHook.class.getDeclaredField("mOkHttpClient");
        http.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) http.get(hook)).connectionPool();
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());

        // This queued page is never served. The favicon request, the POST and the load with
        // webview switched off are all declined before any request, so the count stays 4.
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/html").setBody("page"));
        assertNull(load("GET", "/favicon.ico", null));
        assertNull(load("POST", "/form", null));
        // Rewrites the cached config with the webview flag false.
        cacheLocalhost(false);
        assertNull(load("GET", "/off", null));
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void followsASubresourceRedirectLoopOnlySoFar() {
        // Every request redirects to itself. For a subresource request the server sees 21
        // requests, the original plus 20 followed redirects, before the hook gives up with a
        // single 300 and returns null.
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(302).setHeader("Location", "/loop");
            }
        });
        assertNull(client.shouldInterceptRequest(view,
                request("GET", "http://localhost:" + server.getPort() + "/loop", null, false)));
        assertEquals(21, server.getRequestCount());
        assertEquals(Collections.singletonList(300), errors);
    }

    @Test
    public void resolvesRedirectTargetsAgainstTheCurrentUrl() throws Exception {
        // parseRedirectUrl is private, so it is invoked by reflection.
        Method parse = HttpDnsWebHook.class.getDeclaredMethod("parseRedirectUrl", HttpUrl.class, String.class);
        parse.setAccessible(true);
        HttpDnsWebHook hook = new HttpDnsWebHook(null, null);
        HttpUrl origin = HttpUrl.get("http://a.com:81/p/q");
        // "next" replaces the last path segment of /p/q and keeps port 81. "/root" replaces the
        // whole path. "//b.com/x" keeps the http scheme. An absolute https URL is kept as given.
        // An ftp target or a blank string gives null.
        assertEquals(HttpUrl.get("http://a.com:81/p/next"), parse.invoke(hook, origin, "next"));
        assertEquals(HttpUrl.get("http://a.com:81/root"), parse.invoke(hook, origin, "/root"));
        assertEquals(HttpUrl.get("http://b.com/x"), parse.invoke(hook, origin, "//b.com/x"));
        assertEquals(HttpUrl.get("https://c.com/"), parse.invoke(hook, origin, "https://c.com/"));
        assertNull(parse.invoke(hook, origin, "ftp://d.com/f"));
        assertNull(parse.invoke(hook, origin, " "));
    }
}
