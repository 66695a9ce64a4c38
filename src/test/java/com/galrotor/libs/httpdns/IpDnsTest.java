/*
 * Checks that the Dns from IpDns.get answers its bound host with exactly the given IP. Other names
 * still resolve to real addresses, as localhost yields only loopback ones. A null host name throws
 * UnknownHostException.
 */
package com.galrotor.libs.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.UnknownHostException;

import okhttp3.Dns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpDnsTest {

    @Test
    public void answersOnlyItsBoundHost() throws Exception {
        Dns dns = IpDns.get("bound.test", "10.1.2.3");
        assertEquals("[bound.test/10.1.2.3]", dns.lookup("bound.test").toString());
        for (InetAddress address : dns.lookup("localhost")) {
            assertTrue(address.isLoopbackAddress());
        }
        assertThrows(UnknownHostException.class, () -> dns.lookup(null));
    }
}
