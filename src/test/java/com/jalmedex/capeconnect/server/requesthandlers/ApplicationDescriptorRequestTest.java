package com.jalmedex.capeconnect.server.requesthandlers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.transport.TestServerHome;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GET &lt;app&gt;?app answers with the application's descriptor.
 */
class ApplicationDescriptorRequestTest {

    @TempDir
    static Path home;

    static TestServerHome server;

    @BeforeAll
    static void start() throws Exception {
        server = new TestServerHome(home, new HelloService());
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    void appQueryReturnsTheDeployedDescriptor() throws Exception {
        String[] r = TestServerHome.http(server.endpoint() + "?app", null);
        assertEquals("200", r[0], r[1]);
        assertTrue(r[2].startsWith("text/xml"), r[2]);
        assertTrue(r[1].contains("<ws-application>"), r[1]);
        assertTrue(r[1].contains("<bindingName>HelloServiceBinding</bindingName>"), r[1]);
    }

    @Test
    void aFileOfThePublicFolderIsSentAsItIs() throws Exception {
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', (byte) 0xff, 0};
        Files.write(Files.createDirectories(home.resolve("public")).resolve("logo.png"), image);
        try (InputStream in = new URL(server.endpoint().replace("/hello", "/logo.png")).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
    }
}
