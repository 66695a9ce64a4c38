/*
 * Checks parsing, persistence and default fallback of the escape-host list kept by
 * HttpDnsCacheManager.
 */
package com.galrotor.component.sqhttpdns.manager;

import static org.junit.Assert.assertEquals;

import com.galrotor.component.sqhttpdns.net.IUrlConstants;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsCacheManagerTest {

    @Test
    public void parsesKeepsAndFallsBackForTheEscapeList() throws Exception {
        Host.reset();
        HttpDnsCacheManager cache = HttpDnsCacheManager.getInstance();
        cache.init(RuntimeEnvironment.getApplication());
        // The comma string is split, each part trimmed and blanks dropped: "a.com, ,b.com " gives
        // [a.com, b.com].
        cache.saveEscapeHostList("a.com, ,b.com ");
        assertEquals(Arrays.asList("a.com", "b.com"), cache.getEscapeHostList());
        cache.saveEscapeHostList(Collections.singletonList("c.com"));
        assertEquals(Collections.singletonList("c.com"), cache.getEscapeHostList());
        // After Host.reset and a fresh init the list still reads back, so it is kept outside the
        // instance.
        Host.reset();
        HttpDnsCacheManager.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals(Collections.singletonList("c.com"), HttpDnsCacheManager.getInstance().getEscapeHostList());
        HttpDnsCacheManager.getInstance().clearEscapeHostList();
        // Clearing restores IUrlConstants.ESCAPE_HOST_ARRAY as the list rather than leaving it
        // empty.
        assertEquals(Arrays.asList(IUrlConstants.ESCAPE_HOST_ARRAY), HttpDnsCacheManager.getInstance().getEscapeHostList());
    }
}
