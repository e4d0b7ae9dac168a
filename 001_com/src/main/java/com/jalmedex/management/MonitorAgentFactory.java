/*
 * Keeps one agent per name in a static map shared by both methods, which synchronize on the class.
 * createMonitorAgent returns the cached agent or loads the implementation class by reflection,
 * configures it and caches it. getMonitorAgent reads only the default-name entry and hands back a
 * fresh null agent when there is none, without storing it. A missing class or a licensing failure
 * caches a null agent under the name, so later calls return it rather than retrying. Any other
 * failure is logged and thrown as a MonitoringException, and nothing is cached.
 */
package com.jalmedex.management;

import com.jalmedex.licensing.LicensingException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.management.agent.NullAgentImpl;
import com.jalmedex.management.config.MonitorAgentConfig;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.I18NHelper;

import java.util.HashMap;
import java.util.Map;

public class MonitorAgentFactory {

    private static final Logger logger =
        LogControl.getLogger(MonitorAgentFactory.class);

    private static final I18NHelper resources = I18NHelper.getInstance(MonitorAgentFactory.class);

    /**
     * Read and written only inside the two synchronized methods; entries are never removed.
     */
    private static Map AGENT_INSTANCES = new HashMap();

    private static final String DEFAULT_AGENT_IMPL_CLASS =
        "com.jalmedex.management.agent.JMXMonitorAgentImpl";

    public MonitorAgentFactory() {
    }

    public static synchronized MonitorAgent getMonitorAgent() {
        MonitorAgent instance = (MonitorAgent) AGENT_INSTANCES.get(MonitorConstants.AGENT_MONITORAGENT_DEFAULTNAME);
        if (instance != null)
            return instance;
        // Not put in the map, so a later createMonitorAgent for the default name can still install
        // a real agent.
        return new NullAgentImpl();
    }

    /**
     * Returns the cached agent for the given name, or creates, configures and caches a new one.
     * 
     * @param name The name under which the agent is cached.
     * @param homeDir The home directory passed on to the agent's configure method.
     * @param config The agent configuration, including the optional implementation class name.
     */
    static synchronized MonitorAgent createMonitorAgent(
            String name,
            String homeDir,
            MonitorAgentConfig config)
        throws MonitoringException {
        MonitorAgent agent = (MonitorAgent) AGENT_INSTANCES.get(name);

        // A cached agent is returned whatever homeDir and config are passed, so a second call
        // cannot reconfigure it.
        if (agent != null) {
            /*Already has been created */
            if (logger.isDebugEnabled())
                logger.debug(
                    "returning " + name + " monitor agent from cache");
            return agent;
        }

        if (logger.isDebugEnabled())
            logger.debug(
                "creating JMXMonitorAgentImpl instance named "
                    + name
                    + " with config params: "
                    + config);
        try {
            // A null config throws NullPointerException here; the generic Exception branch catches
            // it, which is why that branch alone checks config for null.
            String agentClassName = config.getImplClass();
            // A null or empty implementation class name falls back to the default class, e.g. ""
            // loads JMXMonitorAgentImpl.
            Class clazz =
                ClassUtils.loadClass(
                    (agentClassName == null || agentClassName.equals(""))
                        ? DEFAULT_AGENT_IMPL_CLASS
                        : agentClassName);
            // The class must have an accessible no-argument constructor and implement
            // ConfigurableMonitorAgent; otherwise the resulting exception lands in the generic
            // branch.
            ConfigurableMonitorAgent newAgent =
                (ConfigurableMonitorAgent) clazz.newInstance();
            newAgent.configure(homeDir, config);
            // Cached only after configure returns, so a configure failure caught by the generic
            // branch leaves no entry and the next call starts over.
            AGENT_INSTANCES.put(name, newAgent);
            return newAgent;

        } catch (ClassNotFoundException cnfe) {
            String errorString =
                resources.msg(
                    "monitor.agent.load.error",
                    (config.getImplClass() == null || config.getImplClass().equals(""))
                        ? DEFAULT_AGENT_IMPL_CLASS
                        : config.getImplClass());
            // The stack trace is logged at error level only when debug is on; the warning is
            // logged either way.
            if (logger.isDebugEnabled())
                logger.error(errorString, cnfe);
            logger.warning(errorString);
            agent = new NullAgentImpl();
            AGENT_INSTANCES.put(name, agent);
            return agent;
        } catch(LicensingException le)
        {
            logger.warning(le.getMessage());
            agent = new NullAgentImpl();
            AGENT_INSTANCES.put(name, agent);
            return agent;
        }catch (Exception e) {
            String errorString =
                resources.msg(
                    "monitor.agent.creation.error",
                    name,
                    (config == null || config.getImplClass() == null || config.getImplClass().equals(""))
                        ? DEFAULT_AGENT_IMPL_CLASS
                        : config.getImplClass());
            logger.error(errorString, e);
            throw new MonitoringException(errorString, e);
        }
    }

}
