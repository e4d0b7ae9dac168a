package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.message.CCMessageInterceptor;
import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.capeconnect.wscall.WSCallInterceptor;

import javax.xml.rpc.handler.Handler;

/**
 * Interface for the classes which initializes and controls CallChains.
 * It has access to the appropriate ServerApplicationContext
 */
public interface CallChainController extends CCMessageProcessor {

    /**
     * Initializes an application chain
     * 
     * <code>init</code> must be called before using this service to supply it
     * with the Middleware Context.
     * 
     * @param theContext The Application Context this service is running in
     * @pre the application context must not be null
     * @param messageInterceptors Interceptors at the CCMessage layer
     * @param soapInterceptors Interceptors at the SOAP layer
     * @param callInterceptors Interceptors at the WSCall layer 
     * @pre the application context and the WebServices Context must not be null
     * @post the call chain is initialized and ready for processing
     */
    public void init(ServerApplicationContext theContext,
                     CCMessageInterceptor[] messageInterceptors,
                     Handler[] soapInterceptors,
                     WSCallInterceptor[] callInterceptors) throws WSContainerException;


    /**
     * Returns the server application context for the current application.
     */
    public ServerApplicationContext getServerApplicationContext();

    /**
     * Sets the server application context for the current application.
     */
    public void setServerApplicationContext(ServerApplicationContext anAppContext);

    /**
     * Returns the Message Interceptors.
     */
    public CCMessageInterceptor[] getMessageInterceptors();

    /**
     * Sets the Message Interceptors.
     */
    public void setMessageInterceptors(CCMessageInterceptor[] someMessageInterceptors);

    /**
     * Returns the SOAP Handlers.
     */
    public Handler[] getSoapInterceptors();

    /**
     * Sets the SOAP Handlers.
     */
    public void setSoapInterceptors(Handler[] someSoapHandlers);

    /**
     * Returns the Call Interceptors.
     */
    public WSCallInterceptor[] getCallInterceptors();

    /**
     * Sets the Call Interceptors.
     */
    public void setCallInterceptors(WSCallInterceptor[] someCallInterceptors);

    /**
     * Returns whether the Application is enabled
     */
    public boolean isEnabled();

    /**
     * dispose all the CallHandlers used by this application
     * 
     * Disposing is useful when for example the application is redeployed. All the resources 
     * used this chain, for example sockets, database connections, files
     * must be freed in the overridden methods of the call handlers. 
     * You must also assume that when you dispose a call chain a live invocation might 
     * be in progress. 
     */
    public void dispose();

    /**
     * Return the list of the objects in the chain.
     * @pre returns objects in order of execution
     */
    public Object[] getChainEntries();
}
