package com.jalmedex.capeconnect.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.transport.TestServerHome;

import java.io.FileWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The log server takes log events a client's socket appender sends and logs them here. */
class CCLogServerTest {

    @TempDir
    Path home;

    static class Capture extends AppenderSkeleton {
        final List<LoggingEvent> events = new CopyOnWriteArrayList<>();

        protected void append(LoggingEvent event) {
            events.add(event);
        }

        public boolean requiresLayout() {
            return false;
        }

        public void close() {
        }
    }

    @Test
    void eventSentToTheServerReachesTheLoggersAppenders() throws Exception {
        int port = TestServerHome.freePort();
        Path conf = Files.createDirectories(home.resolve("logserver/conf"));
        try (Writer w = new FileWriter(conf.resolve("logger.properties").toFile())) {
            w.write("com.jalmedex.capeconnect.logserver.port=" + port + "\n");
        }
        System.setProperty("capeconnect.home", home.toString());

        Capture capture = new Capture();
        Logger remote = Logger.getLogger("logserver.remote.client");
        remote.addAppender(capture);
        remote.setAdditivity(false);
        remote.setLevel(Level.INFO);

        CCLogServer server = new CCLogServer();
        SocketAppender client = new SocketAppender("127.0.0.1", port);
        try {
            client.doAppend(new LoggingEvent(Logger.class.getName(), remote, Level.WARN, "disk almost full", null));
            client.doAppend(new LoggingEvent(Logger.class.getName(), remote, Level.DEBUG, "below the level here", null));
            client.doAppend(new LoggingEvent(Logger.class.getName(), remote, Level.ERROR, "disk full", null));
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
            while (capture.events.size() < 2 && System.nanoTime() < end) {
                Thread.sleep(20);
            }
        } finally {
            client.close();
            server.stopLogger();
        }
        assertEquals(2, capture.events.size(), "events at or above the logger's level here");
        assertEquals("disk almost full", capture.events.get(0).getRenderedMessage());
        assertTrue(capture.events.get(1).getLevel().equals(Level.ERROR));
    }

    @Test
    void aClientThatSendsNothingYetDoesNotHoldUpTheNext() throws Exception {
        int port = TestServerHome.freePort();
        Path conf = Files.createDirectories(home.resolve("logserver/conf"));
        try (Writer w = new FileWriter(conf.resolve("logger.properties").toFile())) {
            w.write("com.jalmedex.capeconnect.logserver.port=" + port + "\n");
        }
        System.setProperty("capeconnect.home", home.toString());

        Capture capture = new Capture();
        Logger remote = Logger.getLogger("logserver.remote.second");
        remote.addAppender(capture);
        remote.setAdditivity(false);
        remote.setLevel(Level.INFO);

        CCLogServer server = new CCLogServer();
        SocketAppender client = null;
        try (Socket silent = new Socket("127.0.0.1", port)) {
            client = new SocketAppender("127.0.0.1", port);
            client.doAppend(new LoggingEvent(Logger.class.getName(), remote, Level.WARN, "from the second client", null));
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
            while (capture.events.isEmpty() && System.nanoTime() < end) {
                Thread.sleep(20);
            }
        } finally {
            if (client != null) {
                client.close();
            }
            server.stopLogger();
        }
        assertEquals(1, capture.events.size(), "the second client's event, while the first has sent nothing");
    }
}
