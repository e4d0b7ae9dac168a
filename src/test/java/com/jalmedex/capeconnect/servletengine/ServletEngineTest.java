package com.jalmedex.capeconnect.servletengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.ModuleDefinition;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.transport.TestServerHome;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.security.auth.login.Configuration;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The servlet engine module: loaded from its configuration as the server's start loads
 * a module, it serves the web applications of its webapps folder on loopback, adds and removes one
 * at run time and writes its request log.
 */
class ServletEngineTest
{
    static final Path SAMPLE_HOME = Paths.get("004_jalmedex/src/main/home");

    @TempDir
    static Path home;

    static ModuleRegistryImpl registry;
    static ServletEngine engine;
    static String base;
    static Configuration savedJaas;

    /** A small servlet of the test web application. */
    public static class HelloServlet extends HttpServlet
    {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
        {
            resp.setContentType("text/plain");
            PrintWriter out = resp.getWriter();
            out.print("hello " + req.getParameter("name") + " from " + getInitParameter("greeter"));
            out.flush();
        }
    }

    static final String HELLO_WEB_XML =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\""
        + " \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n"
        + "<web-app>\n"
        + "  <servlet><servlet-name>hello</servlet-name>\n"
        + "    <servlet-class>" + HelloServlet.class.getName() + "</servlet-class>\n"
        + "    <init-param><param-name>greeter</param-name><param-value>%s</param-value></init-param>\n"
        + "  </servlet>\n"
        + "  <servlet-mapping><servlet-name>hello</servlet-name><url-pattern>/hello</url-pattern></servlet-mapping>\n"
        + "</web-app>\n";

    static final String SECURE_WEB_XML =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\""
        + " \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n"
        + "<web-app>\n"
        + "  <security-constraint>\n"
        + "    <web-resource-collection><web-resource-name>all</web-resource-name><url-pattern>/*</url-pattern></web-resource-collection>\n"
        + "    <auth-constraint><role-name>*</role-name></auth-constraint>\n"
        + "  </security-constraint>\n"
        + "  <login-config><auth-method>BASIC</auth-method><realm-name>File</realm-name></login-config>\n"
        + "</web-app>\n";

