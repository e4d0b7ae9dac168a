package com.jalmedex.capeconnect.wsdl.generator.corba.stubs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.wsdl.generator.config.Config;
import com.jalmedex.capeconnect.wsdl.generator.config.impl.ConfigImpl;
import com.jalmedex.utils.PropertyUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * gen-stub: the stub jar for an IDL file, built with the IDL compiler, javac and jar through Ant.
 */
class StubGeneratorTest {

    @TempDir
    Path tmp;

    private String oldHome;

    private static void resetHome() throws Exception {
        Method m = PropertyUtils.class.getDeclaredMethod("resetJalmeDexHome", boolean.class);
        m.setAccessible(true);
        m.invoke(null, Boolean.FALSE);
    }

    /** The shipped installation home, holding the OMG package mapping the generator requires. */
    @BeforeEach
    void home() throws Exception {
        oldHome = System.getProperty("jalmedex.home");
        System.setProperty("jalmedex.home", "001_com/src/main/home");
        resetHome();
    }

    @AfterEach
    void restore() throws Exception {
        if (oldHome == null)
            System.clearProperty("jalmedex.home");
        else
            System.setProperty("jalmedex.home", oldHome);
        resetHome();
    }

    @Test
    void buildsStubJar() throws Exception {
        String idl = new File(getClass().getResource("/idl/bank.idl").toURI()).getPath();
        Path out = Files.createDirectories(tmp.resolve("out"));
        Config conf = new ConfigImpl();
        conf.setOutputDirectory(out.toFile());

        assertTrue(new StubGenerator().generateStubs(conf, new String[] { "-appname", "Bank", idl }));

        try (JarFile jar = new JarFile(out.resolve("Bank.jar").toFile())) {
            assertTrue(jar.getEntry("Bank/AccountHelper.class") != null);
            assertTrue(jar.getEntry("Bank/_AccountStub.class") != null);
            assertTrue(jar.getEntry("Bank/AccountPOA.class") != null);
            assertTrue(jar.getEntry("Bank/EntryHelper.class") != null);
            assertTrue(jar.getEntry("Bank/HistoryHelper.class") != null);
        }
        // the working directory of the generator is removed again
        assertFalse(new File("_tmp").exists());
    }

    @Test
    void withoutAnApplicationNameNoJarIsMade() throws Exception {
        String idl = new File(getClass().getResource("/idl/bank.idl").toURI()).getPath();
        Path out = Files.createDirectories(tmp.resolve("out"));
        Config conf = new ConfigImpl();
        conf.setOutputDirectory(out.toFile());

        assertFalse(new StubGenerator().generateStubs(conf, new String[] { idl }));
        assertFalse(out.resolve("null.jar").toFile().exists());
    }

    @Test
    void aLaterGeneratorLeavesTheEarlierOneItsOwnTasks() throws Exception {
        String idl = new File(getClass().getResource("/idl/bank.idl").toURI()).getPath();
        Config conf = new ConfigImpl();
        conf.setOutputDirectory(tmp.toFile());
        StubGenerator first = new StubGenerator();
        new StubGenerator();

        assertTrue(first.generateStubs(conf, new String[] { "-appname", "Bank", idl }));
        assertTrue(tmp.resolve("Bank.jar").toFile().exists());
    }
}
