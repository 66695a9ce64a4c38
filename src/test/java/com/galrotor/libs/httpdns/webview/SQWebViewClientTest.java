/*
 * Tests the WebViewClient that WebActivity installs, taken from the activity's WebView through its
 * Robolectric shadow, and UrlLoadErrorWebHook on its own. The first test checks HttpDNS
 * interception, reusing HttpDnsWebHookTest's cache seeding and request builder. It also checks
 * that unsupported-scheme errors open an outside app only for main-frame loads, that other errors
 * start nothing, and that SSL errors are cancelled. The second test covers the case where no app
 * handles the URL.
 */
package com.galrotor.libs.httpdns.webview;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.usdk.web.WebActivity;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class SQWebViewClientTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        Host.reset();
        HttpDnsWebHookTest.cacheLocalhost(true);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void handsWebViewCallbacksToTheHttpDnsAndErrorHooks() throws Exception {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        // The WebView is the first child of WebActivity's content root.
        WebView view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A subresource request to /a is redirected to /b. The hook follows the redirect itself
        // and returns /b's page. Both requests arrive with is_httpdns=1 appended to the query.
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/b"));
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<p>b</p>"));
        WebResourceResponse response = client.shouldInterceptRequest(view,
                HttpDnsWebHookTest.request("GET", "http://localhost:" + server.getPort() + "/a", null, false));
        assertEquals(200, response.getStatusCode());
        // The mime type is the Content-Type without its "; charset=utf-8" part.
        assertEquals("text/html", response.getMimeType());
        assertEquals("<p>b</p>", new String(response.getData().readAllBytes(), UTF_8));
        assertEquals("/a?is_httpdns=1", server.takeRequest().getPath());
        assertEquals("/b?is_httpdns=1", server.takeRequest().getPath());

        WebResourceError unsupported = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_UNSUPPORTED_SCHEME; }
            public CharSequence getDescription() { return "unsupported"; }
        };
        // An unsupported scheme on a subresource starts nothing. The same error on a main-frame
        // request starts one ACTION_VIEW intent with that URL as its data.
        client.onReceivedError(view, HttpDnsWebHookTest.request("GET", "weixin://img", null, false), unsupported);
        assertNull(shadowOf(activity).getNextStartedActivity());

        client.onReceivedError(view, HttpDnsWebHookTest.request("GET", "weixin://pay?id=1", null), unsupported);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("weixin://pay?id=1", intent.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The older four-argument onReceivedError with a host-lookup error also starts no
        // activity.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "host", "http://localhost/x");
        assertNull(shadowOf(activity).getNextStartedActivity());

        boolean[] cancelled = {false};
        // The handler only overrides cancel, and the SslError is null; the flag shows the client
        // cancels rather than proceeding.
        client.onReceivedSslError(view, new SslErrorHandler() {
            public void cancel() { cancelled[0] = true; }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void urlNoAppTakesToastsAndFinishes() {
        // checkActivities(true) makes Robolectric's startActivity throw when no activity resolves
        // the intent. That drives the hook into its no-app path, which shows the toast and
        // finishes the activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UrlLoadErrorWebHook(activity).onReceivedError(null, "weixin://pay", WebViewClient.ERROR_UNSUPPORTED_SCHEME, "x");
        assertEquals("请检查相关应用是否已经安装。", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
