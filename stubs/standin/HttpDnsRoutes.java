// Stand-in for the HttpDNS server, part of the one local server (LocalServer): LocalServer hands it every
// request whose path starts with /api/v1/record. Hosts are resolved for real on this machine.
package standin;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpDnsRoutes {

    /** Seconds a resolved answer may be cached by the client. */
    static final int TTL_SECONDS = 600;

    /** Weight given to every address; all addresses of a host weigh the same. */
    static final int WEIGHT = 10;

    private HttpDnsRoutes() {
    }

    /**
     * Answers one HttpDNS request.
     *
     * @param path   request path without query, e.g. "/api/v1/record/ext"
     * @param params query parameters
     * @return the JSON body {"code":..,"msg":..,"data":..}, or null when the path is not an HttpDNS path
     */
    public static String handle(String path, Map<String, String> params) {
        String signedValue;
        if ("/api/v1/record/ext".equals(path)) {
            signedValue = value(params, "device_code");
        } else if ("/api/v1/record".equals(path) || "/api/v1/record/batch".equals(path)) {
            signedValue = value(params, "d");
        } else {
            return null;
        }
        try {
            // The client signs md5(value + time); value is the device code for the config and the
            // asked hosts for the lookups.
            String sign = params == null ? null : params.get("sign");
            if (sign != null && !sign.equals(LocalServer.md5(signedValue + value(params, "time")))) {
                return LocalServer.fail(0, "sign mismatch");
            }
            if ("/api/v1/record/ext".equals(path)) {
                return LocalServer.ok(config());
            }
            if (signedValue.trim().isEmpty()) {
                return LocalServer.fail(0, "missing d");
            }
            if ("/api/v1/record".equals(path)) {
                String host = signedValue.trim();
                JSONObject info = hostIpInfo(host);
                return info == null ? LocalServer.fail(0, "unknown host: " + host) : LocalServer.ok(info);
            }
            // Batch: hosts that do not resolve are left out.
            JSONObject batch = new JSONObject();
            for (String part : signedValue.split(",")) {
                String host = part.trim();
                if (host.isEmpty()) {
                    continue;
                }
                JSONObject info = hostIpInfo(host);
                if (info != null) {
                    batch.put(host, info);
                }
            }
            return LocalServer.ok(batch);
        } catch (Exception e) {
            return "{\"code\":0,\"msg\":\"server error\",\"data\":null}";
        }
    }

    private static String value(Map<String, String> params, String name) {
        String value = params == null ? null : params.get(name);
        return value == null ? "" : value;
    }

    private static JSONObject config() throws Exception {
        JSONObject config = new JSONObject();
        config.put("http_dns", true);
        config.put("webview", true);
        config.put("ipv6_enable", false);
        config.put("timeout", 5000);
        config.put("service_ips", new JSONArray().put("127.0.0.1:18765"));
        return config;
    }

    /** {"host":..,"ips":[{"ip":..,"w":..}],"ipv6s":[..],"ttl":..}, or null when the host does not resolve. */
    static JSONObject hostIpInfo(String host) throws Exception {
        InetAddress[] addresses;
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (Exception e) {
            return null;
        }
        JSONArray ips = new JSONArray();
        JSONArray ipv6s = new JSONArray();
        for (InetAddress address : addresses) {
            JSONObject ip = new JSONObject();
            ip.put("ip", address.getHostAddress());
            ip.put("w", WEIGHT);
            (address instanceof Inet6Address ? ipv6s : ips).put(ip);
        }
        JSONObject info = new JSONObject();
        info.put("host", host);
        info.put("ips", ips);
        info.put("ipv6s", ipv6s);
        info.put("ttl", TTL_SECONDS);
        return info;
    }
}
