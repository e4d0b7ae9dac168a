package com.jalmedex.capeconnect.transport.http.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.soap.proxy.ConcreteProxyFactory;
import com.jalmedex.capeconnect.transport.TestServerHome;

import java.net.URL;
import java.nio.file.Path;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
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
 * request to the same service.
 */
class HttpClientCookieTest {

    /** The sample service's greeting, as the client sees it. */
    public interface Hello extends Remote {
        String sayHello(String name) throws RemoteException;
    }

    /**
     * In front of the service: records the Cookie header of each SOAP request and answers it with
     * the next of the given Set-Cookie values.
     */
    static class CookieSetter extends AbstractHttpHandler {
        final List<String> received = new ArrayList<>();
        final String[] toSet = {
            "session=a; Path=/ccx",
            "session=b; Path=/ccx",
            "session=b; Path=/ccx; expires=Thu, 01-Jan-1970 00:00:00 GMT",
            "other=x; Path=/elsewhere",
        };

        public void handle(String pathInContext, String pathParams, HttpRequest request, HttpResponse response) {
            if ("POST".equals(request.getMethod())) {
                String cookie = request.getField("Cookie");
                received.add(cookie == null ? null : cookie.replaceAll(";\\s*$", ""));
                response.setField("Set-Cookie", toSet[Math.min(received.size(), toSet.length) - 1]);
            }
        }
    }

    @TempDir
    static Path home;

    static TestServerHome server;
    static CookieSetter cookies = new CookieSetter();

    @BeforeAll
    static void start() throws Exception {
        server = new TestServerHome(home, new HelloService());
        HttpContext ctx = server.http().getContexts()[0];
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
    void theClientSendsBackTheCookiesTheServerSetsAndDropsExpiredOnes() throws Exception {
        Hello hello = (Hello) ConcreteProxyFactory.createProxy(Hello.class, "hello",
            new URL(server.endpoint() + "?wsdl"), null, server.endpoint());
        for (String name : new String[] {"one", "two", "three", "four", "five"}) {
            assertEquals("Hello, " + name + "!", hello.sayHello(name));
        }
        // a replaced cookie goes with its new value, an expired one no more, and one for
        // another path not to this one
        assertEquals(Arrays.asList(null, "session=a", "session=b", null, null), cookies.received);
    }
}
