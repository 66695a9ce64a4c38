/*
 * Checks the encoding of GameUDeviceInfo. getDeviceInfo returns Base64 of key=value pairs joined
 * by "|" in insertion order, with a null value written as empty. setUp runs GameUSDK.onCreate on a
 * fresh activity before any GameUDeviceInfo is built.
 */
package com.game.usdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.game.usdk.GameUSDK;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class GameUDeviceInfoTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        activity = Robolectric.buildActivity(Activity.class).get();
        GameUSDK.getInstance().onCreate(activity, null);
    }

    private static String decode(GameUDeviceInfo info) {
        return new String(Base64.getDecoder().decode(info.getDeviceInfo()), StandardCharsets.UTF_8);
    }

    @Test
    public void deviceInfoIsBase64OfPairsInInsertionOrderWithNullsEmpty() {
        GameUDeviceInfo info = new GameUDeviceInfo(activity);
        String decoded = decode(info);
        assertTrue(decoded, decoded.startsWith("IC=1|DF="));
        // In this setup IDFA and UEADID come out empty, and the default list ends with empty OAID
        // and CHANNEL_ID.
        assertTrue(decoded, decoded.contains("|PN=com.renvetro.kzysqh|PV=98|SDKV=3.19.3|IDFA=|UEADID="));
        assertTrue(decoded, decoded.endsWith("|OAID=|CHANNEL_ID="));

        info.clear();
        // After clear, Z, A, M are put out of alphabetical order, so "Z=1|A=|M=x" proves that
        // insertion order is kept and that the null A becomes "A=".
        info.put("Z", "1");
        info.put("A", null);
        info.put("M", "x");
        assertEquals("Z=1|A=|M=x", decode(info));
    }
}
