/*
 * Runs each offline configuration tool through its own entry point on a copy of the sample
 * capeconnect.xml in a fresh temporary folder per test. The result is read back through
 * FileConfigStore with the server's config classes, so the tests check stored objects, not XML
 * text. TargetProviderSetup is driven through an instance made by reflection because its main ends
 * the JVM. The packager and the descriptor writer produce a service folder, a .wsar archive and a
 * ws-application.xml, and these are parsed the same way.
 */
package com.jalmedex.capeconnect.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.configstore.impl.FileConfigStore;
import com.jalmedex.capeconnect.integration.IntegrationRegistryParams;
import com.jalmedex.capeconnect.server.ServerConfig;
import com.jalmedex.capeconnect.target.TargetManagerParams;
import com.jalmedex.capeconnect.target.TargetProviderDefinition;
import com.jalmedex.capeconnect.transport.manager.TransportListenerDefinition;
import com.jalmedex.capeconnect.transport.manager.TransportManagerParams;
import com.jalmedex.management.config.MonitorAgentConfig;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The offline configuration tools, each from its own entry point, on a copy of the sample server
 * configuration and the templates of the sample server home.
 */
class ConfigToolsTest
{
    /**
     * This path is relative, so the tests must run from the folder that holds 004_jalmedex.
     */
    static final Path HOME = Paths.get("004_jalmedex/src/main/home");
    static final Path TEMPLATES = HOME.resolve("templates");

    @TempDir
    Path dir;

    private Path sampleConfig() throws Exception
    {
        // Files.copy without options fails if the target exists, so each test may call this at
        // most once.
        return Files.copy(HOME.resolve("conf/capeconnect.xml"), dir.resolve("capeconnect.xml"));
    }

    private static FileConfigStore store(Path file) throws Exception
    {
        return new FileConfigStore(file.toUri().toURL());
    }

    /** TargetProviderSetup's main ends with System.exit, so its command runs on an instance. */
    private static void targetProviderSetup(String... args) throws Exception
    {
        // getDeclaredConstructor finds the no-argument constructor even if it is not public, and
        // setAccessible lets it be called.
        Constructor<TargetProviderSetup> c = TargetProviderSetup.class.getDeclaredConstructor();
        c.setAccessible(true);
        c.newInstance().executeCommand(args);
    }

    @Test
    void transportAddedFromTemplateIsReadBack() throws Exception
    {
        Path config = sampleConfig();
        // The arguments are the config file, the template file, the type, the template entry, the
        // new listener's name and name=value properties. The listener gets the template entry's
        // properties, such as the QueueConnectionFactory name, plus the one given here.
        TransportSetup.main(new String[] {config.toString(), TEMPLATES.resolve("transports.xml").toString(),
            "JMS", "JmsTransport", "OrdersJms", "capeconnect.jms.consumer.endpoint=jms:queue:orders"});

        TransportManagerParams params =
            (TransportManagerParams) store(config).getObject("TransportManager", TransportManagerParams.class);
        TransportListenerDefinition added = params.getTransportDefByName("OrdersJms");
        assertEquals("JMS", added.getType());
        assertEquals("jms:queue:orders", added.getProperties().get("capeconnect.jms.consumer.endpoint"));
        assertEquals("QueueConnectionFactory",
            added.getProperties().get("capeconnect.jms.connection.queueConnectionFactory"));
        // the listener the sample had is kept
        assertEquals("8000", params.getTransportDefByName("HttpTransport").getProperties().get("port"));

        // a type the template does not hold is refused and the file left as it was
        byte[] before = Files.readAllBytes(config);
        RuntimeException e = assertThrows(RuntimeException.class, () -> TransportSetup.main(new String[] {
            config.toString(), TEMPLATES.resolve("transports.xml").toString(), "HTTP", "JmsTransport", "x"}));
        // The message names the entry that was not found for the type HTTP.
        assertTrue(e.getMessage().contains("JmsTransport"), e.getMessage());
        assertArrayEquals(before, Files.readAllBytes(config));
    }

    @Test
    void targetProviderCopiedFromTemplateThenUpdated() throws Exception
    {
        Path config = sampleConfig();
        String templates = TEMPLATES.resolve("targetproviders.xml").toString();
        // The name " Orders " is stored trimmed, as the lookup by "Orders" shows. -i and -home add
        // an integration named Broker with that home folder, and the registry then holds exactly
        // one entry.
        targetProviderSetup("-configFile", config.toString(), "-templateFile", templates, "-template", "JMS",
            "-name", " Orders ", "-property", "java.naming.provider.url=vm://localhost?broker.persistent=false",
            "-i", "Broker", "-home", "/opt/broker");

        FileConfigStore read = store(config);
        TargetManagerParams targets = (TargetManagerParams) read.getObject("TargetManager", TargetManagerParams.class);
        TargetProviderDefinition orders = targets.getTargetProviderDefByName("Orders");
        // The class name comes from the template's JMS entry, not from the command line.
        assertEquals("com.jalmedex.capeconnect.target.provider.jms.JMSTargetProvider", orders.getClassName());
        assertEquals("vm://localhost?broker.persistent=false", orders.getProperties().get("java.naming.provider.url"));
        // The sample's JavaClass provider stays beside the new one.
        assertNotNull(targets.getTargetProviderDefByName("JavaClass"));
        IntegrationRegistryParams integrations =
            (IntegrationRegistryParams) read.getObject("IntegrationRegistry", IntegrationRegistryParams.class);
        assertEquals(1, integrations.getIntegrations().length);
        assertEquals("Broker", integrations.getIntegrations()[0].getName());
        assertEquals("/opt/broker", integrations.getIntegrations()[0].getHomeDir());

        // a second run with the same name updates the stored provider instead of copying the template
        targetProviderSetup("-configFile", config.toString(), "-templateFile", templates, "-template", "JMS",
            "-name", "Orders", "-property", "capeconnect.jms.connection.poolsize=3");
        orders = ((TargetManagerParams) store(config).getObject("TargetManager", TargetManagerParams.class))
            .getTargetProviderDefByName("Orders");
        // The new property is added while the first run's provider URL stays, so an update merges
        // properties instead of replacing them.
        assertEquals("3", orders.getProperties().get("capeconnect.jms.connection.poolsize"));
        assertEquals("vm://localhost?broker.persistent=false", orders.getProperties().get("java.naming.provider.url"));
    }

