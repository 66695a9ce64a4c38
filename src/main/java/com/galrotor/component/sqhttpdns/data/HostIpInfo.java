/*
 * Describes the resolved addresses for one host name as a main list and an IPv6 list of weighted
 * entries, together with a ttl and the time the addresses were obtained. objectToString and
 * stringToObject turn an entry into JSON text and back, writing each address as an object that
 * uses IPInfo's ip and weight keys. Each section is handled in its own try block, so a section
 * that fails is logged and skipped while the others still go through. isOverTime uses time and ttl
 * to report whether the entry is past its useful life, and counts it as stale once three quarters
 * of the ttl has passed.
 */
package com.galrotor.component.sqhttpdns.data;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.utils.Logger;
import com.galrotor.component.sqhttpdns.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostIpInfo {

    private static final String TAG = HostIpInfo.class.getSimpleName();

    private String host = "";

    /**
     * Both lists start empty rather than null, so a parse that fails inside an address section
     * leaves an empty list in place.
     */
    private List<IPInfo> ips = new ArrayList<>();

    private List<IPInfo> ipv6s = new ArrayList<>();

    /**
     * ttl is in seconds and time is in epoch milliseconds, because isOverTime multiplies ttl by
     * 1000 and compares the result against System.currentTimeMillis.
     */
    private long ttl = 0L;

    private long time = 0L;

    /**
     * Fraction of the ttl after which an entry counts as expired, so entries are treated as stale
     * before the full ttl runs out.
     */
    private static final double TTL_EXPIRE_RATIO = 0.75d;

    // JSON KEY
    private static final String KEY_HOST = "host";
    private static final String KEY_IPS = "ips";
    private static final String KEY_IPV6S = "ipv6s";
    private static final String KEY_TTL = "ttl";
    private static final String KEY_TIME = "time";

    public HostIpInfo() {

    }

    /**
     * Stores the given lists as they are, without copying, so the caller's lists become this
     * object's lists.
     */
    public HostIpInfo(String host, ArrayList<IPInfo> ips, ArrayList<IPInfo> ipv6s, long ttl, long time) {
        this.host = host;
        this.ips = ips;
        this.ipv6s = ipv6s;
        this.ttl = ttl;
        this.time = time;
    }

    /**
     * A null entry yields an empty string, which stringToObject in turn maps back to null.
     */
    public static String objectToString(HostIpInfo hostIpInfo) {
        if (hostIpInfo == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        // 域名处理
        try {
            jsonObject.put(KEY_HOST, hostIpInfo.getHost());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> jsonToString(), 域名设置失败：" + e.getMessage());
        }

        try {
            // ip处理
            JSONArray ipJsonArray = new JSONArray();
            List<IPInfo> ipInfos = hostIpInfo.getIps();
            // Null and empty lists both produce an empty array. Each IPInfo becomes an object
            // keyed by IPInfo.KEY_IP and IPInfo.KEY_WEIGHT, and the list order is kept.
            if (ipInfos != null && !ipInfos.isEmpty()) {
                for (int i = 0; i < ipInfos.size(); i++) {
                    IPInfo ipInfo = ipInfos.get(i);
                    JSONObject ipJsonObject = new JSONObject();
                    ipJsonObject.put(IPInfo.KEY_IP, ipInfo.getIp());
                    ipJsonObject.put(IPInfo.KEY_WEIGHT, ipInfo.getWeight());
                    ipJsonArray.put(ipJsonObject);
                }
            }
            jsonObject.put(KEY_IPS, ipJsonArray);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> jsonToString(), IP设置失败：" + e.getMessage());
        }

        // Ipv6
        try {
            JSONArray ipV6Array = new JSONArray();
            List<IPInfo> ipv6InfosList = hostIpInfo.getIpv6s();
            if (ipv6InfosList != null && !ipv6InfosList.isEmpty()) {
                for (int i = 0; i < ipv6InfosList.size(); i++) {
                    IPInfo ipv6Info = ipv6InfosList.get(i);
                    JSONObject ipV6JsonObject = new JSONObject();
                    ipV6JsonObject.put(IPInfo.KEY_IP, ipv6Info.getIp());
                    ipV6JsonObject.put(IPInfo.KEY_WEIGHT, ipv6Info.getWeight());
                    ipV6Array.put(ipV6JsonObject);
                }
            }
            jsonObject.put(KEY_IPV6S, ipV6Array);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> jsonToString(), IPV6设置失败：" + e.getMessage());
        }

        // TTL
        try {
            jsonObject.put(KEY_TTL, hostIpInfo.getTtl());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> jsonToString(), TTL设置失败：" + e.getMessage());
        }

        // 时间戳
        try {
            // The entry's own time stamp, so its expiry window survives a round trip.
            jsonObject.put(KEY_TIME, hostIpInfo.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> jsonToString(), time设置失败：" + e.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * Returns null for empty text or text that is not a JSON object; otherwise it returns an
     * entry, with host defaulting to "" and ttl and time to 0 when missing. With time 0 and ttl
     * 60, expiry falls 45,000 ms after the epoch, so isOverTime reports true.
     */
    public static HostIpInfo stringToObject(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG + "==> stringToJson(), infoString 解析失败：" + e.getMessage());
            return null;
        }
        HostIpInfo hostIp = new HostIpInfo();
        hostIp.setHost(jsonObject.optString(KEY_HOST, ""));
        hostIp.setTtl(jsonObject.optLong(KEY_TTL, 0L));
        hostIp.setTime(jsonObject.optLong(KEY_TIME, 0L));

        try {
            ArrayList<IPInfo> ipInfos = new ArrayList<>();
            JSONArray ipJsonArray = jsonObject.optJSONArray(KEY_IPS);
            if (ipJsonArray != null && ipJsonArray.length() > 0) {
                for (int i = 0; i < ipJsonArray.length(); i++) {
                    // optJSONObject gives null for an item that is not an object, so the next line
                    // throws and the catch skips setIps, leaving the initial empty list in place.
                    // A missing ip reads as "" and a missing weight as 0.
                    JSONObject ipInfoObject = ipJsonArray.optJSONObject(i);
                    String ipStr = ipInfoObject.optString(IPInfo.KEY_IP);
                    int weightInt = ipInfoObject.optInt(IPInfo.KEY_WEIGHT);
                    IPInfo ipInfo = new IPInfo();
                    ipInfo.setIp(ipStr);
                    ipInfo.setWeight(weightInt);
                    ipInfos.add(ipInfo);
                }
            }
            hostIp.setIps(ipInfos);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> stringToJson(), IP解析失败：" + e.getMessage());
        }

        // ipv6的处理
        try {
            ArrayList<IPInfo> ipv6s = new ArrayList<>();
            JSONArray ipV6JsonArray = jsonObject.optJSONArray(KEY_IPV6S);
            if (ipV6JsonArray != null && ipV6JsonArray.length() > 0) {
                for (int i = 0; i < ipV6JsonArray.length(); i++) {
                    // Uses the same per-item rules as the main list: ip defaults to "", weight
                    // defaults to 0, and an item that is not an object abandons the whole IPv6
                    // list.
                    JSONObject ipInfoObject = ipV6JsonArray.optJSONObject(i);
                    String ipStr = ipInfoObject.optString(IPInfo.KEY_IP);
                    int weightInt = ipInfoObject.optInt(IPInfo.KEY_WEIGHT);
                    IPInfo ipInfo = new IPInfo();
                    ipInfo.setIp(ipStr);
                    ipInfo.setWeight(weightInt);
                    ipv6s.add(ipInfo);
                }
            }
            hostIp.setIpv6s(ipv6s);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> stringToJson(), IPV6解析失败：" + e.getMessage());
        }
        return hostIp;
    }

    public String getHost() {
        return host;
    }

    public List<IPInfo> getIps() {
        return ips;
    }

    public List<IPInfo> getIpv6s() {
        return ipv6s;
    }

    public long getTime() {
        return time;
    }

    public long getTtl() {
        return ttl;
    }

    /**
     * 根据ttl判断缓存是否超过了有效期
     *
     * @return true 超过，false 未过有效期
     */
    public boolean isOverTime() {
        long currentTime = System.currentTimeMillis();
        // For example, time 1,000,000 and ttl 60 give 60 * 1000 * 0.75 = 45,000, so the entry
        // expires at 1,045,000 ms. The product is computed as a double and truncated back to long,
        // and a ttl of 0 makes the entry expire at its own time stamp.
        long expireTime = (long) (time + ttl * 1000 * TTL_EXPIRE_RATIO);
        boolean isOverTime = false;
        // The comparison is inclusive, so an entry checked exactly at expireTime counts as
        // expired.
        if (currentTime >= expireTime) {
            isOverTime = true;
        }
        // Logs one info line on every check, including the readable forms of the stored, expiry
        // and current times.
        Logger.i(TAG + "==> isOverTime(), host: " + host + ", ttl: " + ttl + ", time: " + time + ", time对应的时间: " + TimeUtils.timeStampToDate(time) + ", 有效期: " + TimeUtils.timeStampToDate(expireTime) + ", 当前时间: " + TimeUtils.timeStampToDate(currentTime) + ", 是否超过有效期?" + isOverTime);
        return isOverTime;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIps(List<IPInfo> ips) {
        this.ips = ips;
    }

    /**
     * Accepts only an ArrayList, unlike setIps, which takes any List; both store the reference
     * without copying.
     */
    public void setIpv6s(ArrayList<IPInfo> ipv6s) {
        this.ipv6s = ipv6s;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    @Override
    public String toString() {
        return "HostIpInfo{" +
                "host='" + host + '\'' +
                ", ips=" + ips +
                ", ipv6s=" + ipv6s +
                ", ttl=" + ttl +
                ", timeStamp=" + time +
                '}';
    }
}
