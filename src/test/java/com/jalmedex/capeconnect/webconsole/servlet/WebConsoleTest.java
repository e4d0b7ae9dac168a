package com.jalmedex.capeconnect.webconsole.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.services.authentication.CCAuthenticateImpl;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.security.auth.login.Configuration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mortbay.http.HttpServer;

/**
 * The administrator's web console (011) with its message tag (012) runs as a web application in
 * the servlet engine module. Its login calls cc-authenticate, deployed from the console's own
 * service folder in the sample configuration behind the licence checks and reached on loopback.
 */
class WebConsoleTest
{
    static final Path CONSOLE = Paths.get("011_webconsole/src/main/webapp");

    @TempDir
    static Path home;

    static ModuleRegistryImpl adminRegistry;
    static HttpServer adminHttp;
    static ModuleRegistryImpl engineRegistry;
    static Configuration savedJaas;
    static String console;

    @BeforeAll
    static void start() throws Exception
    {
        savedJaas = TestServerHome.fileRealm(home.resolve("users.xml"), "admin", "secret");

        // the admin side: the sample modules, and cc-authenticate from the console's own service folder
        Path admin = home.resolve("admin");
        ConfigStore store = TestServerHome.sampleHome(admin);
        Path auth = admin.resolve("webservices/cc-authenticate");
        TestServerHome.copyTree(CONSOLE.resolve("WEB-INF/services/cc-authenticate"), auth);
        Files.writeString(auth.resolve("ws-application.xml"),
            Files.readString(auth.resolve("ws-application.xml")).replace("<initParams></initParams>",
                "<initParams><property><name>session.manager.module.name</name><value>SessionManager</value></property></initParams>"));
        adminRegistry = TestServerHome.loadModules(store, admin);
        ((WSContainer) adminRegistry.getModule("WSContainer")).loadApplication("cc-authenticate", new CCAuthenticateImpl());
        int adminPort = TestServerHome.freePort();
        adminHttp = TestServerHome.startHttp(store, adminRegistry, adminPort);

        // the console in the servlet engine, pointed at the admin side
        Path webapp = home.resolve("webapps/console");
        TestServerHome.copyTree(CONSOLE, webapp);
        Path webXml = webapp.resolve("WEB-INF/web.xml");
        Files.writeString(webXml, Files.readString(webXml).replace("http://localhost:8000/ccx/", "http://127.0.0.1:" + adminPort + "/ccx/"));
        Files.createDirectories(home.resolve("temp"));
        Files.createDirectories(home.resolve("conf"));
        Files.copy(TestServerHome.SAMPLE_HOME.resolve("conf/web-defaults.xml"), home.resolve("conf/web-defaults.xml"));
        engineRegistry = new ModuleRegistryImpl(home.toString(), home.resolve("temp").toString());
        int port = TestServerHome.freePort();
        TestServerHome.servletEngine(engineRegistry, port, "conf/web-defaults.xml", "request.log", "console");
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
    static String[] request(String url, String form, String cookie) throws Exception
    {
        String type = "application/x-www-form-urlencoded";
        String[] r = TestServerHome.http(url, form, cookie == null ? new String[] {"Content-Type", type}
                                                                   : new String[] {"Content-Type", type, "Cookie", cookie});
        return new String[] {r[0], r[1], r[3] == null ? cookie : r[3].split(";")[0]};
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
    void withoutPageOrSessionOrWithAWrongPasswordTheLoginPageComesBack() throws Exception
    {
        String[] r = request(console + "session", null, null);
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("window.top.document.location.href=\"login.jsp\""), r[1]);
        r = request(console + "session?page=index", null, null);
        assertTrue(r[1].contains("window.top.document.location.href=\"login.jsp\""), r[1]);

        r = request(console + "session", login("admin", "wrong"), null);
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

    @Test
    void theLoginGivesTheBrowserANewSession() throws Exception
    {
        String before = request(console + "login.jsp", null, null)[2];
        assertNotNull(before);
        String[] r = request(console + "session", login("admin", "secret"), before);
        assertTrue(r[1].contains("<title>Administrator console</title>"), r[1]);
        assertNotEquals(before, r[2]);
    }

    @Test
    void theFileChooserOpensAFolderWithAnAmpersandInItsName() throws Exception
    {
        Files.createDirectories(home.resolve("files/R&D/plans"));
        String cookie = request(console + "session", login("admin", "secret"), null)[2];
        request(console + "file.con?cdir=" + URLEncoder.encode(home.resolve("files").toString(), "UTF-8"), null, cookie);
        String page = request(console + "filemiddle.con", null, cookie)[1];
        // the browser follows the folder's link
        int at = page.indexOf("href=\"file.con?") + 6;
        request(console + page.substring(at, page.indexOf('"', at)).replace("&amp;", "&"), null, cookie);
        page = request(console + "filemiddle.con", null, cookie)[1];
        assertTrue(page.contains(">plans</a>"), page);
    }
}
