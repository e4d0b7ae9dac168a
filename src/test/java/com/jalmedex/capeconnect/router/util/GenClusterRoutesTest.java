package com.jalmedex.capeconnect.router.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.router.config.DestinationConfig;
import com.jalmedex.capeconnect.router.config.RouteConfig;
import com.jalmedex.capeconnect.router.config.RouteTable;
import com.jalmedex.capeconnect.router.manager.RouterManagerWebServiceImpl;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GenClusterRoutes: run as on the command line (its own JVM, in a folder holding
 * bin/gen-cluster.properties for a two-member cluster), it stores one HTTP route per member and
 * one clustering route per web service through the router manager web service, which the
 * container of the sample home serves over HTTP on loopback (behind the HTTP listener's licence
 * check, as HelloServiceHttpTest does); the routes land in the router's route table.
 */
class GenClusterRoutesTest {

    static final Path SAMPLE_HOME = Paths.get("004_jalmedex/src/main/home");

    @TempDir
    static Path home;

    @TempDir
    static Path workDir;

    static ModuleRegistryImpl registry;
    static org.mortbay.http.HttpServer http;
    static String managerUrl;

    @BeforeAll
    static void start() throws Exception {
        int port = TestServerHome.freePort();
        managerUrl = "http://127.0.0.1:" + port + "/ccx/cc-router-manager";

        ConfigStore store = TestServerHome.sampleHome(home, "cc-router-manager");
        TestServerHome.copyTree(SAMPLE_HOME.resolve("conf/templates/router"), home.resolve("conf/templates/router"));
        Files.createDirectories(home.resolve("webservices/router"));
        registry = TestServerHome.loadModules(store, home);
        WSContainer container = (WSContainer) registry.getModule("WSContainer");
        container.loadApplication("cc-router-manager", new RouterManagerWebServiceImpl());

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

    @Test
    void storesAHostRoutePerMemberAndAClusteringRoutePerService() throws Exception {
        // the sample properties, pointed at the router manager on loopback
        Path bin = Files.createDirectories(workDir.resolve("bin"));
        String props = new String(Files.readAllBytes(SAMPLE_HOME.resolve("bin/gen-cluster.properties")), StandardCharsets.UTF_8)
                .replace("http://localhost:8000/ccx/cc-router-manager", managerUrl);
        Files.write(bin.resolve("gen-cluster.properties"), props.getBytes(StandardCharsets.UTF_8));

        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                       "-cp", System.getProperty("java.class.path"),
                                       GenClusterRoutes.class.getName(), "-q")
                .directory(workDir.toFile()).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue(), output);

        RouteTable table = new RouteTable(home.resolve("webservices/router/router-table.xml").toFile());
        Map<String, RouteConfig> routes = new HashMap<>();
        for (RouteConfig r : table.getAllRoutes().getRoutes()) {
            routes.put(r.getName(), r);
        }
        Map<String, DestinationConfig> dests = new HashMap<>();
        for (DestinationConfig d : table.getAllDestinations().getDestinations()) {
            dests.put(d.getName(), d);
        }
        for (String host : new String[] {"node1", "node2"}) {
            RouteConfig route = routes.get(host + "Route");
            assertNotNull(route, output + routes.keySet());
            assertEquals("default", route.getProvider().getType());
            String dest = (String) route.getProvider().getProperties().get("name.of.destination");
            assertEquals("http://" + host + ":8000/ccx/{1}", dests.get(dest).getEndpoint());
        }
        RouteConfig cluster = routes.get("hello");
        assertNotNull(cluster, output + routes.keySet());
        assertEquals("clustering", cluster.getProvider().getType());
        assertEquals("node1Route,node2Route", cluster.getProvider().getProperties().get("name.of.destinations"));
        assertEquals("/SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault",
                     cluster.getProvider().getProperties().get("unavailable.xpath.1"));
    }
}
