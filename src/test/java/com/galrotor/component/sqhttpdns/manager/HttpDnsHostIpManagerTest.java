/*
 * Checks how HttpDnsHostIpManager picks an address for an escaped host from cached entries: random
 * by weight, IPv6 first when the server config enables it, and "" when http_dns is off or nothing
 * is saved.
 */
package com.galrotor.component.sqhttpdns.manager;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsHostIpManagerTest {

    private final HttpDnsHostIpManager manager = HttpDnsHostIpManager.getInstance();
    private HttpDnsCacheManager cache;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        cache = HttpDnsCacheManager.getInstance();
        cache.init(RuntimeEnvironment.getApplication());
        // Only the hosts in this escape list are given entries; out.test is left out.
        cache.saveEscapeHostList("zero.test,mix.test,one.test,v6.test");
    }

    private void save(String host, String ips, String ipv6s) {
        // Each entry is stamped now with a 600 s ttl so it stays fresh for the whole test.
        cache.saveHostIpInfo(host, "{\"host\":\"" + host + "\",\"ips\":[" + ips + "],\"ipv6s\":[" + ipv6s
                + "],\"ttl\":600,\"time\":" + System.currentTimeMillis() + "}");
    }

    @Test
    public void picksAnIpWithChanceByWeight() {
        cache.saveServerConfig("{\"http_dns\":true}");
        save("zero.test", "{\"ip\":\"1.0.0.1\",\"w\":0},{\"ip\":\"1.0.0.2\",\"w\":5},{\"ip\":\"1.0.0.3\",\"w\":0}", "");
        save("mix.test", "{\"ip\":\"2.0.0.1\",\"w\":3},{\"ip\":\"2.0.0.2\",\"w\":1}", "");
        save("one.test", "{\"ip\":\"3.0.0.1\",\"w\":0}", "");
        Set<String> picked = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            picked.add(manager.getIpByStrategy("zero.test"));
            picked.add(manager.getIpByStrategy("mix.test"));
        }
        assertEquals(new HashSet<>(Arrays.asList("1.0.0.2", "2.0.0.1", "2.0.0.2")), picked);
        // When every weight is 0 the single address is still returned.
        assertEquals("3.0.0.1", manager.getIpByStrategy("one.test"));
    }

    @Test
    public void strategyPrefersIpV6WhenOnAndAnswersOnlyWithHttpDnsOn() {
        save("v6.test", "{\"ip\":\"4.0.0.1\",\"w\":1}", "{\"ip\":\"::4\",\"w\":1}");
        save("one.test", "{\"ip\":\"3.0.0.1\",\"w\":1}", "");
        cache.saveServerConfig("{\"http_dns\":true,\"ipv6_enable\":true}");
        assertEquals("::4", manager.getIpByStrategy("v6.test"));
        // A host without IPv6 entries falls back to IPv4 even with IPv6 on.
        assertEquals("3.0.0.1", manager.getIpByStrategy("one.test"));
        assertEquals("", manager.getIpByStrategy("out.test"));
        cache.saveServerConfig("{\"http_dns\":true}");
        assertEquals("4.0.0.1", manager.getIpByStrategy("v6.test"));
        cache.saveServerConfig("{\"http_dns\":false}");
        // Turning http_dns off makes even a saved host answer "".
        assertEquals("", manager.getIpByStrategy("v6.test"));
    }
}
