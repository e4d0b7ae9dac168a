package com.jalmedex.capeconnect.management.transport;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.transport.TransportHandlerImpl;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.management.MonitorAgentFactory;
import com.jalmedex.management.MonitoringException;

/**
 * Default transport handler: handles requests as {@link TransportHandlerImpl} does and
 * publishes how many requests it handled, and how long they took, to the monitor agent.
 */
public class ManagedTransportHandler extends TransportHandlerImpl {

    private static final Logger logger = LogControl.getLogger(ManagedTransportHandler.class);

    private final HandlerInfo info = new HandlerInfo();

    public ManagedTransportHandler() {
        super();
    }

    public void init(String aName, ModuleRegistry moduleRegistry, String processorModuleName, TransportManager aManager)
            throws ModuleException {
        super.init(aName, moduleRegistry, processorModuleName, aManager);
        info.name = aName;
        try {
            MonitorAgentFactory.getMonitorAgent().registerComponent(info, "TransportHandler", true);
        } catch (MonitoringException e) {
            logger.warning("transport handler " + aName + " is not monitored: " + e.getMessage());
        }
    }

    /**
     * @return the request start time, handed to postProcessRequest.
     */
    protected Object preProcessRequest() {
        return new Long(System.currentTimeMillis());
    }

    protected void postProcessRequest(CCMessage requestMessage, Object data) {
        // data is null when the request failed before preProcessRequest ran
        if (data != null) {
            info.record(System.currentTimeMillis() - ((Long) data).longValue());
        }
    }

    /**
     * What the monitor agent publishes about one transport handler.
     */
    public static class HandlerInfo {
        private String name;
        private int requestsHandled;
        private long totalMillis;

        public String getName() {
            return name;
        }

        public synchronized int getRequestsHandled() {
            return requestsHandled;
        }

        /**
         * @return the mean time in milliseconds spent handling a request, 0 before the first one.
         */
        public synchronized long getAverageRequestMillis() {
            return requestsHandled == 0 ? 0 : totalMillis / requestsHandled;
        }

        synchronized void record(long millis) {
            requestsHandled++;
            totalMillis += millis;
        }
    }
}
