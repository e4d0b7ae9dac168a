package com.jalmedex.capeconnect.webconsole.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.security.authentication.file.FileLoader;
import com.jalmedex.capeconnect.services.authentication.CCAuthenticateImpl;
import com.jalmedex.capeconnect.servletengine.ServletEngine;
import com.jalmedex.capeconnect.servletengine.ServletEngineParams;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.transport.TransportHandlerImpl;
import com.jalmedex.capeconnect.transport.http.jetty.LoopbackHttp;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mortbay.http.HttpServer;

/**
 * The administrator's web console (011) with its message tag (012), shipped in
 * 011_webconsole/src/main/webapp, runs as a web application in the servlet engine module. Its
 * login calls the server's cc-authenticate service: that side is deployed behind its licence
 * checks (the service folder of the console's own descriptor and WSDL, with the service object,
 * the session manager and the file login module of the JAAS realm "File") and reached on loopback.
 */
class WebConsoleTest
{
    static final Path CONSOLE = Paths.get("011_webconsole/src/main/webapp");
    static final Path SAMPLE_HOME = Paths.get("004_jalmedex/src/main/home");

    @TempDir
    static Path home;

    static ModuleRegistryImpl adminRegistry;
    static HttpServer adminHttp;
    static ModuleRegistryImpl engineRegistry;
    static Configuration savedJaas;
    static String console;

