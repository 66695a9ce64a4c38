/*
 * Holds one address with an integer weight, plus the JSON key names HostIpInfo uses when writing
 * and reading each address.
 */
package com.galrotor.component.sqhttpdns.data;

public class IPInfo {

    // IP值
    private String ip;

    // Ip权重
    private int weight = 0;

    /**
     * These keys are protected so classes in this package, such as HostIpInfo, can share them when
     * building and parsing address objects.
     */
    protected static final String KEY_IP = "ip";

    protected static final String KEY_WEIGHT = "w";

    public String getIp() {
        return ip;
    }

    public int getWeight() {
        return weight;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        return "IPInfo{" +
                "ip='" + ip + '\'' +
                ", weight=" + weight +
                '}';
    }
}
