/*
 * Drives MainActivity.openWebView end to end. Once SDK init succeeds against the local server,
 * seen as Sdk.SdkInitSuccess() in UnityPlayer's messages, opening the "signin" scene starts
 * WebActivity. The test rebuilds that activity from the captured intent. It then checks the URL
 * loaded into its WebView and the hooks behind its client. tearDown stops LocalServer after the
 * test.
 */
package com.game.usdk.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galrotor.libs.httpdns.webview.HttpDnsWebHook;
import com.galrotor.libs.httpdns.webview.UrlLoadErrorWebHook;
import com.jalralin.u2a.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LocalServer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    /**
     * Looks only in the owner's own class, so a field declared in a superclass throws
     * NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void openWebViewLoadsTheScenePageThroughTheHooks() throws Exception {
        Host.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Blocks until init's success message arrives, so openWebView runs after init has
        // finished.
        Host.await(() -> UnityPlayer.getMessages().contains("Sdk.SdkInitSuccess()"));
        main.openWebView("signin");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        Uri url = Uri.parse(shadowOf(view).getLastLoadedUrl());
        // The query is cleared to compare the base URL, in which the scene name is the last path
        // segment under /h5/. The query is checked parameter by parameter below.
        assertEquals("http://localhost:18765/h5/signin", url.buildUpon().clearQuery().build().toString());
        assertEquals(web.getPackageName(), url.getQueryParameter("package_name"));
        assertEquals("3001", url.getQueryParameter("game_id"));
        assertEquals("4001", url.getQueryParameter("c_game_id"));
        // The client's dispatcher holds the hooks in order: HttpDnsWebHook first, then
        // UrlLoadErrorWebHook.
        List<?> hooks = (List<?>) field(field(shadowOf(view).getWebViewClient(), "mDispatcher"), "mHooks");
        assertEquals(2, hooks.size());
        assertEquals(HttpDnsWebHook.class, hooks.get(0).getClass());
        assertEquals(UrlLoadErrorWebHook.class, hooks.get(1).getClass());
    }
}
