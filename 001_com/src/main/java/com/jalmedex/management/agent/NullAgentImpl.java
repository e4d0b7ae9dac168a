/*
 * Implements the monitor agent contract with no monitoring behind it. Configure, unregister and
 * unload do nothing. A graceful registration logs one warning shared by every instance, and a
 * non-graceful one always throws. loadComponents logs a warning on every call.
 */
package com.jalmedex.management.agent;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.management.ConfigurableMonitorAgent;
import com.jalmedex.management.MonitorConstants;
import com.jalmedex.management.MonitoringException;
import com.jalmedex.management.config.MonitorAgentConfig;
import com.jalmedex.utils.I18NHelper;

public final class NullAgentImpl implements ConfigurableMonitorAgent {

    private static final Logger logger =
        LogControl.getLogger(NullAgentImpl.class);

    private static final I18NHelper resources = I18NHelper.getInstance(MonitorConstants.class);

    /**
     * Static, so the registration warning appears once per loaded class, even though the factory
     * creates a new instance on each getMonitorAgent miss.
     */
    private static boolean warningLogged = false;

    public NullAgentImpl() {
    }

    public void configure(String homeDir, MonitorAgentConfig config) {
        /*no op */
    }

    public void registerComponent(
            Object component,
            String name,
            boolean failGracefully)
        throws MonitoringException {

        // The message is built before failGracefully is checked, so a null component fails with
        // NullPointerException in either mode.
        String errorMessage =
            resources.msg(
                "null.agent.registration.error",
                component.getClass().getName(),
                name);

        if (failGracefully) {
            if (!warningLogged) {
                logger.warning(errorMessage);
                warningLogged = true;
            }
            return;
        }
        throw new MonitoringException(errorMessage);
    }

    public void unregisterComponent(Object component) {
        /*No op */
    }

    public void loadComponents() {
     // Unlike the registration warning, this one is not suppressed after the first call.
     String errorMessage = resources.msg("null.agent.component.load.error");
	 logger.warning(errorMessage);
    }
	
    public void unloadComponents() {
    }

}
