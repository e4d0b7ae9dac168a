package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.management.MonitorAgentFactory;
import com.jalmedex.management.MonitoringException;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.api.IDisposable;
import com.jalmedex.utils.counter.Counter;

/**
 * Provides containerwide information on a given WSContainer.
 */
public class WSContainerInfo implements IDisposable {
    /**
     * Internationalisation to use.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(WSContainerInfo.class);

    /**
     * This object's logger instance.
     */
    private static final Logger logger = LogControl.getLogger(WSContainerInfo.class);

    /**
     * Name of the wscontainer - will be the name of the wscontainer object.
     */
    private String name;

    /**
     * Whether this object got successfully registered for monitoring or not.
     */
    private boolean registered;

    /**
     * The number of requests processed by the container.
     */
    private Counter requestCount = new Counter();

    /**
     * A failure to register with the monitor agent does not stop the container. It is only logged
     * when debug is on, and registered stays false so dispose() skips unregistering.
     */
    public WSContainerInfo(String name) {
        this.name = name;
        try {
            MonitorAgentFactory.getMonitorAgent().registerComponent(this, "WSContainerInfo", true);
            registered = true;
        } catch (MonitoringException monExc) {
            if (logger.isDebugEnabled()) {
                logger.warning(resources.msg("wscontainerinfo.debug.monitor.fail", getClass().getName(), monExc.getMessage()), monExc);
            }
        }
    }

    /**
     * Returns the name of the WSContainer this object belongs to.
     * @return <code>String</code>
     */
    public String getName() {
        return name;
    }

    /**
     * Increment the number of requests processed for the given container.
     * @param message received CCMessage
     */
    public void recordRequest(CCMessage message) {
        // Increments and reads lock on the counter itself, so concurrent requests are not lost.
        synchronized (requestCount) {
            requestCount.incr();
        }
    }

    /**
     * Return the number of requests processed by the given container.
     * @return number of requests processed by the given container as an Integer.
     */
    public Integer getRequestsProcessed() {
        synchronized (requestCount) {
            return new Integer(requestCount.getValue());
        }
    }

    /**
     * Reset the number of requests processed.
     */
    public synchronized void reset() {
        // Locks the counter, the same monitor that recordRequest() and
        // getRequestsProcessed() lock on.
        synchronized (requestCount) {
            requestCount.setValue(0);
        }
    }

    /**
     * See {@link IDisposable#dispose()}
     */
    public void dispose() {
        // Called from the container when the wscontainer is being stopped.
        if (registered) {
            // Clearing the flag makes a second dispose() call do nothing.
            MonitorAgentFactory.getMonitorAgent().unregisterComponent(this);
            registered = false;
        }
    }
}
