package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageInterceptor;
import com.jalmedex.capeconnect.wscall.WSCallInterceptor;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.api.IDisposable;

import java.util.ArrayList;
import java.util.List;

import javax.xml.rpc.handler.Handler;

/**
 * Abstract superclass for the {@link CallChainController} interface.
 * Handles interceptors for the various formats.
 */
public abstract class AbstractCallChainController implements CallChainController {

    private static final Logger logger = LogControl.getLogger(AbstractCallChainController.class);

    private ServerApplicationContext appContext;
    private CCMessageInterceptor[] messageInterceptors;
    private Handler[] soapInterceptors;
    private WSCallInterceptor[] callInterceptors;
    /**
     * Chain objects in the order they were added; duplicates are kept.
     */
    private List entries = new ArrayList();
    /**
     * Set by dispose and never reset here, so isEnabled stays false afterwards.
     */
    protected boolean disposed = false;
    private ClassLoader classLoader;

    public AbstractCallChainController() { }

    public AbstractCallChainController(ServerApplicationContext theContext,
                                       CCMessageInterceptor[] messageInterceptors,
                                       Handler[] soapInterceptors,
                                       WSCallInterceptor[] callInterceptors) {
        this.appContext = theContext;
        this.messageInterceptors = messageInterceptors;
        this.soapInterceptors = soapInterceptors;
        this.callInterceptors = callInterceptors;
        this.classLoader = appContext.getClassLoader();
    }

    /**
     * <code>init</code> must be called before using this service to supply it
     * with the Middleware Context.
     * 
     * @param theContext The Application Context this service is running in
     * 
     * @pre the application context must not be null
     */
    public void init(ServerApplicationContext theContext,
                     CCMessageInterceptor[] messageInterceptors,
                     Handler[] soapInterceptors,
                     WSCallInterceptor[] callInterceptors) throws WSContainerException
    {
        appContext = theContext;
        this.messageInterceptors = messageInterceptors;
        this.soapInterceptors = soapInterceptors;
        this.callInterceptors = callInterceptors;
        // The loader is cached from the context; a null context fails here.
        classLoader = appContext.getClassLoader();
        try {
            init();
        } catch (WSContainerException e) {
            throw e;
        } catch (Exception e) {
            throw new WSContainerException("cannot initialise the controller of " + appContext.getApplicationName(), e);
        }
    }

    /**
     * Builds the chain once the context and the interceptors are set; called at the end of
     * the four-argument <code>init</code>. Controllers that build their own chain override it.
     */
    public void init() throws Exception {
    }

    /**
     * Returns the server application context for the current application.
     */
    public ServerApplicationContext getServerApplicationContext() {
        return appContext;
    }

    /**
     * Sets the server application context for the current application.
     */
    public void setServerApplicationContext(ServerApplicationContext anAppContext)
    {
        appContext = anAppContext;
        // Loader re-read so process applies the new application's class loader.
        classLoader = appContext.getClassLoader();
    }

    /**
     * Returns the Message Interceptors.
     */
    public CCMessageInterceptor[] getMessageInterceptors() {
        return messageInterceptors;
    }

    /**
     * Sets the Message Interceptors.
     */
    public void setMessageInterceptors(CCMessageInterceptor[] someMessageInterceptors) {
        this.messageInterceptors = someMessageInterceptors;
    }

    /**
     * Returns the SOAP Handlers.
     */
    public Handler[] getSoapInterceptors() {
        return soapInterceptors;
    }

    /**
     * Sets the SOAP Handlers.
     */
    public void setSoapInterceptors(Handler[] someSoapInterceptors) {
        this.soapInterceptors = someSoapInterceptors;
    }

    /**
     * Returns the Call Interceptors.
     */
    public WSCallInterceptor[] getCallInterceptors() {
        return callInterceptors;
    }

    /**
     * Sets the Call Interceptors.
     */
    public void setCallInterceptors(WSCallInterceptor[] someCallInterceptors) {
        this.callInterceptors = someCallInterceptors;
    }

    /**
     * Must be implemented by subclasses
     */
    public abstract CCMessage processMessage(CCMessage aRequest);

    /**
     * This method applies the application's classloader for the duration of
     * the invocation. It sets the application context of the call context,
     * then it invokes <code>processMessage</code> to perform the actual
     * processing.  Subclasses should supply an implementation for it.
     *
     * @param aRequest CCMessage object this interceptor should
     *                 act on.
     * @pre aRequest containes a CCMessage
     * @post aRequest containes a CCMessage
     *
     */
    public CCMessage process(CCMessage aRequest) {
        // store the application context in the call context
        aRequest.getCallContext().setProperty("_a_c_", appContext);

        if (logger.isDebugEnabled()) {
            logger.debug("Processing " + appContext.getApplicationName());
        }

        Thread _currThread = Thread.currentThread();
        // The caller's loader is saved and restored in finally, so the thread does not keep the
        // application's loader even when processMessage throws.
        ClassLoader _oldContextCL = _currThread.getContextClassLoader();
        try {
            _currThread.setContextClassLoader(this.classLoader);
            return processMessage(aRequest);
        } finally {
            _currThread.setContextClassLoader(_oldContextCL);
        }
    }

    /**
     * Not supported.
     */
    public CCMessage handleError(CCMessage request, CCMessage response,
                                 Exception exception)
    {
        // Always throws; this controller does no error handling.
        throw new UnsupportedOperationException("this processor does not handle errors");
    }

    /**
     * Returns whether the Application is enabled
     */
    public boolean isEnabled(){
        // False after dispose even when the descriptor is still enabled.
        return appContext.getApplicationDescr().isEnabled() && !disposed;
    }

    /**
     * dispose all the disposable entries in this chain, and the application context
     *
     * must be public because it's part of the CallChainController interface
     */
    public void dispose() {
        // Marked disposed first, so isEnabled reports false while entries are torn down. A live
        // invocation may still be running.
        disposed = true;
        // Entries are disposed in chain order and those that are not IDisposable are skipped. An
        // exception from one entry stops the rest and skips appContext.dispose.
        Object[] _entries = getChainEntries();
        if (_entries != null) {
            for (int i = 0; i < _entries.length; i++) {
                if (_entries[i] instanceof IDisposable) {
                    ((IDisposable) _entries[i]).dispose();
                }
            }
        }

        // dispose the application context
        appContext.dispose();
    }

    /**
     * Protected method to add Objects, either CallHandlers or the Invoker,
     * to the internal list of the objects in the chain
     * @param entry an object that's part of the chain
     * @pre call handler objects added in order of execution
     */
    protected void addChainEntry(Object entry) {
        entries.add(entry);
    }

    /**
     * Return the list of the objects in the chain.
     * @pre returns objects in order of execution
     */
    public Object[] getChainEntries() {
        // Order matches the order of addChainEntry calls.
        return (Object[]) ArrayUtils.listToArray(entries, Object.class);
    }
}
