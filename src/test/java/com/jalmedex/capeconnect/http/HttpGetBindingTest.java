package com.jalmedex.capeconnect.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mortbay.http.HttpServer;

/**
 * A service whose WSDL has an HTTP GET binding, called with plain GET requests through
 * the HTTP transport of the sample configuration, whose request handlers include the binding's
 * handler; and the files that transport serves from the sample home's public folder. The
 * HTTP listener's licence check stays in force and the test joins the server behind it, as
 * HttpListener.init does.
 */
class HttpGetBindingTest
{
    @TempDir
    static Path home;

    static ModuleRegistryImpl registry;
    static HttpServer http;
    static String base;

    @BeforeAll
    static void start() throws Exception
    {
        // the sample configuration with the sample home's public folder; its relative MIME types
        // file is found from the sample home, as when the server runs there
        System.setProperty("cc.root.dir", TestServerHome.SAMPLE_HOME.toAbsolutePath().toString());
        ConfigStore store = TestServerHome.sampleHome(home);
        Path app = Files.createDirectories(home.resolve("webservices/hellohttp"));
        for (String f : new String[] {"ws-application.xml", "hellohttp.wsdl"}) {
            Files.copy(Paths.get("src/test/resources/httpbinding", f), app.resolve(f));
        }
        registry = TestServerHome.loadModules(store, home);
        ((WSContainer) registry.getModule("WSContainer")).loadApplication("hellohttp", new HelloService());

        int port = TestServerHome.freePort();
        http = TestServerHome.startHttp(store, registry, port);
        base = "http://127.0.0.1:" + port + "/ccx/hellohttp/";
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
    }

    static String[] get(String url) throws Exception
    {
        return TestServerHome.http(url, null);
    }

    @Test
    void getsCallTheOperationsWithArgumentsInTheQueryOrThePath() throws Exception
    {
        String[] r = get(base + "sayHello?arg0=GET%20binding");
        assertEquals("200", r[0], r[1]);
        assertTrue(r[2].startsWith("text/plain"), r[2]);
        assertEquals("Hello, GET binding!", r[1]);

        // arguments in the path are replaced and converted
        r = get(base + "add/40/2");
        assertEquals("200", r[0], r[1]);
        assertTrue(r[2].startsWith("text/xml"), r[2]);
        assertTrue(r[1].matches("(?s).*>\\s*42\\s*<.*"), r[1]);

        // a method that throws gives an error status; an unknown location is not the binding's request
        r = get(base + "sayHello?arg0=%20");
        assertTrue(Integer.parseInt(r[0]) >= 400, r[0] + " " + r[1]);
        assertTrue(r[1].contains("a name is required"), r[1]);
        assertEquals("404", get(base + "noSuchOperation?x=1")[0]);
    }

    @Test
    void thePublicFolderOfTheSampleHomeServesItsSchemasLogStylesheetAndBadRequestPage() throws Exception
    {
        String ccx = base.replace("hellohttp/", "");
        String[] r = get(ccx + "schemas/wsrouting.xsd");
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("http://schemas.xmlsoap.org/rp"), r[1]);
        // typed by the transport's MIME types file, as are the stylesheets a browser applies to log pages
        assertTrue(r[2].startsWith("text/xml"), r[2]);
        assertTrue(get(ccx + "stylesheets/trace-logfile.xsl")[2].startsWith("text/xml"));

        // the stylesheets that ?trace and ?log pages name (the first imports the second) make a page of a log
        StringWriter page = new StringWriter();
        TransformerFactory.newInstance().newTransformer(new StreamSource(ccx + "stylesheets/trace-logfile.xsl")).transform(
            new StreamSource(new StringReader("<ws-errorlog><description>Log of hello</description><logEntries>"
                + "<logEntry><timeStamp>12:00</timeStamp><soapRequest>m1_request.xml</soapRequest></logEntry>"
                + "</logEntries></ws-errorlog>")), new StreamResult(page));
        assertTrue(page.toString().contains("<h1>Log of hello</h1>"), page.toString());
        assertTrue(page.toString().contains("m1_request.xml"), page.toString());

        // the context itself is sent to the bad request page
        HttpURLConnection c = (HttpURLConnection) new URL(ccx).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getURL().getPath().endsWith("/ccx/badrequest/index.html"), c.getURL().toString());
        assertTrue(c.getContentType().startsWith("text/html"), c.getContentType());
    }
}
