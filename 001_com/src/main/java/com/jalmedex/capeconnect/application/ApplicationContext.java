package com.jalmedex.capeconnect.application;

import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.utils.PropertySupport;
import com.jalmedex.utils.StringInternTable;
import com.jalmedex.utils.api.IDisposable;

import java.io.Serializable;
import java.net.URL;
import java.util.Map;

import javax.xml.rpc.Service;

/**
 * Base interface for server-side and client side context
 */
public interface ApplicationContext extends PropertySupport, Serializable {
    
    /**
     * Return the name of this applications.
     */
    String getApplicationName ();
    
    /**
     * Returns the intial parameters for this context as a <code>Map</code>.
     */
    Map getInitParams ();
    
    /**
     * @return Application descriptor
     */
    ApplicationDescriptor getApplicationDescr ();
    
    /**
     * Return the target Namespace for this application.
     */
    String getTargetNamespace ();
    
    /**
     * Return the ServiceInfo describing this application.
     */
    ServiceInfo getServiceInfo ();
    
    /**
     * Return the JAX-RPC Service for this application (if any).
     * 
     * @return null, if not configured
     */
    Service getService ();
    
    /**
     * Return the ClassLoader for this application.
     */
    ClassLoader getClassLoader();
    
    /**
     * Return the base URL
     */
    URL getBaseURL ();
    
    /**
     * Return the StringInternTable for this application context.
     * @return the StringInternTable for this application context.
     */
    StringInternTable getStringInternTable ();
    
    /**
     * Dispose this ApplicationContext and clean up resources
     */
    void dispose();
    
    /**
     * Return the session-timeout in seconds
     */
    int getSessionTimeoutSeconds();
    
    /**
     * True, if this is an ApplicationContext for the server.
     */
    boolean isServerContext ();
    
    /**
     * Add an object to the list of disposables managed by the
     * <code>ApplicationContext</code>.
     * <p>
     * 
     * @param disposable        The object to be managed by the context.
     */
    void addDisposable(IDisposable disposable);
    
}
