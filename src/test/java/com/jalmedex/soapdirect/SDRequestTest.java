package com.jalmedex.soapdirect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The soapdirect client library calls a SOAP service on loopback over HTTP. */
class SDRequestTest {

    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private final List<String> authorizations = new ArrayList<>();
    private String url;

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/soap", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(body);
            authorizations.add(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            boolean fault = body.contains("boom");
            String inner = fault
                ? "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>it went boom</faultstring></SOAP-ENV:Fault>"
                : "<ns1:addResponse xmlns:ns1=\"urn:calc\"><return xsi:type=\"xsd:int\">5</return></ns1:addResponse>";
            byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<SOAP-ENV:Body>" + inner + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(fault ? 500 : 200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/soap";
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void callOverHttpWithBasicAuthentication() throws Exception {
        SDRequest request = new SDRequest(new SDUri("urn:calc#add", "urn:calc", "add"),
            new SDHttpBasicAuthTransport("alice", "secret"));
        request.add("a", 2);
        request.add("b", 3);
        SDReply reply = request.invoke(url);

        assertFalse(reply.isFault());
        assertEquals(Integer.valueOf(5), reply.getInteger());
        assertTrue(requests.get(0).contains("add") && requests.get(0).contains(">2<") && requests.get(0).contains(">3<"), requests.get(0));
        assertEquals("Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.ISO_8859_1)),
            authorizations.get(0));
    }

    @Test
    void faultReplyIsReportedAsFault() throws Exception {
        SDRequest request = new SDRequest(new SDUri("urn:calc#add", "urn:calc", "add"));
        request.add("a", "boom");
        SDReply reply = request.invoke(url);

        assertTrue(reply.isFault());
        assertEquals("it went boom", reply.getFault().getFaultString());
        assertEquals("null", authorizations.get(0), "no credentials without the basic authentication transport");
    }

    @Test
    void rawRequestToAnUnreachableRouterFailsInTheTransport() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        SDRawRequest request = new SDRawRequest(new SDUri("urn:calc#add", "urn:calc", "add"), "<add/>");
        assertThrows(SDTransportFailureException.class, () -> request.invoke("http://127.0.0.1:" + port + "/soap"));
    }
}
