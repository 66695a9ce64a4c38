package com.galrotor.component.sqhttpdns.net;

/**
 * HttpDns服务器接口请求回调
 */
public interface ICallback {

    /**
     * 请求失败：网络异常时 code 为 -1，HTTP状态码非2xx时为该状态码，业务失败时为接口返回的 code
     */
    void onFailure(int code, String message);

    /**
     * 请求成功（接口返回 code == 1），data 为接口返回的 data 字段文本（对象则为其JSON文本）
     */
    void onSuccess(int code, String message, String data);
}
