/*
 * Publishes components to the JVM's platform MBean server so JMX clients can read their state.
 * configure must run first: it picks the object-name domain and fetches the platform server that
 * registerComponent and unregisterComponent use. registerComponent wraps any component that is not
 * already a DynamicMBean in ComponentMBean, which reads the component's public no-argument getters
 * by reflection as read-only attributes. It also records each registered component by identity
 * with its object name, so unregisterComponent and unloadComponents can remove it later.
 * loadComponents registers the managed log provider's counters when that provider exists.
 */
package com.jalmedex.management.agent;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.management.ConfigurableMonitorAgent;
import com.jalmedex.management.MonitoringException;
import com.jalmedex.management.config.MonitorAgentConfig;
import com.jalmedex.management.logger.ManagedLogProvider;
import com.jalmedex.utils.StringUtils;

import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Monitor agent that registers components with the JVM's platform MBean server. Each component
 * becomes an MBean under <code>&lt;agent name&gt;:type=&lt;component name&gt;</code> whose
 * read-only attributes are the component's public getters.
 */
public class JMXMonitorAgentImpl implements ConfigurableMonitorAgent {

    private static final Logger logger = LogControl.getLogger(JMXMonitorAgentImpl.class);

    /**
     * Domain of the object names when the agent config names none.
     */
    static final String DEFAULT_DOMAIN = "capeconnect";

    /**
     * Set by configure; the register and unregister methods rely on configure having run first.
     */
    private MBeanServer mbeanServer;

    /**
     * Replaced by the trimmed agent config name when the config gives one.
     */
    private String domain = DEFAULT_DOMAIN;

    /**
     * Registered components and their object names, by identity.
     */
    private final Map registered = new IdentityHashMap();

    public JMXMonitorAgentImpl() {
    }

    public void configure(String homeDir, MonitorAgentConfig config) {
        // A configured name replaces the default domain, trimmed of surrounding whitespace.
        if (!StringUtils.isNullOrEmpty(config.getName(), true)) {
            domain = config.getName().trim();
        }
        mbeanServer = ManagementFactory.getPlatformMBeanServer();
        logger.info("monitoring agent registers components with the platform MBean server in domain " + domain);
    }

    public synchronized void registerComponent(Object component, String name, boolean failGracefully)
            throws MonitoringException {
        try {
            // The name is chosen before registering, so a second component with the same name gets
            // an instance suffix instead of clashing with the first.
            ObjectName objectName = nextObjectName(name);
            // A component that already implements DynamicMBean is registered as it is; any other
            // gets a reflective wrapper.
            Object mbean = component instanceof DynamicMBean ? component : new ComponentMBean(component, name);
            mbeanServer.registerMBean(mbean, objectName);
            // Recorded only after registration succeeds, so a component that failed to register is
            // never unregistered later. The identity map keeps equal but distinct components as
            // separate entries.
            registered.put(component, objectName);
            if (logger.isDebugEnabled()) {
                logger.debug("registered " + component.getClass().getName() + " as " + objectName);
            }
        } catch (Exception e) {
            String msg = "could not register " + component.getClass().getName() + " named " + name
                    + " for monitoring: " + e.getMessage();
            // With failGracefully the failure is only logged as a warning, and the caller goes on.
            if (!failGracefully) {
                throw new MonitoringException(msg, e);
            }
            logger.warning(msg);
        }
    }

    public synchronized void unregisterComponent(Object component) {
        // Removing the entry first means each component is unregistered at most once; a component
        // that was never registered is ignored.
        ObjectName objectName = (ObjectName) registered.remove(component);
        if (objectName != null) {
            try {
                mbeanServer.unregisterMBean(objectName);
            } catch (Exception e) {
                // The entry is already gone, so a failed unregistration is only logged and not
                // retried.
                logger.warning("could not unregister " + objectName + ": " + e.getMessage());
            }
        }
    }

    /**
     * Registers the static components: the log statistics, when logging goes through the
     * managed log provider.
     */
    public void loadComponents() throws MonitoringException {
        // Null unless LogControl created the managed provider.
        ManagedLogProvider logProvider = ManagedLogProvider.getInstance();
        if (logProvider != null) {
            // Registered with failGracefully, so a failure here does not stop the loading.
            registerComponent(logProvider, "Logging", true);
        }
    }

    public synchronized void unloadComponents() {
        // Iterates over a copy of the keys because unregisterComponent removes entries from
        // registered; walking the live key set while removing would throw
        // ConcurrentModificationException.
        Iterator iter = new ArrayList(registered.keySet()).iterator();
        while (iter.hasNext()) {
            unregisterComponent(iter.next());
        }
    }

