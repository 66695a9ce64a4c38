/*
 * Static helpers that classify URLs: one reports whether a Uri's path contains any of a fixed set
 * of icon-related substrings, the other whether a string starts with an http or https scheme
 * prefix.
 */
package com.galrotor.libs.httpdns.webview;

import android.net.Uri;
import android.text.TextUtils;

public class WebUtils {
	
	public static String SCHEME_HTTP = "http:";
	public static String SCHEME_HTTPS = "https:";
    /**
     * Determines whether the url is point to favicon.
     * @param url is Uri
     */
    public static boolean isFavicon(Uri url) {

        if (url == null) {
            return false;
        }

        String path = url.getPath();

        if (path == null) {
            return false;
        }

        // A case-sensitive substring test anywhere in the path, so "/img/favicon.png" and
        // "/favicon.ico.bak" both return true.
        for (String pattern : FAVICON_PATTERNS) {
            if (path.contains(pattern)) {
                return true;
            }
        }

        return false;

    }

    private static final String[] FAVICON_PATTERNS = {
            "/favicon.ico",
            "/favicon.png",
            "/favicon.gif",
            "/favicon.svg",
            "/apple-touch-icon",
            "/apple-touch-icon-precomposed",
            "/mstile-",
            "/browserconfig.xml"
    };
    
    public static boolean isHttpScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return (url.startsWith(SCHEME_HTTP) || url.startsWith(SCHEME_HTTPS));
    }
}
