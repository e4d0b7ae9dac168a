package com.jalmedex.capeconnect.transport.http.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.transport.TestServerHome;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sample service of the sample server home, deployed by the web services container and
 * called over SOAP/HTTP on loopback, behind the licence checks of the HTTP
 * listener and the Java class target provider (see {@link TestServerHome}).
 */
class HelloServiceHttpTest {

    static final String NS = TestServerHome.HELLO_NS;

    @TempDir
    static Path home;

    static TestServerHome server;
    static String endpoint;

    @BeforeAll
    static void start() throws Exception {
        server = new TestServerHome(home, new HelloService());
        endpoint = server.endpoint();
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    static String[] call(String body) throws Exception {
        return TestServerHome.post(endpoint, TestServerHome.envelope(body));
    }

    @Test
    void sayHelloAnswersOverHttpAndErrorsComeBackAsSoapFaults() throws Exception {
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
        r = TestServerHome.post(endpoint, "");
        assertEquals("500", r[0], r[1]);
        assertTrue(r[1].contains("<faultcode>env:Client</faultcode>"), r[1]);
        assertTrue(r[1].contains("BadRequestException"), r[1]);

        r = TestServerHome.post(endpoint.replace("/hello", "/nosuchservice"),
                                TestServerHome.envelope("<h:add xmlns:h=\"" + NS + "\"><arg0>1</arg0><arg1>2</arg1></h:add>"));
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
            + TestServerHome.envelope("<h:echoAttachment xmlns:h=\"" + NS + "\"/>") + "\r\n"
            + "--" + b + "\r\n"
            + "Content-Type: text/plain; charset=utf-8\r\n"
            + "Content-ID: <arg0=1.part@test>\r\n\r\n"
            + payload + "\r\n"
            + "--" + b + "--\r\n";
        String[] r = TestServerHome.http(endpoint, body, "SOAPAction", "\"\"", "Content-Type",
            "multipart/related; type=\"text/xml\"; start=\"<root.part@test>\"; boundary=\"" + b + "\"");
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("echoAttachmentResponse"), r[1]);
        assertTrue(r[1].contains(payload), r[1]);
        assertTrue(r[1].toLowerCase().contains("content-id: <return="), r[1]);
    }

    static String[] get(String url) throws Exception {
        return TestServerHome.http(url, null);
    }

    @Test
    void getsAnswerTheWsdlTheLogAndThePublicFolder() throws Exception {
        String[] r = get(endpoint + "?wsdl");
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("HelloServiceBinding"), r[1]);
        assertTrue(r[1].contains("location=\"http://localhost:8000/ccx/hello\""), r[1]);

        // the sample service's message logging: ?log and ?trace list its calls, whose messages
        // the public folder serves
        call("<h:sayHello xmlns:h=\"" + NS + "\"><arg0>logged</arg0></h:sayHello>");
        for (String[] page : new String[][] {{"log", "error"}, {"trace", "trace"}}) {
            r = get(endpoint + "?" + page[0]);
            assertEquals("200", r[0], r[1]);
            assertTrue(r[2].startsWith("text/xml"), r[2]);
            assertTrue(r[1].startsWith("<?xml-stylesheet href='stylesheets/" + page[1] + "-logfile.xsl'"), r[1]);
            assertTrue(r[1].trim().endsWith("</logEntries>\n</ws-errorlog>"), r[1]);
            String request = r[1].replaceFirst("(?s).*<soapRequest>(webservices/hello/" + page[0] + "/messages/[^<]+)</soapRequest>.*", "$1");
            assertTrue(get(endpoint.replace("hello", request))[1].contains("<arg0>logged</arg0>"), r[1]);
        }

        Files.writeString(home.resolve("public/readme.txt"), "public text");
        r = get(endpoint.replace("/hello", "/readme.txt"));
        assertEquals("200", r[0], r[1]);
        assertEquals("public text", r[1]);
        assertEquals("404", get(endpoint.replace("/hello", "/missing.txt"))[0]);
    }
}