    /**
     * The first component of a name gets <code>domain:type=name</code>, later ones of the same
     * name add an instance number.
     */
    private ObjectName nextObjectName(String name) throws Exception {
        // Names containing a character that is special in an object-name value (comma, equals,
        // colon, quote, asterisk, question mark, newline) are quoted. For example, domain
        // "capeconnect" and name "Logging" give "capeconnect:type=Logging".
        String base = domain + ":type=" + (name.matches("[^,=:\"*?\\n]*") ? name : ObjectName.quote(name));
        ObjectName objectName = new ObjectName(base);
        // The unsuffixed base name is tried first; the counter starts at 2. A second "Logging"
        // component becomes "capeconnect:type=Logging,instance=2", and a third gets instance=3.
        for (int i = 2; mbeanServer.isRegistered(objectName); i++) {
            objectName = new ObjectName(base + ",instance=" + i);
        }
        return objectName;
    }

    /**
     * Dynamic MBean over a plain component: each public getter without parameters is a read-only
     * attribute.
     */
    static class ComponentMBean implements DynamicMBean {
        private final Object component;
        /**
         * Maps each attribute name to the getter that reads it.
         */
        private final Map getters = new TreeMap();
        private final MBeanInfo info;

        ComponentMBean(Object component, String name) {
            this.component = component;
            Method[] methods = component.getClass().getMethods();
            List attrs = new ArrayList();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                String attr = attributeName(m);
                // Two methods may yield the same attribute name, such as getFoo and isFoo; the
                // first one getMethods returns is kept.
                if (attr == null || getters.containsKey(attr)) {
                    continue;
                }
                // A public method declared by a non-public class cannot be invoked reflectively
                // from here unless it is made accessible.
                if (!Modifier.isPublic(m.getDeclaringClass().getModifiers())) {
                    m.setAccessible(true);
                }
                getters.put(attr, m);
                // Each attribute is readable and not writable; the is-getter flag is set for names
                // starting with "is".
                attrs.add(new MBeanAttributeInfo(attr, m.getReturnType().getName(), attr, true, false,
                        m.getName().startsWith("is")));
            }
            // The info declares no constructors, operations or notifications. The component's
            // class name is the class name, and the registration name is the description.
            info = new MBeanInfo(component.getClass().getName(), name,
                    (MBeanAttributeInfo[]) attrs.toArray(new MBeanAttributeInfo[attrs.size()]),
                    new MBeanConstructorInfo[0], new MBeanOperationInfo[0], new MBeanNotificationInfo[0]);
        }

        private static String attributeName(Method m) {
            // Only instance methods with no parameters and a non-void return qualify; methods
            // declared by Object, such as getClass, are excluded.
            if (m.getParameterTypes().length != 0 || m.getReturnType() == Void.TYPE
                    || m.getDeclaringClass() == Object.class || Modifier.isStatic(m.getModifiers())) {
                return null;
            }
            String n = m.getName();
            // "getWarningCount" gives the attribute "WarningCount"; a bare "get" fails the length
            // check.
            if (n.startsWith("get") && n.length() > 3) {
                return n.substring(3);
            }
            // The "is" prefix counts only for a primitive boolean return, not for a Boolean
            // wrapper.
            if (n.startsWith("is") && n.length() > 2 && m.getReturnType() == Boolean.TYPE) {
                return n.substring(2);
            }
            return null;
        }

        public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException,
                ReflectionException {
            Method m = (Method) getters.get(attribute);
            if (m == null) {
                throw new AttributeNotFoundException(attribute);
            }
            try {
                return m.invoke(component, new Object[0]);
            } catch (InvocationTargetException e) {
                Throwable t = e.getTargetException();
                // An exception thrown by the getter itself is wrapped in MBeanException. A thrown
                // Error wraps the InvocationTargetException instead, because MBeanException
                // accepts only an Exception.
                throw new MBeanException(t instanceof Exception ? (Exception) t : e, attribute);
            } catch (Exception e) {
                // Any other reflection failure, such as IllegalAccessException, is reported as a
                // ReflectionException.
                throw new ReflectionException(e, attribute);
            }
        }

        public AttributeList getAttributes(String[] attributes) {
            AttributeList list = new AttributeList();
            for (int i = 0; i < attributes.length; i++) {
                try {
                    list.add(new Attribute(attributes[i], getAttribute(attributes[i])));
                } catch (Exception e) {
                    // attributes that cannot be read are left out of the list
                }
            }
            return list;
        }

        public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
            // Every attribute is read-only, so each write is rejected.
            throw new AttributeNotFoundException("read-only attribute: " + attribute.getName());
        }

        public AttributeList setAttributes(AttributeList attributes) {
            // The returned list holds the attributes that were set, which is always none.
            return new AttributeList();
        }

        public Object invoke(String actionName, Object[] params, String[] signature) throws ReflectionException {
            // The info declares no operations, so every invocation fails.
            throw new ReflectionException(new NoSuchMethodException(actionName), actionName);
        }

        public MBeanInfo getMBeanInfo() {
            return info;
        }
    }
}
