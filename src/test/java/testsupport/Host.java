package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.branefen.baselibs.utils.DeviceUUIDFactory;
import com.branefen.baselibs.utils.GameDurationTimer;
import com.cynono.face.recognition.manager.FaceRecognitionManager;
import com.game.usdk.GameUSDK;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.model.UserInformation;
import com.game.usdk.xutils.http.net.NetworkUtils;
import com.game.usdk.xutils.tools.utils.LocalUtil;
import com.galrotor.component.sqhttpdns.SQHttpDns;
import com.galrotor.component.sqhttpdns.manager.HttpDnsCacheManager;
import com.galrotor.component.sqhttpdns.manager.HttpDnsConfigManager;
import com.galrotor.component.sqhttpdns.manager.HttpDnsHostIpManager;
import com.galrotor.component.sqhttpdns.manager.QualityReportManager;
import com.galrotor.component.sqhttpdns.net.NetworkManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.Billing;
import standin.LocalServer;

/**
 * Test support: a fresh SDK per test (the classes stay loaded for a whole Robolectric run, and so
 * do their singletons), the server stand-in, and waiting for network callbacks.
 */
public final class Host {

    private Host() {
    }

    /** Drops every SDK singleton and the timer's state, and empties what the stand-ins kept. */
    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[] {GameUSDK.class, DataReportManager.class, UserInformation.class,
                NetworkUtils.class, SQHttpDns.class, HttpDnsCacheManager.class, HttpDnsConfigManager.class,
                HttpDnsHostIpManager.class, QualityReportManager.class, NetworkManager.class,
                DeviceUUIDFactory.class, FaceRecognitionManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        GameDurationTimer.stop();
        set(GameDurationTimer.class, "enabled", false);
        ((List<?>) get(GameDurationTimer.class, "timers")).clear();
        UnityPlayer.getMessages().clear();
        Billing.getPurchases().clear();
        Billing.answerPaidForTest(false);
        LocalServer.takeRequests();
    }

    /** Starts the server stand-in at the port the app's settings name. */
    public static void startServer() throws Exception {
        LocalServer.start(Uri.parse(String.valueOf(
                LocalUtil.getMetaData(RuntimeEnvironment.getApplication()).get("usdk_server_url"))).getPort());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in time");
    }

    /** Waits for a request whose line ("METHOD path {params}") contains the text; returns it. */
    public static String awaitRequest(List<String> seen, String text) throws InterruptedException {
        await(() -> {
            seen.addAll(LocalServer.takeRequests());
            return seen.stream().anyMatch(r -> r.contains(text));
        });
        return seen.stream().filter(r -> r.contains(text)).findFirst().get();
    }

    public static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
