package com.jalmedex.capeconnect.cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.cluster.config.ClusterConfig;
import com.jalmedex.capeconnect.cluster.impl.manager.ClusterManagerImpl;
import com.jalmedex.capeconnect.cluster.impl.manager.ClusterManagerWebServiceImpl;
import com.jalmedex.capeconnect.cluster.impl.member.component.AbstractComponentCallback;
import com.jalmedex.capeconnect.cluster.member.ClusterServicesLocator;
import com.jalmedex.capeconnect.cluster.member.MemberException;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.wscontainer.IApplicationsContainer;
import com.jalmedex.capeconnect.wscontainer.IWSContainer;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two cluster members in this JVM, on a TCP/TCPPING JGroups stack bound to 127.0.0.1.
 */
class ClusterManagerTest {

    private final List managers = new ArrayList();

    @BeforeAll
    static void loopbackOnly() {
        System.setProperty("java.net.preferIPv4Stack", "true");
    }

    @AfterEach
    void leaveAll() throws Exception {
        for (int i = managers.size(); --i >= 0;) {
            ClusterManagerImpl m = (ClusterManagerImpl) managers.get(i);
            if (m.isJoinedToCluster()) m.leaveCluster();
        }
    }

    private static String stack(int own, int[] all) {
        StringBuffer hosts = new StringBuffer();
        for (int i = 0; i < all.length; i++) {
            if (i > 0) hosts.append(',');
            hosts.append("127.0.0.1[").append(all[i]).append(']');
        }
        return "TCP(bind_addr=127.0.0.1;start_port=" + own + ";loopback=true):"
            + "TCPPING(initial_hosts=" + hosts + ";port_range=0;timeout=1000;num_initial_members=" + all.length + "):"
            + "VERIFY_SUSPECT(timeout=500):"
            + "pbcast.NAKACK(use_mcast_xmit=false;gc_lag=0;retransmit_timeout=300,600,1200):"
            + "UNICAST(timeout=300,600,1200):"
            + "pbcast.STABLE(desired_avg_gossip=5000;max_bytes=400000):"
            + "pbcast.GMS(join_timeout=3000;print_local_addr=false;view_bundling=true)";
    }

    private ClusterManagerImpl member(String cluster, int own, int[] all) throws Exception {
        ClusterManagerImpl m = new ClusterManagerImpl();
        m.setClusterConfig(config(cluster, own, all));
        m.init();
        managers.add(m);
        return m;
    }

    private static ClusterConfig config(String cluster, int own, int[] all) {
        ClusterConfig cfg = new ClusterConfig();
        cfg.setClusterName(cluster);
        cfg.setJoinClusterOnStartup(true);
        Map props = new HashMap();
        props.put("cluster.protocol.config", stack(own, all));
        props.put("cluster.join.app.sync.timeout", "20");
        cfg.setProperties(props);
        return cfg;
    }

    private static URI[] awaitMembers(ClusterManagerImpl m, int n) throws Exception {
        URI[] uris = null;
        for (int i = 0; i < 100; i++) {
            uris = ((ClusterServicesLocator) m).getClusterMemberServices().getClusterMemberURIs();
            if (uris.length == n) return uris;
            Thread.sleep(100);
        }
        return uris;
    }

    @Test
    void membersSeeEachOtherJoinAndLeave() throws Exception {
        int[] ports = { TestServerHome.freePort(), TestServerHome.freePort() };
        ClusterManagerImpl a = member("cc-test-members", ports[0], ports);
        ClusterManagerImpl b = member("cc-test-members", ports[1], ports);

        a.joinCluster();
        b.joinCluster();
        assertTrue(a.isJoinedToCluster() && b.isJoinedToCluster());

        URI[] seenByA = awaitMembers(a, 2);
        assertEquals(2, seenByA.length);
        URI bUri = ((ClusterServicesLocator) b).getClusterMemberServices().getMemberURI();
        assertEquals("systemresource", bUri.getScheme());
        assertEquals(ports[1], bUri.getPort());
        assertEquals("/cc-test-members", bUri.getPath());
        assertTrue(java.util.Arrays.asList(seenByA).contains(bUri));

        b.leaveCluster();
        assertFalse(b.isJoinedToCluster());
        assertEquals(1, awaitMembers(a, 1).length);
        // a member that has left has no view to list
        assertThrows(MemberException.class,
            () -> ((ClusterServicesLocator) b).getClusterMemberServices().getClusterMemberURIs());
        // and cannot leave twice
        assertThrows(MemberException.class, b::leaveCluster);
    }

