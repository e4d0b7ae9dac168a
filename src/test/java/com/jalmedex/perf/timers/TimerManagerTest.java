package com.jalmedex.perf.timers;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * TimerManager's per-thread timer state.
 */
class TimerManagerTest
{
    @Test
    void turningTimersOffDropsTheThreadsTimers()
    {
        List<String> written = new ArrayList<>();
        TimerOutput old = TimerManager.getOutputHandler();
        TimerManager.setOutputHandler(t -> written.add(t.getName()));
        try {
            TimerManager.setTimers(true);
            Timer timer = TimerManager.start("a");
            TimerManager.setTimers(false);
            TimerManager.setTimers(true);
            // the timer was dropped with the thread's state, so stopping it writes nothing
            TimerManager.stop(timer);
            assertEquals(new ArrayList<String>(), written);
        } finally {
            TimerManager.setTimers(false);
            TimerManager.setOutputHandler(old);
        }
    }
}
