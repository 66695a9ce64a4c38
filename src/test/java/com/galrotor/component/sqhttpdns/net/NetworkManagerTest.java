/*
 * Checks how NetworkManager retries and reports its HttpDNS requests, using a MockWebServer bound
 * to 127.0.0.1. setUp resets Host and initialises HttpDnsCacheManager with the Robolectric
 * application. It also installs a quality-report listener that flattens each report into an "event
 * count host" string in reports. Each test fixes the server's answer, drives NetworkManager, then
 * compares the collected strings and the server's request count.
 */
package com.galrotor.component.sqhttpdns.net;

import static org.junit.Assert.assertEquals;

import com.galrotor.component.sqhttpdns.manager.HttpDnsCacheManager;
import com.galrotor.component.sqhttpdns.manager.QualityReportManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
public class NetworkManagerTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * The listener may add entries while the test thread polls and copies the list, so a
     * copy-on-write list lets both proceed without locking.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    /**
     * The server's host:port. It is the only config address given to NetworkManager and the host
     * value expected in the reports.
     */
    private String ip;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        HttpDnsCacheManager.getInstance().init(RuntimeEnvironment.getApplication());
        QualityReportManager.getInstance().setReportListener((module, event, data) ->
                reports.add(event + " " + data.get("count") + " " + data.get("host")));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ip = "127.0.0.1:" + server.getPort();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void answer(int code, String body) {
        // A dispatcher returns the same answer to every request, so any number of retries see it,
        // unlike enqueue, which serves each queued response once.
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(code).setBody(body);
            }
        });
    }

    @Test
    public void triesTwiceByIpThenOnceByHostThenStops() throws Exception {
        // Every request gets 500. For each of the three events, tries 1 and 2 go to ip and try 3
        // goes to IUrlConstants.HTTP_DNS_SERVER_HOST, giving 3 × 3 = 9 reports. Only tries against
        // ip reach this server, so it sees 3 × 2 = 6 requests. The repeated obtainSingleHostIp for
        // a.test adds no reports of its own.
        answer(500, "");
        NetworkManager.getInstance().obtainDnsConfig(new String[] {ip});
        NetworkManager.getInstance().obtainBatchHostIp();
        NetworkManager.getInstance().obtainSingleHostIp("a.test");
        NetworkManager.getInstance().obtainSingleHostIp("a.test");
        Host.await(() -> reports.size() >= 9);
        // The pause after nine reports arrive lets any extra late report land, so it would fail
        // the equality below.
        Thread.sleep(300);
        List<String> expected = new ArrayList<>();
        for (String event : new String[] {"20703", "20804", "20802"}) {
            expected.addAll(Arrays.asList(event + " 1 " + ip, event + " 2 " + ip,
                    event + " 3 " + IUrlConstants.HTTP_DNS_SERVER_HOST));
        }
        List<String> actual = new ArrayList<>(reports);
        // Both lists are sorted because the test fixes no order between the reports of the
        // separate calls.
        Collections.sort(expected);
        Collections.sort(actual);
        assertEquals(expected, actual);
        assertEquals(6, server.getRequestCount());
    }

    @Test
    public void configWithHttpDnsOffIsCachedWithoutBatchRequest() throws Exception {
        // Config with http_dns false and webview true. Exactly one report (event 20702, try 1) and
        // one request are expected, so no batch lookup follows, yet the webview flag still reaches
        // the cached config.
        answer(200, "{\"code\":1,\"data\":{\"http_dns\":false,\"webview\":true}}");
        NetworkManager.getInstance().obtainDnsConfig(new String[] {ip});
        Host.await(() -> !reports.isEmpty());
        Thread.sleep(300);
        assertEquals(Collections.singletonList("20702 1 " + ip), reports);
        assertEquals(1, server.getRequestCount());
        assertEquals(true, HttpDnsCacheManager.getInstance().getServerConfigObject().isWebView());
    }
}