    static String config(int port)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<CapeConnect xmlns=\"http://www.jalmedex.com/capeconnect/40/config\">\n"
            + "  <ServletEngine>\n"
            + "    <protectedWebApp>root</protectedWebApp>\n"
            + "    <webappsDir>webapps</webappsDir>\n"
            + "    <webappDefaults>conf/web-defaults.xml</webappDefaults>\n"
            + "    <requestLogFile>logs/request.log</requestLogFile>\n"
            + "    <realmName>File</realmName>\n"
            + "    <httpListener>\n"
            + "      <property><name>port</name><value>" + port + "</value></property>\n"
            + "      <property><name>minThreads</name><value>2</value></property>\n"
            + "      <property><name>maxThreads</name><value>10</value></property>\n"
            + "    </httpListener>\n"
            + "  </ServletEngine>\n"
            + "</CapeConnect>\n";
    }

    @BeforeAll
    static void start() throws Exception
    {
        Files.createDirectories(home.resolve("conf"));
        Files.createDirectories(home.resolve("logs"));
        Files.createDirectories(home.resolve("temp"));
        Files.copy(SAMPLE_HOME.resolve("conf/web-defaults.xml"), home.resolve("conf/web-defaults.xml"));
        Path root = Files.createDirectories(home.resolve("webapps/root"));
        Files.writeString(root.resolve("index.html"), "<html><body>root page</body></html>");
        Path hello = Files.createDirectories(home.resolve("webapps/hello/WEB-INF"));
        Files.writeString(hello.resolve("web.xml"), String.format(HELLO_WEB_XML, "the folder app"));
        Files.writeString(home.resolve("webapps/hello/page.txt"), "a static page of hello");
        Path secure = Files.createDirectories(home.resolve("webapps/secure/WEB-INF"));
        Files.writeString(secure.resolve("web.xml"), SECURE_WEB_XML);
        Files.writeString(home.resolve("webapps/secure/data.txt"), "secret data");

        // the JAAS realm "File" the engine's realm logs in with: one user, ann / pw1
        savedJaas = TestServerHome.fileRealm(home.resolve("conf/users.xml"), "ann", "pw1");

        int port = TestServerHome.freePort();
        Files.writeString(home.resolve("conf/capeconnect.xml"), config(port));

        // the module, as the server's start loads a configured module
        ConfigStore store = TestServerHome.configStore(home);
        registry = new ModuleRegistryImpl(home.toString(), home.resolve("temp").toString());
        ModuleDefinition md = new ModuleDefinition();
        md.setName("ServletEngine");
        md.setClassName(ServletEngine.class.getName());
        md.setConfigClassName(ServletEngineParams.class.getName());
        registry.loadModule(md, store.getObject("ServletEngine", ServletEngineParams.class));
        engine = (ServletEngine) registry.getModule("ServletEngine");
        base = "http://127.0.0.1:" + port;
    }

    @AfterAll
    static void stop()
    {
        if (registry != null) {
            registry.shutdownModules();
        }
        Configuration.setConfiguration(savedJaas);
    }

    static String[] get(String url) throws Exception
    {
        return TestServerHome.http(url, null);
    }

    static String[] get(String url, String user) throws Exception
    {
        return TestServerHome.http(url, null, "Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
    }

    static Path war(String name, String greeter) throws IOException
    {
        Path war = home.resolve(name + ".war");
        try (OutputStream f = Files.newOutputStream(war); ZipOutputStream z = new ZipOutputStream(f)) {
            z.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
            z.write(String.format(HELLO_WEB_XML, greeter).getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
            z.putNextEntry(new ZipEntry("index.html"));
            z.write(("<html><body>" + name + " index</body></html>").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return war;
    }

    @Test
    void servesTheRootFolderAtSlashAndAFolderAppAtItsName() throws Exception
    {
        String[] r = get(base + "/index.html");
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("root page"), r[1]);

        r = get(base + "/hello/page.txt");
        assertEquals("200", r[0], r[1]);
        assertEquals("a static page of hello", r[1]);

        r = get(base + "/hello/hello?name=Ann");
        assertEquals("200", r[0], r[1]);
        assertEquals("hello Ann from the folder app", r[1]);

        assertTrue(Arrays.asList(engine.getContextList()).containsAll(Arrays.asList("/", "/hello")),
                   Arrays.toString(engine.getContextList()));
        assertTrue(engine.getBaseEndpoints()[0].endsWith(":" + base.substring(base.lastIndexOf(':') + 1) + "/"));

        // the requests are written to the request log
        Path log = home.resolve("logs/request.log");
        String text = "";
        for (int i = 0; i < 50 && !text.contains("/hello/page.txt"); i++) {
            Thread.sleep(100);
            text = Files.exists(log) ? Files.readString(log) : "";
        }
        assertTrue(text.contains("\"GET /hello/page.txt HTTP/1.1\" 200"), text);
    }

    @Test
    void aWarAddedAtRunTimeIsServedAndRemovedByItsPlainName() throws Exception
    {
        assertEquals("404", get(base + "/shop/hello?name=Bob")[0]);

        engine.addWebApplication("shop", war("shop", "the war app").toFile());
        assertTrue(Files.isRegularFile(home.resolve("webapps/shop.war")));
        String[] r = get(base + "/shop/hello?name=Bob");
        assertEquals("200", r[0], r[1]);
        assertEquals("hello Bob from the war app", r[1]);
        assertTrue(get(base + "/shop/")[1].contains("shop index"));

        assertTrue(engine.removeWebApplication("shop"));
        assertFalse(Files.exists(home.resolve("webapps/shop.war")));
        assertFalse(Arrays.asList(engine.getContextList()).contains("/shop"));
        assertEquals("404", get(base + "/shop/hello?name=Bob")[0]);
        assertFalse(engine.removeWebApplication("shop"));

        // protected and empty contexts are refused
        java.io.File war = war("other", "x").toFile();
        assertThrows(ServletEngineException.class, () -> engine.addWebApplication("root", war));
        assertThrows(ServletEngineException.class, () -> engine.addWebApplication(" ", war));
        assertThrows(ServletEngineException.class, () -> engine.removeWebApplication("/"));
        assertTrue(get(base + "/index.html")[1].contains("root page"));
    }

    @Test
    void aFolderAppAddedAtRunTimeIsRemovedByItsName() throws Exception
    {
        Path docs = Files.createDirectories(home.resolve("docs/WEB-INF"));
        Files.writeString(docs.resolve("web.xml"), String.format(HELLO_WEB_XML, "the docs folder"));
        engine.addWebApplication("docs", docs.getParent().toFile());
        assertEquals("200", get(base + "/docs/hello?name=Cy")[0]);

        assertTrue(engine.removeWebApplication("docs"));
        assertEquals("404", get(base + "/docs/hello?name=Cy")[0]);
    }

    @Test
    void aProtectedAppAsksForTheUserOfTheJaasRealm() throws Exception
    {
        assertEquals("401", get(base + "/secure/data.txt")[0]);
        assertEquals("401", get(base + "/secure/data.txt", "ann:wrong")[0]);
        assertEquals("401", get(base + "/secure/data.txt", "bob:pw1")[0]);
        String[] r = get(base + "/secure/data.txt", "ann:pw1");
        assertEquals("200", r[0], r[1]);
        assertEquals("secret data", r[1]);
        // the realm logged the user out after the request: the next one logs in again
        assertEquals("200", get(base + "/secure/data.txt", "ann:pw1")[0]);
    }

    @Test
    void aJspPageOfAnAppWithoutItsOwnJspMappingIsRunByTheDefaults() throws Exception
    {
        Files.writeString(home.resolve("webapps/hello/answer.jsp"), "answer <%= 6 * 7 %>");
        String[] r = get(base + "/hello/answer.jsp");
        assertEquals("200", r[0], r[1]);
        assertEquals("answer 42", r[1].trim());
    }
}
