package com.galrotor.component.sqhttpdns.net;

/**
 * HttpDns服务器地址等常量，指向本机（与应用配置一致）
 */
public interface IUrlConstants {

    /** HttpDns服务器域名（含端口），IP请求多次失败后使用 */
    String HTTP_DNS_SERVER_HOST = "localhost:18765";

    /** HttpDns服务器默认IP列表（含端口） */
    String[] HTTP_DNS_SERVER_DEFAULT_IPS = {"127.0.0.1:18765"};

    /** 内置逃生域名列表，未缓存逃生域名时使用 */
    String[] ESCAPE_HOST_ARRAY = {"localhost"};
}
