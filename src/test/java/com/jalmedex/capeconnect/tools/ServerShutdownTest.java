package com.jalmedex.capeconnect.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ServerShutdown logs in through cc-authenticate and asks cc-manage to shut the server
 * down; the shutdown module stops the server's modules and ends its JVM. The server runs in a JVM
 * of its own (the admin services' test server, on a free loopback port).
 */
class ServerShutdownTest {

    @TempDir
    Path dir;

    @Test
    void theToolLogsInAndTheServerStopsItsModulesAndExits() throws Exception {
        Path home = Files.createDirectories(dir.resolve("home"));
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        Process server = new ProcessBuilder(java,
            "-cp", System.getProperty("java.class.path"),
            "com.jalmedex.capeconnect.services.AdminServicesHttpTest$ServerMain", home.toString())
            .redirectErrorStream(true).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder log = new StringBuilder();
            String base = null;
            for (String line; (line = out.readLine()) != null;) {
                log.append(line).append('\n');
                if (line.startsWith("READY ")) {
                    base = line.substring(6);
                    break;
                }
            }
            assertTrue(base != null, log.toString());

            // the tool's bootstrap file names the server's endpoint
            Path bootstrap = dir.resolve("bootstrap.properties");
            Files.write(bootstrap, ("capeconnect.endpoint=" + base.substring(0, base.length() - 1) + "\n").getBytes(StandardCharsets.UTF_8));
            // the tool in a JVM of its own too: it closes its standard input when done
            Process tool = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "com.jalmedex.capeconnect.tools.ServerShutdown", bootstrap.toString(), "-u", "admin", "-p", "admin")
                .redirectErrorStream(true).start();
            String toolOut = new String(tool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(tool.waitFor(60, TimeUnit.SECONDS), toolOut);
            assertEquals(0, tool.exitValue(), toolOut);

            for (String line; (line = out.readLine()) != null;) {
                log.append(line).append('\n');
            }
            assertTrue(server.waitFor(30, TimeUnit.SECONDS), log.toString());
            assertEquals(0, server.exitValue(), log.toString());
            assertTrue(log.indexOf("Stopping module TransportManager") > 0, log.toString());
            assertTrue(log.indexOf("Stopping module WSContainer") > 0, log.toString());
            assertTrue(log.indexOf("Stopping module SessionManager") > 0, log.toString());
        } finally {
            server.destroyForcibly();
        }
    }
}
