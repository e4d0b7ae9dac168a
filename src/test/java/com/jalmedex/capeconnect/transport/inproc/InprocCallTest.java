package com.jalmedex.capeconnect.transport.inproc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.rpc.CCServiceFactory;
import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.transport.EndpointProvider;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportReaderWriter;
import com.jalmedex.capeconnect.transport.manager.TransportListenerDefinition;
import com.jalmedex.capeconnect.transport.manager.TransportManager;

import java.nio.file.Path;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.Stub;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An in-process call: a JAX-RPC client of the sample service, made by the code's
 * ServiceFactory from the service's WSDL, calls it through an inproc: endpoint of an in-process
 * transport that the transport manager loads; no network is used.
 */
class InprocCallTest {

    static final String WSDL_NS = TestServerHome.WSDL_NS;

    /** The operations of the sample service, as a JAX-RPC service endpoint interface. */
    public interface Hello extends Remote {
        String sayHello(String name) throws RemoteException;

        int add(int a, int b) throws RemoteException;
    }

    @TempDir
    static Path home;

    static ModuleRegistryImpl registry;

    @BeforeAll
    static void start() throws Exception {
        registry = new TestServerHome(home, new HelloService()).registry;

        TransportListenerDefinition def = new TransportListenerDefinition();
        def.setName("local");
        def.setType("INPROC");
        def.setListenerClassName(InprocTransport.class.getName());
        def.setHandlerClass("com.jalmedex.capeconnect.transport.TransportHandlerImpl");
        def.setProcessorModuleName("WSContainer");
        def.setProperties(new HashMap());
        ((TransportManager) registry.getModule("TransportManager")).loadTransport(def);
    }

    @AfterAll
    static void stop() {
        if (registry != null) {
            registry.shutdownModules();
        }
    }

    static Hello port() throws Exception {
        return port("inproc:///local/hello");
    }

    static Hello port(String endpoint) throws Exception {
        CCServiceFactory factory = new CCServiceFactory();
        Service service = factory.loadService(home.resolve("webservices/hello/hello.wsdl").toUri().toURL(),
                                              new QName(WSDL_NS, "hello"), null);
        Hello hello = (Hello) ((com.jalmedex.capeconnect.rpc.ServiceImpl) service).getPort(new QName(WSDL_NS, "HelloService"), Hello.class);
        ((Stub) hello)._setProperty(Stub.ENDPOINT_ADDRESS_PROPERTY, endpoint);
        return hello;
    }

    @Test
    void theSampleServiceAnswersAnInProcessCall() throws Exception {
        Hello hello = port();
        assertEquals("Hello, inproc!", hello.sayHello("inproc"));
        assertEquals(5, hello.add(2, 3));
    }

    @Test
    void aFaultOfTheServiceReachesTheCaller() throws Exception {
        RemoteException e = assertThrows(RemoteException.class, () -> port().sayHello(""));
        assertTrue(String.valueOf(e.getMessage()).contains("a name is required"), String.valueOf(e));
    }

    @Test
    void aCallReachesTheTransportItsEndpointNames() throws Exception {
        // a second in-process transport, registered after "local", that counts what reaches it
        TransportHandler local = ((InprocTransport) ((TransportManager) registry.getModule("TransportManager"))
                                  .getTransportByName("local")).handler;
        AtomicInteger calls = new AtomicInteger();
        new InprocTransport().init("other", new TransportHandler() {
            public void handle(TransportReaderWriter rw) { calls.incrementAndGet(); local.handle(rw); }
            public String getName() { return "other"; }
            public EndpointProvider getEndpointProvider() { return null; }
            public Object getImplementation() { return null; }
        }, new HashMap(), null);

        assertEquals("Hello, other!", port("inproc:///other/hello").sayHello("other"));
        assertEquals(1, calls.get());
        assertEquals("Hello, local!", port().sayHello("local"));
        assertEquals(1, calls.get());
    }
}
