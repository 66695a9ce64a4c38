/*
 * Holds seven string settings as plain mutable fields, each read and written only through its own
 * getter and setter, with toString for a readable dump; no field is checked or defaulted, so any
 * field left unset stays null.
 */
package com.galrotor.component.sqhttpdns.data;

public class ConfigInfo {

    private String deviceCode;

    private String fxGameId;

    private String gameId;

    private String packageVersion;

    private String pid;

    private String sdkVersion;

    private String subGameId;


    public String getDeviceCode() {
        return deviceCode;
    }

    public String getFxGameId() {
        return fxGameId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public String getPid() {
        return pid;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSubGameId() {
        return subGameId;
    }


    /**
     * Setters store the value as given, with no trimming or null check, and a later call simply
     * replaces the earlier value.
     */
    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setFxGameId(String fxGameId) {
        this.fxGameId = fxGameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSubGameId(String subGameId) {
        this.subGameId = subGameId;
    }

    @Override
    public String toString() {
        // Lists the fields in a fixed order that differs from the order they are declared in, and
        // wraps each value in single quotes; an unset field prints inside the quotes as the text
        // null, for example pid='null'.
        return "ConfigInfo{" +
                "fxGameId='" + fxGameId + '\'' +
                ", gameId='" + gameId + '\'' +
                ", subGameId='" + subGameId + '\'' +
                ", pid='" + pid + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", packageVersion='" + packageVersion + '\'' +
                ", deviceCode='" + deviceCode + '\'' +
                '}';
    }
}
