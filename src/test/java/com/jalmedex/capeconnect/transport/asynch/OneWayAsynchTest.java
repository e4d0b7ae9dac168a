package com.jalmedex.capeconnect.transport.asynch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.transport.TestServerHome;

import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A one-way operation of an application with processOneWaysAsynchronously: the
 * OneWayController queues the call on the asynch call invoker, the asynch transport takes it from
 * there and runs it; the HTTP caller gets its empty reply without waiting for the service.
 */
class OneWayAsynchTest {

    static final CountDownLatch started = new CountDownLatch(1);
    static final CountDownLatch release = new CountDownLatch(1);
    static volatile String told;
    static volatile String toldOn;

    /**
     * The sample service, whose one-way method waits until the test lets it finish, and fails
     * for the message "fail".
     */
    public static class WaitingHelloService extends HelloService {
        public void tell(String message) {
            if ("fail".equals(message)) {
                throw new IllegalStateException("told to fail");
            }
            started.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            toldOn = Thread.currentThread().getName();
            told = message;
        }
    }

    /** The sample service, recording the thread its one-way method runs on. */
    public static class RecordingHelloService extends HelloService {
        volatile String ranOn;

        public void tell(String message) {
            ranOn = Thread.currentThread().getName() + ":" + message;
        }
    }

    @TempDir
    static Path home;

    static TestServerHome server;

    @BeforeAll
    static void start() throws Exception {
        // the asynch transport comes from the sample configuration
        server = new TestServerHome(home, new WaitingHelloService());
    }

    @AfterAll
    static void stop() throws Exception {
        release.countDown();
        if (server != null) {
            server.stop();
        }
    }

    static String[] tell(String message) throws Exception {
        return tell(server, message);
    }

    static String[] tell(TestServerHome server, String message) throws Exception {
        return TestServerHome.post(server.endpoint(), TestServerHome.envelope(
            "<h:tell xmlns:h=\"" + TestServerHome.HELLO_NS + "\"><arg0>" + message + "</arg0></h:tell>"));
    }

    @Test
    void theCallerGetsTheEmptyReplyAtOnceAndTheServiceRunsLater() throws Exception {
        // a failing one-way call only gets logged; the next one still runs
        assertEquals("", tell("fail")[1].trim());
        String[] r = tell("later");
        int code = Integer.parseInt(r[0]);
        String reply = r[1];

        // the reply came while the service is still held
        assertTrue(started.await(10, TimeUnit.SECONDS), "the one-way call never reached the service");
        assertEquals(null, told);
        assertEquals(200, code);
        assertEquals("", reply.trim());

        release.countDown();
        for (int i = 0; i < 100 && told == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("later", told);
        assertTrue(toldOn.startsWith("AsynchCall-"), toldOn);
    }

    @Test
    void withoutTheInitParamAOneWayCallRunsBeforeTheReply(@TempDir Path home2) throws Exception {
        RecordingHelloService service = new RecordingHelloService();
        TestServerHome synch = new TestServerHome(home2, "", null, service,
                                                  d -> d.replace("<value>true</value>", "<value>false</value>"));
        try {
            assertEquals("", tell(synch, "now")[1].trim());
            assertTrue(service.ranOn != null && !service.ranOn.startsWith("AsynchCall-") && service.ranOn.endsWith(":now"),
                       service.ranOn);
        } finally {
            synch.stop();
        }
    }

    @Test
    void theQueuedCopyOfTheContextKeepsTheCallsDisposablesUntilItIsReset() {
        CallContext original = CallContextFactory.createCallContext();
        boolean[] disposed = new boolean[1];
        original.addDisposable(() -> disposed[0] = true);
        CallContext copy = CallContextFactory.duplicateCallContext(original);

        // the HTTP thread resets its context once the caller has the empty reply
        original.reset();
        assertFalse(disposed[0]);
        copy.reset();
        assertTrue(disposed[0]);
    }
}
