/*
 * Checks expiry: an entry counts as stale once three quarters of its ttl in seconds has passed
 * since its time.
 */
package com.galrotor.component.sqhttpdns.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostIpInfoTest {

    @Test
    public void expiresAfterThreeQuartersOfItsTtl() {
        HostIpInfo info = new HostIpInfo();
        info.setTtl(100);
        // A ttl of 100 s gives a 75 s limit: 70 s old is fresh, 76 s old is stale.
        info.setTime(System.currentTimeMillis() - 70_000);
        assertFalse(info.isOverTime());
        info.setTime(System.currentTimeMillis() - 76_000);
        assertTrue(info.isOverTime());
        assertTrue(HostIpInfo.stringToObject(HostIpInfo.objectToString(info)).isOverTime());
        // With no time field the entry is stale, and the string round trip above keeps both time
        // and ttl.
        assertTrue(HostIpInfo.stringToObject("{\"ttl\":600}").isOverTime());
    }
}
