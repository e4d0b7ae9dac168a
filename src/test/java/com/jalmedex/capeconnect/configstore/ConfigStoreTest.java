package com.jalmedex.capeconnect.configstore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.module.ModuleDefinition;
import com.jalmedex.capeconnect.module.ModuleDefinitions;
import com.jalmedex.capeconnect.server.ServerConfig;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The config store reads the server configuration XML into the server's
 * settings and its module definitions.
 */
class ConfigStoreTest
{
    static final Path SAMPLE_CONFIG = Paths.get("004_jalmedex/src/main/home/conf/capeconnect.xml");

    @TempDir
    Path dir;

    private static String names(ModuleDefinition[] defs)
    {
        StringBuilder b = new StringBuilder();
        for (ModuleDefinition d : defs) {
            b.append(d.getName()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    void readsSampleConfigIntoServerConfigAndModuleDefinitions() throws Exception
    {
        ConfigStore store = ConfigStore.getConfigStore(SAMPLE_CONFIG.toUri().toURL());

        ServerConfig config = (ServerConfig) store.getObject(ServerConfig.STORE_ID, ServerConfig.class);
        assertEquals("temp", config.getTempDir());
        assertEquals("licenses", config.getLicensesDir());
        assertTrue(config.addShutdownHook());

        ModuleDefinitions modules =
            (ModuleDefinitions) store.getObject(ModuleDefinitions.STORE_ID, ModuleDefinitions.class);
        ModuleDefinition[] defs = modules.getModuleDefs();
        assertTrue(names(defs).matches("IntegrationRegistry TargetManager .*WSContainer .*TransportManager"), names(defs));
        ModuleDefinition transports = defs[defs.length - 1];
        assertEquals("com.jalmedex.capeconnect.transport.manager.TransportManager", transports.getClassName());
        assertEquals("com.jalmedex.capeconnect.transport.manager.NativeDeployTransportManagerParams", transports.getConfigClassName());
        assertEquals("Application transport listeners", transports.getDescription());
        // every module has its parameters under its own name
        for (ModuleDefinition d : defs) {
            assertTrue(store.getObject(d.getName(), Class.forName(d.getConfigClassName())) != null, d.getName());
        }
    }

    @Test
    void singleModuleAndAbsentEntries() throws Exception
    {
        Path file = dir.resolve("one.xml");
        Files.writeString(file,
            "<CapeConnect xmlns='" + ServerConfig.STORE_ROOT.getNamespaceURI() + "'>"
            + "<ServerConfig><tempDir>work</tempDir></ServerConfig>"
            + "<ModuleDefinitions><module><name>Only</name><className>a.B</className></module></ModuleDefinitions>"
            + "</CapeConnect>", StandardCharsets.UTF_8);
        ConfigStore store = ConfigStore.getConfigStore(file.toUri().toURL());

        ModuleDefinition[] defs =
            ((ModuleDefinitions) store.getObject("ModuleDefinitions", ModuleDefinitions.class)).getModuleDefs();
        assertEquals(1, defs.length);
        assertEquals("Only", defs[0].getName());
        assertEquals("a.B", defs[0].getClassName());

        // settings not in the file keep their defaults; entries not in the file are null
        ServerConfig config = (ServerConfig) store.getObject("ServerConfig", ServerConfig.class);
        assertEquals("work", config.getTempDir());
        assertEquals("", config.getLicensesDir());
        assertTrue(config.addShutdownHook());
        assertEquals(null, store.getObject("TransportManager", ServerConfig.class));
    }

    @Test
    void savedSettingsAreWrittenToTheFileThatWasRead() throws Exception
    {
        Path file = Files.createDirectories(dir.resolve("my conf")).resolve("one.xml");
        Files.writeString(file, "<CapeConnect xmlns='" + ServerConfig.STORE_ROOT.getNamespaceURI() + "'>"
            + "<ServerConfig><tempDir>work</tempDir></ServerConfig></CapeConnect>", StandardCharsets.UTF_8);
        ConfigStore store = ConfigStore.getConfigStore(file.toUri().toURL());
        ServerConfig config = (ServerConfig) store.getObject("ServerConfig", ServerConfig.class);
        config.setTempDir("other");
        store.saveObject("ServerConfig", config);
        store.write();

        ConfigStore read = ConfigStore.getConfigStore(file.toUri().toURL(), false);
        assertEquals("other", ((ServerConfig) read.getObject("ServerConfig", ServerConfig.class)).getTempDir());
    }

    @Test
    void missingOrMalformedConfigIsRefused() throws Exception
    {
        URL missing = dir.resolve("missing.xml").toUri().toURL();
        ConfigStoreException e1 = assertThrows(ConfigStoreException.class, () -> ConfigStore.getConfigStore(missing));
        assertTrue(e1.getMessage().startsWith("com.jalmedex.capeconnect.configstore.impl.URLConfigStore: the configuration could not be read"),
            e1.getMessage());

        Path broken = dir.resolve("broken.xml");
        Files.writeString(broken, "<CapeConnect><ServerConfig></CapeConnect>", StandardCharsets.UTF_8);
        assertThrows(ConfigStoreException.class, () -> ConfigStore.getConfigStore(broken.toUri().toURL()));
    }

    @Test
    void nonFileUrlGivesReadOnlyStore() throws Exception
    {
        Path jar = dir.resolve("conf.jar");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(jar))) {
            zip.putNextEntry(new ZipEntry("conf/capeconnect.xml"));
            zip.write(Files.readAllBytes(SAMPLE_CONFIG));
            zip.closeEntry();
        }
        URL url = new URL("jar:" + jar.toUri() + "!/conf/capeconnect.xml");

        ConfigStore store = ConfigStore.getConfigStore(url);
        ServerConfig config = (ServerConfig) store.getObject("ServerConfig", ServerConfig.class);
        assertEquals("licenses", config.getLicensesDir());

        ConfigStoreException e = assertThrows(ConfigStoreException.class, () -> store.saveObject("ServerConfig", config));
        assertEquals("The configuration at " + url + " is read-only.", e.getMessage());
    }
}
