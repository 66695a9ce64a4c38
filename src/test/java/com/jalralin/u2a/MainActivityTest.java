package com.jalralin.u2a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.LocalServer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    private MainActivity start() throws Exception {
        Host.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(() -> UnityPlayer.getMessages().contains("Sdk.SdkInitSuccess()"));
        return activity;
    }

    @Test
    public void startRunsInitThroughSignedConfigAndInitRequest() throws Exception {
        start();
        assertTrue(Host.awaitRequest(requests, "/api/sdk/config").contains("sign="));
        Host.awaitRequest(requests, "/api/sdk/init");
        assertEquals(1, UnityPlayer.getMessages().size());
    }

    @Test
    public void initFailsWithToastWhenServerIsUnreachable() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("初始化失败，code:-1,msg:"));
        assertTrue(UnityPlayer.getMessages().isEmpty());
    }
}
