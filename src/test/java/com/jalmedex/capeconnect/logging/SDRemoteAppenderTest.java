package com.jalmedex.capeconnect.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.EncoderDecoderFactory;
import com.jalmedex.capeconnect.cccall.CCCallRequestImpl;
import com.jalmedex.capeconnect.cccall.CCCallResponseImpl;
import com.jalmedex.capeconnect.ccmessage.CCMessageImpl;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.uri.CCUriImpl;
import com.jalmedex.ccvalue.CCValueUtils;
import com.jalmedex.invocation.InvocationRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketAppender;
import org.apache.log4j.helpers.OnlyOnceErrorHandler;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A log event logged through SDRemoteAppender travels as a SOAP call to the "cc-log" service
 * and on to the log server, which hands it to the appenders of its logger there. The service's
 * host (the application server's LoggerBean) is played on loopback: it decodes the call with the
 * project's SOAP decoder and passes the unwrapped event to the log server as a log client does.
 */
class SDRemoteAppenderTest {

    @TempDir
    static Path home;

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

    private void write(Path file, String text) throws Exception {
        try (Writer w = new FileWriter(file.toFile())) {
            w.write(text);
        }
    }

    private final Capture capture = new Capture();
    private final Logger remote = Logger.getLogger("logserver.soap.client");
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /** When set, the service answers each call with a SOAP fault of this text instead. */
    private volatile String faultText;
    private CCLogServer logServer;
    private SocketAppender toLogServer;
    private HttpServer service;

    @BeforeEach
    void start() throws Exception {
        int logPort = TestServerHome.freePort();
        write(Files.createDirectories(home.resolve("logserver/conf")).resolve("logger.properties"),
            "com.jalmedex.capeconnect.logserver.port=" + logPort + "\n");
        write(home.resolve("capeconnect.xml"), "<capeconnect><wsdl_directory>" + home.resolve("wsdl") + "</wsdl_directory></capeconnect>");
        write(home.resolve("servermap.xml"), "<config type=\"servermap\"><defaults><default.server>orcas</default.server></defaults>"
            + "<servers><server name=\"orcas\" type=\"orcas\"/></servers></config>");
        write(home.resolve("webservicemap.xml"), "<config type=\"webservicemap\"><defaults><security_enabled>false</security_enabled>"
            + "</defaults><apps><app name=\"cc-log\"><servers><server name=\"orcas\"><interface name=\"LoggerBean\"/>"
            + "</server></servers></app></apps></config>");
        System.setProperty("capeconnect.home", home.toString());
        System.setProperty("capeconnect.config.dir", home.toString());

        remote.addAppender(capture);
        remote.setAdditivity(false);
        remote.setLevel(Level.INFO);

        logServer = new CCLogServer();
        toLogServer = new SocketAppender("127.0.0.1", logPort);
        service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/ccx/cc-log", exchange -> {
            String answer;
            try {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String action = exchange.getRequestHeaders().getFirst("SOAPAction").replace("\"", "");
                CCMessage request = new CCMessageImpl(null, "HTTP", "text/xml", new CCUriImpl(action), text);
                WSCallRequest call = EncoderDecoderFactory.getDecoderForFormat("soap").decodeRequest(request);
                calls.add(call.getApplicationName() + ":" + call.getInterfaceName() + "#" + ((InvocationRequest) call).getMethodName());
                if (faultText != null) {
                    answer = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
                        + "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>" + faultText
                        + "</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>";
                } else {
                    CCValueUtils.SerializableWrapper evt = (CCValueUtils.SerializableWrapper) ((CCCallRequestImpl) call)
                        .getParameter(0).getValueAs(CCValueUtils.SerializableWrapper.class);
                    toLogServer.doAppend((LoggingEvent) evt.getWrappedObject());
                    answer = EncoderDecoderFactory.getEncoderForFormat("soap").encodeResponse(new CCCallResponseImpl(call), request)
                        .getMessageText();
                }
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(faultText == null ? 200 : 500, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        service.start();
    }

    @AfterEach
    void stop() {
        service.stop(0);
        toLogServer.close();
        logServer.stopLogger();
    }

    private SDRemoteAppender appender() {
        SDRemoteAppender appender = new SDRemoteAppender();
        appender.setSoapServiceURL("http://127.0.0.1:" + service.getAddress().getPort() + "/ccx/cc-log");
        return appender;
    }

    @Test
    void eventSentThroughTheSoapServiceReachesTheLogServer() throws Exception {
        appender().doAppend(new LoggingEvent(Logger.class.getName(), remote, Level.WARN, "disk almost full", null));
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (capture.events.isEmpty() && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        assertEquals(List.of("cc-log:LoggerBean#logMessage"), calls);
        assertEquals(1, capture.events.size());
        assertEquals("disk almost full", capture.events.get(0).getRenderedMessage());
        assertEquals(Level.WARN, capture.events.get(0).getLevel());
    }

    @Test
    void eventTheServiceRefusesGoesToTheFallbackAppender() throws Exception {
        faultText = "log store full";
        Capture fallback = new Capture();
        SDRemoteAppender appender = appender();
        appender.setFallbackAppender(fallback);
        List<Exception> reported = new CopyOnWriteArrayList<>();
        appender.setErrorHandler(new OnlyOnceErrorHandler() {
            public void error(String message, Exception e, int errorCode, LoggingEvent event) {
                reported.add(e);
            }
        });
        appender.doAppend(new LoggingEvent(Logger.class.getName(), remote, Level.ERROR, "disk full", null));

        assertEquals(1, calls.size());
        assertEquals(1, fallback.events.size());
        assertEquals("disk full", fallback.events.get(0).getRenderedMessage());
        assertEquals(1, reported.size());
        assertTrue(reported.get(0) instanceof CCException && reported.get(0).getMessage().contains("log store full"),
            String.valueOf(reported.get(0)));
        assertTrue(capture.events.isEmpty());
    }
}
