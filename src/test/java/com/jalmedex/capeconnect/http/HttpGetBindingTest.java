package com.jalmedex.capeconnect.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.transport.TransportHandlerImpl;
import com.jalmedex.capeconnect.transport.http.jetty.LoopbackHttp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mortbay.http.HttpServer;

/**
 * Job S22: a service whose WSDL has an HTTP GET binding, called with plain GET requests. The
 * HTTP transport's request handlers include the binding's handler; the HTTP listener's licence
 * check stays in force and the test joins the server behind it, as HttpListener.init does.
 */
class HttpGetBindingTest
{
    @TempDir
    static Path home;

    static TestServerHome server;
    static HttpServer http;
    static String base;

    @BeforeAll
    static void start() throws Exception
    {
        String transport =
            "<transport><name>HttpGet</name><description>HTTP with the HTTP binding</description><type>HTTP</type>"
            + "<listenerClass>com.jalmedex.capeconnect.transport.http.jetty.HttpListener</listenerClass>"
            + "<handlerClass>com.jalmedex.capeconnect.transport.TransportHandlerImpl</handlerClass>"
            + "<processorModuleName>WSContainer</processorModuleName><libraries/><useSecurityPolicy>false</useSecurityPolicy>"
            + "<properties><property><name>context</name><value>/ccx/*</value></property></properties>"
            + "<enabled>true</enabled><requestHandlerRegistry><requestHandler><name>HTTP binding</name>"
            + "<handlerClassName>com.jalmedex.capeconnect.http.impl.transport.HttpRequestHandler</handlerClassName>"
            + "</requestHandler></requestHandlerRegistry></transport>";
        server = new TestServerHome(home, transport, null);
        Path app = Files.createDirectories(home.resolve("webservices/hellohttp"));
        for (String f : new String[] {"ws-application.xml", "hellohttp.wsdl"}) {
            Files.copy(Paths.get("src/test/resources/httpbinding", f), app.resolve(f));
        }
        server.container().loadApplication("hellohttp", new HelloService());

        int port = TestServerHome.freePort();
        Map props = new HashMap();
        props.put("context", "/ccx/*");
        props.put("port", String.valueOf(port));
        props.put("minThreads", "2");
        props.put("maxThreads", "4");
        http = LoopbackHttp.start(new TransportHandlerImpl("HttpGet", server.container(), server.transportManager()), props);
        base = "http://127.0.0.1:" + port + "/ccx/hellohttp/";
    }

    @AfterAll
    static void stop() throws Exception
    {
        if (http != null) {
            http.stop(true);
        }
        if (server != null) {
            server.stop();
        }
    }

    static String[] get(String url) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        int code = c.getResponseCode();
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(b);
        }
        return new String[] {String.valueOf(code), b.toString(StandardCharsets.UTF_8), String.valueOf(c.getContentType())};
    }

    @Test
    void aGetWithUrlEncodedArgumentsCallsTheOperation() throws Exception
    {
        String[] r = get(base + "sayHello?arg0=GET%20binding");
        assertEquals("200", r[0], r[1]);
        assertTrue(r[2].startsWith("text/plain"), r[2]);
        assertEquals("Hello, GET binding!", r[1]);
    }

    @Test
    void argumentsInThePathAreReplacedAndConverted() throws Exception
    {
        String[] r = get(base + "add/40/2");
        assertEquals("200", r[0], r[1]);
        assertTrue(r[2].startsWith("text/xml"), r[2]);
        assertTrue(r[1].matches("(?s).*>\\s*42\\s*<.*"), r[1]);
    }

    @Test
    void aMethodThatThrowsGivesAnErrorStatus() throws Exception
    {
        String[] r = get(base + "sayHello?arg0=%20");
        assertTrue(Integer.parseInt(r[0]) >= 400, r[0] + " " + r[1]);
        assertTrue(r[1].contains("a name is required"), r[1]);
    }

    @Test
    void anUnknownLocationIsNotTheBindingsRequest() throws Exception
    {
        assertEquals("404", get(base + "noSuchOperation?x=1")[0]);
    }
}
