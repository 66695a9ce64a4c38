/*
 * Method name constants; SDKTask compares against METHOD_GET case-sensitively.
 */
package com.game.usdk.xutils.tools.net;

/**
 * 请求方式
 */
public class HttpUtils {

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
}
