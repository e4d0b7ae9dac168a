package com.jalmedex.capeconnect.server.requesthandlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.wscall.HelloServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GET &lt;app&gt;?app answers with the application's descriptor (job S6).
 */
class ApplicationDescriptorRequestTest {

    @TempDir
    static Path home;

    static HelloServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new HelloServer(home, new HelloService());
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    void appQueryReturnsTheDeployedDescriptor() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.endpoint + "?app").openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("text/xml"), c.getContentType());
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(body.contains("<ws-application>"), body);
        assertTrue(body.contains("<bindingName>HelloServiceBinding</bindingName>"), body);
    }
}
