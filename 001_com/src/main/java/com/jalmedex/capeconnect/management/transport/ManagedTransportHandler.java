package com.jalmedex.capeconnect.management.transport;

import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.transport.TransportHandlerImpl;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.management.MonitorAgentFactory;
import com.jalmedex.management.MonitoringException;
import com.jalmedex.utils.counter.Counter;

/**
 * The transport handler a transport gets when its definition names none: the
 * handler of {@link TransportHandlerImpl}, registered with the monitor agent,
 * which can read the number of requests the transport has handled.
 */
public class ManagedTransportHandler extends TransportHandlerImpl {

    private static final Logger logger = LogControl.getLogger(ManagedTransportHandler.class);

    private final Counter requestCount = new Counter();

    public void init(String aName, ModuleRegistry moduleRegistry, String processorModuleName, TransportManager aManager)
            throws ModuleException {
        super.init(aName, moduleRegistry, processorModuleName, aManager);
        // A failure to register does not stop the transport; it is only logged when debug is on.
        try {
            MonitorAgentFactory.getMonitorAgent().registerComponent(this, "Transport:" + aName, true);
        } catch (MonitoringException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("transport handler " + aName + " not registered for monitoring: " + e.getMessage(), e);
            }
        }
    }

    protected Object preProcessRequest() {
        synchronized (requestCount) {
            requestCount.incr();
        }
        return super.preProcessRequest();
    }

    /**
     * @return the number of requests the transport has handled
     */
    public Integer getRequestsHandled() {
        synchronized (requestCount) {
            return new Integer(requestCount.getValue());
        }
    }
}
