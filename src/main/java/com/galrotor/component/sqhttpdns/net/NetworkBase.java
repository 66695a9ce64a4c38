/*
 * Talks to the HttpDns server. generateCommonParams builds the signed query parameters,
 * getRequestHostOrIp and generateUrl pick the server address and build the URL, and asyncGet
 * performs the GET. asyncGet turns the {code,msg,data} reply into an ICallback success or failure.
 * One lazily created instance owns a single OkHttpClient with five-second timeouts and a Random
 * used to pick server IPs.
 */
package com.galrotor.component.sqhttpdns.net;

import com.branefen.baselibs.utils.CommonUtils;
import com.galrotor.component.sqhttpdns.data.ConfigInfo;
import com.galrotor.component.sqhttpdns.manager.HttpDnsConfigManager;
import com.galrotor.component.sqhttpdns.utils.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * HttpDns服务器请求的基础类：公共参数、请求地址和GET请求
 */
public class NetworkBase {

    private static final String TAG = NetworkBase.class.getSimpleName();

    /** 接口返回成功的 code */
    private static final int CODE_SUCCESS = 1;

    /** 网络异常时回调的 code */
    private static final int CODE_NETWORK_ERROR = -1;

    /** 超时时间（秒） */
    private static final int TIMEOUT_SECONDS = 5;

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile NetworkBase INSTANCE = null;

    /**
     * Its own client, without HttpDns or the retry interceptor, so the HttpDns server itself is
     * always reached through the system resolver.
     */
    private final OkHttpClient okHttpClient;

    /**
     * One Random is reused across calls; java.util.Random is thread safe, so concurrent
     * getRequestHostOrIp calls can share it.
     */
    private final Random random = new Random();

    private NetworkBase() {
        // Built once and shared by every asyncGet, so the connection pool is reused. Connect, read
        // and write each time out after TIMEOUT_SECONDS.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    public static NetworkBase getInstance() {
        if (INSTANCE == null) {
            synchronized (NetworkBase.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetworkBase();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 生成公共参数
     *
     * @param value 参与签名的值，sign = md5(value + time)
     * @return 可修改的参数Map，调用方可继续put单独的参数
     */
    public Map<String, String> generateCommonParams(String value) {
        // A fresh HashMap per call, so keys a caller adds never leak into other requests.
        Map<String, String> paramsMap = new HashMap<>();
        ConfigInfo configInfo = HttpDnsConfigManager.getInstance().getConfigInfo();
        // Without config info only time and sign are sent.
        if (configInfo != null) {
            paramsMap.put("pid", configInfo.getPid());
            paramsMap.put("game_id", configInfo.getGameId());
        }
        // 秒级时间戳
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        paramsMap.put("time", time);
        // A null value is signed as the empty string. Example: value "abc" with time "100" gives
        // sign = md5("abc100"). If hashing fails, sign is "".
        paramsMap.put("sign", CommonUtils.getMd5EncryptionStr((value == null ? "" : value) + time));
        return paramsMap;
    }

    /**
     * 获取请求使用的服务器地址
     *
     * @param useHost 是否使用域名
     * @param ips     服务器IP列表
     * @return 域名，或IP列表中随机的一个；IP列表为空时返回域名
     */
    public String getRequestHostOrIp(boolean useHost, String[] ips) {
        // A null or empty list falls back to the host, so the result is never null.
        if (useHost || ips == null || ips.length == 0) {
            return IUrlConstants.HTTP_DNS_SERVER_HOST;
        }
        // nextInt(length) yields 0 to length-1. With two IPs each is picked about half the time,
        // which spreads requests across servers.
        return ips[random.nextInt(ips.length)];
    }

    /**
     * 拼接请求地址，如 http://127.0.0.1:18765/api/v1/record
     */
    public String generateUrl(String hostIp, String path) {
        // No slash is added or stripped, so hostIp must not end with / and path must not start
        // with one, or the URL gets a double slash.
        return "http://" + hostIp + "/" + path;
    }

    /**
     * 异步GET请求，参数拼接在URL上；回调在OkHttp的线程中执行
     */
    public void asyncGet(String url, Map<String, String> params, ICallback callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // parse returns null for a malformed URL or for a scheme other than http or https. This
        // failure is reported synchronously on the caller's thread, unlike the network results.
        if (httpUrl == null) {
            Logger.e(TAG + "==> asyncGet(), url解析失败: " + url);
            callback.onFailure(CODE_NETWORK_ERROR, "url解析失败: " + url);
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter percent-encodes keys and values. Entries follow HashMap
                // iteration order, which is unspecified.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(urlBuilder.build()).get().build();
        Logger.i(TAG + "==> asyncGet(), url: " + request.url());

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellations all land here and are reported as
                // CODE_NETWORK_ERROR with the exception message.
                callback.onFailure(CODE_NETWORK_ERROR, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code;
                String msg;
                String data;
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status returns here, and the finally block still closes the
                        // response.
                        callback.onFailure(response.code(), "HTTP " + response.code() + " " + response.message());
                        return;
                    }
                    // 返回格式：{"code":..,"msg":..,"data":..}
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // A missing or non-numeric code reads as -1. That is not CODE_SUCCESS, so it
                    // is reported as a failure.
                    code = jsonObject.optInt("code", CODE_NETWORK_ERROR);
                    msg = jsonObject.optString("msg");
                    Object dataObject = jsonObject.opt("data");
                    // An object or array is passed on as its JSON text.
                    data = (dataObject == null || dataObject == JSONObject.NULL) ? "" : dataObject.toString();
                } catch (Exception e) {
                    // Any parse error lands here, including a non-JSON body or a null body.
                    callback.onFailure(CODE_NETWORK_ERROR, "响应解析失败: " + e.getMessage());
                    return;
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early returns above.
                    response.close();
                }
                // The callback runs after the response is closed and outside the try. An exception
                // thrown by the callback therefore does not turn into a second onFailure.
                if (code == CODE_SUCCESS) {
                    callback.onSuccess(code, msg, data);
                } else {
                    callback.onFailure(code, msg);
                }
            }
        });
    }
}
