/*
 * Runs one HTTP request through the NetworkUtils singleton and hands the outcome to the Callback
 * as a Gson-serialized LogResp. asyncExecute shows the optional dialog, then picks a method:
 * postJson when a JSON body was given, get when method equals HttpUtils.METHOD_GET, and post
 * otherwise. Both NetworkCallback branches end in finish, which dismisses the dialog before
 * passing on the JSON.
 */
package com.game.usdk.xutils.http;

import android.app.Dialog;

import com.game.usdk.xutils.http.net.NetworkCallback;
import com.game.usdk.xutils.http.net.NetworkUtils;
import com.game.usdk.xutils.http.response.LogResp;
import com.game.usdk.xutils.tools.net.HttpUtils;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 一次网络请求：表单参数走 NetworkUtils 的 get/post，JSON 请求体走 postJson。
 * 请求期间显示加载框，结果以 LogResp 的 JSON 交给回调。
 */
public class SDKTask {

    private static final Gson GSON = new Gson();

    private final String method;
    private final String url;
    private final HashMap<String, String> params;
    private final String json;
    private final Callback callback;
    private final Dialog dialog;

    public SDKTask(String method, String url, HashMap<String, String> params, Callback callback, Dialog dialog) {
        this(method, url, params, null, callback, dialog);
    }

    public SDKTask(String method, String url, String json, Callback callback, Dialog dialog) {
        this(method, url, null, json, callback, dialog);
    }

    /**
     * The public constructors leave either params or json null; a non-null json alone selects
     * postJson, whatever the method says.
     */
    private SDKTask(String method, String url, HashMap<String, String> params, String json, Callback callback, Dialog dialog) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.json = json;
        this.callback = callback;
        this.dialog = dialog;
    }

    public void asyncExecute() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        NetworkCallback networkCallback = new NetworkCallback() {
            @Override
            public void onSuccess(String result) {
                finish(new LogResp(true, result, ""));
            }

            @Override
            public void onFailure(String error) {
                finish(new LogResp(false, "", error));
            }
        };
        if (json != null) {
            NetworkUtils.getInstance().postJson(url, null, json, networkCallback);
        } else if (HttpUtils.METHOD_GET.equals(method)) {
            NetworkUtils.getInstance().get(url, params, networkCallback);
        } else {
            NetworkUtils.getInstance().post(url, params, networkCallback);
        }
    }

    private void finish(LogResp logResp) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A network failure also arrives here, as succ false with an empty result and the error
        // text, so callers must check succ.
        callback.onResponse(GSON.toJson(logResp));
    }
}
