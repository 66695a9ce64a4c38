/*
 * Holds the component's version string as a compile-time constant.
 */
package com.galrotor.component.sqpermissions;

/**
 * 版本号
 */
public final class Version {
    public static final String VERSION = "1.0.5";
}
