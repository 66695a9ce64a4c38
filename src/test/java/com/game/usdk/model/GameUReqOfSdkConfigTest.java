/*
 * Recomputes the sign of a GameUReqOfSdkConfig built after GameUSDK.onCreate. The sign is the MD5,
 * as 32 lowercase hex digits, of appid, game_id, guid, fx_c_game_id, sub_game_id, pkg_name,
 * pkg_hash and timestamp, concatenated in that order and followed by a fixed key string.
 */
package com.game.usdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.game.usdk.GameUSDK;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class GameUReqOfSdkConfigTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void signIsMd5OfFixedConcatenationWithSecondsTimestamp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        GameUSDK.getInstance().onCreate(activity, null);
        // The timestamp is in seconds. A gap of up to 1 allows for a second boundary between
        // reading the clock and building the request.
        long now = System.currentTimeMillis() / 1000;
        GameUReqOfSdkConfig req = new GameUReqOfSdkConfig(activity);
        assertTrue(Math.abs(req.timestamp - now) <= 1);
        assertEquals(1001, req.game_id);
        String signed = req.appid + req.game_id + req.guid + req.fx_c_game_id + req.sub_game_id + req.pkg_name
                + req.pkg_hash + req.timestamp + "SIGN_KEY_PLACEHOLDER";
        byte[] digest = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, …) reads the digest as positive, and %032x pads with leading zeros, so a
        // digest starting with zero bytes still gives 32 digits.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), req.sign);
    }
}
