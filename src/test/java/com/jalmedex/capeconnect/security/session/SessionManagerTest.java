package com.jalmedex.capeconnect.security.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.security.principal.CallerIdentity;

import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The SessionManager module of cc-authenticate with its in-memory store and with the
 * JDBC store on a real database. The database is PostgreSQL on loopback, by default
 * jdbc:postgresql://127.0.0.1:5432/ccsessions with user and password "cc" (system properties
 * cc.test.jdbc.url, cc.test.jdbc.user, cc.test.jdbc.password); the table is made from the schema
 * shipped with the store.
 */
class SessionManagerTest {

    static final String JDBC_URL = System.getProperty("cc.test.jdbc.url", "jdbc:postgresql://127.0.0.1:5432/ccsessions");
    static final String JDBC_USER = System.getProperty("cc.test.jdbc.user", "cc");
    static final String JDBC_PASSWORD = System.getProperty("cc.test.jdbc.password", "cc");

    static SessionManager start(long timeout, long cleanupFrequency, String storeClass, Map props) throws Exception {
        SessionManager manager = new SessionManager("SessionManager");
        manager.start(null, new SessionManagerParams(timeout, 0, cleanupFrequency, 0, storeClass, true, props));
        return manager;
    }

    @Test
    void inMemorySessionsAreBoundToTheClientAddressAndEndOnRemoval() throws Exception {
        SessionManager manager = start(60000, -1, null, null);
        try {
            InetAddress client = InetAddress.getByName("127.0.0.1");
            UserSession session = manager.createSession(new CallerIdentity("admin"), client);
            String ticket = session.getSessionTicket();
            assertEquals(32, ticket.length(), ticket);

            UserSession read = manager.getSession(ticket);
            assertEquals("admin", read.getPrincipal().getName());
            assertTrue(manager.isValidSession(read, client, true));
            assertFalse(manager.isValidSession(read, InetAddress.getByName("127.0.0.2"), true));

            manager.removeSession(ticket);
            assertNull(manager.getSession(ticket));
        } finally {
            manager.stop();
        }
    }

    static Connection connect() {
        try {
            return DriverManager.getConnection(JDBC_URL, JDBC_USER, JDBC_PASSWORD);
        } catch (SQLException e) {
            Assumptions.assumeTrue(false, "database not reachable at " + JDBC_URL + " (" + e.getMessage()
                + "): start PostgreSQL on loopback with the user and database of this test");
            return null;
        }
    }

    static int rows(Connection db, String ticket) throws SQLException {
        try (PreparedStatement s = db.prepareStatement("SELECT COUNT(*) FROM cc_sessions WHERE sessionid=?")) {
            s.setString(1, ticket);
            try (ResultSet r = s.executeQuery()) {
                r.next();
                return r.getInt(1);
            }
        }
    }

    @Test
    void theJdbcStoreKeepsReadsExpiresAndCleansSessionsInTheDatabase() throws Exception {
        try (Connection db = connect(); Statement st = db.createStatement()) {
            st.execute("DROP TABLE IF EXISTS cc_sessions");
            try (InputStream in = SessionManagerTest.class.getResourceAsStream("jdbc/sessions.sql")) {
                assertNotNull(in, "schema shipped with the store");
                for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";")) {
                    if (!sql.isBlank()) {
                        st.execute(sql);
                    }
                }
            }

            Map props = new HashMap();
            props.put("jdbc.driver.url", JDBC_URL);
            props.put("jdbc.driver.class", "org.postgresql.Driver");
            props.put("jdbc.table.name", "cc_sessions");
            props.put("jdbc.property.user", JDBC_USER);
            props.put("jdbc.property.password", JDBC_PASSWORD);
            // sessions live 1.5 s; the housekeeper cleans every 200 ms
            SessionManager manager = start(1500, 200, "com.jalmedex.capeconnect.security.session.jdbc.JdbcSessionStore", props);
            try {
                InetAddress client = InetAddress.getByName("127.0.0.1");
                String ticket = manager.createSession(new CallerIdentity("alice"), client).getSessionTicket();
                assertEquals(1, rows(db, ticket));

                UserSession read = manager.getSession(ticket);
                assertEquals("alice", read.getPrincipal().getName());
                assertEquals(client, read.getInetAddress());
                assertTrue(manager.isValidSession(read, client, false));
                assertNull(manager.getSession("no-such-ticket"));

                Thread.sleep(1700);
                assertFalse(manager.isValidSession(manager.getSession(ticket), client, false), "expired");

                long end = System.currentTimeMillis() + 5000;
                while (rows(db, ticket) > 0 && System.currentTimeMillis() < end) {
                    Thread.sleep(100);
                }
                assertEquals(0, rows(db, ticket), "cleaned by the housekeeper");
                assertNull(manager.getSession(ticket));
            } finally {
                manager.stop();
            }
        }
    }
}
