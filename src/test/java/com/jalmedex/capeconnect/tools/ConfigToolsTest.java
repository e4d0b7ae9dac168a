package com.jalmedex.capeconnect.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.configstore.impl.FileConfigStore;
import com.jalmedex.capeconnect.integration.IntegrationRegistryParams;
import com.jalmedex.capeconnect.server.ServerConfig;
import com.jalmedex.capeconnect.target.TargetManagerParams;
import com.jalmedex.capeconnect.target.TargetProviderDefinition;
import com.jalmedex.capeconnect.transport.file.server.FileDropTransportListener;
import com.jalmedex.capeconnect.transport.manager.TransportListenerDefinition;
import com.jalmedex.capeconnect.transport.manager.TransportManagerParams;
import com.jalmedex.management.config.MonitorAgentConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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
    static final Path HOME = Paths.get("004_jalmedex/src/main/home");
    static final Path TEMPLATES = HOME.resolve("templates");

    @TempDir
    Path dir;

    private Path sampleConfig() throws Exception
    {
        return Files.copy(HOME.resolve("conf/capeconnect.xml"), dir.resolve("capeconnect.xml"));
    }

    private static FileConfigStore store(Path file) throws Exception
    {
        return new FileConfigStore(file.toUri().toURL());
    }

    /** TargetProviderSetup's main ends with System.exit, so its command runs on an instance. */
    private static void targetProviderSetup(String... args) throws Exception
    {
        Constructor<TargetProviderSetup> c = TargetProviderSetup.class.getDeclaredConstructor();
        c.setAccessible(true);
        c.newInstance().executeCommand(args);
    }

    @Test
    void transportAddedFromTemplateIsReadBack() throws Exception
    {
        Path config = sampleConfig();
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
    }

    @Test
    void fileDropTransportFromTemplateStartsOnAFolder() throws Exception
    {
        Path config = sampleConfig();
        TransportSetup.main(new String[] {config.toString(), TEMPLATES.resolve("transports.xml").toString(),
            "FILE", "FileDropTransport", "Drop", "jalmedex.file.drop.InputDirectory=" + dir.resolve("in"),
            "jalmedex.file.drop.OutputDirectory=" + dir.resolve("out"),
            "jalmedex.file.drop.FailedDirectory=" + dir.resolve("failed")});
        TransportManagerParams params =
            (TransportManagerParams) store(config).getObject("TransportManager", TransportManagerParams.class);

        // the template's MIME types map is found under the server home
        String previous = System.setProperty("cc.root.dir", HOME.toAbsolutePath().toString());
        FileDropTransportListener listener = new FileDropTransportListener();
        try {
            listener.init("Drop", null, params.getTransportDefByName("Drop").getProperties(),
                getClass().getClassLoader());
            listener.start();
            assertTrue(listener.isStarted());
            assertTrue(Files.isDirectory(dir.resolve("in")));
        } finally {
            listener.stop();
            if (previous == null) {
                System.clearProperty("cc.root.dir");
            } else {
                System.setProperty("cc.root.dir", previous);
            }
        }
    }

    @Test
    void unknownTransportTemplateIsRefusedAndConfigLeftAlone() throws Exception
    {
        Path config = sampleConfig();
        byte[] before = Files.readAllBytes(config);
        RuntimeException e = assertThrows(RuntimeException.class, () -> TransportSetup.main(new String[] {
            config.toString(), TEMPLATES.resolve("transports.xml").toString(), "HTTP", "JmsTransport", "x"}));
        assertTrue(e.getMessage().contains("JmsTransport"), e.getMessage());
        assertArrayEquals(before, Files.readAllBytes(config));
    }

    @Test
    void targetProviderCopiedFromTemplateThenUpdated() throws Exception
    {
        Path config = sampleConfig();
        String templates = TEMPLATES.resolve("targetproviders.xml").toString();
        targetProviderSetup("-configFile", config.toString(), "-templateFile", templates, "-template", "JMS",
            "-name", " Orders ", "-property", "java.naming.provider.url=vm://localhost?broker.persistent=false",
            "-i", "Broker", "-home", "/opt/broker");

        FileConfigStore read = store(config);
        TargetManagerParams targets = (TargetManagerParams) read.getObject("TargetManager", TargetManagerParams.class);
        TargetProviderDefinition orders = targets.getTargetProviderDefByName("Orders");
        assertEquals("com.jalmedex.capeconnect.target.provider.jms.JMSTargetProvider", orders.getClassName());
        assertEquals("vm://localhost?broker.persistent=false", orders.getProperties().get("java.naming.provider.url"));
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
        assertEquals("3", orders.getProperties().get("capeconnect.jms.connection.poolsize"));
        assertEquals("vm://localhost?broker.persistent=false", orders.getProperties().get("java.naming.provider.url"));
    }

    @Test
    void missingOrUnknownArgumentPrintsUsage() throws Exception
    {
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true, "UTF-8"));
        try {
            Exception missing = assertThrows(Exception.class,
                () -> targetProviderSetup("-configFile", "c.xml", "-templateFile", "t.xml"));
            assertEquals("missing argument: -template", missing.getMessage());
            Exception unknown = assertThrows(Exception.class, () -> targetProviderSetup("-bogus"));
            assertEquals("unknown argument: -bogus", unknown.getMessage());
        } finally {
            System.setErr(err);
        }
        String usage = buf.toString("UTF-8");
        assertTrue(usage.contains("Target Provider Setup Tool v1.0"), usage);
        assertTrue(usage.contains("-templateFile"), usage);
    }

    @Test
    void monitoringAgentSetInServerConfig() throws Exception
    {
        Path config = sampleConfig();
        MonitoringConfigSetup.main(new String[] {"-configFile", config.toString(), "-agentName", "agent1",
            "-agentMetaDataFile", "conf/meta.xml", "-agentComponentLoaderFile", "conf/loader.xml",
            "-agentMBeanServerFinderImplProps", "a=1;b=x=y"});

        ServerConfig server = (ServerConfig) store(config).getObject("ServerConfig", ServerConfig.class);
        MonitorAgentConfig agent = server.getMonitoringConfig().getAgentConfig();
        assertEquals("agent1", agent.getName());
        assertEquals("conf/meta.xml", agent.getRegistryMetaDataFile());
        assertEquals("conf/loader.xml", agent.getComponentLoaderConfigFile());
        assertEquals("x=y", agent.getMbeanServerFinder().getProperties().get("b"));
        assertEquals("licenses", server.getLicensesDir());
    }

    @Test
    void jmsServiceFolderPackaged() throws Exception
    {
        Path out = dir.resolve("out");
        Path wsar = dir.resolve("orders.wsar");
        JMSServicePackager.main(new String[] {TEMPLATES.resolve("jms").toString(), "Orders", " Queue ", "orders.in",
            out.toString(), "OrdersService", wsar.toString()});

        ApplicationDescriptor desc = (ApplicationDescriptor) new FileConfigStore(
            out.resolve("ws-application.xml").toUri().toURL()).getObject("ws-application", ApplicationDescriptor.class);
        assertEquals("JMS Service for Orders queue:orders.in", desc.getDescription());
        assertEquals("Orders", desc.getAdapterParams().getTargetName());
        assertEquals("jms:queue:orders.in", desc.getAdapterParams().getProperties().get("capeconnect.jms.target.endpoint"));
        String wsdl = new String(Files.readAllBytes(out.resolve("JmsApp.wsdl")), StandardCharsets.UTF_8);
        assertTrue(wsdl.contains("<service name=\"OrdersService\""), wsdl);
        try (JarFile jar = new JarFile(wsar.toFile())) {
            assertNotNull(jar.getEntry("ws-application.xml"));
            assertNotNull(jar.getEntry("JmsApp.wsdl"));
        }
    }

    @Test
    void jmsDestinationChecked()
    {
        JMSServicePackager packager = new JMSServicePackager();
        assertThrows(IllegalArgumentException.class, () -> packager.setDestinationType("mailbox"));
        assertThrows(IllegalArgumentException.class, () -> packager.setDestinationName("queue:orders"));
        assertThrows(IllegalArgumentException.class, () -> packager.setDestinationName(" "));
    }

    public static class HelloDescriptorFactory implements ApplicationDescriptorFactory
    {
        public ApplicationDescriptor create()
        {
            return BaseApplicationDescriptorFactory.create("hello.wsdl", "HelloServiceBinding",
                "com.jalmedex.capeconnect.samples.hello.HelloService", "Hello service", null);
        }
    }

    @Test
    void applicationDescriptorWrittenFromFactory() throws Exception
    {
        Path file = dir.resolve("hello/ws-application.xml");
        ApplicationDescriptorWriter.main(new String[] {HelloDescriptorFactory.class.getName(), file.toString()});

        ApplicationDescriptor desc = (ApplicationDescriptor) new FileConfigStore(file.toUri().toURL())
            .getObject(ApplicationDescriptor.STORE_ID, ApplicationDescriptor.class);
        assertEquals("Hello service", desc.getDescription());
        assertEquals("hello.wsdl", desc.getWsdl().getLocation());
        assertEquals("HelloServiceBinding", desc.getWsdl().getTargetMappings()[0].getBindingName());
        assertEquals("JavaClass", desc.getAdapterParams().getTargetName());
        assertEquals("request", desc.getAdapterParams().getActivationConfig().getPolicy());
    }

    @Test
    void versionPrintsProductInfo() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            Version.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = buf.toString("UTF-8").split("\\R");
        assertTrue(lines[0].matches(".+ 4\\.0 Build 1 Patch level 0"), lines[0]);
        assertTrue(lines[2].startsWith("Copyright"), lines[2]);
    }
}
