package com.jalmedex.capeconnect.management.wscontainer;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageInterceptor;
import com.jalmedex.capeconnect.wscall.WSCallInterceptor;
import com.jalmedex.capeconnect.wscontainer.ExecutionController;
import com.jalmedex.capeconnect.wscontainer.WSContainerException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.management.MonitorAgentFactory;
import com.jalmedex.management.MonitoringException;
import com.jalmedex.utils.counter.Counter;

import javax.xml.rpc.handler.Handler;

/**
 * The execution controller the container uses for the applications it deploys
 * from its web services directory: the default chain of {@link ExecutionController},
 * registered with the monitor agent, which can read the number of requests the
 * application has processed.
 */
public class ManagedExecutionController extends ExecutionController {

    private static final Logger logger = LogControl.getLogger(ManagedExecutionController.class);

    private final Counter requestCount = new Counter();

    /**
     * Whether this controller got registered for monitoring; dispose() unregisters only then.
     */
    private boolean registered;

    public void init(ServerApplicationContext theContext, CCMessageInterceptor[] messageInterceptors, Handler[] soapInterceptors, WSCallInterceptor[] callInterceptors) throws WSContainerException {
        super.init(theContext, messageInterceptors, soapInterceptors, callInterceptors);
        // A failure to register does not stop the application; it is only logged when debug is on.
        try {
            MonitorAgentFactory.getMonitorAgent().registerComponent(this, "Application:" + getName(), true);
            registered = true;
        } catch (MonitoringException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("application " + getName() + " not registered for monitoring: " + e.getMessage(), e);
            }
        }
    }

    /**
     * @return the name of the application
     */
    public String getName() {
        return getServerApplicationContext().getApplicationName();
    }

    public CCMessage processMessage(CCMessage request) {
        synchronized (requestCount) {
            requestCount.incr();
        }
        return super.processMessage(request);
    }

    /**
     * @return the number of requests the application has processed
     */
    public Integer getRequestsProcessed() {
        synchronized (requestCount) {
            return new Integer(requestCount.getValue());
        }
    }

    public void dispose() {
        if (registered) {
            MonitorAgentFactory.getMonitorAgent().unregisterComponent(this);
            registered = false;
        }
        super.dispose();
    }
}
