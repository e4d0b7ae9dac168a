package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.message.CCMessageInterceptor;
import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.capeconnect.wscall.WSCallInterceptor;

import javax.xml.rpc.handler.Handler;

/**
 * Stack of controllers.
 */
public interface CallChainController extends CCMessageProcessor {

    /**
     * Get the application context for the controller.
     */
    public ServerApplicationContext getServerApplicationContext();

    /**
     * Set the application context for the controller.
     */
    public void setServerApplicationContext(ServerApplicationContext anAppContext);


    /**
     * Get the message-level interceptors for this controller (if any).
     */
    public CCMessageInterceptor[] getMessageInterceptors();
    
    /**
     * Set the message-level interceptors for this controller (if any).
     */
    public void setMessageInterceptors(CCMessageInterceptor[] someMessageInterceptors);

    /**
     * Get the SOAP-level interceptors for this controller (if any).
     */
    public Handler[] getSoapInterceptors();

    /**
     * Set the SOAP-level interceptors for this controller (if any).
     */
    public void setSoapInterceptors(Handler[] someSoapInterceptors);

    /**
     * Get the execution-level interceptors for this controller (if any).
     */
    public WSCallInterceptor[] getCallInterceptors();

    
    /**
     * Sets the execution-level interceptors. ExecutionController reads them only in init() when it
     * builds its CallController, which copies them, so a new array takes effect only after init()
     * runs again.
     */
    public void setCallInterceptors(WSCallInterceptor[] someCallInterceptors);

    
    /**
     * Initialise the processor. This is typically the time when results
     * of processing configuration information is usually applied.
     */
    public void init() throws Exception;


    /**
     * Determine whether the controller is enabled or not. This depends
     * on the configuration of the underlying application and on whether
     * the controller has been disposed.
     */
    public boolean isEnabled();
	

    /**
     * Dispose of the controller, making it as stale as possible.
     */
    public void dispose();
	
}
