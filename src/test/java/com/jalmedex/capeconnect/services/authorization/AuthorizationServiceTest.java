package com.jalmedex.capeconnect.services.authorization;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The authorization service keeps the XACML policy files of each application in a
 * folder of its own under the policies folder (init parameter policies.dir, under the server
 * home); a policy file is checked against the policy schema of the sample home before it is kept.
 */
class AuthorizationServiceTest {

    static final Path SAMPLE_HOME = Paths.get("004_jalmedex/src/main/home");

    @TempDir
    Path home;

    /** The service as the container starts it: init with its application's context. */
    AuthorizationServiceImpl start() throws Exception {
        String previous = System.getProperty("cc.root.dir");
        System.setProperty("cc.root.dir", SAMPLE_HOME.toAbsolutePath().toString());
        AuthorizationServiceImpl service;
        try {
            service = new AuthorizationServiceImpl();
        } finally {
            if (previous == null) {
                System.clearProperty("cc.root.dir");
            } else {
                System.setProperty("cc.root.dir", previous);
            }
        }
        ModuleRegistryImpl registry = new ModuleRegistryImpl(home.toString(), home.toString());
        Object context = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ServerApplicationContext.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getInitParams": return Collections.singletonMap("policies.dir", "policies");
                    case "getModuleRegistry": return registry;
                    default: throw new UnsupportedOperationException(method.getName());
                }
            });
        service.init(context);
        return service;
    }

    DataHandler file(String name, String content) throws Exception {
        Path f = home.resolve(name);
        Files.write(f, content.getBytes(StandardCharsets.UTF_8));
        return new DataHandler(new FileDataSource(f.toFile()));
    }

    static final String POLICY = "<Policy xmlns=\"urn:oasis:names:tc:xacml:1.0:policy\" PolicyId=\"p\""
        + " RuleCombiningAlgId=\"urn:oasis:names:tc:xacml:1.0:rule-combining-algorithm:first-applicable\">"
        + "<Target><Subjects><AnySubject/></Subjects><Resources><AnyResource/></Resources><Actions><AnyAction/></Actions></Target>"
        + "<Rule RuleId=\"deny\" Effect=\"Deny\"/></Policy>";

    @Test
    void policiesAreAddedListedReadAndRemovedPerApplication() throws Exception {
        AuthorizationServiceImpl service = start();
        service.addPolicy("hello", file("deny-all.xml", POLICY));
        assertTrue(Files.exists(home.resolve("policies/hello/deny-all.xml")));
        assertArrayEquals(new String[] {"deny-all.xml"}, service.getPolicyNames("hello"));
        assertEquals(0, service.getPolicyNames("other").length);
        String read = new String(service.getPolicy("hello", "deny-all.xml").getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(read.contains("RuleId=\"deny\""), read);

        service.removePolicy("hello", "deny-all.xml");
        assertFalse(Files.exists(home.resolve("policies/hello/deny-all.xml")));
        assertThrows(AuthorizationServiceException.class, () -> service.getPolicy("hello", "deny-all.xml"));
    }

    @Test
    void aFileThatIsNoPolicyOrLiesOutsideThePoliciesFolderIsRefused() throws Exception {
        AuthorizationServiceImpl service = start();
        assertThrows(AuthorizationServiceException.class, () -> service.addPolicy("hello", file("note.xml", "<note>not a policy</note>")));
        assertFalse(Files.exists(home.resolve("policies/hello/note.xml")));
        assertThrows(AuthorizationServiceException.class, () -> service.addPolicy("..", file("escape.xml", POLICY)));
        assertThrows(AuthorizationServiceException.class, () -> service.removePolicy("../..", "x.xml"));
    }

    @Test
    void theSampleAuthorizationServiceListsThePoliciesOfAnApplicationOverHttp() throws Exception {
        ConfigStore store = TestServerHome.sampleHome(home, "cc-authorization");
        Files.write(Files.createDirectories(home.resolve("policies/hello")).resolve("deny-all.xml"), POLICY.getBytes(StandardCharsets.UTF_8));
        ModuleRegistryImpl registry = TestServerHome.loadModules(store, home);
        org.mortbay.http.HttpServer http = null;
        try {
            ((WSContainer) registry.getModule("WSContainer")).loadApplication("cc-authorization", new AuthorizationServiceImpl());
            int port = TestServerHome.freePort();
            http = TestServerHome.startHttp(store, registry, port);
            String[] r = TestServerHome.callAsAdmin(registry, "http://127.0.0.1:" + port + "/ccx/cc-authorization",
                "<a:getPolicyNames xmlns:a='capeconnect:cc-authorization:AuthorizationService'><arg0>hello</arg0></a:getPolicyNames>");
            assertEquals("200", r[0], r[1]);
            assertTrue(r[1].contains(">deny-all.xml</item>"), r[1]);
        } finally {
            if (http != null) {
                http.stop(true);
            }
            registry.shutdownModules();
        }
    }
}
