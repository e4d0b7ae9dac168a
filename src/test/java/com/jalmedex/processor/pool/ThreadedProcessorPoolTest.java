package com.jalmedex.processor.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class ThreadedProcessorPoolTest {

    public static class Idle extends ThreadedPooledProcessor {
        static volatile Idle last;
        volatile Thread thread;
        volatile int processed;

        public void run() {
            thread = Thread.currentThread();
            last = this;
            super.run();
        }

        public void process() {
            processed++;
        }
    }

    static class Pool extends ThreadedProcessorPool {
        Pool() {
            super(Idle.class, 1);
        }
    }

    @Test
    @Timeout(20)
    void stoppingAnIdleProcessorEndsItsThread() throws Exception {
        new Pool();
        while (Idle.last == null || Idle.last.thread.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        Idle p = Idle.last;
        p.stopProcessor();
        p.thread.join(5000);
        assertFalse(p.thread.isAlive());
        assertEquals(0, p.processed);
    }
}
