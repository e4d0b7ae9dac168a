package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.config.ActivationConfig;
import com.jalmedex.capeconnect.application.config.ActivationPolicy;
import com.jalmedex.capeconnect.application.config.AdapterInstanceParams;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.InvalidConfigException;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.utils.StringInternTable;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.xml.rpc.Service;

/**
 * ApplicationContext interface implementation
 */
public class ApplicationContextImpl
    implements ApplicationContext
{

    /** Application name */ 
    private String name;

    /** Application descriptor object */
    private ApplicationDescriptor applicationDescr;

    /** initialisation parameters hashmap */
    private Map initParams = CollectionsFactory.createMap(23);

    /** Base URL for the application */
    private URL baseURL;
    
    /** The jax-rpc service instance */
    private Service service;
    
    /** The namespace */
    private String appNamespace;
    
    /** The service info */
    private ServiceInfo serviceInfo;
	
    /** Internal string intern table */
    private StringInternTable internTable;

    /** no config constructor */
    public ApplicationContextImpl(String aName)
    {
        // Starts from a new descriptor and the current-directory base URL.
        this(aName, new ApplicationDescriptor(), null);
    }


    public ApplicationContextImpl(String aName, ApplicationDescriptor aApplicationDescr, URL aBaseURL)
    {
        name = aName;
        applicationDescr = aApplicationDescr;

        // A null descriptor is accepted and leaves the init params empty.
        if (aApplicationDescr != null) {
            // Entries are copied into this context's own map, so changes to initParams leave the
            // descriptor's map unchanged.
            initParams.putAll(applicationDescr.getInitParams());
        }

        setStringInternTable(new StringInternTable(89));

        // A null base URL means the current working directory.
        if (aBaseURL == null) {
            try {
                baseURL = new File(".").toURL();
            } catch (MalformedURLException e) {
                // Converting "." to a URL is not expected to fail, so failure is an error, not a
                // checked exception.
                throw new InternalError("failed to get URL for '.'");
            }
        } else {
            baseURL = aBaseURL;
        }
    }

    /*----------------------------------------------------------------------*\
     * ApplicationContextImpl instance methods
    \*----------------------------------------------------------------------*/
    void setTargetNamespace(String aTargetNamespace)
    {
    	this.appNamespace = aTargetNamespace;
    }

    /*----------------------------------------------------------------------*\
     * ApplicationContext interface implementation
    \*----------------------------------------------------------------------*/

    /**
     * Gets the name of this application (adapter)
     */
    public String getApplicationName()
    {
        return name;
    }

    /**
     * Gets a map containing the initialisation parameters.
     */
    public Map getInitParams()
    {
        // Returns the live map, so callers' changes alter this context's params.
        return initParams;
    }

    /**
     * Gets the ApplicationDescriptor object
     */
    public ApplicationDescriptor getApplicationDescr()
    {
        return applicationDescr;
    }
    
    /**
     * Gets the target namespace
     */
    public String getTargetNamespace()
    {
    	return this.appNamespace;
    }
    
    /**
     * Gets the service JAX-RPC instance
     */
    public Service getService()
    {
        return this.service;
    }

    void setService(Service service)
    {
        this.service = service;
    }
    
    public ServiceInfo getServiceInfo()
    {
    	return this.serviceInfo;
    }

    void setServiceInfo(ServiceInfo info)
    {
    	this.serviceInfo = info;
    }

    /**
     * Get a ClassLoader object to use with this context
     */
    public ClassLoader getClassLoader()
    {
		// Looked up on every call, so the result depends on the calling thread; the defining
		// loader is the fallback when the thread has no context loader.
		ClassLoader _cl = Thread.currentThread().getContextClassLoader();
		return (_cl != null ? _cl : getClass().getClassLoader());
    }


	/**
	 * Get applications intern table.
	 */
	public StringInternTable getStringInternTable()
	{
		return internTable;
	}

    /**
     * Releases resources held by the context
     */
    public void dispose()
    {
    }


    /*----------------------------------------------------------------------*\
     * My own methods
    \*----------------------------------------------------------------------*/

    /**
     * Get base URL
    */
    public URL getBaseURL()
    {
        return baseURL;
    }

    void setStringInternTable(StringInternTable aInternTable)
    {
        internTable = aInternTable;
    }

    /**
     * Retrieves the session timeout, if this is a stateful application instance.
     * If the application is stateless then -1 is always returned.
     * 
     * @return the session timeout.
     */
	public int getSessionTimeoutSeconds()
	{
    	AdapterInstanceParams _params = getApplicationDescr().getAdapterParams();
    	ActivationConfig _activation = _params.getActivationConfig();
    	// Not interested in throwing exceptions so just do nothing if there is no
    	// active policy set.
	    try {
    	    // Only INSTANCE_SESSION and INSTANCE_USER have a timeout; any other policy gives -1.
    	    if (_activation.getPolicy() == ActivationPolicy.INSTANCE_SESSION || 
    	        _activation.getPolicy() == ActivationPolicy.INSTANCE_USER) {
	            return _activation.getTimeoutSeconds();
		    }
        } catch (InvalidConfigException e) {
            // If this assertion returns, -1 is returned.
            Assert.ShouldNotReachHere("ApplicationContextImpl.getSessionTimeoutSeconds.InvalidConfigException");
        }
	    return -1;
	}
}
