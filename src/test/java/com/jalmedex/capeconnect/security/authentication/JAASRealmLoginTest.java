package com.jalmedex.capeconnect.security.authentication;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.security.principal.CallerIdentity;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginException;
import javax.security.auth.login.FailedLoginException;

import java.security.URIParameter;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The JAAS realms of cc-authenticate as the sample home configures them: the File realm
 * reads the sample users file, the LDAP realm binds to a directory (UnboundID's in-memory server
 * on a free loopback port; the test points the realm's LDAPServerUrl setting at it).
 */
class JAASRealmLoginTest {

    static final Path SAMPLE_CONF = Paths.get("004_jalmedex/src/main/home/conf");

    @TempDir
    static Path dir;

    static InMemoryDirectoryServer ldap;
    static Configuration previous;

    @BeforeAll
    static void start() throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        cfg.setSchema(null);
        ldap = new InMemoryDirectoryServer(cfg);
        ldap.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
        ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: top", "objectClass: organizationalUnit", "ou: people");
        ldap.add("dn: uid=alice,ou=people,dc=example,dc=com", "objectClass: top", "objectClass: inetOrgPerson",
                 "uid: alice", "cn: Alice", "sn: A", "userPassword: wonderland");
        ldap.startListening();

        // the sample JAAS configuration, with the users file and the directory of this run
        String jaas = new String(Files.readAllBytes(SAMPLE_CONF.resolve("jaas.config")), StandardCharsets.UTF_8)
            .replace("conf/users.xml", SAMPLE_CONF.resolve("users.xml").toAbsolutePath().toString())
            .replace("ldap://localhost:389", "ldap://127.0.0.1:" + ldap.getListenPort());
        Path file = dir.resolve("jaas.config");
        Files.write(file, jaas.getBytes(StandardCharsets.UTF_8));
        previous = Configuration.getConfiguration();
        Configuration.setConfiguration(Configuration.getInstance("JavaLoginConfig", new URIParameter(file.toUri())));
    }

    @AfterAll
    static void stop() {
        Configuration.setConfiguration(previous);
        if (ldap != null) {
            ldap.shutDown(true);
        }
    }

    @Test
    void theUsersFileAcceptsTheRightPasswordAndRefusesAWrongOne() throws Exception {
        JAASRealm realm = new JAASRealm("File");
        Subject subject = realm.authenticate("admin", "admin");
        assertTrue(subject.getPrincipals().contains(new CallerIdentity("admin")), subject.toString());

        assertThrows(LoginException.class, () -> realm.authenticate("admin", "wrong"));
        assertThrows(LoginException.class, () -> realm.authenticate("nobody", "admin"));
    }

    @Test
    void theDirectoryAcceptsTheRightPasswordAndRefusesAWrongOne() throws Exception {
        JAASRealm realm = new JAASRealm("LDAP");
        Subject subject = realm.authenticate("alice", "wonderland");
        assertTrue(subject.getPrincipals().contains(new CallerIdentity("alice")), subject.toString());

        assertThrows(FailedLoginException.class, () -> realm.authenticate("alice", "looking-glass"));
        // an empty password would be an anonymous bind: the module refuses it before binding
        assertThrows(LoginException.class, () -> realm.authenticate("alice", ""));
    }

    @Test
    void aSecondLogoutIsRefusedWithALoginException() throws Exception {
        JAASRealm realm = new JAASRealm("File");
        realm.authenticate("admin", "admin");
        realm.logout(new CallerIdentity("admin"));
        assertThrows(LoginException.class, () -> realm.logout(new CallerIdentity("admin")));
    }

    @Test
    void twoLoginsOfOneUserAreLoggedOutOneByOne() throws Exception {
        JAASRealm realm = new JAASRealm("File");
        Subject first = realm.authenticate("admin", "admin");
        realm.authenticate("admin", "admin");
        realm.logout(new CallerIdentity("admin"));
        realm.logout(new CallerIdentity("admin"));
        assertTrue(first.getPrincipals().isEmpty(), first.toString());
    }
}