    @Test
    void monitoringAgentSetInServerConfig() throws Exception
    {
        Path config = sampleConfig();
        // The finder properties are split at ';' and each pair at its first '=', so "a=1;b=x=y"
        // gives a=1 and b=x=y, as the assert on b shows.
        MonitoringConfigSetup.main(new String[] {"-configFile", config.toString(), "-agentName", "agent1",
            "-agentMetaDataFile", "conf/meta.xml", "-agentComponentLoaderFile", "conf/loader.xml",
            "-agentMBeanServerFinderImplProps", "a=1;b=x=y"});

        ServerConfig server = (ServerConfig) store(config).getObject("ServerConfig", ServerConfig.class);
        MonitorAgentConfig agent = server.getMonitoringConfig().getAgentConfig();
        assertEquals("agent1", agent.getName());
        assertEquals("conf/meta.xml", agent.getRegistryMetaDataFile());
        assertEquals("conf/loader.xml", agent.getComponentLoaderConfigFile());
        assertEquals("x=y", agent.getMbeanServerFinder().getProperties().get("b"));
        // No option names the licences folder, so the tool must keep "licenses" when it rewrites
        // ServerConfig.
        assertEquals("licenses", server.getLicensesDir());
    }

    @Test
    void jmsServiceFolderPackaged() throws Exception
    {
        Path out = dir.resolve("out");
        Path wsar = dir.resolve("orders.wsar");
        // The arguments are the template folder, target name, destination type, destination name,
        // output folder, service name and an optional archive. " Queue " is trimmed and
        // lower-cased, giving the endpoint jms:queue:orders.in and the description "JMS Service
        // for Orders queue:orders.in".
        JMSServicePackager.main(new String[] {TEMPLATES.resolve("jms").toString(), "Orders", " Queue ", "orders.in",
            out.toString(), "OrdersService", wsar.toString()});

        ApplicationDescriptor desc = (ApplicationDescriptor) new FileConfigStore(
            out.resolve("ws-application.xml").toUri().toURL()).getObject("ws-application", ApplicationDescriptor.class);
        assertEquals("JMS Service for Orders queue:orders.in", desc.getDescription());
        assertEquals("Orders", desc.getAdapterParams().getTargetName());
        assertEquals("jms:queue:orders.in", desc.getAdapterParams().getProperties().get("capeconnect.jms.target.endpoint"));
        String wsdl = new String(Files.readAllBytes(out.resolve("JmsApp.wsdl")), StandardCharsets.UTF_8);
        // The service name is written into the service element of the template's WSDL.
        assertTrue(wsdl.contains("<service name=\"OrdersService\""), wsdl);
        // The archive is closed by try-with-resources before the temporary folder is removed.
        try (JarFile jar = new JarFile(wsar.toFile())) {
            assertNotNull(jar.getEntry("ws-application.xml"));
            assertNotNull(jar.getEntry("JmsApp.wsdl"));
        }
        // A destination type such as "mailbox" is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new JMSServicePackager().setDestinationType("mailbox"));
    }

    /**
     * This class is public and static so the writer can load it by its binary name and instantiate
     * it without an outer object.
     */
    public static class HelloDescriptorFactory implements ApplicationDescriptorFactory
    {
        public ApplicationDescriptor create()
        {
            // The target name JavaClass and the activation policy "request" checked below are not
            // passed here; the base factory fills them in.
            return BaseApplicationDescriptorFactory.create("hello.wsdl", "HelloServiceBinding",
                "com.jalmedex.capeconnect.samples.hello.HelloService", "Hello service", null);
        }
    }

    @Test
    void applicationDescriptorWrittenFromFactory() throws Exception
    {
        Path file = dir.resolve("hello/ws-application.xml");
        // The writer takes a factory class name and an output path. The hello folder is not made
        // beforehand, so this run creates it.
        ApplicationDescriptorWriter.main(new String[] {HelloDescriptorFactory.class.getName(), file.toString()});

        ApplicationDescriptor desc = (ApplicationDescriptor) new FileConfigStore(file.toUri().toURL())
            .getObject(ApplicationDescriptor.STORE_ID, ApplicationDescriptor.class);
        assertEquals("Hello service", desc.getDescription());
        assertEquals("hello.wsdl", desc.getWsdl().getLocation());
        assertEquals("HelloServiceBinding", desc.getWsdl().getTargetMappings()[0].getBindingName());
        assertEquals("JavaClass", desc.getAdapterParams().getTargetName());
        assertEquals("request", desc.getAdapterParams().getActivationConfig().getPolicy());
    }
}
