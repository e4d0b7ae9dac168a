package com.jalmedex.capeconnect.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.integration.IntegrationClassLoader;
import com.jalmedex.capeconnect.integration.IntegrationRegistry;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.transport.TestServerHome;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start-up classes module and the integrations registry, loaded from a server
 * configuration as the server's start loads its modules: the start-up class's main runs with
 * "start" when the module starts and with "stop" when it stops; an integration's libraries are
 * found under its home folder by the integration class loader.
 */
class StartupClassesTest {

    @TempDir
    Path home;

    /** A start-up class: records the argument of each call. */
    public static final class Recorder {
        static final List<String> CALLS = new ArrayList<String>();

        public static void main(String[] args) {
            CALLS.add(String.join(" ", args));
        }
    }

    @Test
    void startupClassesRunAtStartAndStopAndIntegrationsResolveTheirLibraries() throws Exception {
        Path ext = Files.createDirectories(home.resolve("ext/res"));
        Files.write(ext.resolve("note.txt"), "found".getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(home.resolve("temp"));
        String config = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<CapeConnect xmlns=\"http://www.jalmedex.com/capeconnect/40/config\">"
            + "<ServerConfig><tempDir>temp</tempDir></ServerConfig>"
            + "<ModuleDefinitions>"
            + "<module><name>IntegrationRegistry</name><description>Integration Registry</description>"
            + "<className>com.jalmedex.capeconnect.integration.IntegrationRegistry</className>"
            + "<configClassName>com.jalmedex.capeconnect.integration.IntegrationRegistryParams</configClassName></module>"
            + "<module><name>StartupClasses</name><description>Start-up classes</description>"
            + "<className>com.jalmedex.capeconnect.server.StartupClasses</className>"
            + "<configClassName>com.jalmedex.capeconnect.server.StartupClassesParams</configClassName></module>"
            + "</ModuleDefinitions>"
            + "<IntegrationRegistry><integration><name>$EXT</name><description>extension</description>"
            + "<homeDir>" + home.resolve("ext") + "</homeDir></integration></IntegrationRegistry>"
            + "<StartupClasses><startupClass>" + Recorder.class.getName() + "</startupClass></StartupClasses>"
            + "</CapeConnect>";
        Path file = home.resolve("capeconnect.xml");
        Files.write(file, config.getBytes(StandardCharsets.UTF_8));

        ConfigStore store = ConfigStore.getConfigStore(file.toUri().toURL());
        ModuleRegistryImpl registry = TestServerHome.loadModules(store, home);
        try {
            assertEquals(List.of("start"), Recorder.CALLS);

            IntegrationRegistry integrations = (IntegrationRegistry) registry.getModule("IntegrationRegistry");
            assertEquals(home.resolve("ext").toString(), integrations.getIntegration("$EXT").getHomeDir());
            assertEquals(home.toString(), integrations.getIntegration(IntegrationRegistry.CC_HOME_KEY).getHomeDir());
            ClassLoader loader = IntegrationClassLoader.create(new String[] {"$EXT/res/"},
                integrations.getIntegrations(), getClass().getClassLoader(), false);
            assertNotNull(loader.getResource("note.txt"));
        } finally {
            registry.shutdownModules();
        }
        assertEquals(List.of("start", "stop"), Recorder.CALLS);
    }
}