    static void copyTree(Path from, Path to) throws IOException
    {
        try (Stream<Path> s = Files.walk(from)) {
            for (Iterator<Path> i = s.iterator(); i.hasNext();) {
                Path p = i.next();
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(t);
                } else {
                    Files.copy(p, t);
                }
            }
        }
    }

    static final String ADMIN_CONFIG =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<CapeConnect xmlns=\"http://www.jalmedex.com/capeconnect/40/config\">\n"
        + "  <ModuleDefinitions>\n"
        + module("IntegrationRegistry", "com.jalmedex.capeconnect.integration.IntegrationRegistry", "com.jalmedex.capeconnect.integration.IntegrationRegistryParams")
        + module("TargetManager", "com.jalmedex.capeconnect.target.TargetManager", "com.jalmedex.capeconnect.target.TargetManagerParams")
        + module("SessionManager", "com.jalmedex.capeconnect.security.session.SessionManager", "com.jalmedex.capeconnect.security.session.SessionManagerParams")
        + module("WSContainer", "com.jalmedex.capeconnect.wscontainer.WSContainer", "com.jalmedex.capeconnect.wscontainer.WSContainerParams")
        + module("TransportManager", "com.jalmedex.capeconnect.transport.manager.TransportManager", "com.jalmedex.capeconnect.transport.manager.TransportManagerParams")
        + "  </ModuleDefinitions>\n"
        + "  <IntegrationRegistry/>\n"
        + "  <TargetManager><integrationRef>IntegrationRegistry</integrationRef></TargetManager>\n"
        + "  <SessionManager><sessionTimeout>1800000</sessionTimeout>"
        + "<sessionStoreClass>com.jalmedex.capeconnect.security.session.impl.InMemorySessionStore</sessionStoreClass></SessionManager>\n"
        + "  <WSContainer><webservicesDir>webservices</webservicesDir><publicDir>public</publicDir>"
        + "<targetManagerRef>TargetManager</targetManagerRef><embedded>false</embedded></WSContainer>\n"
        + "  <TransportManager><integrationRef>IntegrationRegistry</integrationRef><wscontainerRef>WSContainer</wscontainerRef>\n"
        + "    <transport><name>HttpTransport</name><type>HTTP</type>"
        + "<listenerClass>com.jalmedex.capeconnect.transport.http.jetty.HttpListener</listenerClass>"
        + "<handlerClass>com.jalmedex.capeconnect.transport.TransportHandlerImpl</handlerClass>"
        + "<processorModuleName>WSContainer</processorModuleName><libraries/><useSecurityPolicy>false</useSecurityPolicy>"
        + "<properties><property><name>port</name><value>0</value></property></properties><enabled>true</enabled>"
        + "<requestHandlerRegistry/></transport>\n"
        + "  </TransportManager>\n"
        + "</CapeConnect>\n";

    static String module(String name, String cls, String cfg)
    {
        return "    <module><name>" + name + "</name><description>" + name + "</description><className>" + cls
            + "</className><configClassName>" + cfg + "</configClassName></module>\n";
    }

    @BeforeAll
    static void start() throws Exception
    {
        // the JAAS realm "File" of the admin side: one user, admin / secret
        Path users = home.resolve("users.xml");
        Files.writeString(users, "<users password_digest=\"MD5\"><user name=\"admin\" passphrase=\""
            + FileLoader.hashString(MessageDigest.getInstance("MD5"), "secret") + "\"/></users>");
        final Map<String, String> options = new HashMap<>();
        options.put("userDataFile", users.toString());
        savedJaas = Configuration.getConfiguration();
        Configuration.setConfiguration(new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name)
            {
                return "File".equals(name) ? new AppConfigurationEntry[] {new AppConfigurationEntry(
                    "com.jalmedex.capeconnect.security.authentication.spi.FileLoginModule",
                    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)} : null;
            }
        });

        // the admin side: its modules, and cc-authenticate from the console's own service folder
        Path admin = Files.createDirectories(home.resolve("admin"));
        Files.createDirectories(admin.resolve("temp"));
        Path auth = Files.createDirectories(admin.resolve("webservices/cc-authenticate"));
        Files.copy(CONSOLE.resolve("WEB-INF/services/cc-authenticate/cc-authenticate.wsdl"), auth.resolve("cc-authenticate.wsdl"));
        Files.writeString(auth.resolve("ws-application.xml"),
            Files.readString(CONSOLE.resolve("WEB-INF/services/cc-authenticate/ws-application.xml")).replace("<initParams></initParams>",
                "<initParams><property><name>session.manager.module.name</name><value>SessionManager</value></property></initParams>"));
        Files.writeString(admin.resolve("capeconnect.xml"), ADMIN_CONFIG);
        ConfigStore store = ConfigStore.getConfigStore(admin.resolve("capeconnect.xml").toUri().toURL());
        adminRegistry = TestServerHome.loadModules(store, admin);
        WSContainer container = (WSContainer) adminRegistry.getModule("WSContainer");
        container.loadApplication("cc-authenticate", new CCAuthenticateImpl());
        int adminPort = TestServerHome.freePort();
        Map props = new HashMap();
        props.put("port", String.valueOf(adminPort));
        props.put("context", "/ccx/*");
        props.put("minThreads", "2");
        props.put("maxThreads", "10");
        adminHttp = LoopbackHttp.start(new TransportHandlerImpl("HttpTransport", container,
            (TransportManager) adminRegistry.getModule("TransportManager")), props);

        // the console in the servlet engine, pointed at the admin side
        Path webapp = home.resolve("webapps/console");
        copyTree(CONSOLE, webapp);
        Path webXml = webapp.resolve("WEB-INF/web.xml");
        Files.writeString(webXml, Files.readString(webXml).replace("http://localhost:8000/ccx/", "http://127.0.0.1:" + adminPort + "/ccx/"));
        Files.createDirectories(home.resolve("conf"));
        Files.copy(SAMPLE_HOME.resolve("conf/web-defaults.xml"), home.resolve("conf/web-defaults.xml"));
        int port = TestServerHome.freePort();
        ServletEngineParams params = new ServletEngineParams();
        params.setWebappsDir("webapps");
        params.setWebappDefaults("conf/web-defaults.xml");
        params.setRequestLogFile("request.log");
        params.setRealmName("File");
        params.setProtectedWebApps(new String[] {"console"});
        Map listener = new HashMap();
        listener.put("port", String.valueOf(port));
        listener.put("minThreads", "2");
        listener.put("maxThreads", "10");
        params.setHttpListenerConfig(listener);
        Files.createDirectories(home.resolve("temp"));
        engineRegistry = new ModuleRegistryImpl(home.toString(), home.resolve("temp").toString());
        ServletEngine engine = new ServletEngine("ServletEngine");
        engineRegistry.registerModule(engine);
        engine.start(engineRegistry, params);
        console = "http://127.0.0.1:" + port + "/console/";
    }

    @AfterAll
    static void stop() throws Exception
    {
        if (engineRegistry != null) {
            engineRegistry.shutdownModules();
        }
        if (adminHttp != null) {
            adminHttp.stop(true);
        }
        if (adminRegistry != null) {
            adminRegistry.shutdownModules();
        }
        Configuration.setConfiguration(savedJaas);
    }

    /** code, body, session cookie */
    static String[] request(String url, String form, String cookie) throws IOException
    {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(b);
            in.close();
        }
        String setCookie = c.getHeaderField("Set-Cookie");
        return new String[] {String.valueOf(code), b.toString(StandardCharsets.UTF_8),
                             setCookie == null ? cookie : setCookie.split(";")[0]};
    }

    static String login(String user, String password) throws IOException
    {
        return "page=login&username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
    }

    @Test
    void theLoginPageAnswersWithTheTagsTexts() throws Exception
    {
        String[] r = request(console + "login.jsp", null, null);
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("<title>Administrator login</title>"), r[1]);
        assertTrue(r[1].contains("name=\"password\""), r[1]);

        // the error passed back by a refused login is shown, escaped
        r = request(console + "login.jsp?error=" + URLEncoder.encode("bad <b>", "UTF-8"), null, null);
        assertTrue(r[1].contains("The login was refused: bad &lt;b&gt;"), r[1]);
    }

    @Test
    void aRequestWithoutPageGoesToTheLoginPage() throws Exception
    {
        String[] r = request(console + "session", null, null);
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("window.top.document.location.href=\"login.jsp\""), r[1]);

        // a page without a session as well
        r = request(console + "session?page=index", null, null);
        assertTrue(r[1].contains("window.top.document.location.href=\"login.jsp\""), r[1]);
    }

    @Test
    void aWrongPasswordIsRefused() throws Exception
    {
        String[] r = request(console + "session", login("admin", "wrong"), null);
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("login.jsp?error="), r[1]);
        String error = URLDecoder.decode(r[1].substring(r[1].indexOf("error=") + 6, r[1].indexOf('"', r[1].indexOf("error="))), "UTF-8");
        // the refusal text of cc-authenticate, carried by the SOAP fault
        assertTrue(error.startsWith("Login refused for user admin from "), error);
        assertFalse(r[1].contains("Administrator console"), r[1]);

        // the session of the attempt is gone
        r = request(console + "session?page=index", null, r[2]);
        assertTrue(r[1].contains("window.top.document.location.href=\"login.jsp\""), r[1]);
    }

    @Test
    void theRightPasswordOpensTheSessionUntilLogout() throws Exception
    {
        String[] r = request(console + "session", login("admin", "secret"), null);
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("<title>Administrator console</title>"), r[1]);
        String cookie = r[2];
        assertNotNull(cookie);

        r = request(console + "session?page=index", null, cookie);
        assertTrue(r[1].contains("Administrator console"), r[1]);
        // pages under WEB-INF stay closed
        assertEquals("404", request(console + "session?page=WEB-INF/web", null, cookie)[0]);

        // the file chooser of the session
        r = request(console + "file.con?actionType=new", null, cookie);
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("<frame src=\"filetop.con\""), r[1]);
        r = request(console + "filemiddle.con", null, cookie);
        assertEquals("200", r[0], r[1]);

        r = request(console + "session?page=logout", null, cookie);
        assertTrue(r[1].contains("window.top.document.location.href=\"login.jsp\""), r[1]);
        r = request(console + "session?page=index", null, cookie);
        assertFalse(r[1].contains("Administrator console"), r[1]);
    }
}
