package com.jalmedex.capeconnect.transport.http.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.soap.proxy.ConcreteProxyFactory;
import com.jalmedex.capeconnect.wscall.HelloServer;

import java.net.URL;
import java.nio.file.Path;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mortbay.http.HttpContext;
import org.mortbay.http.HttpRequest;
import org.mortbay.http.HttpResponse;
import org.mortbay.http.handler.AbstractHttpHandler;

/**
 * The client's HTTP transport keeps the cookies a server sets and sends them back on the next
 * request to the same service (job S10).
 */
class HttpClientCookieTest {

    /** The sample service's greeting, as the client sees it. */
    public interface Hello extends Remote {
        String sayHello(String name) throws RemoteException;
    }

    /** In front of the service: records each request's Cookie header and sets a cookie. */
    static class CookieSetter extends AbstractHttpHandler {
        final List<String> received = new ArrayList<>();

        public void handle(String pathInContext, String pathParams, HttpRequest request, HttpResponse response) {
            received.add(String.valueOf(request.getField("Cookie")));
            response.setField("Set-Cookie", "session=s" + received.size() + "; Path=/ccx");
        }
    }

    @TempDir
    static Path home;

    static HelloServer server;
    static CookieSetter cookies = new CookieSetter();

    @BeforeAll
    static void start() throws Exception {
        server = new HelloServer(home, new HelloService());
        HttpContext ctx = server.http.getContexts()[0];
        ctx.addHandler(0, cookies);
        cookies.start();
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    void aCookieTheServerSetsGoesBackWithTheNextCall() throws Exception {
        Hello hello = (Hello) ConcreteProxyFactory.createProxy(Hello.class, "hello",
            new URL(server.endpoint + "?wsdl"), null, server.endpoint);
        assertEquals("Hello, one!", hello.sayHello("one"));
        assertEquals("Hello, two!", hello.sayHello("two"));
        assertEquals("Hello, three!", hello.sayHello("three"));

        // the first entries are the ?wsdl fetches, made without the client's HTTP transport
        int n = cookies.received.size();
        assertEquals("null", cookies.received.get(n - 3));
        assertEquals("session=s" + (n - 2), cookies.received.get(n - 2).replaceAll(";\\s*$", ""));
        assertEquals("session=s" + (n - 1), cookies.received.get(n - 1).replaceAll(";\\s*$", ""));
    }
}
