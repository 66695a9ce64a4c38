package com.jalralin.u2a;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.LocalUtil;
import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.LocalServer;

/**
 * The start: does Unity's part and no more. Starts the server stand-in, launches MainActivity (whose
 * onCreate runs the SDK init), then plays a script of Unity calls, one a line, printing after each
 * what came of it: each request the server stand-in receives, each toast, each activity started
 * and each warning the SDK logs (the messages to Unity print themselves). Not a test (its name does not end in Test): run by `mvn test-compile exec:exec
 * -Dscript=FILE`, in a process of its own, so that MainActivity.exit ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    private MainActivity activity;
    private int toasts;
    private int messages;
    private final Set<ShadowLog.LogItem> logs = new HashSet<>();

    @Test
    public void play() throws Exception {
        List<String> script = Files.readAllLines(Paths.get(System.getProperty("script")));
        Application app = RuntimeEnvironment.getApplication();
        LocalServer.echo = true;
        LocalServer.start(Uri.parse(String.valueOf(LocalUtil.getMetaData(app).get("usdk_server_url"))).getPort());
        // exit ends the process inside a call: what it left is printed on the way out
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            print();
            System.out.println("MainActivity finishing: " + activity.isFinishing());
        }));

        System.out.println("\n> start");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        for (String line : script) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            call(line);
            settle();
        }
    }

    private void call(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "login": activity.login(); break;
            case "logout": activity.logout(); break;
            case "exit": activity.exit(); break;
            case "manageSubscriptions": activity.manageSubscriptions(); break;
            case "sdkFeature": activity.sdkFeature(Integer.parseInt(arg)); break;
            case "openWebView": activity.openWebView(arg); break;
            case "pay": activity.pay(arg); break;
            case "reportData": activity.reportData(arg); break;
            case "reportScene": activity.reportScene(arg); break;
            case "share": {
                // share <json> [image file]
                String json = arg.substring(0, arg.lastIndexOf('}') + 1);
                String file = arg.substring(json.length()).trim();
                byte[] image = file.isEmpty() ? null : Files.readAllBytes(Paths.get(file));
                activity.share(json, image, image == null ? 0 : image.length);
                break;
            }
            default: System.out.println("unknown call: " + words[0]);
        }
    }

    /** Runs the main looper until the network callbacks and the messages they post stop coming. */
    private void settle() throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = print() ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    /** Prints each toast, started activity and server request since the last call; true if any. */
    private synchronized boolean print() {
        boolean any = false;
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            any = true;
        }
        Intent intent;
        while (activity != null && (intent = shadowOf(activity).getNextStartedActivity()) != null) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("activity: " + intent + (inner == null ? "" : " " + inner + " " + inner.getExtras())
                    + (intent.getExtras() == null || inner != null ? "" : " " + intent.getExtras()));
            any = true;
        }
        if (!LocalServer.takeRequests().isEmpty()) {
            any = true;
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LoggerU.TAG)) {
            if (item.type >= Log.WARN && logs.add(item)) {
                System.out.println("log: " + item.msg);
                any = true;
            }
        }
        // the Unity messages print themselves as they are sent
        if (UnityPlayer.getMessages().size() > messages) {
            messages = UnityPlayer.getMessages().size();
            any = true;
        }
        return any;
    }
}
