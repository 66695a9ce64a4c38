/*
 * End-to-end tests of MainActivity, checked through the messages UnityPlayer records and the
 * requests reaching the local server that Host.startServer runs. start() launches the activity and
 * waits for Sdk.SdkInitSuccess(), so most tests begin with init done. Host.awaitRequest waits for
 * a request containing the given fragment and returns its text for further checks. Toasts,
 * GameUSDK log lines and started intents are read from Robolectric shadows. tearDown stops
 * LocalServer after each test.
 */
package com.jalralin.u2a;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.branefen.baselibs.utils.GameDurationTimer;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Billing;
import standin.LocalServer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A subscription order. Billing should receive it as "subscription gems_60 order=cp1
     * price=6.0", built from product_id, serial_no and pay_price.
     */
    private static final String PAY = "{\"product_name\":\"60 gems\",\"product_id\":\"gems_60\",\"serial_no\":\"cp1\","
            + "\"pay_price\":\"6.0\",\"game_money\":\"60\",\"group_id\":\"7\",\"group_name\":\"S7\",\"role_id\":\"r1\","
            + "\"role_name\":\"Aria\",\"order_time\":\"1765900000\",\"pay_sign\":\"f00d\",\"extra_data\":\"x\",\"subscription\":\"1\"}";

    private final List<String> requests = new ArrayList<>();
    /**
     * Kept so the lifecycle test can pause, resume and destroy the same activity that start()
     * returned.
     */
    private ActivityController<MainActivity> controller;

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
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> UnityPlayer.getMessages().contains("Sdk.SdkInitSuccess()"));
        return controller.get();
    }

    private static List<String> unity() {
        return UnityPlayer.getMessages();
    }

    private static boolean logged(String text) {
        // Matches whole log messages exactly, not substrings.
        return ShadowLog.getLogsForTag("GameUSDK").stream().anyMatch(log -> log.msg.equals(text));
    }

    @Test
    public void startRunsInitThroughSignedConfigAndInitRequest() throws Exception {
        start();
        // The config request carries a sign parameter. After init only one Unity message, the init
        // success, has been sent.
        assertTrue(Host.awaitRequest(requests, "/api/sdk/config").contains("sign="));
        Host.awaitRequest(requests, "/api/sdk/init");
        assertEquals(1, UnityPlayer.getMessages().size());
    }

    @Test
    public void initFailsWithToastWhenServerIsUnreachable() throws Exception {
        // No server is started, so init fails with a code -1 toast and sends no Unity message.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("初始化失败，code:-1,msg:"));
        assertTrue(UnityPlayer.getMessages().isEmpty());
    }

    private static JSONObject loginData(int index) throws Exception {
        String message = unity().get(index);
        assertTrue(message, message.startsWith("Sdk.SdkLoginSuccess("));
        // substring(20) skips the 20 characters of "Sdk.SdkLoginSuccess(", and the last character
        // dropped is the closing parenthesis.
        return new JSONObject(message.substring(20, message.length() - 1));
    }

    @Test
    public void loginSignsInDeviceGuestAndSecondLoginSwitchesAccount() throws Exception {
        MainActivity activity = start();
        activity.login();
        Host.await(() -> unity().size() == 2);
        // Messages are now init then login. The guest login request carries client_id=u2a.
        assertTrue(Host.awaitRequest(requests, "/api/user/guest_login").contains("client_id=u2a"));
        JSONObject first = loginData(1);
        assertEquals("u2a", first.getString("client_id"));
        assertEquals("4001", first.getString("child_game_id"));
        assertFalse(first.getString("token").isEmpty());

        // A second login first sends a logout message, then logs in again with the same uid,
        // giving four messages in total.
        activity.login();
        Host.await(() -> unity().size() == 4);
        assertEquals("Sdk.SdkLogoutSuccess()", unity().get(2));
        assertEquals(first.getString("uid"), loginData(3).getString("uid"));
    }

    @Test
    public void loginErrorToastsAndLogsUnityOut() throws Exception {
        MainActivity activity = start();
        // Stopping the server after init makes the login request fail. The user gets a toast, and
        // Unity gets a logout message, making two messages with init.
        LocalServer.stop();
        activity.login();
        Host.await(() -> unity().contains("Sdk.SdkLogoutSuccess()"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        assertEquals(2, unity().size());
    }

    @Test
    public void logoutDropsUserAndFailsWhenNobodyIsLoggedIn() throws Exception {
        MainActivity activity = start();
        activity.login();
        Host.await(() -> unity().size() == 2);
        activity.logout();
        assertEquals("Sdk.SdkLogoutSuccess()", unity().get(2));
        // A second logout adds no Unity message and only logs a failure with code 2.
        activity.logout();
        assertEquals(3, unity().size());
        assertTrue(logged("logoutFail,code=2msg:未登录"));
    }

    @Test
    public void exitSendsLastDurationReportFinishesAndEndsProcess() throws Exception {
        MainActivity activity = start();
        // Advances the main looper by seven minutes of scheduled work before exit; the report
        // checked below carries minute=2.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(7));
        int[] exitStatus = {-1};
        // This SecurityManager permits every check except System.exit, which it records and blocks
        // by throwing, so the test JVM keeps running. The finally block removes it again.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit trapped");
            }
        });
        try {
            activity.exit();
            Host.await(() -> exitStatus[0] == 0);
        } catch (SecurityException ignored) {
            // HttpTask catches it today; were it to reach the looper, it surfaces here
        } finally {
            System.setSecurityManager(null);
        }
        // Exit asked for status 0, finished the activity and sent a duration report.
        assertEquals(0, exitStatus[0]);
        assertTrue(activity.isFinishing());
        assertTrue(Host.awaitRequest(requests, "minute=2").contains("event=duration"));
    }

    @Test
    public void payHandsSubscriptionOrderToBillingAndToastsUnpaid() throws Exception {
        MainActivity activity = start();
        // Renaming the serial_no key removes the order number, and pay then hands nothing to
        // Billing.
        activity.pay(PAY.replace("serial_no", "serial"));
        assertTrue(Billing.getPurchases().isEmpty());
        activity.pay(PAY);
        assertEquals(List.of("subscription gems_60 order=cp1 price=6.0"), Billing.getPurchases());
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportDataPostsRoleWithDataTypeAndBaseParams() throws Exception {
        // event_type 2 is sent as dataType=1002. group_id, group_name, role_id, role_name,
        // role_lv, role_score and coin become zoneId, zoneName, roleId, roleName, roleLevel, power
        // and totleCoin. sq_game_id and pkgName are added as base parameters.
        start().reportData("{\"event_type\":\"2\",\"group_id\":\"7\",\"group_name\":\"S7\",\"role_id\":\"r1\","
                + "\"role_name\":\"Aria\",\"guide_name\":\"Dawn\",\"vip_lv\":\"3\",\"balance\":\"120\",\"role_lv\":\"35\","
                + "\"role_score\":\"98000\",\"role_create_time\":\"1765000000\",\"coin\":\"5000\"}");
        String request = Host.awaitRequest(requests, "event=role");
        for (String field : new String[] {"dataType=1002", "zoneId=7", "zoneName=S7", "roleId=r1", "roleName=Aria",
                "roleLevel=35", "power=98000", "totleCoin=5000", "sq_game_id=3001", "pkgName=com.renvetro.kzysqh"}) {
            assertTrue(field, request.contains(field));
        }
    }

    @Test
    public void reportScenePostsSceneLevelAndPower() throws Exception {
        start().reportScene("{\"scene\":\"battle\",\"level\":\"35\",\"power\":\"98000\",\"other\":\"x\"}");
        // Only scene, level and power are kept in scene_info; the "other" key is dropped.
        assertTrue(Host.awaitRequest(requests, "event=scene")
                .contains("scene_info={\"scene\":\"battle\",\"level\":\"35\",\"power\":\"98000\"}"));
    }

    @Test
    public void feature14AndManageSubscriptionsOpenBillingUnknownFeatureIsLogged() throws Exception {
        MainActivity activity = start();
        // Feature 14 and manageSubscriptions both start an ACTION_VIEW intent for the billing
        // subscriptions URI with the package name. An unknown feature such as 99 starts nothing
        // and only logs.
        activity.sdkFeature(14);
        activity.manageSubscriptions();
        for (int i = 0; i < 2; i++) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("billing://subscriptions?package=com.renvetro.kzysqh", intent.getDataString());
        }
        activity.sdkFeature(99);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logged("performFeature() unknown feature: 99"));
    }

    /**
     * All share types use the same content, desc and urlString. sceneName "guild" is checked in
     * each share report.
     */
    private static String shareJson(int type) {
        return "{\"scene\":\"1\",\"contentType\":\"" + type + "\",\"content\":\"hi\",\"desc\":\"more\","
                + "\"urlString\":\"http://u\",\"thumbString\":\"\",\"sceneName\":\"guild\"}";
    }

    /**
     * Shares, then unwraps the chooser intent to the inner ACTION_SEND. The image length is passed
     * as 0 when there is no image.
     */
    private static Intent shared(MainActivity activity, int type, byte[] image) {
        activity.share(shareJson(type), image, image == null ? 0 : image.length);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void shareSendsTextImageAndUrlWithReportsOtherTypeFails() throws Exception {
        MainActivity activity = start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 PNG serves as the shared image. Type 1 sends "content\ndesc", and type 2 sends
        // image/png through a FileProvider content URI.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals("hi\nmore", shared(activity, 1, null).getStringExtra(Intent.EXTRA_TEXT));
        Intent image = shared(activity, 2, png.toByteArray());
        assertEquals("image/png", image.getType());
        assertTrue(image.getParcelableExtra(Intent.EXTRA_STREAM).toString()
                .startsWith("content://com.renvetro.kzysqh.fileprovider/share/"));
        // Type 3 appends the URL as a third line.
        assertEquals("hi\nmore\nhttp://u", shared(activity, 3, null).getStringExtra(Intent.EXTRA_TEXT));
        for (int type = 1; type <= 3; type++) {
            // Each of the three shares posts its own share report, told apart by ext=type.
            String report = Host.awaitRequest(requests, ", ext=" + type + ",");
            assertTrue(report, report.contains("event=share") && report.contains("scene_name=guild"));
        }

        // Type 4 starts no intent and shows a toast naming the type.
        activity.share(shareJson(4), null, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("不支持的分享类型:4", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifecycleDrivesDurationTimerAndSdkPassesActivityThrough() throws Exception {
        MainActivity activity = start();
        // Host.get reads GameDurationTimer's state. enabled is true after start, inForeground
        // follows pause and resume, and destroying the activity sets enabled false.
        assertEquals(true, Host.get(GameDurationTimer.class, "enabled"));
        controller.pause();
        assertEquals(false, Host.get(GameDurationTimer.class, "inForeground"));
        controller.resume();
        assertEquals(true, Host.get(GameDurationTimer.class, "inForeground"));
        // Assets, resources and class loader are the base context's own objects. startActivity
        // still reaches the real start, so its intent can be read back.
        assertSame(activity.getBaseContext().getAssets(), activity.getAssets());
        assertSame(activity.getBaseContext().getResources(), activity.getResources());
        assertSame(activity.getBaseContext().getClassLoader(), activity.getClassLoader());
        activity.startActivity(new Intent("through.sdk"));
        assertEquals("through.sdk", shadowOf(activity).getNextStartedActivity().getAction());
        controller.pause().stop().destroy();
        assertEquals(false, Host.get(GameDurationTimer.class, "enabled"));
    }
}