    @Test
    void clusteredApplicationIsDisabledUntilCoordinatedThenEnabled() throws Exception {
        int[] ports = { TestServerHome.freePort(), TestServerHome.freePort() };
        ClusterManagerImpl a = member("cc-test-apps", ports[0], ports);
        ClusterManagerImpl b = member("cc-test-apps", ports[1], ports);

        // the same clustered application is deployed on both members
        ((ClusterServicesLocator) a).getComponentMemberServices().registerComponent("orders", new AppCallback());
        ((ClusterServicesLocator) b).getComponentMemberServices().registerComponent("orders", new AppCallback());

        RecordingContainer containerA = new RecordingContainer(new String[] { "orders", "cc-manage" }, "cc-manage");
        a.autoJoinCluster(containerA, true);
        assertTrue(a.isJoinedToCluster());

        RecordingContainer containerB = new RecordingContainer(new String[] { "orders", "cc-manage", "local" }, "cc-manage");
        b.joinClusterWithSynchronizedAppCoordination(containerB, 20, true);

        // only the unprotected, clustered application is touched: disabled first, enabled after coordination
        assertEquals("loadAndDisable:orders,enable:orders=true", containerB.calls());
        assertTrue(((ClusterServicesLocator) b).getComponentMemberServices().getRegisteredComponent("orders").isCoordinated());

        // joining again is refused and leaves the applications alone
        assertThrows(MemberException.class, () -> b.joinClusterWithSynchronizedAppCoordination(containerB, 20, true));
        assertEquals("loadAndDisable:orders,enable:orders=true", containerB.calls());

        // leaving re-enables the clustered application in stand-alone mode
        b.leaveClusterWithSynchronizedAppCoordination(containerB);
        assertFalse(b.isJoinedToCluster());
        assertEquals("loadAndDisable:orders,enable:orders=true,loadAndDisable:orders,enable:orders=true", containerB.calls());
    }

    @Test
    void aConfigUpdateThatCannotBeSavedKeepsTheOldConfig() throws Exception {
        int[] ports = { TestServerHome.freePort() };
        ClusterManagerImpl m = member("cc-test-update", ports[0], ports);
        // this member has no config store, so the new config cannot be saved
        assertThrows(MemberException.class, () -> m.updateClusterConfig(config("cc-test-renamed", ports[0], ports)));
        assertEquals("cc-test-update", m.getClusterConfig().getClusterName());
    }

    @Test
    void asAServerModuleItJoinsOnStartupWhenConfiguredAndLeavesWhenStopped() throws Exception {
        int[] ports = { TestServerHome.freePort(), TestServerHome.freePort() };
        ModuleRegistryImpl registry = new ModuleRegistryImpl(".", "temp");
        RecordingContainer apps = new RecordingContainer(new String[] { "orders" }, null);
        registry.registerModule((IWSContainer) Proxy.newProxyInstance(IWSContainer.class.getClassLoader(),
            new Class[] { IWSContainer.class }, (proxy, method, args) -> method.invoke(apps, args)));

        ClusterManagerImpl m = new ClusterManagerImpl();
        managers.add(m);
        m.start(registry, config("cc-test-module", ports[0], ports));
        m.autoJoinCluster();
        assertTrue(m.isJoinedToCluster());
        // no clustered application is registered, so the container is asked about nothing
        assertEquals("", apps.calls());
        m.stop();
        assertFalse(m.isJoinedToCluster());

        ClusterManagerImpl quiet = new ClusterManagerImpl();
        managers.add(quiet);
        ClusterConfig noJoin = config("cc-test-module", ports[1], ports);
        noJoin.setJoinClusterOnStartup(false);
        quiet.start(registry, noJoin);
        quiet.autoJoinCluster();
        assertFalse(quiet.isJoinedToCluster());

        ClusterConfig nameless = config("", ports[1], ports);
        assertThrows(ModuleException.class, () -> new ClusterManagerImpl().start(registry, nameless));
    }

