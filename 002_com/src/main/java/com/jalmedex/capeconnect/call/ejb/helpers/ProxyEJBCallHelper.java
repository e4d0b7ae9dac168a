/*
 * Calls a remote proxy bean and turns every outcome, success or failure, into an
 * InvocationResponse instead of throwing. The base helper looks up the bean instance and holds the
 * configProps sent with each request. An optional configured JNDI name replaces the name the base
 * class would derive. When the timers flag is active, the lookup and the invoke are timed
 * separately.
 */
package com.jalmedex.capeconnect.call.ejb.helpers;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.call.ejb.bean.CallProxy;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.invocation.InvocationResponse;
import com.jalmedex.perf.timers.Timer;
import com.jalmedex.perf.timers.TimerManager;
import com.orbware.config.properties.ConfigProperties;

import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.rmi.PortableRemoteObject;

/**
 * This class wraps a proxy EJB at the server compartment.
 **/
public class ProxyEJBCallHelper extends EJBCallHelperBase
{
	/**
	 * The debug flag key is built from the class name, so timing can be switched on for this
	 * helper alone.
	 */
	private static final String TIMERS = "timers/" + ProxyEJBCallHelper.class.getName();
    private static final DebugFlag TIMING = DebugControl.getDebugFlag(TIMERS);
    public static final String PROXY_BEAN_NAME = "CCCallBean";
    /**
     * Stays null unless parseConfigProperties finds ProxyBeanJndiName, and then getBeanJndiName
     * falls back to the base rule.
     */
    protected String proxyBeanJndiName = null;

    public ProxyEJBCallHelper()
    {
        super(PROXY_BEAN_NAME);
    }
    
    /**
     * <code>parseConfigProperties</code> method.
     *
     * @param props a <code>Properties</code> value
     */
    public void parseConfigProperties(Properties props)
    {
        super.parseConfigProperties(props);

        // This local wrapper only reads the override; it is not the configProps that callBean
        // passes to the bean.
        ConfigProperties configProps = new ConfigProperties(props);
        // A missing key gives null, so parsing again without it clears an earlier override.
        proxyBeanJndiName = configProps.getString("ProxyBeanJndiName", null);
        if (logger.isDebugEnabled())
            logger.debug("Set config properties from: " + props);
    }


    protected String getBeanJndiName(String ejbName)
    {
        // When set, the configured name wins for every ejbName.
        if (proxyBeanJndiName != null)
            return proxyBeanJndiName;
        return super.getBeanJndiName(ejbName);
    }

    protected InvocationResponse callBean(WSCallRequest request)
    {
        InvocationResponse response = null;

        boolean _dbgEnabled = logger.isDebugEnabled();
        Timer timer = null;
        
        try
        {
        	Timer lookupTimer = null;
        	if (TIMING.isActive())
        		lookupTimer = TimerManager.start("ProxyEJBCallHelper.lookupEjb");
            EJBObject bean = getEjbInstance();
            if (lookupTimer != null)
            	TimerManager.stop(lookupTimer);

            if(_dbgEnabled) logger.debug("Got ejbean=" + bean);
            
			// InternalError is a Throwable, so the catch below also returns this case as an error
			// response.
			if (!(bean instanceof CallProxy))
			{
				 throw new InternalError("Wrong type of proxy bean ref:  class=" 
						 + bean.getClass().getName() + " classloader=" + bean.getClass().getClassLoader() );
			}
			
			final CallProxy callBean = (CallProxy) bean;
            if(_dbgEnabled) logger.debug("Calling bean invoke method with request=" + request + " configProps=" + configProps);
            // This timer covers only the invoke, not the lookup timed above.
            if (TIMING.isActive())
            	timer = TimerManager.start("ProxyEJBCallHelper.callBean");
            response = callBean.invoke(request, configProps);
        }
        catch (Throwable e)
        {
            Throwable error = e;
            // Unwrapping lets the response carry the bean's own exception rather than the
            // reflection wrapper.
            if (error instanceof InvocationTargetException)
            {
                InvocationTargetException ite = (InvocationTargetException) error;
                error = ite.getTargetException();
            }
            logger.error("during call " + request, error);
            // The request builds the response, so a CCCallRequestImpl yields a CCCallResponseImpl.
            response = request.createResponse();
            response.setThrowable(error);
        }
        finally
        {
			// Runs whether invoke returned or threw, so a started timer is always stopped.
			if (timer != null)
				TimerManager.stop(timer);
		}
        
        if(_dbgEnabled) logger.debug("Response=" + response + " return=" + response.getValueAsString());
        return response;
    }

    
	protected javax.ejb.EJBHome stepNarrowHomeReference(Object aHomeObj) {
        // narrow converts the looked-up remote reference to the home type.
        return (EJBHome) PortableRemoteObject.narrow(aHomeObj, com.jalmedex.capeconnect.call.ejb.bean.CallProxyHome.class );
    }

}
