package com.jalmedex.capeconnect.transport;

import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.ModuleDefinition;
import com.jalmedex.capeconnect.module.ModuleDefinitions;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.security.authentication.file.FileLoader;
import com.jalmedex.capeconnect.security.principal.CallerIdentity;
import com.jalmedex.capeconnect.security.session.SessionManager;
import com.jalmedex.capeconnect.servletengine.ServletEngine;
import com.jalmedex.capeconnect.servletengine.ServletEngineParams;
import com.jalmedex.capeconnect.transport.http.jetty.LoopbackHttp;
import com.jalmedex.capeconnect.transport.manager.TransportListenerDefinition;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.capeconnect.transport.manager.TransportManagerParams;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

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
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.stream.Stream;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import org.mortbay.http.HttpServer;

/**
 * For the server tests: a server home made from the sample home, with extra transport
 * definitions in the TransportManager part of its configuration. The modules are loaded as the
 * server's start loads them; the sample service is then deployed with its target object (the
 * step behind the Java class target provider's licence check).
 */
public final class TestServerHome
{
    public static final Path SAMPLE_HOME = Paths.get("004_jalmedex/src/main/home");
    public static final String HELLO_NS = "capeconnect:hello:HelloService";
    public static final String WSDL_NS = "http://samples.jalmedex.com/hello.wsdl";

    public final Path home;
    public final ModuleRegistryImpl registry;
    public final ConfigStore store;
    private HttpServer http;
    private String endpoint;

    /** The sample home with the sample service deployed with the given target object. */
    public TestServerHome(Path home, Object target) throws Exception
    {
        this(home, "", null, target, UnaryOperator.identity());
    }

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
     * @param appInterceptorsXml the sample service's own &lt;interceptors&gt; element in place of the shipped one, or null
     */
    public TestServerHome(Path home, String transportsXml, String interceptorsXml, String appInterceptorsXml)
        throws Exception
    {
        this(home, transportsXml, interceptorsXml, new HelloService(),
             d -> appInterceptorsXml == null ? d
                 : d.replaceFirst("(?s)<interceptors>.*</interceptors>", Matcher.quoteReplacement(appInterceptorsXml)));
    }

    /**
     * @param descriptor changes the sample service's ws-application.xml before it is deployed
     */
    public TestServerHome(Path home, String transportsXml, String interceptorsXml, Object target,
                          UnaryOperator<String> descriptor) throws Exception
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
        Files.copy(SAMPLE_HOME.resolve("webservices/hello/hello.wsdl"), app.resolve("hello.wsdl"));
        Files.writeString(app.resolve("ws-application.xml"),
            descriptor.apply(Files.readString(SAMPLE_HOME.resolve("webservices/hello/ws-application.xml"))));

        store = configStore(home);
        registry = loadModules(store, home);
        container().loadApplication("hello", target);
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

    /** The HTTP transport of the sample configuration, started on loopback at the first call. */
    public HttpServer http() throws Exception
    {
        if (http == null) {
            int port = freePort();
            http = startHttp(store, registry, port);
            endpoint = "http://127.0.0.1:" + port + "/ccx/hello";
        }
        return http;
    }

    /** The sample service's URL on {@link #http()}. */
    public String endpoint() throws Exception
    {
        http();
        return endpoint;
    }

    /** Posts a SOAP request to the sample service over {@link #http()}; returns the answer's text. */
    public String callHttp(String envelope) throws Exception
    {
        return post(endpoint(), envelope)[1];
    }

