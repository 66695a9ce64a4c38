/*
 * Drives GameDurationTimer on Robolectric's main looper clock, recording each report as
 * "interval:minute/duration/foreground" to check when timers fire and which minutes count.
 */
package com.branefen.baselibs.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class GameDurationTimerTest {

    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    private GameDurationTimer add(int interval) {
        GameDurationTimer timer = new GameDurationTimer(interval,
                (minute, duration, foreground) -> heard.add(interval + ":" + minute + "/" + duration + "/" + foreground));
        GameDurationTimer.addTimer(timer);
        return timer;
    }

    private void idle(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void minuteTicksNotifyEachTimerAtItsIntervalAndTheRemainderAtStop() {
        // The same 2-minute timer is registered twice, yet each report appears once, so a repeat
        // registration adds nothing.
        GameDurationTimer.addTimer(add(2));
        add(5);
        GameDurationTimer.enable(true);
        GameDurationTimer.onActivityResume();
        GameDurationTimer.start();
        idle(5);
        GameDurationTimer.onActivityPause();
        idle(2);
        GameDurationTimer.stop();
        // Trace: foreground minutes 2 and 4 fire the 2-minute timer and minute 5 the 5-minute one;
        // after pause, minute 6 fires with foreground false; stop at minute 7 reports the
        // leftovers 7-6=1 and 7-5=2.
        assertEquals(List.of("2:2/2/true", "2:2/4/true", "5:5/5/true", "2:2/6/false", "2:1/7/false", "5:2/7/false"),
                heard);
    }

    @Test
    public void disabledMinutesAreNotCounted() {
        add(2);
        // The timer is not enabled yet, so the three idle minutes that follow are not counted.
        GameDurationTimer.onActivityPause();
        GameDurationTimer.start();
        idle(3);
        GameDurationTimer.enable(true);
        idle(2);
        GameDurationTimer.enable(false);
        idle(3);
        GameDurationTimer.enable(true);
        GameDurationTimer.stop();
        assertEquals(List.of("2:2/2/false", "2:1/3/false"), heard);
    }
}
