// Stand-in for the Unity engine (not rebuilt here): the player view the activity shows.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player (the engine is not rebuilt here): a plain view the
 * activity shows. UnitySendMessage prints each message the game would receive and keeps it for the
 * start and the tests to read.
 */
public class UnityPlayer extends FrameLayout {

    private static final List<String> messages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        String message = obj + "." + method + "(" + msg + ")";
        messages.add(message);
        System.out.println("Unity <- " + message);
    }

    /** Every message sent so far, as "obj.method(msg)". */
    public static List<String> getMessages() {
        return messages;
    }

    public void windowFocusChanged(boolean hasFocus) {
        onWindowFocusChanged(hasFocus);
    }
}
