package com.jalmedex.capeconnect.bpel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.bpel.metadata.BpelMetadataException;
import com.jalmedex.capeconnect.bpel.parser.BpelParser;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.rpc.CCServiceFactory;
import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.Stub;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * BPEL processes: an application whose context initializer and invoker are 007's runs
 * the process greeter.bpel, which receives a name, invokes the partner service "hello" (the sample
 * Java class service) and replies with its greeting, or receives a number and replies with the
 * partner's sum of it and a literal. Both services are called over SOAP/HTTP on
 * loopback, behind the HTTP listener's licence check as HelloServiceHttpTest does; the
 * applications are deployed with a target object, behind the Java class target provider's check.
 */
class BpelProcessTest {

    static final Path SAMPLE_HOME = Paths.get("004_jalmedex/src/main/home");
    static final Path BPEL = Paths.get("src/test/resources/bpel");
    static final String WSDL_NS = "http://samples.jalmedex.com/greeter.wsdl";

    /** The process's operation, as a JAX-RPC service endpoint interface. */
    public interface Greeter extends Remote {
        String greet(String name) throws RemoteException;
        int add(int n) throws RemoteException;
        int multiply(int n) throws RemoteException;
    }

    @TempDir
    static Path home;

    static ModuleRegistryImpl registry;
    static org.mortbay.http.HttpServer http;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        int port = TestServerHome.freePort();
        base = "http://127.0.0.1:" + port + "/ccx/";
        ConfigStore store = TestServerHome.sampleHome(home, "hello");
        Path hello = home.resolve("webservices/hello");
        Path greeter = Files.createDirectories(home.resolve("webservices/greeter"));
        for (String f : new String[] {"ws-application.xml", "greeter.wsdl", "greeter.bpel"}) {
            Files.copy(BPEL.resolve(f), greeter.resolve(f));
        }
        // the partner's WSDL as the process imports it: the partner answers on the loopback port
        String partner = new String(Files.readAllBytes(hello.resolve("hello.wsdl")), StandardCharsets.UTF_8)
                .replace("http://localhost:8000/ccx/hello", base + "hello");
        Files.write(greeter.resolve("hello-partner.wsdl"), partner.getBytes(StandardCharsets.UTF_8));

        registry = TestServerHome.loadModules(store, home);
        WSContainer container = (WSContainer) registry.getModule("WSContainer");
        container.loadApplication("hello", new HelloService());
        container.loadApplication("greeter", new BpelService());

        // the HTTP listener's work after its licence check, on the free loopback port
        http = TestServerHome.startHttp(store, registry, port);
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

    /** The process's port over SOAP/HTTP. */
    static Greeter greeter() throws Exception {
        CCServiceFactory factory = new CCServiceFactory();
        Service service = factory.loadService(home.resolve("webservices/greeter/greeter.wsdl").toUri().toURL(),
                                              new QName(WSDL_NS, "greeter"), null);
        Greeter greeter = (Greeter) ((com.jalmedex.capeconnect.rpc.ServiceImpl) service)
                .getPort(new QName(WSDL_NS, "Greeter"), Greeter.class);
        ((Stub) greeter)._setProperty(Stub.ENDPOINT_ADDRESS_PROPERTY, base + "greeter");
        return greeter;
    }

    @Test
    void theProcessReceivesInvokesTheJavaClassServiceAndReplies() throws Exception {
        assertEquals("Hello, process!", greeter().greet("process"));
    }

    @Test
    void anIntLiteralReachesThePartnerAndAnErrorWithoutCauseReachesTheCaller() throws Exception {
        Greeter greeter = greeter();
        // the partner's add gets the literal container's xsd:int 100
        assertEquals(123, greeter.add(23));
        // the process has no receive for multiply: its error, which has no cause, reaches the caller
        RemoteException e = assertThrows(RemoteException.class, () -> greeter.multiply(2));
        assertTrue(String.valueOf(e.getMessage()).contains("No receive activity"), String.valueOf(e.getMessage()));
    }

    @Test
    void aNullPartReachesThePartnerAndItsFaultReachesTheCaller() throws Exception {
        // the receive and the assign pass the null name on; the partner refuses it
        RemoteException e = assertThrows(RemoteException.class, () -> greeter().greet(null));
        assertTrue(String.valueOf(e.getMessage()).contains("a name is required"), String.valueOf(e.getMessage()));
    }

    @Test
    void theParserKeepsAPartValueWithACdataSectionWhole() throws Exception {
        Path bpel = home.resolve("text.bpel");
        Files.write(bpel, ("<process name=\"text\" targetNamespace=\"urn:text\" xmlns=\"http://schemas.xmlsoap.org/ws/2002/07/business-process/\""
                + " xmlns:w=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<containers><container name=\"c\"><w:message><w:part name=\"p\" type=\"xsd:string\">fish <![CDATA[&]]> chips"
                + "</w:part></w:message></container></containers></process>").getBytes(StandardCharsets.UTF_8));
        assertEquals("fish & chips", new BpelParser().parse(bpel.toFile()).getContainer("c").getValue("p"));
    }

    @Test
    void theParserReportsTheErrorOfAMalformedProcess() {
        // an activity the engine does not support
        BpelMetadataException e = assertThrows(BpelMetadataException.class,
                () -> new BpelParser().parse(BPEL.resolve("malformed.bpel").toFile()));
        assertTrue(String.valueOf(e.getMessage()).contains("flow"), String.valueOf(e.getMessage()));
        // a document that is not well-formed
        e = assertThrows(BpelMetadataException.class,
                () -> new BpelParser().parse(BPEL.resolve("truncated.bpel").toFile()));
        assertTrue(String.valueOf(e.getMessage()).contains("truncated.bpel"), String.valueOf(e.getMessage()));
    }
}
