/*
 * Wraps SDKTask requests with an optional loading dialog and turns the raw response into callback
 * calls. The response text is parsed as LogResp. On success, its result string is parsed again as
 * NormalResp, whose code chooses between onSuccess with the "data" field and onError. A failed
 * LogResp, or any exception while reading result, goes to onNetError with LogResp.error. postJson
 * skips this parsing and hands its Callback straight to SDKTask.
 */
package com.game.usdk.xutils.http;

import android.app.Dialog;
import android.content.Context;

import com.game.usdk.xutils.http.response.LogResp;
import com.game.usdk.xutils.http.response.NormalResp;
import com.game.usdk.xutils.http.utils.LoadingBuilder;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.net.HttpUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/***
 * http事务
 *
 */
public class HttpTask<T> {

    /**
     * Server code meaning success, compared with NormalResp.getCode() in both request variants.
     */
    public static final int RET_OK = 1;

    private Context context;
    private Dialog dialog;
    private final Gson gson;

    public HttpTask(Context context) {
        this(context, true, false);
    }

    public HttpTask(Context context, boolean isCancelable) {
        this(context, true, isCancelable);
    }

    public HttpTask(Context context, boolean showDialog, boolean cancelableForUser) {
        gson = new Gson();
        // Only the application context is kept, while the dialog is built from the context passed
        // in; with showDialog false, dialog stays null and SDKTask receives null.
        this.context = context.getApplicationContext();
        if (showDialog) {
            this.dialog = LoadingBuilder.createDialog(context, "加载中...");
            dialog.setCancelable(cancelableForUser);
        }
    }

    private void request(final String method, final String url, HashMap<String, String> params, final GameSDKCallback callback) {
        new SDKTask(method, url, params, resp -> {
            LoggerU.d("httpTask -> request() => resp:" + resp);
            //解析数据异常、解析正常 但是接口 逻辑失败
            LogResp logResp = gson.fromJson(resp, LogResp.class);
            if (logResp.isSucc()) {
                //解析成功
                try {
                    //拿出 data json串
                    LoggerU.d("logResp=>" + logResp.result);
                    NormalResp normalResp = gson.fromJson(logResp.result, NormalResp.class);
                    // Only code RET_OK counts as success; every other code goes to onError with the
                    // server message.
                    if (normalResp.getCode() == RET_OK) {
                        // optString yields "" when data is absent, and the JSON text when data is
                        // an object or array.
                        String data = new JSONObject(logResp.result).optString("data", "");
                        callback.onSuccess(data, normalResp.getMsg());
                    } else {
                        callback.onError(normalResp.getCode(), normalResp.getMsg());
                    }
                } catch (Exception e) {
                    //jsonException 解析失败 data
                    e.printStackTrace();
                    // A JSONException from new JSONObject, or any other exception thrown in the
                    // try block, including one thrown by the callback itself, is reported as a
                    // network error.
                    callback.onNetError(logResp.error);
                }
            } else {
                //请求失败的 json解析失败
                callback.onNetError(logResp.error);
            }
        }, dialog).asyncExecute();
    }

    private void request(final String method, final String url, HashMap<String, String> params, final GameUSDKCallback callback) {
        new SDKTask(method, url, params, resp -> {
            LoggerU.d("httpTask -> request() => resp:" + resp);
            //解析数据异常、解析正常 但是接口 逻辑失败
            LogResp logResp = gson.fromJson(resp, LogResp.class);
            if (logResp.isSucc()) {
                //解析成功
                try {
                    //拿出 data json串
                    LoggerU.d("logResp=>" + logResp.result);
                    NormalResp normalResp = gson.fromJson(logResp.result, NormalResp.class);
                    // Unlike the GameSDKCallback variant, data is read before the code check so
                    // onError also receives it; as a result, an unparsable result sends even an
                    // error code to onNetError.
                    String data = new JSONObject(logResp.result).optString("data", "");
                    if (normalResp.getCode() == RET_OK) {
                        callback.onSuccess(data, normalResp.getMsg());
                    } else {
                        callback.onError(normalResp.getCode(), normalResp.getMsg(), data);
                    }
                } catch (Exception e) {
                    //jsonException 解析失败 data
                    e.printStackTrace();
                    callback.onNetError(logResp.error);
                }
            } else {
                //请求失败的 json解析失败
                callback.onNetError(logResp.error);
            }
        }, dialog).asyncExecute();
    }

    private void requestJson(final String method, final String url, String json, final Callback callback) {
        // The Callback gets the response as SDKTask delivers it, with no LogResp or NormalResp
        // parsing and no RET_OK check.
        new SDKTask(method, url, json, callback, dialog).asyncExecute();
    }

    public void get(String url, HashMap<String, String> params, final GameSDKCallback callback) {
        request(HttpUtils.METHOD_GET, url, params, callback);
    }

    public void post(String url, HashMap<String, String> params, final GameSDKCallback callback) {
        request(HttpUtils.METHOD_POST, url, params, callback);
    }

    public void post(String url, HashMap<String, String> params, final GameUSDKCallback callback) {
        request(HttpUtils.METHOD_POST, url, params, callback);
    }

    public void postJson(String url, String json, final Callback callback) {
        requestJson(HttpUtils.METHOD_POST, url, json, callback);
    }
}
