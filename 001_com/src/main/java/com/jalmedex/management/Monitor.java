/*
 * Starts the monitoring module by asking the agent factory to create and cache the agent under the
 * default agent name from the supplied parameters. After that, callers load and unload that
 * agent's components through this object. A flag read and written only inside synchronized methods
 * keeps loads and unloads paired: a repeated load does nothing until an unload succeeds, and an
 * unload does nothing unless a load has succeeded. With no parameters no agent is created, so
 * later calls reach the factory's null agent.
 */
package com.jalmedex.management;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.management.config.MonitorParams;
import com.jalmedex.utils.I18NHelper;

/**
 * The main Monitor class of the monitoring module.
 * It is the caller's responsibility to invoke the loadComponents() and unloadComponents() 
 * methods at the appropriate times (for example, when components are dynamically loaded and unloaded in the AS).
 */
public class Monitor {
    private static Logger logger = LogControl.getLogger(Monitor.class);

    private static final I18NHelper resources = I18NHelper.getInstance(Monitor.class);

    private boolean componentsLoaded = false;

    public Monitor(String homeDir, MonitorParams params)
            throws MonitoringException {
        // Agent creation runs inside the constructor, so a MonitoringException from the factory
        // escapes here and no Monitor is returned.
        start(homeDir, params);
    }

    private void start(String homeDir, MonitorParams params)
            throws MonitoringException {
        logger.info(resources.msg("monitor.info.start"));
        if (logger.isDebugEnabled()) {
            logger.debug("monitoring configuration: " + params);
        }
        // With null params only a warning is logged; loadComponents then gets the factory's null
        // agent, which just logs a warning of its own.
        if (params != null) {
            MonitorAgentFactory.createMonitorAgent(
                    MonitorConstants.AGENT_MONITORAGENT_DEFAULTNAME,
                    homeDir,
                    params.getAgentConfig());
        } else {
            logger.warning(resources.msg("monitor.warn.no.agent.config"));
        }
    }

    public void stop() throws MonitoringException {
    }

    public synchronized void loadComponents() throws MonitoringException {
        if (!componentsLoaded) {
            logger.info(resources.msg("monitor.info.loading.components"));
            ConfigurableMonitorAgent agent = (ConfigurableMonitorAgent) MonitorAgentFactory
                    .getMonitorAgent();

        	agent.loadComponents();
            
            // Set only after agent.loadComponents returns normally, so an exception leaves the
            // flag false and the next call tries again.
            componentsLoaded = true;
        }
    }

    public synchronized void unloadComponents() {
        if (componentsLoaded) {
            logger.info(resources.msg("monitor.info.unloading.components"));
            ConfigurableMonitorAgent agent = (ConfigurableMonitorAgent) MonitorAgentFactory
                    .getMonitorAgent();
            try {
			    agent.unloadComponents();
			    // Cleared only on success; on failure the warning is logged and the flag stays
			    // true, so a later unload retries and loadComponents stays a no-op.
			    componentsLoaded = false;
            } catch(MonitoringException me)
            {
				logger.warning(resources.msg("monitor.warn.unloading.components.error", me.getMessage()), me);
            }
        }
    }
}
