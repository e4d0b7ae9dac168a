package com.jalmedex.capeconnect.server.embedded;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.server.ServerException;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.transport.TransportHandlerImpl;
import com.jalmedex.capeconnect.transport.http.jetty.LoopbackHttp;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.capeconnect.wscontainer.WSContainer;
import com.jalmedex.capeconnect.wsdl.generator.WsdlAssembler;
import com.jalmedex.capeconnect.wsdl.generator.config.ClassComponent;
import com.jalmedex.capeconnect.wsdl.generator.config.Config;
import com.jalmedex.capeconnect.wsdl.generator.config.ConfigFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.http.HttpServer;

/**
 * The embedded server API. {@code new Server(endpoint)} checks the licence features
 * first and refuses without them. Behind the checks the test joins the program where the
 * constructor's start() does: the module registry of the endpoint, then publish(name, bean) as
 * it runs: the bean's WSDL generated into ./name (WsdlGen's work behind its own check) and the
 * application deployed with the bean; the HTTP listener's work after its check is joined on
 * loopback. A SOAP call then reaches the bean.
 */
class EmbeddedServerTest
{
    static final String NAME = "embeddedGreeter";

    /** The bean published as a service. */
    public static class Greeter
    {
        private int calls;

        public String greet(String name)
        {
            calls++;
            return "Hi " + name + " #" + calls;
        }
    }

    static ModuleRegistryImpl registry;
    static HttpServer http;
    static Greeter bean = new Greeter();
    static String endpoint;
    static String wsdl;

    @BeforeAll
    static void start() throws Exception
    {
        int port = TestServerHome.freePort();
        // Server.start(): the modules of the endpoint http://localhost:<port>/embedded
        registry = new ModuleRegistryImpl("http", port, "/embedded", null);

        // Server.publish(NAME, bean): generateWSDL(NAME, bean) behind WsdlGen's licence check
        ClassComponent component = ConfigFactory.createClassComponent();
        component.add(bean.getClass());
        Config config = ConfigFactory.createConfig();
        config.setName(NAME);
        File outputDir = new File(NAME);
        assertTrue(outputDir.mkdirs());
        config.setOutputDirectory(outputDir);
        config.setComponent(component);
        config.getProperties().setBaseUri("http://www.vendor.example/" + NAME);
        assertTrue(WsdlAssembler.write(config));
        wsdl = Files.readString(outputDir.toPath().resolve(NAME + ".wsdl"));

        // then the container deploys it with the bean
        WSContainer container = (WSContainer) registry.getModule("WSContainer");
        container.loadApplication(NAME, bean);

        // the HTTP listener's work after its licence check, on loopback
        TransportManager tm = (TransportManager) registry.getModule("TransportManager");
        Map props = new HashMap();
        props.put("port", String.valueOf(port));
        props.put("context", "/embedded/*");
        props.put("minThreads", "2");
        props.put("maxThreads", "10");
        http = LoopbackHttp.start(new TransportHandlerImpl("HttpTransport", container, tm), props);
        endpoint = "http://127.0.0.1:" + port + "/embedded/" + NAME;
    }

    @AfterAll
    static void stop() throws Exception
    {
        if (http != null) {
            http.stop(true);
        }
        if (registry != null) {
            registry.shutdownModules();
        }
        for (String dir : new String[] {NAME, "__tmp"}) {
            Path p = Paths.get(dir);
            if (Files.exists(p)) {
                try (Stream<Path> s = Files.walk(p)) {
                    s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                }
            }
        }
    }

    @Test
    void withoutLicenceTheServerRefuses()
    {
        ServerException e = assertThrows(ServerException.class, () -> new Server("http://localhost:" + TestServerHome.freePort() + "/x"));
        assertNotNull(e.getMessage());
    }

    @Test
    void anEndpointOffThisMachineIsRefusedBeforeTheLicence()
    {
        ServerException e = assertThrows(ServerException.class, () -> new Server("http://example.invalid:8000/x"));
        assertTrue(e.getMessage().contains("example.invalid"), e.getMessage());
        assertThrows(ServerException.class, () -> new Server("no url"));
    }

    @Test
    void thePublishedBeanAnswersOverHttp() throws Exception
    {
        // the operation's namespace as the generated WSDL names it
        Matcher ns = Pattern.compile("<soap:body\\s+namespace=\"([^\"]+)\"").matcher(wsdl);
        assertTrue(ns.find(), wsdl);
        String[] r = TestServerHome.post(endpoint,
            TestServerHome.envelope("<g:greet xmlns:g=\"" + ns.group(1) + "\"><arg0>Ann</arg0></g:greet>"));
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("Hi Ann #1"), r[1]);
        assertEquals(1, bean.calls);
    }
}
