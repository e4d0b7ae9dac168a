package com.jalmedex.orcas.rpc.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.EncoderDecoderFactory;
import com.jalmedex.capeconnect.cccall.CCCallResponseImpl;
import com.jalmedex.capeconnect.ccmessage.CCMessageImpl;
import com.jalmedex.capeconnect.uri.CCUriImpl;
import com.jalmedex.invocation.AnyValue;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.invocation.InvocationResponse;
import com.jalmedex.invocation.call.CallInvocation;
import com.jalmedex.orcas.rpc.soap.dynamic.HttpSoapProxy;
import com.jalmedex.orcas.rpc.soap.naming.HttpClientContextFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * EJB calls carried over SOAP/HTTP. The client side (JNDI context factory, dynamic proxy) is
 * the project's; the server side, which the application server hosted, is played on loopback by
 * an HTTP endpoint that decodes each call with the project's SOAP decoder, answers naming
 * lookups and carries bean calls out on an {@link Echo}, and encodes the answer.
 */
class HttpSoapRpcTest {

    @TempDir
    static Path dir;

    private HttpServer server;
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /** The bean the calls reach. */
    public static class Echo {
        public String echo(String s) {
            return "echo:" + s;
        }
    }

    /** Starts the endpoint; the maps name the proxy application the calls are addressed to, as the decoder needs. */
    @BeforeEach
    void startServer() throws Exception {
        try (Writer w = new FileWriter(dir.resolve("capeconnect.xml").toFile())) {
            w.write("<capeconnect><wsdl_directory>" + dir.resolve("wsdl") + "</wsdl_directory></capeconnect>");
        }
        try (Writer w = new FileWriter(dir.resolve("servermap.xml").toFile())) {
            w.write("<config type=\"servermap\"><defaults><default.server>orcas</default.server></defaults>"
                + "<servers><server name=\"orcas\" type=\"orcas\"/></servers></config>");
        }
        try (Writer w = new FileWriter(dir.resolve("webservicemap.xml").toFile())) {
            w.write("<config type=\"webservicemap\"><defaults><security_enabled>false</security_enabled></defaults>"
                + "<apps><app name=\"cccallbean\"><servers><server name=\"orcas\"><interface name=\"CCCallBean\"/>"
                + "</server></servers></app></apps></config>");
        }
        System.setProperty("capeconnect.config.dir", dir.toString());
        System.setProperty("capeconnect.home", dir.toString());

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rpc", exchange -> {
            String answer;
            try {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String action = exchange.getRequestHeaders().getFirst("SOAPAction");
                CCMessage request = new CCMessageImpl(null, "HTTP", "text/xml", action == null ? null : new CCUriImpl(action), text);
                WSCallRequest carrier = EncoderDecoderFactory.getDecoderForFormat("soap").decodeRequest(request);
                CallInvocation call = (CallInvocation) ((InvocationRequest) carrier).getObjectParameter(0);
                calls.add(call.getTarget() + "." + call.getMethodSignature());
                InvocationResponse result = call.createResponse();
                if ("SoapNaming".equals(call.getTarget())) {
                    ((AnyValue) result).setObjectValue("ejbname=" + call.getStringParameter(0));
                } else {
                    ((AnyValue) result).setObjectValue(new Echo().echo(String.valueOf(call.getObjectParameter(0))));
                }
                CCCallResponseImpl response = new CCCallResponseImpl(carrier);
                response.setReturnValue(result);
                answer = EncoderDecoderFactory.getEncoderForFormat("soap").encodeResponse(response, request).getMessageText();
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/rpc";
    }

    @Test
    void beanCallTravelsOverSoapThroughTheLookedUpProxy() throws Exception {
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, HttpClientContextFactory.class.getName());
        env.put(Context.PROVIDER_URL, url());
        Context ctx = new InitialContext(env);

        URL servant = (URL) ctx.lookup("java:comp/env/ejb/Echo");
        assertEquals(url() + "?ejbname=Echo", servant.toString());

        HttpSoapProxy proxy = new HttpSoapProxy(servant);
        InvocationRequest request = proxy.createRequest("Echo", "_bean_echo(java.lang.String)", 1);
        request.addParameter("hello");
        InvocationResponse response = proxy.invoke(request);

        assertFalse(response.errorOccurred(), String.valueOf(response.getThrowable()));
        assertEquals("echo:hello", ((AnyValue) response).getObjectValue());
        assertEquals(List.of("SoapNaming.lookup(java.lang.String)", "Echo.echo(java.lang.String)"), calls);
    }

    @Test
    void parameterBeyondLatin1ReachesTheBeanAndComesBackUnchanged() throws Exception {
        HttpSoapProxy proxy = new HttpSoapProxy(new URL(url() + "?ejbname=Echo"));
        InvocationRequest request = proxy.createRequest("Echo", "_bean_echo(java.lang.String)", 1);
        request.addParameter("\u03c0 \u20ac");
        InvocationResponse response = proxy.invoke(request);

        assertEquals("echo:\u03c0 \u20ac", ((AnyValue) response).getObjectValue(), String.valueOf(response.getThrowable()));
    }

    @Test
    void lookupFailsWhenTheNamingServiceCannotBeReached() throws Exception {
        int closed;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, HttpClientContextFactory.class.getName());
        env.put(Context.PROVIDER_URL, "http://127.0.0.1:" + closed + "/rpc");
        Context ctx = new InitialContext(env);

        NamingException failed = assertThrows(NamingException.class, () -> ctx.lookup("ejb/Echo"));
        assertTrue(failed.getMessage().startsWith("SoapNaming lookup failed"), failed.getMessage());
        assertTrue(calls.isEmpty());
    }
}
