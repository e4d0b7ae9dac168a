package com.jalmedex.capeconnect.transport;

import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.ModuleDefinition;
import com.jalmedex.capeconnect.module.ModuleDefinitions;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.security.principal.CallerIdentity;
import com.jalmedex.capeconnect.security.session.SessionManager;
import com.jalmedex.capeconnect.transport.http.jetty.LoopbackHttp;
import com.jalmedex.capeconnect.transport.manager.TransportListenerDefinition;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.capeconnect.transport.manager.TransportManagerParams;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

import org.mortbay.http.HttpServer;

/**
 * For the transport tests: a server home made from the sample home, with extra transport
 * definitions in the TransportManager part of its configuration. The modules are loaded as the
 * server's start loads them; the sample service is then deployed with its target object (the
 * step behind the Java class target provider's licence check).
 */
public final class TestServerHome
{
    public static final Path SAMPLE_HOME = Paths.get("004_jalmedex/src/main/home");
    public static final String HELLO_NS = "capeconnect:hello:HelloService";

    public final Path home;
    public final ModuleRegistryImpl registry;
    public final ConfigStore store;
    private HttpServer http;
    private String endpoint;

    /**
     * @param home            an empty folder
     * @param transportsXml   &lt;transport&gt; elements added to the TransportManager's config
     * @param interceptorsXml the WSContainer's global &lt;interceptors&gt; element, or null
     */
    public TestServerHome(Path home, String transportsXml, String interceptorsXml) throws Exception
    {
        this(home, transportsXml, interceptorsXml, null);
    }

    /**
     * @param appInterceptorsXml the sample service's own &lt;interceptors&gt; element, or null
     */
    public TestServerHome(Path home, String transportsXml, String interceptorsXml, String appInterceptorsXml)
        throws Exception
    {
        this.home = home;
        Files.createDirectories(home.resolve("conf"));
        Files.createDirectories(home.resolve("temp"));
        String config = Files.readString(SAMPLE_HOME.resolve("conf/capeconnect.xml"))
            .replace("<publicDir>pub</publicDir>", "<publicDir>" + home.resolve("public") + "</publicDir>")
            .replace("</TransportManager>", transportsXml + "\n  </TransportManager>");
        if (interceptorsXml != null) {
            config = config.replace("<embedded>false</embedded>", "<embedded>false</embedded>\n" + interceptorsXml);
        }
        Files.writeString(home.resolve("conf/capeconnect.xml"), config);
        Path app = Files.createDirectories(home.resolve("webservices/hello"));
        for (String f : new String[] {"ws-application.xml", "hello.wsdl"}) {
            Files.copy(SAMPLE_HOME.resolve("webservices/hello/" + f), app.resolve(f));
        }
        if (appInterceptorsXml != null) {
            Path descr = app.resolve("ws-application.xml");
            Files.writeString(descr, Files.readString(descr).replace("<interceptors></interceptors>", appInterceptorsXml));
        }

        store = configStore(home);
        registry = loadModules(store, home);
        container().loadApplication("hello", new HelloService());
    }

    /** The configuration conf/capeconnect.xml of a server home. */
    public static ConfigStore configStore(Path home) throws Exception
    {
        return ConfigStore.getConfigStore(home.resolve("conf/capeconnect.xml").toUri().toURL());
    }

    /** The modules of a configuration, loaded as ServerImpl.start() loads them, with home/temp as temp folder. */
    public static ModuleRegistryImpl loadModules(ConfigStore store, Path home) throws Exception
    {
        return loadModules(store, home.toString(), home.resolve("temp").toString());
    }

    /** The modules of a configuration, loaded as ServerImpl.start() loads them. */
    public static ModuleRegistryImpl loadModules(ConfigStore store, String home, String temp) throws Exception
    {
        ModuleRegistryImpl registry = new ModuleRegistryImpl(home, temp);
        registry.registerModule(store);
        ModuleDefinitions defs = (ModuleDefinitions) store.getObject("ModuleDefinitions", ModuleDefinitions.class);
        for (Iterator i = defs.getIterator(); i.hasNext();) {
            ModuleDefinition md = (ModuleDefinition) i.next();
            registry.loadModule(md, store.getObject(md.getName(), Class.forName(md.getConfigClassName())));
        }
        return registry;
    }

