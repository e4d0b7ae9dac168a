package com.jalmedex.twm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.twm.timer.impl.TimerManagerImpl;
import com.jalmedex.twm.timer.impl.WorkManagerTimerListenerCaller;
import com.jalmedex.twm.work.WorkSchedulerFactory;
import com.jalmedex.twm.work.impl.DefaultWorkSchedulerFactory;
import com.jalmedex.twm.work.impl.UtilConcurrentWorkThreadPool;
import com.jalmedex.twm.work.impl.WorkManagerImpl;

import commonj.timers.Timer;
import commonj.timers.TimerListener;
import commonj.work.Work;
import commonj.work.WorkEvent;
import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorkAndTimerManagerTest {

    private final UtilConcurrentWorkThreadPool pool = new UtilConcurrentWorkThreadPool(2, 4);
    private final WorkManagerImpl workManager = new WorkManagerImpl(pool);

    @AfterEach
    void shutdown() {
        pool.shutdown(false);
    }

    /** Records the events a work item reports, and waits for its completion event. */
    static class Events implements WorkListener {
        final List types = Collections.synchronizedList(new ArrayList());
        final CountDownLatch completed = new CountDownLatch(1);
        volatile WorkEvent completedEvent;

        public void workAccepted(WorkEvent we) { types.add(Integer.valueOf(we.getType())); }
        public void workRejected(WorkEvent we) { types.add(Integer.valueOf(we.getType())); }
        public void workStarted(WorkEvent we) { types.add(Integer.valueOf(we.getType())); }
        public void workCompleted(WorkEvent we) {
            types.add(Integer.valueOf(we.getType()));
            completedEvent = we;
            completed.countDown();
        }
    }

    static class Job implements Work {
        volatile boolean ran;
        private final RuntimeException failure;
        Job(RuntimeException failure) { this.failure = failure; }
        public void run() {
            ran = true;
            if (failure != null) throw failure;
        }
        public boolean isDaemon() { return false; }
        public void release() { }
    }

    private static final List ALL_EVENTS = Arrays.asList(new Integer[] {
        Integer.valueOf(WorkEvent.WORK_ACCEPTED), Integer.valueOf(WorkEvent.WORK_STARTED),
        Integer.valueOf(WorkEvent.WORK_COMPLETED) });

    @Test
    void workItemRunsAndReportsItsEvents() throws Exception {
        Job job = new Job(null);
        Events events = new Events();
        WorkItem item = workManager.schedule(job, events);

        assertTrue(events.completed.await(5, TimeUnit.SECONDS));
        assertTrue(job.ran);
        assertEquals(ALL_EVENTS, events.types);
        assertSame(item, events.completedEvent.getWorkItem());
        assertTrue(workManager.waitForAll(Collections.singletonList(item), 5000));
        assertEquals(WorkEvent.WORK_COMPLETED, item.getStatus());
        assertSame(job, item.getResult());
    }

    @Test
    void failingWorkStillCompletesAndItsResultRethrows() throws Exception {
        Events events = new Events();
        WorkItem item = workManager.schedule(new Job(new IllegalStateException("boom")), events);

        assertTrue(events.completed.await(5, TimeUnit.SECONDS));
        assertEquals(ALL_EVENTS, events.types);
        WorkException e = assertThrows(WorkException.class, item::getResult);
        assertTrue(e.getMessage().contains("boom"));
        assertEquals(1, workManager.waitForAny(Collections.singletonList(item), 5000).size());
    }

    @Test
    void waitForAnyWaitsForAnItemListedTwice() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        WorkItem item = workManager.schedule(new Job(null) {
            public void run() {
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
        });
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            release.countDown();
        }).start();
        assertEquals(1, workManager.waitForAny(Arrays.asList(item, item), 5000).size());
    }

    @Test
    void aPoolWithoutAQueueHandsEachWorkToAThread() throws Exception {
        UtilConcurrentWorkThreadPool direct = new UtilConcurrentWorkThreadPool(1, 0);
        try {
            WorkManagerImpl manager = new WorkManagerImpl(direct);
            Events first = new Events();
            Events second = new Events();
            assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
                manager.schedule(new Job(null), first);
                manager.schedule(new Job(null), second);
            });
            assertTrue(first.completed.await(5, TimeUnit.SECONDS));
            assertTrue(second.completed.await(5, TimeUnit.SECONDS));
            assertEquals(ALL_EVENTS, second.types);
        } finally {
            direct.shutdown(false);
        }
    }

    @Test
    void defaultFactoryGivesALocalSchedulerThatRunsWorkOnTheManager() throws Exception {
        WorkSchedulerFactory factory = WorkSchedulerFactory.newInstance();
        assertTrue(factory instanceof DefaultWorkSchedulerFactory);

        Events events = new Events();
        Job job = new Job(null);
        factory.getLocalScheduler().schedule(job, events, workManager);
        assertTrue(events.completed.await(5, TimeUnit.SECONDS));
        assertTrue(job.ran);
        assertThrows(UnsupportedOperationException.class, factory::getRemoteScheduler);
    }

    @Test
    void timerFires() throws Exception {
        TimerManagerImpl timers = new TimerManagerImpl();
        try {
            final CountDownLatch fired = new CountDownLatch(1);
            final Timer[] seen = new Timer[1];
            Timer timer = timers.schedule(new TimerListener() {
                public void timerExpired(Timer t) {
                    seen[0] = t;
                    fired.countDown();
                }
            }, 50L);
            assertTrue(fired.await(5, TimeUnit.SECONDS));
            assertEquals(timer.getTimerListener(), seen[0].getTimerListener());
        } finally {
            timers.stop();
        }
    }

    @Test
    void aTimerDueWhileSuspendedWaitsAndFiresOnResume() throws Exception {
        TimerManagerImpl timers = new TimerManagerImpl();
        final CountDownLatch fired = new CountDownLatch(1);
        TimerListener listener = new TimerListener() {
            public void timerExpired(Timer t) {
                fired.countDown();
            }
        };
        timers.schedule(listener, 50L);
        timers.suspend();
        assertTrue(!fired.await(300, TimeUnit.MILLISECONDS));
        // bounded: a manager thread that spins on the due head holds the lock resume and stop need
        assertTimeoutPreemptively(Duration.ofSeconds(5), timers::resume);
        assertTrue(fired.await(5, TimeUnit.SECONDS));

        timers.suspend();
        timers.schedule(listener, 0L);
        Thread.sleep(100);
        assertTimeoutPreemptively(Duration.ofSeconds(5), timers::stop);
        assertTrue(timers.waitForStop(5000));
    }

    @Test
    void repeatingTimerRunsOnTheWorkManagerUntilCancelled() throws Exception {
        TimerManagerImpl timers = new TimerManagerImpl(new WorkManagerTimerListenerCaller(workManager));
        try {
            final CountDownLatch fired = new CountDownLatch(3);
            final List threads = Collections.synchronizedList(new ArrayList());
            Timer timer = timers.schedule(new TimerListener() {
                public void timerExpired(Timer t) {
                    threads.add(Thread.currentThread().getName());
                    fired.countDown();
                }
            }, 10L, 20L);
            assertTrue(fired.await(5, TimeUnit.SECONDS));
            // false if the timer is running at this moment; it is not rescheduled either way
            timer.cancel();
            int count = threads.size();
            Thread.sleep(100);
            assertTrue(threads.size() <= count + 1);
            assertTrue(!threads.contains("TimerManager"));
        } finally {
            timers.stop();
        }
    }
}
