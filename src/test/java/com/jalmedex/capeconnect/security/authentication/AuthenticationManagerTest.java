/*
 * Builds an AuthenticationManager over a fresh users file holding two accounts, alice/secret and
 * bob/pw, with a session limit chosen per test. One test walks a session from login through
 * validity checks to logout; the other checks refused logins, unknown or null tickets, and the
 * limit. Each test closes its manager in a finally block.
 */
package com.jalmedex.capeconnect.security.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.security.ccauthenticate.CCPassword;
import com.jalmedex.security.ccauthenticate.UserDetails;

import java.net.InetAddress;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The older server's authentication manager, behind its security handler: logins checked by the
 * password file provider open sessions that tickets then name, up to the session limit.
 */
class AuthenticationManagerTest {

    @TempDir
    Path dir;

    /**
     * The users file lives in the per-test temporary folder, so each test starts with only these
     * two accounts.
     */
    private AuthenticationManager manager(int maxSessions) throws Exception {
        String users = dir.resolve("users.xml").toString();
        UserDetails details = CCPassword.loadUserDetails(users, true);
        CCPassword.addUserEntry(details, users, "alice", "secret");
        // The details are loaded again from the file before bob is added, so his entry goes into
        // details read after alice's entry was written.
        details = CCPassword.loadUserDetails(users, false);
        CCPassword.addUserEntry(details, users, "bob", "pw");
        Properties p = new Properties();
        p.setProperty("com.jalmedex.security.authentication.data.path", users);
        // The users file path reaches the CCAuthenticate provider through this property.
        return new AuthenticationManager(maxSessions, 60000,
            "com.jalmedex.security.ccauthenticate.CCAuthenticate", null, p, null, 0);
    }

    @Test
    void loginGivesATicketThatIsValidUntilLogout() throws Exception {
        AuthenticationManager manager = manager(10);
        InetAddress local = InetAddress.getLoopbackAddress();
        try {
            String ticket = manager.login("alice", "secret", local, null);
            assertNotNull(ticket);
            assertTrue(manager.sessionIsValid(ticket, local));
            assertEquals("alice", manager.getSessionPrincipal(ticket, local).getName());
            assertEquals(1, manager.getActiveSessionCount());

            manager.logout(ticket, null);
            assertFalse(manager.sessionIsValid(ticket, local));
            assertThrows(CCException.class, () -> manager.getSessionPrincipal(ticket, local), "ended session");
        } finally {
            manager.close();
        }
    }

    @Test
    void badCredentialsUnknownTicketsAndTheSessionLimit() throws Exception {
        AuthenticationManager manager = manager(1);
        InetAddress local = InetAddress.getLoopbackAddress();
        try {
            // A wrong passphrase returns null rather than throwing, while an empty user name
            // throws.
            assertNull(manager.login("alice", "wrong", local, null), "wrong passphrase: no session");
            assertThrows(CCException.class, () -> manager.login("", "secret", local, null));
            assertFalse(manager.sessionIsValid("no-such-ticket", local));
            assertFalse(manager.sessionIsValid(null, local));

            // With a limit of 1, alice's session fills it, so bob's login throws even with the
            // right password.
            assertNotNull(manager.login("alice", "secret", local, null));
            assertThrows(CCException.class, () -> manager.login("bob", "pw", local, null), "session limit reached");
        } finally {
            manager.close();
        }
    }
}
