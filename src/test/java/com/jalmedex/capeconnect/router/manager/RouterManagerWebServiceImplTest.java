package com.jalmedex.capeconnect.router.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.capeconnect.router.config.ProviderConfig;
import com.jalmedex.capeconnect.router.config.RouteConfig;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The router manager web service, deployed in the container of the sample home and
 * called directly: it stores and removes routes in the router's route table.
 */
class RouterManagerWebServiceImplTest {

    @TempDir
    static Path home;

    static ModuleRegistryImpl registry;
    static RouterManagerWebServiceImpl manager = new RouterManagerWebServiceImpl();

    @BeforeAll
    static void start() throws Exception {
        ConfigStore store = TestServerHome.sampleHome(home, "cc-router-manager");
        TestServerHome.copyTree(TestServerHome.SAMPLE_HOME.resolve("conf/templates/router"), home.resolve("conf/templates/router"));
        Files.createDirectories(home.resolve("webservices/router"));
        registry = TestServerHome.loadModules(store, home);
        WSContainer container = (WSContainer) registry.getModule("WSContainer");
        container.loadApplication("cc-router-manager", manager);
        // as the container does before the first call
        manager.init(container.getServerApplicationContext("cc-router-manager"));
    }

    @AfterAll
    static void stop() throws Exception {
        if (registry != null) {
            registry.shutdownModules();
        }
    }

    static RouteConfig route(String name, String type, String... props) {
        RouteConfig route = new RouteConfig();
        route.setName(name);
        route.setDescription(name);
        route.setEnabled(true);
        ProviderConfig provider = new ProviderConfig();
        provider.setType(type);
        Map map = new HashMap();
        for (int i = 0; i < props.length; i += 2) {
            map.put(props[i], props[i + 1]);
        }
        provider.setProperties(map);
        route.setProvider(provider);
        return route;
    }

    @Test
    void aRouteWhoseNameStartsAMemberNameOfAClusterCanBeRemoved() throws Exception {
        for (String name : new String[] {"svc", "svc2", "svc3"}) {
            manager.storeRoute(route(name, "HTTP", "destination.endpoint", "http://127.0.0.1:1/" + name));
        }
        manager.storeRoute(route("svcCluster", "CLUSTERING", "name.of.routes", "svc2,svc3",
            "unavailable.route.retry.seconds", "30", "unreachable.route.retry.seconds", "30"));

        assertEquals(0, manager.getRouteNamesDependentOnRoute("svc").length);
        manager.removeRoute("svc");
        assertThrows(RouterConfigurationException.class, () -> manager.getRoute("svc"));
        assertEquals(1, manager.getRouteNamesDependentOnRoute("svc2").length);
    }

    @Test
    void aRejectedReplacementKeepsTheStoredRoute() throws Exception {
        manager.storeRoute(route("kept", "HTTP", "destination.endpoint", "http://127.0.0.1:1/kept"));
        assertThrows(RouterConfigurationException.class,
            () -> manager.storeRoute(route("kept", "HTTP", "destination.endpoint", "")));
        assertEquals("http://127.0.0.1:1/kept",
            manager.getRoute("kept").getProvider().getProperties().get("destination.endpoint"));
    }
}
