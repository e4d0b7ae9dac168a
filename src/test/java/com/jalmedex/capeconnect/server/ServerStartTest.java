package com.jalmedex.capeconnect.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.server.impl.ServerImpl;
import com.jalmedex.licensing.InvalidLicenseException;
import com.jalmedex.licensing.LicenseManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The standalone start: Main reads the bootstrap file and the server
 * configuration of the sample server home, finds no licence and refuses.
 */
class ServerStartTest
{
    static final Path SAMPLE_HOME = Paths.get("004_jalmedex/src/main/home");
    static final String REFUSAL = "No valid licence was found";

    @TempDir
    Path home;

    /** A copy of the sample server home with an empty licence folder. */
    private Path sampleHome() throws IOException
    {
        Files.createDirectories(home.resolve("conf"));
        Files.createDirectories(home.resolve("licenses"));
        Files.copy(SAMPLE_HOME.resolve("bootstrap.properties"), home.resolve("bootstrap.properties"));
        Files.copy(SAMPLE_HOME.resolve("conf/capeconnect.xml"), home.resolve("conf/capeconnect.xml"));
        Files.copy(SAMPLE_HOME.resolve("conf/log4j.properties"), home.resolve("conf/log4j.properties"));
        return home;
    }

    private static String run(Path dir, int expectedExit, String... args) throws Exception
    {
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(Main.class.getName());
        for (String arg : args) {
            cmd.add(arg);
        }
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        // standard input closed: the wait for a key press after the refusal ends at once
        p.getOutputStream().close();
        byte[] out = p.getInputStream().readAllBytes();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), "Main did not exit");
        String output = new String(out, StandardCharsets.UTF_8);
        if (expectedExit >= 0) {
            assertEquals(expectedExit, p.exitValue(), output);
        }
        return output;
    }

    @Test
    void mainRefusesToStartWithoutLicence() throws Exception
    {
        String output = run(sampleHome(), -1, "bootstrap.properties");

        assertTrue(output.contains(REFUSAL), output);
        assertFalse(output.contains("\tat "), "stack trace printed:\n" + output);
        assertFalse(output.contains("server.error"), "message key printed instead of text:\n" + output);
    }

    @Test
    void mainWithoutArgumentPrintsUsageAndExits1() throws Exception
    {
        String output = run(home, 1);

        assertTrue(output.startsWith("USAGE: Main"), output);
    }

    @Test
    void missingLicenceFolderIsRefused() throws Exception
    {
        Path dir = sampleHome();
        Files.delete(dir.resolve("licenses"));

        ServerException e = assertThrows(ServerException.class,
            () -> new ServerImpl(dir.resolve("conf/capeconnect.xml").toString(), dir.toString()));

        assertTrue(e.getMessage().startsWith(REFUSAL), e.getMessage());
        assertNull(e.getCause());
    }

    @Test
    void licenceWhoseKeyDoesNotMatchIsRefused() throws Exception
    {
        Path dir = sampleHome();
        // a made-up key: 16 bytes in hex, like a digest, but of nothing
        File licence = dir.resolve("licenses/made-up.txt").toFile();
        Files.write(licence.toPath(), List.of(
            "serial.number=TEST-0001",
            "product.code=TEST",
            "quantity=1",
            "license.owner=Nobody",
            "expiration.date=UNLIMITED",
            "feature.set=3",
            "license.key=0123-4567-89AB-CDEF-0123-4567-89AB-CDEF"), StandardCharsets.ISO_8859_1);

        ServerException e = assertThrows(ServerException.class,
            () -> new ServerImpl(dir.resolve("conf/capeconnect.xml").toString(), dir.toString()));

        assertTrue(e.getMessage().startsWith(REFUSAL), e.getMessage());
        Object reason = LicenseManager.getInstance().getInvalidLicenses().get(licence);
        assertInstanceOf(InvalidLicenseException.class, reason);
        assertTrue(((Exception) reason).getMessage().contains("licence key does not match"),
            ((Exception) reason).getMessage());
        assertNull(LicenseManager.getInstance().getLicense(licence));
    }
}
