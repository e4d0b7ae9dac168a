package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.capeconnect.wscall.WSCallProcessor;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * Simple CallProcessor that passes calls to a list of processors - each
 * one gets the call returned by the previous processor.
 */
public class CallProcessorController implements WSCallProcessor {
    private static final Logger logger =
        LogControl.getLogger(CallProcessorController.class);

    private WSCallProcessor[] processors;
    private ServerApplicationContext appContext;
    private ClassLoader classLoader;
    

    public CallProcessorController(ServerApplicationContext appContext,
                                   WSCallProcessor[] processors) {
        // processors must be non-null, as processCall reads its length. An empty array returns the
        // call unchanged.
        this.processors = processors;
        this.appContext = appContext;
        this.classLoader = appContext.getClassLoader();
    }

    public WSCall processCall(WSCall call) throws Exception {
        if(logger.isDebugEnabled()) {
            logger.debug("Processing call for application " + appContext.getApplicationName());    
        }

        Thread currentThread = Thread.currentThread();
        ClassLoader oldContextCL = currentThread.getContextClassLoader();
        // The application's class loader is in place for every processor and restored in finally,
        // even when one throws.
        try {
            currentThread.setContextClassLoader(classLoader);
        
            // pass the call through each of the processors
            int count = processors.length;
            WSCall nextCall = call;
            for (int i = 0; i < count; i++)
            {
                // Each processor gets the previous one's result, including null. An exception
                // stops the chain and propagates.
                nextCall = processors[i].processCall(nextCall);
            }
            return nextCall;
        } finally {
            currentThread.setContextClassLoader(oldContextCL);
        }
    }


    /**
     * Set the list of WSCallProcessors that will be invoked on each call.
     */
    public void setProcessors (WSCallProcessor[] processors) {
        this.processors = processors;
    }

}
