package com.jalmedex.capeconnect.router;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.jalmedex.capeconnect.transport.TestServerHome.envelope;
import static com.jalmedex.capeconnect.transport.TestServerHome.post;

import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.router.config.DestinationConfig;
import com.jalmedex.capeconnect.router.config.ProviderConfig;
import com.jalmedex.capeconnect.router.config.RouteConfig;
import com.jalmedex.capeconnect.router.config.RouteTable;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SOAP router: the sample router application forwards a SOAP request to one of two
 * services, chosen by the route name after its URL or by the WS-Routing path header, through
 * the routes and destinations of its route table; it is called over HTTP on loopback behind the
 * listener's licence check. The services are loopback HTTP endpoints answering with their name.
 */
class SOAPRouterTest {

    static final Path SAMPLE_HOME = Paths.get("004_jalmedex/src/main/home");

    @TempDir
    static Path home;

    static ModuleRegistryImpl registry;
    static org.mortbay.http.HttpServer http;
    static HttpServer services;
    static String routerUrl;
    static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    @BeforeAll
    static void start() throws Exception {
        // the two services the routes lead to, and one that answers every request with a SOAP fault
        services = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (String name : new String[] {"serviceA", "serviceB", "faulty"}) {
            services.createContext("/" + name, exchange -> {
                try (InputStream in = exchange.getRequestBody()) {
                    received.add(name + ":" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                boolean fault = name.equals("faulty");
                byte[] reply = envelope("", fault ? "<soapenv:Fault><faultcode>soapenv:Server</faultcode>"
                    + "<faultstring>out of service</faultstring></soapenv:Fault>"
                    : "<r:answer xmlns:r=\"urn:routed\">" + name + "</r:answer>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(fault ? 500 : 200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            });
        }
        services.start();
        String servicesUrl = "http://127.0.0.1:" + services.getAddress().getPort();

        int port = TestServerHome.freePort();
        routerUrl = "http://127.0.0.1:" + port + "/ccx/router";

        // the sample home's configuration and router application, the router's own URL on this port
        ConfigStore store = TestServerHome.sampleHome(home);
        TestServerHome.copyTree(SAMPLE_HOME.resolve("conf/templates/router"), home.resolve("conf/templates/router"));
        Path app = Files.createDirectories(home.resolve("webservices/router"));
        Files.copy(SAMPLE_HOME.resolve("webservices/router/router.wsdl"), app.resolve("router.wsdl"));
        Files.writeString(app.resolve("ws-application.xml"), Files.readString(
            SAMPLE_HOME.resolve("webservices/router/ws-application.xml")).replace("http://localhost:8000/ccx/router", routerUrl)
            .replace("trace.log.enabled</name><value>false", "trace.log.enabled</name><value>true"));

        // the route table: one route and destination per service
        RouteTable table = new RouteTable(app.resolve("router-table.xml").toFile());
        for (String name : new String[] {"serviceA", "serviceB", "faulty"}) {
            DestinationConfig dest = new DestinationConfig();
            dest.setName(name + "Dest");
            dest.setDescription(name);
            dest.setType("HTTP");
            dest.setEndpoint(servicesUrl + "/" + name);
            table.addDestination(dest);
            RouteConfig route = new RouteConfig();
            route.setName(name);
            route.setDescription(name);
            ProviderConfig provider = new ProviderConfig();
            provider.setType("default");
            Map props = new HashMap();
            props.put("name.of.destination", name + "Dest");
            provider.setProperties(props);
            route.setProvider(provider);
            table.addRoute(route);
        }
        // a cluster of the faulty service and serviceB: a reply with a SOAP fault fails over
        RouteConfig cluster = new RouteConfig();
        cluster.setName("cluster");
        cluster.setDescription("cluster");
        ProviderConfig clustering = new ProviderConfig();
        clustering.setType("clustering");
        Map clusterProps = new HashMap();
        clusterProps.put("name.of.destinations", "faultyDest,serviceBDest");
        clusterProps.put("unavailable.xpath.1", "/SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault");
        clustering.setProperties(clusterProps);
        cluster.setProvider(clustering);
        table.addRoute(cluster);

        registry = TestServerHome.loadModules(store, home);
        // deployed with a target object: the router's chain ends in the router, not in a target
        WSContainer container = (WSContainer) registry.getModule("WSContainer");
        container.loadApplication("router", new Object());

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
        if (services != null) {
            services.stop(0);
        }
    }

    @BeforeEach
    void clear() {
        received.clear();
    }

    static final String REQUEST = "<q:order xmlns:q=\"urn:orders\"><item>book</item></q:order>";

    @Test
    void aRequestIsRoutedByItsPath() throws Exception {
        String[] r = post(routerUrl + "/serviceA", envelope("", REQUEST));
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains(">serviceA</"), r[1]);
        assertEquals(1, received.size(), String.valueOf(received));
        assertTrue(received.get(0).startsWith("serviceA:"), received.get(0));
        assertTrue(received.get(0).contains("<item>book</item>"), received.get(0));

        // a route that is not in the table gives a fault
        received.clear();
        r = post(routerUrl + "/serviceC", envelope("", REQUEST));
        assertEquals("500", r[0], r[1]);
        assertTrue(r[1].contains("Fault"), r[1]);
        assertTrue(received.isEmpty(), String.valueOf(received));
    }

    @Test
    void theTracePageLinksARoutedMessageToItsRouteLog() throws Exception {
        post(routerUrl + "/serviceB", envelope("", REQUEST));
        String[] r = TestServerHome.http(routerUrl + "?trace", null);
        assertEquals("200", r[0], r[1]);
        String link = r[1].replaceFirst("(?s).*<traceDetails>(webservices/router/trace/messages/[^<]+)</traceDetails>.*", "$1");
        r = TestServerHome.http(routerUrl.replace("router", link), null);
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].startsWith("<?xml-stylesheet href='/ccx/stylesheets/route-logfile.xsl'"), r[1]);
        assertTrue(r[1].contains("/serviceB</"), r[1]);
        // trace attachments are off in the sample router: the route log says so, with no link
        assertTrue(r[1].contains("<attachment>[attachments disabled]</attachment>"), r[1]);
    }

    @Test
    void aRequestIsRoutedByItsRoutingHeader() throws Exception {
        String path = "<wsrp:path xmlns:wsrp=\"http://schemas.xmlsoap.org/rp\" soapenv:mustUnderstand=\"1\">"
            + "<wsrp:action>urn:orders:order</wsrp:action>"
            + "<wsrp:to>" + routerUrl + "/serviceB</wsrp:to>"
            + "<wsrp:fwd><wsrp:via>" + routerUrl + "</wsrp:via><wsrp:via>" + routerUrl + "/serviceB</wsrp:via></wsrp:fwd>"
            + "<wsrp:rev><wsrp:via/></wsrp:rev>"
            + "<wsrp:id>uuid:0f5b5c0e-0000-4000-8000-000000000001</wsrp:id>"
            + "</wsrp:path>";
        String[] r = post(routerUrl, envelope(path, REQUEST));
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains(">serviceB</"), r[1]);
        assertEquals(1, received.size(), String.valueOf(received));
        assertTrue(received.get(0).startsWith("serviceB:"), received.get(0));
    }

    @Test
    void aClusterFailsOverFromADestinationThatAnswersWithAFault() throws Exception {
        // round robin: the two requests start at different members, so one of them meets the fault
        for (int i = 0; i < 2; i++) {
            String[] r = post(routerUrl + "/cluster", envelope("", REQUEST));
            assertEquals("200", r[0], r[1]);
            assertTrue(r[1].contains(">serviceB</"), r[1]);
        }
        assertEquals(3, received.size(), String.valueOf(received));
        assertEquals(1, received.stream().filter(m -> m.startsWith("faulty:")).count(), String.valueOf(received));
    }
}