    static class AppCallback extends AbstractComponentCallback {
        public Serializable sendMessage(Serializable message) {
            return message;
        }
    }

    /** An applications container that records what the cluster manager asks of it. */
    static class RecordingContainer implements IApplicationsContainer {
        private final String[] apps;
        private final String protectedApp;
        private final List calls = new ArrayList();

        RecordingContainer(String[] apps, String protectedApp) {
            this.apps = apps;
            this.protectedApp = protectedApp;
        }

        synchronized String calls() {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < calls.size(); i++) {
                if (i > 0) sb.append(',');
                sb.append(calls.get(i));
            }
            return sb.toString();
        }

        public ServerApplicationContext[] getApplicationContexts() { return new ServerApplicationContext[0]; }
        public ServerApplicationContext getServerApplicationContext(String appName) { return null; }
        public String[] getApplicationList() { return apps; }
        public boolean isProtectedApp(String appName) { return appName.equals(protectedApp); }
        public synchronized void dropApplication(String appName) { calls.add("drop:" + appName); }
        public synchronized void loadApplication(String appName) { calls.add("load:" + appName); }
        public synchronized void loadAndDisableApplication(String appName) { calls.add("loadAndDisable:" + appName); }
        public synchronized void enableApplication(String appName, boolean enabled) { calls.add("enable:" + appName + "=" + enabled); }
        public synchronized void removeApplication(String appName) { calls.add("remove:" + appName); }
    }

    /**
     * The sample home's cc-cluster service over SOAP/HTTP: the member URIs, and the HTTP location
     * of the configuration file the cluster manager reads; refused before and on a second join.
     */
    @Test
    void theSampleClusterServiceAnswersTheMembersAndHttpLocationOfTheSampleConfiguration(@TempDir Path home) throws Exception {
        ConfigStore store = TestServerHome.sampleHome(home, "cc-cluster");
        int[] ports = { TestServerHome.freePort() };
        member("cc-test-sample", ports[0], ports).setConfigStoreURL(store.getConfigURL());
        ModuleRegistryImpl registry = TestServerHome.loadModules(store, home);
        org.mortbay.http.HttpServer http = null;
        try {
            ((WSContainer) registry.getModule("WSContainer")).loadApplication("cc-cluster", new ClusterManagerWebServiceImpl());
            int port = TestServerHome.freePort();
            http = TestServerHome.startHttp(store, registry, port);
            String url = "http://127.0.0.1:" + port + "/ccx/cc-cluster";
            String ns = " xmlns:c='capeconnect:cc-cluster:ClusterManagerWebService'/>";

            String[] r = TestServerHome.callAsAdmin(registry, url, "<c:getClusterMemberURIs" + ns);
            assertEquals("500", r[0], r[1]);
            r = TestServerHome.callAsAdmin(registry, url, "<c:joinCluster" + ns);
            assertEquals("200", r[0], r[1]);
            r = TestServerHome.callAsAdmin(registry, url, "<c:joinCluster" + ns);
            assertEquals("500", r[0], r[1]);
            r = TestServerHome.callAsAdmin(registry, url, "<c:getClusterMemberURIs" + ns);
            assertEquals("200", r[0], r[1]);
            assertTrue(r[1].contains(">systemresource://") && r[1].contains(ports[0] + "/cc-test-sample<"), r[1]);
            r = TestServerHome.callAsAdmin(registry, url, "<c:getHTTPTransportURLs" + ns);
            assertEquals("200", r[0], r[1]);
            assertTrue(r[1].contains(">http://localhost:8000/ccx<"), r[1]);
        } finally {
            if (http != null) http.stop(true);
            registry.shutdownModules();
        }
    }
}
