package com.jalmedex.security.ccauthenticate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The password file tool as its command line drives it. */
class CCPasswordTest {

    @TempDir
    Path dir;

    private static String run(String... args) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            assertEquals(0, CCPassword.performOperation(args), "exit status of " + String.join(" ", args));
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    void addListThenCheckPassphrases() throws Exception {
        File users = dir.resolve("users.xml").toFile();
        run("-add", "-username", "alice", "-passphrase", "open sesame", "-file", users.getPath());
        run("-add", "-username", "bob", "-passphrase", "pw2", "-file", users.getPath());
        assertTrue(new File(users.getPath() + ".old").isFile(), "a .old backup is kept");

        String listed = run("-list", "-file", users.getPath());
        assertTrue(listed.contains("alice") && listed.contains("bob"), listed);
        assertFalse(listed.contains("open sesame"), "passphrases are stored digested");

        Properties p = new Properties();
        p.setProperty("com.jalmedex.security.authentication.data.path", users.getPath());
        CCAuthenticate auth = new CCAuthenticate(p);
        InetAddress local = InetAddress.getLoopbackAddress();
        assertTrue(auth.authenticate("alice", "open sesame", local));
        assertFalse(auth.authenticate("alice", "open sesam", local), "wrong passphrase refused");
        assertFalse(auth.authenticate("carol", "open sesame", local), "unknown user refused");
    }

    @Test
    void addingAnExistingUserOrReadingAMissingFileIsRefused() throws Exception {
        String users = dir.resolve("u.xml").toString();
        UserDetails details = CCPassword.loadUserDetails(users, true);
        CCPassword.addUserEntry(details, users, "alice", "x");
        UserDetails reloaded = CCPassword.loadUserDetails(users, false);
        assertThrows(com.jalmedex.capeconnect.api.exception.CCException.class,
            () -> CCPassword.addUserEntry(reloaded, users, "alice", "y"));
        assertThrows(com.jalmedex.capeconnect.api.exception.CCException.class,
            () -> CCPassword.deleteUserEntry(reloaded, users, "nobody"));
        assertThrows(com.jalmedex.capeconnect.api.exception.CCException.class,
            () -> CCPassword.loadUserDetails(dir.resolve("none.xml").toString(), false));
    }

    @Test
    void updateThatCannotHashKeepsTheUserInTheFile() throws Exception {
        String users = dir.resolve("h.xml").toString();
        CCPassword.addUserEntry(CCPassword.loadUserDetails(users, true), users, "alice", "x");
        UserDetails details = CCPassword.loadUserDetails(users, false);
        details.setDigestType("NO-SUCH-DIGEST");
        assertThrows(com.jalmedex.capeconnect.api.exception.CCException.class,
            () -> CCPassword.updateUserEntry(details, users, "alice", "y"));
        assertTrue(CCPassword.loadUserDetails(users, false).containsUser("alice"));
    }
}
