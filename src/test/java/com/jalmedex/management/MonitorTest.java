/*
 * Checks component monitoring through the platform MBean server. A Monitor is built once for the
 * class with an agent named cc-test, and the first test expects the factory's agent to be the JMX
 * implementation after that. Every test shares the one platform server and the static monitor. For
 * that reason, MBeans are looked up by type and by their Name attribute rather than by a fixed
 * object name.
 */
package com.jalmedex.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.wscontainer.WSContainerInfo;
import com.jalmedex.logger.LogControl;
import com.jalmedex.management.agent.JMXMonitorAgentImpl;
import com.jalmedex.management.agent.NullAgentImpl;
import com.jalmedex.management.config.MonitorAgentConfig;
import com.jalmedex.management.config.MonitorParams;

import java.lang.management.ManagementFactory;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MonitorTest {

    private static final MBeanServer MBS = ManagementFactory.getPlatformMBeanServer();

    private static Monitor monitor;

    /**
     * The agent config sets only a name; the params carry it into the Monitor, which gets the
     * system temporary directory as its first argument.
     */
    @BeforeAll
    static void monitoringOn() throws Exception {
        MonitorAgentConfig agent = new MonitorAgentConfig();
        agent.setName("cc-test");
        MonitorParams params = new MonitorParams();
        params.setAgentConfig(agent);
        monitor = new Monitor(System.getProperty("java.io.tmpdir"), params);
    }

    /** The object name of the registered component of the given type whose Name is name, or null. */
    private static ObjectName find(String type, String name) throws Exception {
        Set names = MBS.queryNames(new ObjectName("*:type=" + type + ",*"), null);
        names.addAll(MBS.queryNames(new ObjectName("*:type=" + type), null));
        for (Iterator i = names.iterator(); i.hasNext();) {
            ObjectName on = (ObjectName) i.next();
            // Each candidate is read for its Name attribute, so an MBean of this type without that
            // attribute makes getAttribute throw and the test fail.
            if (name.equals(MBS.getAttribute(on, "Name"))) return on;
        }
        return null;
    }

    @Test
    void registeredComponentIsReadThroughJmxUntilDisposed() throws Exception {
        assertTrue(MonitorAgentFactory.getMonitorAgent() instanceof JMXMonitorAgentImpl);

        // Constructing the info object is all it takes to register it, because no register call is
        // made here.
        WSContainerInfo info = new WSContainerInfo("container-under-test");
        info.recordRequest(null);
        info.recordRequest(null);

        ObjectName on = find("WSContainerInfo", "container-under-test");
        // The two recordRequest calls show up as 2 when read over JMX, so the attribute reflects
        // the object's current count.
        assertEquals(Integer.valueOf(2), MBS.getAttribute(on, "RequestsProcessed"));

        // a second component under the same name gets its own MBean
        WSContainerInfo other = new WSContainerInfo("other-container");
        ObjectName otherName = find("WSContainerInfo", "other-container");
        // The second container gets a distinct object name, and its count starts at 0, apart from
        // the first container's 2.
        assertFalse(on.equals(otherName));
        assertEquals(Integer.valueOf(0), MBS.getAttribute(otherName, "RequestsProcessed"));

        // Disposing each component is expected to unregister its MBean.
        info.dispose();
        other.dispose();
        assertFalse(MBS.isRegistered(on));
        assertFalse(MBS.isRegistered(otherName));
    }

    @Test
    void loadedComponentsIncludeTheLogCounts() throws Exception {
        // loadComponents is expected to register a Logging MBean; the first one the query returns
        // is used.
        monitor.loadComponents();
        ObjectName logging = (ObjectName) MBS.queryNames(new ObjectName("*:type=Logging"), null).iterator().next();
        // The count is read before logging because earlier activity in the same JVM may already
        // have raised it, so only the increase of 1 is checked.
        int before = ((Integer) MBS.getAttribute(logging, "ErrorCount")).intValue();
        LogControl.getLogger("com.jalmedex.management.MonitorTest").error("counted error");
        assertEquals(before + 1, ((Integer) MBS.getAttribute(logging, "ErrorCount")).intValue());
    }

    @Test
    void anAgentClassThatCannotBeLoadedGivesTheNoOpAgent() throws Exception {
        MonitorAgentConfig config = new MonitorAgentConfig();
        // The class name cannot be loaded, and the factory is expected to fall back to the no-op
        // agent instead of throwing.
        config.setImplClass("com.jalmedex.management.agent.NoSuchAgentImpl");
        MonitorAgent agent = MonitorAgentFactory.createMonitorAgent("cc-test-off", null, config);
        assertTrue(agent instanceof NullAgentImpl);

        // it registers nothing: quietly when asked to fail gracefully, with an exception otherwise
        agent.registerComponent(new WSContainerInfo("unmonitored"), "WSContainerInfo", true);
        assertThrows(MonitoringException.class, () -> agent.registerComponent("x", "Component", false));
    }
}
