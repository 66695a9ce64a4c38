/*
 * Counts play time in whole minutes and reports it to registered timers, each with its own
 * interval in minutes. One main-thread Handler fires a message 60 seconds after scheduling; each
 * tick increments the shared gameDuration, notifies every timer, then schedules the next tick
 * while enabled. start() resets the count, stop() cancels pending ticks and reports each timer's
 * leftover minutes, and enable() gates whether ticks get scheduled.
 */
package com.branefen.baselibs.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public final class GameDurationTimer {
    private static final String TAG = GameDurationTimer.class.getSimpleName();
    private static final int DEFAULT_MIN_DELAYED = 60 * 1000;
    private static final int EVENT_GAME_DURATION = 1;
    private static final int DEFAULT_MIN_INTERVAL = 1;

    private static boolean enabled;
    private static int gameDuration;
    private static boolean inForeground;
    private static final Handler handler;
    private static boolean started;

    private static final List<GameDurationTimer> timers = new ArrayList<>();

    static {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (EVENT_GAME_DURATION == msg.what) {
                    gameDuration++;
                    notifyGameDuration(false);
                    // Rescheduling after each tick keeps the chain running; once enabled is false,
                    // realStart sends nothing and ticking ends after this tick.
                    realStart();
                }
            }
        };
    }

    private final int interval;
    private final OnGameDurationListener listener;

    public GameDurationTimer(int interval, OnGameDurationListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    public static void addTimer(GameDurationTimer timer) {
        // The contains check keeps the same timer from being registered, and notified, twice per
        // tick.
        if (timer != null && !timers.contains(timer)) {
            timers.add(timer);
        }
    }

    public static void enable(boolean enable) {
        enabled = enable;
        // Re-enabling while started resumes ticking; before start() the flag only matters once
        // start() runs.
        if (started) {
            realStart();
        }
    }

    private void notifyGameDuration(int duration, boolean finish) {
        Logger.i(TAG, "duration:" + duration);
        if (!finish) {
            if (duration == interval) {
                listener.onGameDuration(duration, gameDuration, inForeground);
            }
        } else {
            if (duration > 0) {
                listener.onGameDuration(duration, gameDuration, inForeground);
            }
        }
    }

    private static void notifyGameDuration(boolean finish) {
        // Iterating a copy lets listeners add or remove timers during a callback. interval must be
        // nonzero, because gameDuration % 0 throws ArithmeticException. Example with interval 5:
        // at minute 10 the remainder is 0, so duration becomes 5 and the listener fires; at minute
        // 7 duration is 2, which only a finishing call reports.
        for (GameDurationTimer timer : new ArrayList<>(timers)) {
            int duration = gameDuration % timer.interval;
            if (finish || gameDuration <= 0) {
                //找出剩余时长
                duration = gameDuration % timer.interval;
            } else if (duration != 0) {
                //当前时长不是间隔时长的倍数
                duration = gameDuration % timer.interval;
            } else {
                //时长正好是间隔时长的倍数
                duration = timer.interval;
            }
            timer.notifyGameDuration(duration, finish);
        }
    }

    public static void onActivityPause() {
        inForeground = false;
    }

    public static void onActivityResume() {
        inForeground = true;
    }

    private static void realStart() {
        // hasMessages keeps enable() and a tick from queuing two pending ticks at once.
        if (enabled && !handler.hasMessages(EVENT_GAME_DURATION)) {
            handler.sendEmptyMessageDelayed(EVENT_GAME_DURATION, DEFAULT_MIN_DELAYED);
        }
    }

    public static void removeTimer(GameDurationTimer timer) {
        timers.remove(timer);
    }

    public static void start() {
        if (!started) {
            started = true;
            gameDuration = 0;
            realStart();
        }
    }

    public static void stop() {
        if (started) {
            started = false;
            handler.removeCallbacksAndMessages(null);
            if (enabled) {
                notifyGameDuration(true);
            }
        }
    }

    public interface OnGameDurationListener {
        void onGameDuration(int minute, int duration, boolean foreground);
    }
}
