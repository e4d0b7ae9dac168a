package com.jalmedex.capeconnect.soap.dynproxy.proto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.transport.TestServerHome;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The older dynamic proxy: a plain interface turned into SOAP calls of the sample
 * service over HTTP, its arguments sent by position.
 */
class WebServiceProxyTest {

    /** The sample service's operations, as a plain interface. */
    public interface Hello {
        String sayHello(String name);

        int add(int a, int b);
    }

    @TempDir
    static Path home;

    static TestServerHome server;

    @BeforeAll
    static void start() throws Exception {
        server = new TestServerHome(home, new HelloService());
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    void theProxyCallsTheServiceAndReportsItsFault() throws Exception {
        Hello hello = (Hello) WebServiceFactory.getWebService(Hello.class, TestServerHome.HELLO_NS, server.endpoint(), true);
        assertEquals("Hello, old!", hello.sayHello("old"));
        assertEquals(5, hello.add(2, 3));

        // the fault comes as the handler's InvocationTargetException, undeclared by the interface
        UndeclaredThrowableException e = assertThrows(UndeclaredThrowableException.class, () -> hello.sayHello(""));
        assertTrue(e.getCause() instanceof InvocationTargetException, String.valueOf(e.getCause()));
        assertTrue(e.getCause().getMessage().contains("message='a name is required'"), e.getCause().getMessage());
    }
}
