package com.game.usdk.xutils.http.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private final MockWebServer server = new MockWebServer();
    private final List<String> results = new ArrayList<>();
    private final Map<String, String> header = Map.of("X-Tag", "t1");
    private final NetworkCallback callback = new NetworkCallback() {
        @Override
        public void onSuccess(String result) {
            results.add(result);
        }

        @Override
        public void onFailure(String error) {
            results.add("failure " + error);
        }
    };
    private NetworkUtils net;
    private String url;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        net = NetworkUtils.getInstance();
        server.start();
        url = server.url("/p").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private RecordedRequest sent(String method, String path) throws InterruptedException {
        RecordedRequest request = server.takeRequest();
        assertEquals(method, request.getMethod());
        assertEquals(path, request.getPath());
        assertEquals("t1", request.getHeader("X-Tag"));
        return request;
    }

    @Test
    public void getPostPutDeleteSendParamsAndHeadersAnyStatusReachesSuccess() throws Exception {
        Map<String, String> params = Map.of("k", "v 1");
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("ok"));
        }
        server.enqueue(new MockResponse().setResponseCode(404).setBody("gone"));
        net.get(url, header, params, callback);
        sent("GET", "/p?k=v%201");
        net.post(url, header, params, callback);
        assertEquals("k=v%201", sent("POST", "/p").getBody().readUtf8());
        net.put(url, header, params, callback);
        assertEquals("k=v%201", sent("PUT", "/p").getBody().readUtf8());
        net.delete(url, header, params, callback);
        assertEquals("k=v%201", sent("DELETE", "/p").getBody().readUtf8());
        Host.await(() -> results.size() == 4);
        Collections.sort(results);
        assertEquals(List.of("gone", "ok", "ok", "ok"), results);
    }

    @Test
    public void uploadSendsFieldsThenPngPicPart() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        net.post(url, header, Map.of("k", "v"), new byte[] {1, 2, 3}, callback);
        RecordedRequest request = sent("POST", "/p");
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        int field = body.indexOf("name=\"k\"");
        int pic = body.indexOf("name=\"pic\"; filename=\"");
        assertTrue(body, field > 0 && pic > field);
        assertTrue(body, body.substring(pic).matches("(?s)name=\"pic\"; filename=\"\\d+\\.png\".*Content-Type: image/png.*\u0001\u0002\u0003.*"));
        Host.await(() -> results.contains("ok"));
    }
}
