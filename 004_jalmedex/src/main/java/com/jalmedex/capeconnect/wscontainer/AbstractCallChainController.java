package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageInterceptor;
import com.jalmedex.capeconnect.wscall.WSCallInterceptor;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import javax.xml.rpc.handler.Handler;

/**
 * Base class for the higher-level controllers.
 */
public abstract class AbstractCallChainController implements CallChainController {
    /**
     * The class used for the logger name is loaded lazily and cached in the static field below.
     */
    private static final Logger logger =
                LogControl.getLogger(AbstractCallChainController.abstractCallChainControllerClass == null ? (AbstractCallChainController.abstractCallChainControllerClass = classForName("com.jalmedex.capeconnect.wscontainer.AbstractCallChainController")) : AbstractCallChainController.abstractCallChainControllerClass);
    static Class abstractCallChainControllerClass;

    private ServerApplicationContext appContext;
    private CCMessageInterceptor[] messageInterceptors;
    private Handler[] soapInterceptors;
    private WSCallInterceptor[] callInterceptors;
    protected boolean disposed = false;
    private ClassLoader classLoader;

    // DO NOT USE THIS CONSTRUCTOR!
    public AbstractCallChainController() { }

    public AbstractCallChainController(ServerApplicationContext theContext,
                                       CCMessageInterceptor[] messageInterceptors,
                                       Handler[] soapInterceptors,
                                       WSCallInterceptor[] callInterceptors) {
        this.appContext = theContext;
        this.messageInterceptors = messageInterceptors;
        this.soapInterceptors = soapInterceptors;
        this.callInterceptors = callInterceptors;
        // The class loader is captured from the context here and refreshed only by
        // setServerApplicationContext, so the two stay in step.
        this.classLoader = appContext.getClassLoader();
    }


    /**
     * Get the application context for the controller.
     */
    public ServerApplicationContext getServerApplicationContext() {
        return this.appContext;
    }

    /**
     * Set the application context for the controller.
     */
    public void setServerApplicationContext(ServerApplicationContext anAppContext) {
        this.appContext = anAppContext;
        // A null context fails here, because its class loader is read straight away.
        this.classLoader = appContext.getClassLoader();
    }

    /**
     * Get the message-level interceptors for this controller (if any).
     */
    public CCMessageInterceptor[] getMessageInterceptors() {
        return this.messageInterceptors;
    }
    
    /**
     * Set the message-level interceptors for this controller (if any).
     */
    public void setMessageInterceptors(CCMessageInterceptor[] someMessageInterceptors) {
        this.messageInterceptors = someMessageInterceptors;
    }

    /**
     * Get the SOAP-level interceptors for this controller (if any).
     */
    public Handler[] getSoapInterceptors() {
        return this.soapInterceptors;
    }

    /**
     * Set the SOAP-level interceptors for this controller (if any).
     */
    public void setSoapInterceptors(Handler[] someSoapInterceptors) {
        this.soapInterceptors = someSoapInterceptors;
    }

    /**
     * Get the execution-level interceptors for this controller (if any).
     */
    public WSCallInterceptor[] getCallInterceptors() {
        return this.callInterceptors;
    }
    
    public void setCallInterceptors(WSCallInterceptor[] someCallInterceptors) {
        this.callInterceptors = someCallInterceptors;
    }

    /**
     * Initialise the processor. This is typically the time when results
     * of processing configuration information is usually applied.
     */
    public abstract void init() throws Exception;

    /**
     * NOTE! This is not the same method as the interface impl of
     * <code>process()</code>, despite their signature similarity.
     */
    public abstract CCMessage processMessage(CCMessage request);

    /**
     * process the specified message.
     */
    public CCMessage process(CCMessage aRequest) {
        // Places the application context in the request's call context under "_a_c_" before any
        // controller runs. A request without a call context fails here.
        aRequest.getCallContext().setProperty("_a_c_", appContext);        
        if(logger.isDebugEnabled()) {
            logger.debug("Processing " + appContext.getApplicationName());    
        }

        Thread currentThread = Thread.currentThread();
        // The thread's loader is swapped for the application's and restored in finally, even when
        // processMessage throws, so the thread does not keep this application's loader.
        ClassLoader oldContextCL = currentThread.getContextClassLoader();

        try {
            currentThread.setContextClassLoader(classLoader);
            CCMessage replyMsg = processMessage(aRequest);
            return replyMsg;
        } finally {
            currentThread.setContextClassLoader(oldContextCL);
        }

    }

    /**
     * handle the error we get during processing.
     */
    public CCMessage handleError(CCMessage request,
                                 CCMessage response,
                                 Exception exception) {
        // By default errors are not handled. Subclasses that can handle them must override this.
        throw new UnsupportedOperationException("this processor does not handle errors");
    }

    /**
     * Determine whether the controller is enabled or not. Two underlying
     * conditions will result in an enabled controller:
     * <li><code>!disposed</code>
     * <li>the <code>enabled</code> setting in the application's deployment
     *     descriptor</li>
     */
    public boolean isEnabled() {
        // Both conditions must hold. Once dispose() has run this is false whatever the descriptor
        // says.
        return appContext.getApplicationDescr().isEnabled()
               && !disposed;
    }

    /**
     * Dispose of the controller, making it as stale as possible.
     */
    public void dispose() {
        // Set before disposing the context, so isEnabled reports false from here on even if
        // appContext.dispose() throws.
        this.disposed = true;
        appContext.dispose();
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
