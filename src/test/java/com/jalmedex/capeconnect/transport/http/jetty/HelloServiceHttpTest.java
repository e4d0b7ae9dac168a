package com.jalmedex.capeconnect.transport.http.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mortbay.http.HttpServer;

/**
 * The sample service of the sample server home, deployed by the web services container and
 * called over SOAP/HTTP on loopback (jobs S4, S5, S6).
 * <p>
 * The modules are loaded from the sample configuration as the server's start loads them. Without
 * a licence the HTTP listener and the Java class target provider refuse (their checks stay); the
 * test begins behind them: it joins the HTTP server, the request handler and the transport handler
 * as HttpListener.init does after its check, and deploys the sample folder with the container's
 * own loader and a target object (the path that takes no provider check).
 */
class HelloServiceHttpTest {

    static final Path SAMPLE_HOME = Paths.get("004_jalmedex/src/main/home");
    static final String NS = "capeconnect:hello:HelloService";

    @TempDir
    static Path home;

    static ModuleRegistryImpl registry;
    static HttpServer http;
    static String endpoint;
    static boolean deployedAtStart;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(home.resolve("conf"));
        Files.createDirectories(home.resolve("temp"));
        // the public folder is resolved against the working directory: point it at this home
        Files.writeString(home.resolve("conf/capeconnect.xml"),
            Files.readString(SAMPLE_HOME.resolve("conf/capeconnect.xml"))
                 .replace("<publicDir>pub</publicDir>", "<publicDir>" + home.resolve("public") + "</publicDir>"));
        Path app = Files.createDirectories(home.resolve("webservices/hello"));
        for (String f : new String[] {"ws-application.xml", "hello.wsdl"}) {
            Files.copy(SAMPLE_HOME.resolve("webservices/hello/" + f), app.resolve(f));
        }

        // the modules, as ServerImpl.start() loads them
        ConfigStore store = TestServerHome.configStore(home);
        registry = TestServerHome.loadModules(store, home);
        WSContainer container = (WSContainer) registry.getModule("WSContainer");
        deployedAtStart = container.getServerApplicationContext("hello") != null;

        // deploy the sample folder with a target object
        container.loadApplication("hello", new HelloService());

        // the HTTP listener's work after its licence check, on a free loopback port
        int port = TestServerHome.freePort();
        http = TestServerHome.startHttp(store, registry, port);
        endpoint = "http://127.0.0.1:" + port + "/ccx/hello";
    }

    @AfterAll
    static void stop() throws Exception {
        if (http != null) {
            http.stop(true);
        }
        if (registry != null) {
            registry.shutdownModules();
        }
    }

    static String[] post(String url, String contentType, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (contentType != null) {
            c.setRequestProperty("Content-Type", contentType);
        }
        c.setRequestProperty("SOAPAction", "\"\"");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        return new String[] {String.valueOf(c.getResponseCode()), read(c)};
    }

    static String read(HttpURLConnection c) throws Exception {
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        in.transferTo(b);
        return b.toString(StandardCharsets.UTF_8);
    }

    static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
    }

    static String[] call(String body) throws Exception {
        return post(endpoint, "text/xml; charset=utf-8", envelope(body).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void sayHelloAnswersOverHttpAndErrorsComeBackAsSoapFaults() throws Exception {
        // the licence check of the Java class target keeps the service from starting
        assertFalse(deployedAtStart);

        String[] r = call("<h:sayHello xmlns:h=\"" + NS + "\"><arg0>World</arg0></h:sayHello>");
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("sayHelloResponse"), r[1]);
        assertTrue(r[1].contains("Hello, World!"), r[1]);

        // a method that throws
        r = call("<h:sayHello xmlns:h=\"" + NS + "\"><arg0> </arg0></h:sayHello>");
        assertEquals("500", r[0], r[1]);
        assertTrue(r[1].contains("<faultcode>env:Server</faultcode>"), r[1]);
        assertTrue(r[1].contains("<faultstring>a name is required</faultstring>"), r[1]);
        assertTrue(r[1].contains("java.lang.IllegalArgumentException"), r[1]);

        // an empty body and an unknown service get the code's own errors
        r = post(endpoint, "text/xml; charset=utf-8", new byte[0]);
        assertEquals("500", r[0], r[1]);
        assertTrue(r[1].contains("<faultcode>env:Client</faultcode>"), r[1]);
        assertTrue(r[1].contains("BadRequestException"), r[1]);

        r = post(endpoint.replace("/hello", "/nosuchservice"), "text/xml; charset=utf-8",
                 envelope("<h:add xmlns:h=\"" + NS + "\"><arg0>1</arg0><arg1>2</arg1></h:add>").getBytes(StandardCharsets.UTF_8));
        assertEquals("500", r[0], r[1]);
        assertTrue(r[1].contains("No web service is deployed at the endpoint "), r[1]);
        assertTrue(r[1].contains("/ccx/nosuchservice"), r[1]);
    }

    @Test
    void aMimeAttachmentMakesTheRoundTrip() throws Exception {
        String payload = "attachment bytes \u00e9\u00e8 " + System.nanoTime();
        String b = "----=_part_boundary";
        String body = "--" + b + "\r\n"
            + "Content-Type: text/xml; charset=utf-8\r\n"
            + "Content-ID: <root.part@test>\r\n\r\n"
            + envelope("<h:echoAttachment xmlns:h=\"" + NS + "\"/>") + "\r\n"
            + "--" + b + "\r\n"
            + "Content-Type: text/plain; charset=utf-8\r\n"
            + "Content-ID: <arg0=1.part@test>\r\n\r\n"
            + payload + "\r\n"
            + "--" + b + "--\r\n";
        String[] r = post(endpoint, "multipart/related; type=\"text/xml\"; start=\"<root.part@test>\"; boundary=\"" + b + "\"",
                          body.getBytes(StandardCharsets.UTF_8));
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("echoAttachmentResponse"), r[1]);
        assertTrue(r[1].contains(payload), r[1]);
        assertTrue(r[1].toLowerCase().contains("content-id: <return="), r[1]);
    }

    static String[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        return new String[] {String.valueOf(c.getResponseCode()), read(c), String.valueOf(c.getContentType())};
    }

    @Test
    void getsAnswerTheWsdlTheLogAndThePublicFolder() throws Exception {
        String[] r = get(endpoint + "?wsdl");
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("HelloServiceBinding"), r[1]);
        assertTrue(r[1].contains("location=\"http://localhost:8000/ccx/hello\""), r[1]);

        Path log = Files.createDirectories(home.resolve("public/webservices/hello/log")).resolve("log.xml");
        Files.writeString(log, "<ws-errorlog>\n  <logEntries>\n    <entry>boom</entry>\n");
        Files.writeString(home.resolve("public/readme.txt"), "public text");

        r = get(endpoint + "?log");
        assertEquals("200", r[0], r[1]);
        assertTrue(r[2].startsWith("text/xml"), r[2]);
        assertTrue(r[1].startsWith("<?xml-stylesheet href='stylesheets/error-logfile.xsl'"), r[1]);
        assertTrue(r[1].contains("<entry>boom</entry>"), r[1]);
        assertTrue(r[1].trim().endsWith("</logEntries>\n</ws-errorlog>"), r[1]);

        assertEquals("404", get(endpoint + "?trace")[0]);

        r = get(endpoint.replace("/hello", "/readme.txt"));
        assertEquals("200", r[0], r[1]);
        assertEquals("public text", r[1]);
        assertEquals("404", get(endpoint.replace("/hello", "/missing.txt"))[0]);
    }
}
