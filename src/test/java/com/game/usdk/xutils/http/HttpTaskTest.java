/*
 * Tests HttpTask against a MockWebServer. It covers how get, post and postJson send requests, and
 * how the envelope's code field picks between onSuccess, onError and onNetError. setUp calls
 * NetworkUtils.getInstance, then builds a task on the application context with both flags false.
 * The second test also uses the Activity constructor, which shows a loading dialog. Callbacks
 * arrive asynchronously, so answer() waits for the first recorded result and removes it, keeping
 * results in arrival order.
 */
package com.game.usdk.xutils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.game.usdk.xutils.http.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    private final MockWebServer server = new MockWebServer();
    private final List<String> results = new ArrayList<>();
    private final HashMap<String, String> params = new HashMap<>();
    private HttpTask<Object> task;
    private String url;

    private final GameSDKCallback callback = new GameSDKCallback() {
        @Override
        public void onSuccess(String data, String msg) {
            results.add("success " + data + " " + msg);
        }

        @Override
        public void onError(int code, String msg) {
            results.add("error " + code + " " + msg);
        }

        @Override
        public void onNetError(String error) {
            results.add("net " + error);
        }
    };

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // Obtained before the first HttpTask is built; the returned instance is not kept.
        NetworkUtils.getInstance();
        server.start();
        url = server.url("/api").toString();
        params.put("k", "v");
        task = new HttpTask<>(RuntimeEnvironment.getApplication(), false, false);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String answer() throws InterruptedException {
        Host.await(() -> !results.isEmpty());
        return results.remove(0);
    }

    private void enqueue(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    @Test
    public void getPostAndPostJsonHandOverByCodeAndTransport() throws Exception {
        // Code 1 goes to onSuccess with data as raw JSON text plus msg. GET puts params in the
        // query string.
        enqueue("{\"code\":1,\"msg\":\"ok\",\"data\":{\"a\":1}}");
        task.get(url, params, callback);
        assertEquals("success {\"a\":1} ok", answer());
        assertEquals("GET /api?k=v", server.takeRequest().getRequestLine().replace(" HTTP/1.1", ""));

        // Any other code, here 7, goes to onError with that code and msg. POST form-encodes params
        // in the body.
        enqueue("{\"code\":7,\"msg\":\"bad\"}");
        task.post(url, params, callback);
        assertEquals("error 7 bad", answer());
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("k=v", post.getBody().readUtf8());

        enqueue("not json");
        // With a plain string callback, postJson wraps even a non-JSON body as succ true with the
        // raw text in result and an empty error. It sends the JSON string as the body with an
        // application/json content type.
        task.postJson(url, "{\"j\":1}", results::add);
        assertEquals("{\"succ\":true,\"result\":\"not json\",\"error\":\"\"}", answer());
        RecordedRequest json = server.takeRequest();
        assertEquals("{\"j\":1}", json.getBody().readUtf8());
        assertTrue(json.getHeader("Content-Type").startsWith("application/json"));

        // With the server down the call fails at the transport level, and onNetError gets text
        // starting "net error, reason:".
        server.shutdown();
        task.post(url, params, callback);
        assertTrue(answer().startsWith("net net error, reason:"));
    }

    @Test
    public void envelopeRulesAndLoadingDialog() throws Exception {
        // A body that is not JSON goes to onNetError with an empty string, hence "net " with
        // nothing after it.
        enqueue("<html>oops</html>");
        task.post(url, params, callback);
        assertEquals("net ", answer());

        // Code 1 without data passes empty data, which gives the two spaces in "success  ok".
        enqueue("{\"code\":1,\"msg\":\"ok\"}");
        task.post(url, params, callback);
        assertEquals("success  ok", answer());

        // GameUSDKCallback's onError also receives the data field, here "d".
        enqueue("{\"code\":3,\"msg\":\"m\",\"data\":\"d\"}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new HttpTask<>(activity).post(url, params, new GameUSDKCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                results.add("success");
            }

            @Override
            public void onError(int code, String msg, String data) {
                results.add("error " + code + " " + msg + " " + data);
            }

            @Override
            public void onNetError(String error) {
                results.add("net");
            }
        });
        // The dialog shows while the request is in flight and is closed once the result has been
        // delivered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("error 3 m d", answer());
        assertFalse(dialog.isShowing());
    }
}
