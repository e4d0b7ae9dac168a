package com.jalmedex.capeconnect.application.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An application's context answers role membership from the role file of the configuration
 * folder, under the application's name.
 */
class ServerApplicationContextImplTest {

    @TempDir
    Path conf;

    @Test
    void onlyListedPrincipalsAreInARole() throws Exception {
        Files.write(conf.resolve("user-roles.properties"), "app1/admin=alice\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("capeconnect.config.dir", conf.toString());
        ServerApplicationContextImpl context = new ServerApplicationContextImpl("app1");
        assertTrue(context.isInRole(() -> "alice", "admin"));
        assertFalse(context.isInRole(() -> "bob", "admin"));
        assertFalse(context.isInRole(() -> "alice", "operator"));
    }
}