    /**
     * An HTTP request (a POST of the body unless it is null) with the given header names and
     * values, redirects not followed; returns the status, the answer, its type and its Set-Cookie.
     */
    public static String[] http(String url, String body, String... headers) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        for (int i = 0; i < headers.length; i += 2) {
            c.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        return new String[] {String.valueOf(c.getResponseCode()),
            in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8),
            String.valueOf(c.getContentType()), c.getHeaderField("Set-Cookie")};
    }

    /** Posts a SOAP request to a URL; returns the status and the answer. */
    public static String[] post(String url, String envelope) throws Exception
    {
        return http(url, envelope, "Content-Type", "text/xml; charset=utf-8", "SOAPAction", "\"\"");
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
        return envelope("", body);
    }

    /** A SOAP envelope with the given header entries (no header when empty) and body. */
    public static String envelope(String header, String body)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + (header.isEmpty() ? "" : "<soapenv:Header>" + header + "</soapenv:Header>")
            + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
    }

    /** The header entry that carries a session ticket of cc-authenticate. */
    public static String ticketHeader(String ticket)
    {
        return "<ccsec:sessionContext xmlns:ccsec=\"http://www.jalmedex.com/XMLSchemas/security2.0/\"><ticket>"
            + ticket + "</ticket></ccsec:sessionContext>";
    }

    public static String sayHello(String name)
    {
        return envelope("<h:sayHello xmlns:h=\"" + HELLO_NS + "\"><arg0>" + name + "</arg0></h:sayHello>");
    }

    /**
     * A server home with the sample configuration as it ships, its public folder (named by its
     * path in the home, where the services write their logs) and the named service folders of the
     * sample home.
     */
    public static ConfigStore sampleHome(Path home, String... apps) throws Exception
    {
        Files.createDirectories(home.resolve("temp"));
        Files.createDirectories(home.resolve("conf"));
        Files.writeString(home.resolve("conf/capeconnect.xml"), Files.readString(SAMPLE_HOME.resolve("conf/capeconnect.xml"))
            .replace("<publicDir>pub</publicDir>", "<publicDir>" + home.resolve("pub") + "</publicDir>"));
        copyTree(SAMPLE_HOME.resolve("pub"), home.resolve("pub"));
        for (String app : apps) {
            copyTree(SAMPLE_HOME.resolve("webservices/" + app), home.resolve("webservices/" + app));
        }
        return configStore(home);
    }

    /** Copies a folder with all it holds. */
    public static void copyTree(Path from, Path to) throws Exception
    {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(t);
                } else {
                    Files.copy(p, t);
                }
            }
        }
    }

    /**
     * Posts a SOAP request with the given body to a URL, with the session ticket of the
     * administrator that cc-authenticate gives after the login; returns the status and the answer.
     */
    public static String[] callAsAdmin(ModuleRegistryImpl registry, String url, String body) throws Exception
    {
        String ticket = ((SessionManager) registry.getModule("SessionManager"))
            .createSession(new CallerIdentity("admin"), InetAddress.getByName("127.0.0.1")).getSessionTicket();
        return post(url, envelope(ticketHeader(ticket), body));
    }

    /**
     * The JAAS realm "File" (the file login module) over a users file written with the given
     * names and passwords; returns the configuration it replaces.
     */
    public static Configuration fileRealm(Path users, String... namesAndPasswords) throws Exception
    {
        StringBuilder b = new StringBuilder("<users password_digest=\"MD5\">");
        for (int i = 0; i < namesAndPasswords.length; i += 2) {
            b.append("<user name=\"").append(namesAndPasswords[i]).append("\" passphrase=\"")
             .append(FileLoader.hashString(MessageDigest.getInstance("MD5"), namesAndPasswords[i + 1])).append("\"/>");
        }
        Files.writeString(users, b.append("</users>"));
        Map<String, String> options = Map.of("userDataFile", users.toString());
        Configuration saved = Configuration.getConfiguration();
        Configuration.setConfiguration(new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name)
            {
                return "File".equals(name) ? new AppConfigurationEntry[] {new AppConfigurationEntry(
                    "com.jalmedex.capeconnect.security.authentication.spi.FileLoginModule",
                    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)} : null;
            }
        });
        return saved;
    }

    /**
     * The servlet engine module, started as the server starts it, serving the registry home's
     * webapps folder on the given loopback port with the realm "File".
     */
    public static ServletEngine servletEngine(ModuleRegistryImpl registry, int port, String defaults, String requestLog,
                                              String... protectedApps) throws Exception
    {
        ServletEngineParams params = new ServletEngineParams();
        params.setWebappsDir("webapps");
        params.setWebappDefaults(defaults);
        params.setRequestLogFile(requestLog);
        params.setRealmName("File");
        params.setProtectedWebApps(protectedApps);
        params.setHttpListenerConfig(new HashMap(Map.of("port", String.valueOf(port), "minThreads", "2", "maxThreads", "10")));
        ServletEngine engine = new ServletEngine("ServletEngine");
        registry.registerModule(engine);
        engine.start(registry, params);
        return engine;
    }
}
