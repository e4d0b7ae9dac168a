package com.jalmedex.capeconnect.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.server.ServerProcessChain;
import com.jalmedex.capeconnect.transport.TestServerHome;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mortbay.http.HttpContext;
import org.mortbay.http.HttpServer;
import org.mortbay.http.SocketListener;
import org.mortbay.jetty.servlet.ServletHandler;
import org.mortbay.jetty.servlet.ServletHolder;

/**
 * The gateway servlet in Jetty on loopback. The SOAP chain it would serve is refused without a
 * licence; configured as an XML gateway (a chain without a licence check) it forwards a SOAP
 * request to its target and answers with the target's reply.
 */
class CCServletTest {

    @TempDir
    static Path dir;

    /** The configuration is read once per JVM: set it before any test. */
    @BeforeAll
    static void configure() throws Exception {
        Files.writeString(dir.resolve("capeconnect.xml"), "<capeconnect><gw><use.security>false</use.security><transport>http</transport><forwarder>standard</forwarder>"
                + "<strategy>standard</strategy></gw><wsdl_directory>" + dir.resolve("wsdl") + "</wsdl_directory><deployer>"
                + "<webservices-directory>" + dir.resolve("webservices") + "</webservices-directory></deployer></capeconnect>");
        System.setProperty("capeconnect.config.dir", dir.toString());
        System.setProperty("capeconnect.home", dir.toString());
    }

    private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>%s</SOAP-ENV:Body></SOAP-ENV:Envelope>";

    @Test
    void soapChainIsRefusedWithoutALicence() throws Exception {
        CCException refused = assertThrows(CCException.class,
            () -> new ServerProcessChain().getProcessChain("SOAP", null));
        assertEquals(CCErrorCodeManager.ERROR_LICENSE_INVALID, refused.getErrorCode());
    }

    @Test
    void gatewayServletForwardsARequestInJetty() throws Exception {
        List<String> forwarded = new ArrayList<>();
        com.sun.net.httpserver.HttpServer target = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        target.createContext("/target", exchange -> {
            forwarded.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = String.format(ENVELOPE, "<ns1:echoResponse xmlns:ns1=\"urn:echo\"><return>hello</return></ns1:echoResponse>")
                .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        target.start();

        HttpServer jetty = new HttpServer();
        SocketListener listener = new SocketListener();
        listener.setHost("127.0.0.1");
        listener.setPort(TestServerHome.freePort());
        jetty.addListener(listener);
        HttpContext context = jetty.getContext(null, "/ccx/*");
        ServletHandler servlets = new ServletHandler();
        ServletHolder holder = servlets.addServlet("gateway", "/*", CCServlet.class.getName());
        holder.setInitParameter(CCServlet.PARAM_ACTION_URI_HEADER, "SOAPAction");
        holder.setInitParameter(CCServlet.PARAM_MSG_FORMAT, "XMLGW");
        holder.setInitParameter(CCServlet.PARAM_TARGET_URL, "http://127.0.0.1:" + target.getAddress().getPort() + "/target");
        holder.setInitParameter(CCServlet.PARAM_USE_SECURITY, "false");
        context.addHandler(servlets);
        jetty.start();
        try {
            String[] r = TestServerHome.http("http://127.0.0.1:" + listener.getPort() + "/ccx/echo",
                String.format(ENVELOPE, "<ns1:echo xmlns:ns1=\"urn:echo\"><s>hello</s></ns1:echo>"),
                "Content-Type", "text/xml; charset=utf-8", "SOAPAction", "\"urn:echo#echo\"");
            assertEquals("200", r[0], r[1]);
            assertTrue(r[1].contains("echoResponse") && r[1].contains("hello"), r[1]);
            assertEquals(1, forwarded.size());
            assertTrue(forwarded.get(0).contains("<s>hello</s>"), forwarded.get(0));
        } finally {
            jetty.stop();
            target.stop(0);
        }
    }
}
