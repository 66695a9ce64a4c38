/*
 * Transport contract with one method per HTTP verb; each takes URL, headers and parameters and
 * reports through a NetworkCallback instead of returning a value.
 */
package com.game.usdk.xutils.http.net;

import java.util.Map;

/**
 * 网络请求接口
 */
public interface Network {

    void delete(String url, Map<String, String> header, Map<String, String> params, NetworkCallback callback);

    void get(String url, Map<String, String> header, Map<String, String> params, NetworkCallback callback);

    void post(String url, Map<String, String> header, Map<String, String> params, NetworkCallback callback);

    void put(String url, Map<String, String> header, Map<String, String> params, NetworkCallback callback);
}
