package com.jalmedex.capeconnect.interceptors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.message.logging.impl.SimpleFileMessageLogWriter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Interceptors configured globally (the container's configuration) and per application
 * (the service's descriptor), loaded by the container, and the message logging they drive
 * writing its log files. The sample service is called over
 * HTTP on loopback.
 */
class MessageLoggingInterceptorsTest
{
    @TempDir
    static Path tmp;

    static TestServerHome server;
    static Path globalLog;

    @BeforeAll
    static void start() throws Exception
    {
        globalLog = Files.createDirectories(tmp.resolve("global"));
        String global = "<interceptors>"
            + TestServerHome.interceptor("global message log", MessageLoggingInterceptor.class, "MessageInterceptor",
                "ccmessage.logger.trace", "true",
                "ccmessage.logger.error", "true",
                "cclogger.trace.writer", SimpleFileMessageLogWriter.class.getName(),
                "ccmessage.logger.tracefile", globalLog + "/trace-%a.log",
                "ccmessage.logger.errorfile", globalLog + "/error-%a.log")
            + "</interceptors>";
        String app = "<interceptors>"
            + TestServerHome.interceptor("tracing", MessageTracingInterceptor.class, "MessageInterceptor")
            + TestServerHome.interceptor("soap log", SoapLoggerInterceptor.class, "SoapInterceptor")
            + "</interceptors>";
        server = new TestServerHome(tmp.resolve("home"), "", global, app);
    }

    @AfterAll
    static void stop() throws Exception
    {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    void aCallIsLoggedByTheGlobalAndTheApplicationsInterceptors() throws Exception
    {
        String answer = server.callHttp(TestServerHome.sayHello("logged"));
        assertTrue(answer.contains("Hello, logged!"), answer);

        // the global interceptor's text log, written with the default formatter
        String trace = Files.readString(globalLog.resolve("trace-hello.log"));
        assertTrue(trace.contains("<arg0>logged</arg0>"), trace);
        assertTrue(trace.contains("Hello, logged!"), trace);

        // the application's SOAP logger: an index and one file per message, in the folder the
        // ?log request of the service reads
        Path log = server.home.resolve("public/webservices/hello/log");
        String index = Files.readString(log.resolve("log.xml"));
        File[] messages = log.resolve("messages").toFile().listFiles();
        assertTrue(messages != null && messages.length >= 2, index);
        StringBuilder all = new StringBuilder();
        for (File m : messages) {
            all.append(Files.readString(m.toPath()));
        }
        assertTrue(all.toString().contains("<arg0>logged</arg0>"), all.toString());
        assertTrue(all.toString().contains("Hello, logged!"), all.toString());
    }

    @Test
    void aFaultGoesToTheErrorLog() throws Exception
    {
        String answer = server.callHttp(TestServerHome.sayHello(" "));
        assertTrue(answer.contains("a name is required"), answer);
        String errors = Files.readString(globalLog.resolve("error-hello.log"));
        assertTrue(errors.contains("a name is required"), errors);
        assertEquals(-1, Files.readString(globalLog.resolve("trace-hello.log")).indexOf("a name is required"));
    }
}
