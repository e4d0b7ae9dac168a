package com.jalmedex.capeconnect.wscall;

import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.UnaryOperator;

import org.mortbay.http.HttpServer;

/**
 * For the client-side tests: a server home made from the sample home, its modules loaded as the
 * server's start loads them, the sample service deployed with a given target object (the step
 * behind the Java class target provider's licence check) and the HTTP listener's work after its
 * licence check done on a free loopback port.
 */
public final class HelloServer
{
    public static final Path SAMPLE_HOME = Paths.get("004_jalmedex/src/main/home");
    public static final String WSDL_NS = "http://samples.jalmedex.com/hello.wsdl";
    public static final String NS = "capeconnect:hello:HelloService";

    public final ModuleRegistryImpl registry;
    public final String endpoint;
    public final HttpServer http;

    public HelloServer(Path home, Object target) throws Exception
    {
        this(home, target, UnaryOperator.identity());
    }

    /**
     * @param descriptor changes the sample service's ws-application.xml before it is deployed
     */
    public HelloServer(Path home, Object target, UnaryOperator<String> descriptor) throws Exception
    {
        Files.createDirectories(home.resolve("conf"));
        Files.createDirectories(home.resolve("temp"));
        Files.writeString(home.resolve("conf/capeconnect.xml"),
            Files.readString(SAMPLE_HOME.resolve("conf/capeconnect.xml"))
                 .replace("<publicDir>pub</publicDir>", "<publicDir>" + home.resolve("public") + "</publicDir>"));
        Path app = Files.createDirectories(home.resolve("webservices/hello"));
        for (String f : new String[] {"ws-application.xml", "hello.wsdl"}) {
            Files.copy(SAMPLE_HOME.resolve("webservices/hello/" + f), app.resolve(f));
        }
        Path descr = app.resolve("ws-application.xml");
        Files.writeString(descr, descriptor.apply(Files.readString(descr)));
        ConfigStore store = TestServerHome.configStore(home);
        registry = TestServerHome.loadModules(store, home);
        ((WSContainer) registry.getModule("WSContainer")).loadApplication("hello", target);

        int port = TestServerHome.freePort();
        http = TestServerHome.startHttp(store, registry, port);
        endpoint = "http://127.0.0.1:" + port + "/ccx/hello";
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
}
