/*
 * Sends form, query, multipart and JSON HTTP requests through one shared OkHttpClient held by a
 * lazily created singleton. Each public method builds a Request with optional headers, and
 * sendRequest enqueues it. The outcome is posted through mHandler, so callbacks run on the thread
 * that owns that Handler's Looper rather than on OkHttp's worker threads. setTimeOut replaces the
 * client, so it only affects requests sent afterwards.
 */
package com.game.usdk.xutils.http.net;

import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkUtils implements Network {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile NetworkUtils INSTANCE;
    private final static String TAG = NetworkUtils.class.getSimpleName();
    private static final int DEFAULT_TIMEOUT = 30;

    private Dialog dialog;
    private int mTimeOut;
    private OkHttpClient mOkHttpClient;
    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor, that is,
     * the first getInstance call; that thread must have a Looper or construction throws.
     */
    private Handler mHandler = new Handler();

    private NetworkUtils() {
        init(null);
    }

    private void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    private Request.Builder getBuilderWithUrlAndHeader(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        addHeaders(builder, headers);
        return builder;
    }

    private RequestBody getFormBody(Map<String, String> paramsMap) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null or empty map still yields an empty FormBody, so delete, post and put always send
        // a body.
        if (paramsMap != null && paramsMap.size() > 0) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    public static NetworkUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (NetworkUtils.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetworkUtils();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Example: url "/p?a=1" with {b: "2"} becomes "/p?a=1&b=2"; appendQueryParameter
     * percent-encodes keys and values. A null map returns url untouched.
     */
    private String getUrlWithParams(String url, Map<String, String> paramsMap) {
        if (paramsMap == null) {
            return url;
        }

        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return builder.toString();
    }

    private void sendRequest(Request request, final NetworkCallback callback) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the exception message reaches the caller; the stack trace goes to
                        // standard error.
                        callback.onFailure("net error, reason:" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's thread before posting, and string() consumes
                // it. Any HTTP status, 4xx and 5xx included, reaches onSuccess with its body text.
                final String result = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }

    public void delete(String url, Map<String, String> params, NetworkCallback callback) {
        delete(url, null, params, callback);
    }

    @Override
    public void delete(String url, Map<String, String> header, Map<String, String> params, NetworkCallback callback) {
        // delete carries the params as a form body, whereas get moves them into the query string.
        Request request = getBuilderWithUrlAndHeader(url, header).delete(getFormBody(params)).build();
        sendRequest(request, callback);
    }

    public void get(String url, NetworkCallback callback) {
        get(url, null, null, callback);
    }

    public void get(String url, Map<String, String> params, NetworkCallback callback) {
        get(url, null, params, callback);
    }

    @Override
    public void get(String url, Map<String, String> header, Map<String, String> params, NetworkCallback callback) {
        Request request = getBuilderWithUrlAndHeader(getUrlWithParams(url, params), header).build();
        sendRequest(request, callback);
    }

    /**
     * init always resets the timeout to DEFAULT_TIMEOUT, discarding any earlier setTimeOut value.
     */
    public void init(OkHttpClient.Builder builder) {
        mTimeOut = DEFAULT_TIMEOUT;
        setTimeOut(mTimeOut, builder);
    }

    public void post(String url, Map<String, String> params, NetworkCallback callback) {
        post(url, null, params, callback);
    }

    @Override
    public void post(String url, Map<String, String> header, Map<String, String> params, NetworkCallback callback) {
        Request request = getBuilderWithUrlAndHeader(url, header).post(getFormBody(params)).build();
        sendRequest(request, callback);
    }

    public void post(String url, Map<String, String> header, Map<String, String> params, byte[] bytes, NetworkCallback callback) {
        // params must be non-null, since its entries are iterated directly. The bytes go as a part
        // named "pic", with a millisecond-timestamp .png file name and image/png type.
        String fileName = System.currentTimeMillis() + ".png";
        final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        RequestBody fileBody = RequestBody.create(MEDIA_TYPE_PNG, bytes);

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        multipartBuilder.addFormDataPart("pic", fileName, fileBody);
        RequestBody requestBody = multipartBuilder.build();

        Request request = getBuilderWithUrlAndHeader(url, header).post(requestBody).build();
        sendRequest(request, callback);
    }

    public void postJson(String url, Map<String, String> header, String json, NetworkCallback callback) {
        // The JSON string is sent as is, with UTF-8 declared in the content type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = getBuilderWithUrlAndHeader(url, header).post(requestBody).build();
        sendRequest(request, callback);
    }

    public void put(String url, Map<String, String> params, NetworkCallback callback) {
        put(url, null, params, callback);
    }

    @Override
    public void put(String url, Map<String, String> header, Map<String, String> params, NetworkCallback callback) {
        Request request = getBuilderWithUrlAndHeader(url, header).put(getFormBody(params)).build();
        sendRequest(request, callback);
    }

    /**
     * A null builder yields a fresh OkHttpClient.Builder; a supplied one keeps its own settings,
     * such as interceptors, and gets all three timeouts set to timeOutInSecond. Example:
     * init(null) gives 30-second connect, read and write timeouts.
     */
    public void setTimeOut(int timeOutInSecond, OkHttpClient.Builder builder) {
        mTimeOut = timeOutInSecond;
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        mOkHttpClient = builder.connectTimeout(mTimeOut, TimeUnit.SECONDS)
                .readTimeout(mTimeOut, TimeUnit.SECONDS)
                .writeTimeout(mTimeOut, TimeUnit.SECONDS)
                .build();
    }
}
