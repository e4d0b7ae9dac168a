package com.jalmedex.capeconnect.transport.http.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.jalmedex.capeconnect.transport.TestServerHome.envelope;
import static com.jalmedex.capeconnect.transport.TestServerHome.post;

import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.server.Server;
import com.jalmedex.capeconnect.server.ServerConfig;
import com.jalmedex.capeconnect.server.ServerServlet;
import com.jalmedex.capeconnect.server.ServerState;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server as a servlet: the shipped server web application (001_com/src/main/webapp,
 * SOAPServlet with its web.xml and WEB-INF configuration) runs in the servlet engine module.
 * Without a licence the servlet refuses to start as the standalone start does. Behind the check
 * the test begins where ServerImpl leaves off: the modules of the shipped configuration are loaded
 * as ServerImpl.start loads them and handed to the servlet as the running server of its class
 * loader; a SOAP call through the servlet then reaches the container.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SOAPServletTest
{
    static final Path WEBAPP = Paths.get("001_com/src/main/webapp");
    static final Path SAMPLE_HOME = TestServerHome.SAMPLE_HOME;
    static final String NS = TestServerHome.HELLO_NS;

    @TempDir
    static Path home;

    static ModuleRegistryImpl engineRegistry;
    static ModuleRegistryImpl serverRegistry;
    static String base;
    static Map<String, String> savedProps = new HashMap<>();

    @BeforeAll
    static void start() throws Exception
    {
        for (String k : new String[] {"log4j.configuration", "cc.root.dir"}) {
            savedProps.put(k, System.getProperty(k));
        }
        // the server web application, with the sample service in its web-services folder
        Path ccx = home.resolve("webapps/ccx");
        TestServerHome.copyTree(WEBAPP, ccx);
        TestServerHome.copyTree(SAMPLE_HOME.resolve("webservices/hello"), ccx.resolve("WEB-INF/webservices/hello"));
        Files.createDirectories(home.resolve("conf"));
        Files.createDirectories(home.resolve("temp"));
        Files.copy(SAMPLE_HOME.resolve("conf/web-defaults.xml"), home.resolve("conf/web-defaults.xml"));

        int port = TestServerHome.freePort();
        engineRegistry = new ModuleRegistryImpl(home.toString(), home.resolve("temp").toString());
        TestServerHome.servletEngine(engineRegistry, port, "conf/web-defaults.xml", "temp/request.log");
        base = "http://127.0.0.1:" + port + "/ccx";
    }

    @AfterAll
    static void stop() throws Exception
    {
        if (engineRegistry != null) {
            engineRegistry.shutdownModules();
        }
        if (serverRegistry != null) {
            serverRegistry.shutdownModules();
        }
        setServer(null);
        for (Map.Entry<String, String> e : savedProps.entrySet()) {
            if (e.getValue() == null) {
                System.clearProperty(e.getKey());
            } else {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
    }

    /** The server shared by the servlets of this class loader (ServerServlet.server). */
    static void setServer(Server server) throws Exception
    {
        Field f = ServerServlet.class.getDeclaredField("server");
        f.setAccessible(true);
        f.set(null, server);
    }

    @Test
    @Order(1)
    void withoutLicenceTheServletRefusesToStart() throws Exception
    {
        String[] r = post(base + "/hello", TestServerHome.sayHello("World"));
        assertEquals("503", r[0], r[1]);
        assertTrue(URLDecoder.decode(r[1], StandardCharsets.UTF_8).contains("No valid licence was found"), r[1]);
        assertFalse(r[1].contains("sayHelloResponse"), r[1]);
        // the start read the configuration from WEB-INF and stopped at the licence check
        assertTrue(Files.isDirectory(home.resolve("webapps/ccx/WEB-INF/licenses")));
        assertEquals(home.resolve("webapps/ccx/WEB-INF").toFile().getCanonicalPath(),
                     new java.io.File(System.getProperty("cc.root.dir")).getCanonicalPath());
    }

    @Test
    @Order(2)
    void behindTheCheckASoapCallThroughTheServletReachesTheContainer() throws Exception
    {
        // the modules of the shipped configuration, as ServerImpl.start loads them
        Path webInf = home.resolve("webapps/ccx/WEB-INF");
        ConfigStore store = ConfigStore.getConfigStore(webInf.resolve("conf/capeconnect.xml").toUri().toURL());
        ServerConfig config = (ServerConfig) store.getObject(ServerConfig.STORE_ID, ServerConfig.class);
        serverRegistry = TestServerHome.loadModules(store, webInf.toString(), config.getTempDir());
        WSContainer container = (WSContainer) serverRegistry.getModule("WSContainer");
        // the Java class target provider refuses without a licence: the sample service is deployed
        // with its target object
        assertNull(container.getServerApplicationContext("hello"));
        container.loadApplication("hello", new HelloService());
        assertNotNull(container.getServerApplicationContext("hello"));

        final ModuleRegistry registry = serverRegistry;
        setServer((Server) Proxy.newProxyInstance(Server.class.getClassLoader(), new Class[] {Server.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getModuleRegistry": return registry;
                    case "getState": return ServerState.RUNNING;
                    case "start": return Boolean.FALSE;
                    case "stop": registry.shutdownModules(); return null;
                    default: return method.invoke(registry, args);
                }
            }));

        String[] r = post(base + "/hello", TestServerHome.sayHello("World"));
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("sayHelloResponse"), r[1]);
        assertTrue(r[1].contains("Hello, World!"), r[1]);

        r = post(base + "/hello", envelope("<h:add xmlns:h=\"" + NS + "\"><arg0>40</arg0><arg1>2</arg1></h:add>"));
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].matches("(?s).*>\\s*42\\s*<.*"), r[1]);
    }

    @Test
    @Order(3)
    void getOfTheWsdlAndOfAnUnknownPath() throws Exception
    {
        String[] r = TestServerHome.http(base + "/hello?wsdl", null);
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("HelloServiceBinding"), r[1]);
        assertEquals("404", TestServerHome.http(base + "/nosuchservice", null)[0]);

        HttpURLConnection c = (HttpURLConnection) new URL(base + "/").openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        assertTrue(c.getHeaderField("Location").endsWith("/ccx/badrequest/index.html"), c.getHeaderField("Location"));

        // the web application's public folder: the bad request page and the ?log stylesheet, typed
        r = TestServerHome.http(base + "/badrequest/index.html", null);
        assertEquals("200", r[0], r[1]);
        assertTrue(r[2].startsWith("text/html") && r[1].contains("Bad request"), r[2] + r[1]);
        r = TestServerHome.http(base + "/stylesheets/error-logfile.xsl", null);
        assertEquals("200", r[0], r[1]);
        assertTrue(r[2].startsWith("text/xml") && r[1].contains("xsl:stylesheet"), r[2] + r[1]);
    }
}
