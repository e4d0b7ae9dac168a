package com.jalmedex.capeconnect.soap.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.interceptors.AbstractSoapInterceptor;
import com.jalmedex.capeconnect.interceptors.client.AddWSDLDefinedHeaderInterceptor;
import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.soap.proxy.backend.BackendInfo;
import com.jalmedex.capeconnect.soap.proxy.dynamic.DynSoapProxy;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.EndpointFactory;
import com.jalmedex.capeconnect.transport.TestServerHome;

import java.net.URL;
import java.nio.file.Path;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.MessageContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client side of a call: dynamic proxies made from the WSDL the server hands out, calling
 * the sample service over SOAP/HTTP, and in this JVM through the server's WSCall interfaces
 * (a call: endpoint).
 */
class ClientProxyTest {

    /** The operations of the sample service, as the client sees them. */
    public interface Hello extends Remote {
        String sayHello(String name) throws RemoteException;

        int add(int a, int b) throws RemoteException;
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

    static Hello proxy(String endpoint) throws Exception {
        return (Hello) ConcreteProxyFactory.createProxy(Hello.class, "hello",
            new URL(server.endpoint() + "?wsdl"), null, endpoint);
    }

    @Test
    void aProxyFromTheServedWsdlCallsTheServiceOverHttp() throws Exception {
        Hello hello = proxy(server.endpoint());
        assertEquals("Hello, proxy!", hello.sayHello("proxy"));
        assertEquals(42, hello.add(40, 2));
        RemoteException e = assertThrows(RemoteException.class, () -> hello.sayHello(" "));
        assertTrue(String.valueOf(e.getMessage()).contains("a name is required"), String.valueOf(e));
    }

    @Test
    void aCallEndpointRunsTheServiceThroughItsWSCallProcessor() throws Exception {
        Hello hello = proxy("call:hello");
        assertEquals("Hello, wscall!", hello.sayHello("wscall"));
        assertEquals(7, hello.add(3, 4));
        RemoteException e = assertThrows(RemoteException.class, () -> hello.sayHello(""));
        assertTrue(String.valueOf(e.getMessage()).contains("a name is required"), String.valueOf(e));

        // an application no container holds
        Exception none = assertThrows(Exception.class, () -> proxy("call:nosuchapp").sayHello("x"));
        assertTrue(String.valueOf(none.getMessage()).contains("call:nosuchapp"), String.valueOf(none));
    }

    @Test
    void aSoapEndpointHandsTheEncodedMessageToTheServiceInThisJvm() throws Exception {
        Hello hello = proxy("soap:hello");
        assertEquals("Hello, soap!", hello.sayHello("soap"));
        RemoteException e = assertThrows(RemoteException.class, () -> hello.sayHello(""));
        assertTrue(String.valueOf(e.getMessage()).contains("a name is required"), String.valueOf(e));
    }

    @Test
    void anEndpointGivenToTheBackendIsTheOneItUses() throws Exception {
        Endpoint given = EndpointFactory.create(server.endpoint());
        BackendInfo backend = new BackendInfo();
        backend.setEndpoint(given);
        assertSame(given, backend.getEndpoint());
        assertEquals(server.endpoint(), backend.getEndpointString());
    }

    @Test
    void aHeaderInterceptorWithNoValueLetsTheCallAndTheLaterInterceptorsGoOn() throws Exception {
        Hello hello = proxy(server.endpoint());
        boolean[] ran = {false};
        ((DynSoapProxy) hello).addSoapInterceptor(
            new AddWSDLDefinedHeaderInterceptor(new QName("urn:test", "optional"), null));
        ((DynSoapProxy) hello).addSoapInterceptor(new AbstractSoapInterceptor() {
            public boolean handleRequest(MessageContext context) {
                ran[0] = true;
                return true;
            }
        });
        assertEquals("Hello, header!", hello.sayHello("header"));
        assertTrue(ran[0]);
    }

    @Test
    void eachProxyFromADescriptorUsesTheWsdlGivenWithIt() throws Exception {
        URL desc = server.home.resolve("webservices/hello/ws-application.xml").toUri().toURL();
        URL served = new URL(server.endpoint() + "?wsdl");
        WSProxyFactory.createSoapProxy(server.endpoint(), "hello", desc, (URL) null);
        BaseWSProxy given = (BaseWSProxy) WSProxyFactory.createSoapProxy(server.endpoint(), "hello", desc, served);
        assertEquals(served.toExternalForm(), given.getApplicationContext().getApplicationDescr().getWsdl().getLocation());
    }
}
