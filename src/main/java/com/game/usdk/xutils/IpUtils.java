/*
 * Walks every network interface and each of its addresses in enumeration order and returns the
 * first non-loopback IPv4 address as dotted text.
 */
package com.game.usdk.xutils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机IP工具
 */
public class IpUtils {

    /**
     * 本机第一个非回环的IPv4地址，没有时为空串
     */
    public static String getIpAddressString() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no address qualifies or the enumeration throws; the error is only printed,
        // so callers get "" instead of an exception.
        return "";
    }
}
