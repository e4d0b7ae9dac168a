/*
 * Builds three lists of interceptors from configuration: message interceptors, SOAP handlers and
 * call interceptors. Each getter selects the config entries of its type and loads each class
 * through the supplied class loader. It creates the instance with its no-arg constructor,
 * initialises it with the entry's properties and caches the resulting array for later calls. An
 * entry that fails at any step is logged and skipped, so an array can be shorter than its config
 * list.
 */
package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.config.InterceptorConfig;
import com.jalmedex.capeconnect.application.config.InterceptorConfigs;
import com.jalmedex.capeconnect.application.config.InterceptorType;
import com.jalmedex.capeconnect.message.CCMessageInterceptor;
import com.jalmedex.capeconnect.wscall.WSCallInterceptor;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.ArrayList;

import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;

/**
 * This utility class is responsible for dynamically loading and initialising the message, SOAP
 * and call interceptors described by a set of interceptor configurations.
 */
public class InterceptorLoader               
{   
    /**
     * The ternary stores the Class in interceptorLoaderClass on first use, so the logger
     * initializer on the next line reuses it instead of looking it up again.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(InterceptorLoader.interceptorLoaderClass == null ? (InterceptorLoader.interceptorLoaderClass = classForName("com.jalmedex.capeconnect.wscontainer.InterceptorLoader")) : InterceptorLoader.interceptorLoaderClass);
    private static final Logger logger = LogControl.getLogger(InterceptorLoader.interceptorLoaderClass == null ? (InterceptorLoader.interceptorLoaderClass = classForName("com.jalmedex.capeconnect.wscontainer.InterceptorLoader")) : InterceptorLoader.interceptorLoaderClass);    
	
    /**
     * Stays null until the first call to getMessageInterceptors; after that it holds the cached
     * array, which may be empty.
     */
    private CCMessageInterceptor[] messageInterceptors;
    private Handler soapInterceptors[];    
    private WSCallInterceptor callInterceptors[];
    private InterceptorConfigs interceptorConfigs;
    private ClassLoader classLoader;
    
    /**
     * Passes preloadAll as false, so nothing is loaded until one of the getters is called.
     */
    public InterceptorLoader(InterceptorConfigs aInterceptorConfigs, ClassLoader theClassLoader)
    {
    	this(aInterceptorConfigs, theClassLoader, false);
    }
    
    public InterceptorLoader(InterceptorConfigs aInterceptorConfigs, ClassLoader aClassLoader, boolean preloadAll)
    {
    	interceptorConfigs = aInterceptorConfigs;
    	classLoader = aClassLoader;
    	// Eager loading only logs a warning for a bad interceptor class, so this constructor does
    	// not fail because of a broken config entry.
    	if(preloadAll)
    	{
    		getCallInterceptors();
    		getMessageInterceptors();
    		getSoapInterceptors();
    	}
    }
    
    public CCMessageInterceptor[] getMessageInterceptors()
    {
        // The build runs only while the field is null; an empty result is still a non-null array,
        // so a config with no message interceptors is not scanned again.
        if(messageInterceptors == null)
        {
            InterceptorConfig[] _messageInterceptors = interceptorConfigs.getInterceptorsByType(InterceptorType.MessageInterceptor);
            ArrayList _messageInterceptorList = new ArrayList();
            for(int i = 0; i < _messageInterceptors.length; i++)
            {
            	InterceptorConfig _interceptorCfg = _messageInterceptors[i];
            	try
                {
            	    // Passing true runs the class's static initializers now, and using classLoader
            	    // lets classes from the application's own libraries resolve.
            	    Class _cl = Class.forName(_interceptorCfg.getClassName(), true, classLoader);
            	    // A class that does not implement CCMessageInterceptor throws
            	    // ClassCastException here, which the catch below handles like any other load
            	    // failure.
            	    CCMessageInterceptor _msgInterceptor = (CCMessageInterceptor)_cl.newInstance();
            	    // init runs before the add, so an interceptor whose init throws is left out of
            	    // the list.
            	    _msgInterceptor.init(_interceptorCfg.getProperties());
            	    
            	    _messageInterceptorList.add(_msgInterceptor);
                } 
                catch (Exception e)
                {
                	// Logs the failure and continues with the next entry; for example, three
                	// entries whose second fails give a two-element array holding the first and
                	// third, in config order.
                	logger.warning(resources.msg("interceptorloader.error.load.interceptor", _interceptorCfg.getClassName(), e.getMessage()), e);
                }
            }
            messageInterceptors = new CCMessageInterceptor[_messageInterceptorList.size()];
            _messageInterceptorList.toArray(messageInterceptors);
        }
        return messageInterceptors;
    }

    public Handler[] getSoapInterceptors() 
    {
    	if(soapInterceptors == null)
        {
            InterceptorConfig[] _soapInterceptors = interceptorConfigs.getInterceptorsByType(InterceptorType.SoapInterceptor);
            ArrayList _soapInterceptorList = new ArrayList();
            for(int i = 0; i < _soapInterceptors.length; i++)
            {
            	InterceptorConfig _interceptorCfg = _soapInterceptors[i];
            	try
                {
            	    Class _handlerCl = Class.forName(_interceptorCfg.getClassName(), true, classLoader);
            	    Handler _soapInterceptor = (Handler)_handlerCl.newInstance();
            	    // The handler receives its class, the entry's properties as its config map and
            	    // no headers.
            	    HandlerInfo _info = new HandlerInfo(_handlerCl, _interceptorCfg.getProperties(), null);
            	    _soapInterceptor.init(_info);
            	    _soapInterceptorList.add(_soapInterceptor);                    
                } 
                catch (Exception e)
                {
                	logger.warning(resources.msg("interceptorloader.error.load.interceptor", _interceptorCfg.getClassName(), e.getMessage()), e);
                }
            }
            soapInterceptors = new Handler[_soapInterceptorList.size()];
            _soapInterceptorList.toArray(soapInterceptors);
        }
        return soapInterceptors;
    }

    public WSCallInterceptor[] getCallInterceptors()
    {
        if(callInterceptors == null)
        {
            InterceptorConfig[] _callInterceptors = interceptorConfigs.getInterceptorsByType(InterceptorType.CallInterceptor);
            ArrayList _callInterceptorList = new ArrayList();
            for(int i = 0; i < _callInterceptors.length; i++)
            {
            	InterceptorConfig _interceptorCfg = _callInterceptors[i];
            	try
                {
            	    Class _cl = Class.forName(_interceptorCfg.getClassName(), true, classLoader);
            	    WSCallInterceptor _callInterceptor = (WSCallInterceptor)_cl.newInstance();            
            	    _callInterceptor.init(_interceptorCfg.getProperties());
            	    _callInterceptorList.add(_callInterceptor);                    
                } 
                catch (Exception e)
                {
                	logger.warning(resources.msg("interceptorloader.error.load.interceptor", _interceptorCfg.getClassName(), e.getMessage()), e);
                }
            }
            callInterceptors = new WSCallInterceptor[_callInterceptorList.size()];
            _callInterceptorList.toArray(callInterceptors);
        }
        return callInterceptors;
    }
    
    /**
     * Shared cache for the static initializers above; it starts as null until the first one runs.
     */
    static Class interceptorLoaderClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className); 
        } catch (ClassNotFoundException e) {
            // Rethrows as an Error, so a failed lookup during static initialization stops class
            // loading instead of leaving a null Class behind.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