    public static int freePort() throws Exception
    {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * The work the first transport listener of the configuration does after its licence check
     * (as HttpListener.init does), on the given loopback port.
     */
    public static HttpServer startHttp(ConfigStore store, ModuleRegistryImpl registry, int port) throws Exception
    {
        TransportManagerParams tmp = (TransportManagerParams) store.getObject("TransportManager", TransportManagerParams.class);
        TransportListenerDefinition def = tmp.getTransportDefs()[0];
        Map props = new HashMap(def.getProperties());
        props.put("port", String.valueOf(port));
        return LoopbackHttp.start(new TransportHandlerImpl(def.getName(), (WSContainer) registry.getModule("WSContainer"),
            (TransportManager) registry.getModule("TransportManager")), props);
    }

    public WSContainer container()
    {
        return (WSContainer) registry.getModule("WSContainer");
    }

    public TransportManager transportManager()
    {
        return (TransportManager) registry.getModule("TransportManager");
    }

    public void stop() throws Exception
    {
        if (http != null) {
            http.stop(true);
        }
        registry.shutdownModules();
    }

    /**
     * Posts a SOAP request to the sample service through the HTTP transport of the sample
     * configuration (joined on loopback behind its licence check, as HttpListener.init does) and
     * returns the answer's text.
     */
    public String callHttp(String envelope) throws Exception
    {
        if (http == null) {
            Map props = new HashMap(transportManager().getTransportDefinitionByName("HttpTransport").getProperties());
            props.put("port", String.valueOf(freePort()));
            http = LoopbackHttp.start(new TransportHandlerImpl("HttpTransport", container(), transportManager()), props);
            endpoint = "http://127.0.0.1:" + props.get("port") + "/ccx/hello";
        }
        HttpURLConnection c = (HttpURLConnection) new URL(endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        c.setRequestProperty("SOAPAction", "\"\"");
        try (OutputStream out = c.getOutputStream()) {
            out.write(envelope.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        in.transferTo(b);
        return b.toString(StandardCharsets.UTF_8);
    }

    /** An &lt;interceptor&gt; element of a configuration. */
    public static String interceptor(String name, Class cls, String type, String... props)
    {
        StringBuilder b = new StringBuilder("<interceptor><name>").append(name).append("</name><className>")
            .append(cls.getName()).append("</className><type>").append(type).append("</type><properties>");
        for (int i = 0; i < props.length; i += 2) {
            b.append("<property><name>").append(props[i]).append("</name><value>").append(props[i + 1])
             .append("</value></property>");
        }
        return b.append("</properties><required>true</required></interceptor>").toString();
    }

    public static String envelope(String body)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
    }

    public static String sayHello(String name)
    {
        return envelope("<h:sayHello xmlns:h=\"" + HELLO_NS + "\"><arg0>" + name + "</arg0></h:sayHello>");
    }

    /** A server home with the sample configuration as it ships and the named service folders of the sample home. */
    public static ConfigStore sampleHome(Path home, String... apps) throws Exception
    {
        Files.createDirectories(home.resolve("temp"));
        Files.createDirectories(home.resolve("conf"));
        Files.copy(SAMPLE_HOME.resolve("conf/capeconnect.xml"), home.resolve("conf/capeconnect.xml"));
        for (String app : apps) {
            Path dir = Files.createDirectories(home.resolve("webservices/" + app));
            try (Stream<Path> files = Files.list(SAMPLE_HOME.resolve("webservices/" + app))) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    Files.copy(f, dir.resolve(f.getFileName()));
                }
            }
        }
        return configStore(home);
    }

    /**
     * Posts a SOAP request with the given body to a URL, with the session ticket of the
     * administrator that cc-authenticate gives after the login; returns the status and the answer.
     */
    public static String[] callAsAdmin(ModuleRegistryImpl registry, String url, String body) throws Exception
    {
        String ticket = ((SessionManager) registry.getModule("SessionManager"))
            .createSession(new CallerIdentity("admin"), InetAddress.getByName("127.0.0.1")).getSessionTicket();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        c.setRequestProperty("SOAPAction", "\"\"");
        try (OutputStream out = c.getOutputStream()) {
            out.write(envelope(body).replace("<soapenv:Body>", "<soapenv:Header><ccsec:sessionContext"
                + " xmlns:ccsec=\"http://www.jalmedex.com/XMLSchemas/security2.0/\"><ticket>" + ticket
                + "</ticket></ccsec:sessionContext></soapenv:Header><soapenv:Body>").getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        return new String[] {String.valueOf(c.getResponseCode()), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
    }
}
