/*
 * Exercises SQHttpDns end to end under Robolectric. The first test starts a local server, launches
 * MainActivity and waits for the startup ext, batch and report requests and the Unity init
 * message, then checks lookups, escape-host routing through NetworkUtils and how a new server
 * config flips the switches. The second checks that the OkHttp client from initOkHttpClient asks
 * again after a 500 answer.
 */
package com.galrotor.component.sqhttpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrotor.component.sqhttpdns.manager.HttpDnsCacheManager;
import com.galrotor.component.sqhttpdns.net.HttpDns;
import com.galrotor.libs.httpdns.webview.HttpDnsWebHookTest;
import com.game.usdk.xutils.http.net.NetworkCallback;
import com.game.usdk.xutils.http.net.NetworkUtils;
import com.jalralin.u2a.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LocalServer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class SQHttpDnsTest {

    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void initCachesConfigAndEscapeHostIpsThatTheSdkClientUses() throws Exception {
        Host.startServer();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Each awaited request must carry the asserted field: os=android on the ext call,
        // d=localhost on the batch call.
        assertTrue(Host.awaitRequest(requests, "GET /api/v1/record/ext").contains("os=android"));
        assertTrue(Host.awaitRequest(requests, "GET /api/v1/record/batch").contains("d=localhost"));
        String quality = Host.awaitRequest(requests, "event_id=20701");
        // The quality report is a POST to /api/sdk/report with event 20701 in module 207; event
        // 20803 belongs to module 208.
        assertTrue(quality, quality.startsWith("POST /api/sdk/report") && quality.contains("event=quality")
                && quality.contains("module_id=207"));
        assertTrue(Host.awaitRequest(requests, "event_id=20803").contains("module_id=208"));
        Host.await(() -> UnityPlayer.getMessages().contains("Sdk.SdkInitSuccess()"));

        SQHttpDns dns = SQHttpDns.getInstance();
        Host.await(() -> "127.0.0.1".equals(dns.getIpV4ByHost("localhost")));
        assertEquals("127.0.0.1", dns.getIpByStrategy("localhost"));
        // A host with no cached answer yields "" from every lookup.
        assertEquals("", dns.getIpByStrategy("other.test"));
        assertEquals("", dns.getIpV4ByHost("other.test"));
        assertEquals("", dns.getIpV6ByHost("other.test"));
        assertTrue(dns.isHttpDnsGlobalEnable() && dns.isHttpDnsWebViewEnable() && !dns.isIpV6Enable());

        dns.saveEscapeHostList("localhost,sdk.test");
        // The entry is stamped with the current time and a 600 s ttl so it is fresh when read.
        HttpDnsCacheManager.getInstance().saveHostIpInfo("sdk.test", "{\"host\":\"sdk.test\","
                + "\"ips\":[{\"ip\":\"127.0.0.1\",\"w\":1}],\"ttl\":600,\"time\":" + System.currentTimeMillis() + "}");
        // Because sdk.test is both escaped and cached, HttpDns resolves it from the saved entry.
        assertEquals("[sdk.test/127.0.0.1]", new HttpDns().lookup("sdk.test").toString());
        String[] answer = new String[1];
        NetworkUtils.getInstance().get("http://sdk.test:18765/h5/dns", null, new NetworkCallback() {
            public void onSuccess(String result) { answer[0] = result; }
            public void onFailure(String error) { answer[0] = "failure " + error; }
        });
        Host.await(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("<h1>dns</h1>"));

        HttpDnsCacheManager.getInstance().saveServerConfig("{\"ipv6_enable\":true}");
        // Keys missing from the new config read as false, so saving only ipv6_enable turns off the
        // global and WebView switches.
        assertFalse(dns.isHttpDnsGlobalEnable() || dns.isHttpDnsWebViewEnable());
        assertTrue(dns.isIpV6Enable());
        // With the global switch off, strategy lookups answer "" even for a host resolved earlier.
        assertEquals("", dns.getIpByStrategy("localhost"));
    }

    @Test
    public void sdkClientAsksAnEscapedHostAgainAfterAFailedAnswer() throws Exception {
        HttpDnsWebHookTest.cacheLocalhost(false);
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Port 0 lets the system pick a free port; the queued 500 answers the first call and "ok"
        // the second.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("busy"));
        server.enqueue(new MockResponse().setBody("ok"));
        OkHttpClient client = SQHttpDns.getInstance().initOkHttpClient().build();
        try (Response response = client.newCall(new Request.Builder()
                .url("http://localhost:" + server.getPort() + "/api").build()).execute()) {
            assertEquals("ok", response.body().string());
        } finally {
            server.shutdown();
        }
        // Two requests show the client asked again after the failed answer instead of returning
        // the 500.
        assertEquals(2, server.getRequestCount());
    }
}
