/*
 * The two address families an IP can belong to.
 */
package com.galrotor.component.sqhttpdns.data;

/**
 * IP地址类型
 */
public enum IpType {
    IPV4,
    IPV6
}
