/*
 * Runs the same request chain as ExecutionController and counts the requests of its one
 * application in an ApplicationInfo that the monitor agent publishes. init must come first: it
 * calls the superclass init, then builds the info and registers it. If registration fails, info
 * becomes null, so processMessage counts nothing and dispose has nothing to unregister. dispose
 * unregisters the info before handing over to the superclass dispose.
 */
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
 * Execution controller of the applications of a non-embedded WSContainer: it runs the same
 * chain as {@link ExecutionController} and publishes each application's request count to the
 * monitor agent.
 */
public class ManagedExecutionController extends ExecutionController {

    private static final Logger logger = LogControl.getLogger(ManagedExecutionController.class);

    private ApplicationInfo info;

    public void init(ServerApplicationContext theContext, CCMessageInterceptor[] messageInterceptors,
            Handler[] soapInterceptors, WSCallInterceptor[] callInterceptors) throws WSContainerException {
        super.init(theContext, messageInterceptors, soapInterceptors, callInterceptors);
        // Built only after super.init, because the ApplicationInfo constructor reads the
        // application name from the server application context held by the superclass.
        info = new ApplicationInfo(this);
        try {
            MonitorAgentFactory.getMonitorAgent().registerComponent(info, "Application", true);
        } catch (MonitoringException e) {
            // Cleared so that processMessage skips counting and dispose skips unregistering, while
            // the controller keeps serving requests without monitoring.
            info = null;
            logger.warning("application " + theContext.getApplicationName()
                    + " is not monitored: " + e.getMessage());
        }
    }

    public CCMessage processMessage(CCMessage request) {
        // The request is counted before the message is handed to the chain.
        if (info != null) {
            info.recordRequest();
        }
        return super.processMessage(request);
    }

    public void dispose() {
        if (info != null) {
            MonitorAgentFactory.getMonitorAgent().unregisterComponent(info);
            // Cleared after unregistering, so a second dispose does not unregister the same
            // component again.
            info = null;
        }
        super.dispose();
    }

    /**
     * What the monitor agent publishes about one application.
     */
    public static class ApplicationInfo {
        private final ManagedExecutionController controller;
        private final String name;
        private final Counter requestCount = new Counter();

        ApplicationInfo(ManagedExecutionController controller) {
            this.controller = controller;
            // The name is read once here, while isEnabled asks the controller each time it is
            // called.
            this.name = controller.getServerApplicationContext().getApplicationName();
        }

        public String getName() {
            return name;
        }

        public boolean isEnabled() {
            return controller.isEnabled();
        }

        public Integer getRequestsProcessed() {
            // The same lock guards recordRequest's increment, so a read sees every increment
            // finished before it.
            synchronized (requestCount) {
                return new Integer(requestCount.getValue());
            }
        }

        void recordRequest() {
            synchronized (requestCount) {
                requestCount.incr();
            }
        }
    }
}
