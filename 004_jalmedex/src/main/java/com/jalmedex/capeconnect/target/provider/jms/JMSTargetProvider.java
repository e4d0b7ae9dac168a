package com.jalmedex.capeconnect.target.provider.jms;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.application.TargetProvider;
import com.jalmedex.capeconnect.transport.jms.JmsConfig;
import com.jalmedex.capeconnect.transport.jms.JmsConfigReader;
import com.jalmedex.capeconnect.transport.jms.JmsEndpoint;
import com.jalmedex.capeconnect.transport.jms.common.JmsConnectionPool;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.licensing.FeatureSet;
import com.jalmedex.licensing.LicenseManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.naming.NamingException;

/**
 * Provider for Capeserver to connect to Java Message Service endpoints.
 *
 */
public class JMSTargetProvider implements TargetProvider
{

    private static final Logger logger = LogControl.getLogger(JMSTargetProvider.class);
    private static final I18NHelper resources = I18NHelper.getInstance(JMSTargetProvider.class);

    /** Configuration key for the JMS target endpoint */
    public static final String ENDPOINT_CONFIG_KEY = "capeconnect.jms.target.endpoint";

    private JmsTargetProviderConfig jmsConfig;
    private JmsConnectionPool jmsConnectionPool;
    private JmsSessionPool jmsSessionPool;
    
    
    // ---- Methods from TargetProvider interface ----

    /** 
     * Initialises this provider.
     */
    public void init(String aTargetName, Map aDefinitionProperties, Map aApplicationProperties)
        throws ApplicationInitException
    {
        // The licence is checked before any configuration is read or any pool is created.
        if (!LicenseManager.getInstance().isEnabled(FeatureSet.JMS_CALLLHANDLER))
            throw new ApplicationInitException(resources.msg("jmstargetprovider.license.invalid"));

        jmsConfig = new JmsTargetProviderConfig();
        
        // Merge the definition and application properties together.
        // Application properties take precedence over target definition properties.
        Map _combinedProperties = new HashMap(aDefinitionProperties);
        // Both maps must be non-null. Copying into a new HashMap leaves the caller's maps
        // unchanged.
        _combinedProperties.putAll(aApplicationProperties);
        
        if (logger.isDebugEnabled())
        {
            logger.debug(new StringBuffer()
                .append("JmsTargetProvider.init\n")
                .append(_combinedProperties).toString());
        }
        
        JmsConfigReader _configreader = new JmsTargetProviderConfigReader();
        _configreader.readInto(_combinedProperties, jmsConfig);

        // The session pool is built on the connection pool, so that pool must exist first.
        jmsConnectionPool = new JmsConnectionPool(jmsConfig);
        jmsSessionPool = new JmsSessionPool(jmsConfig, jmsConnectionPool);
        jmsSessionPool.init();
       
    }

    /**
     * Attempts to dispose any reusable resources currently held.
     */
    public void dispose()
    {
        // Sessions are released before the connections they belong to. This requires init to have
        // succeeded, or the pools are null.
        jmsSessionPool.releaseResources();
        jmsConnectionPool.releaseResources();
    }
    
    /**
     * Creates a JMS target using this provider's configuration.
     */
    public Object createTargetInstance(WSCallRequest call, int retryNumber) throws TargetException
    {
        try
        {
            // Every call builds a new JMSTarget that shares this provider's session pool. Client
            // acknowledge is on only when the consumer's acknowledgement mode is
            // CLIENT_ACKNOWLEDGE.
            return new JMSTarget(jmsSessionPool, jmsConfig.getJmsTargetAsEndpoint(), jmsConfig.getConsumerConfig().getAcknowledgementMode()==Session.CLIENT_ACKNOWLEDGE);
        }
        catch(NamingException e)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("exception in createTargetInstance", e);
            }
            // Failure here comes from looking up the target destination.
            throw new TargetException(resources.msg("jmstargetprovider.error.create", e.getMessage()), e);
        }
    }

    /**
     * Attempts to work out whether the given exception is due to a
     * system failure (in the target) or whether it represents a normal 'service'
     * exception (one that is valid within this service context).
     */
    public boolean isSystemError(Exception aException)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("isSystemError(...)", aException);
        }
        // Only exceptions thrown from inside the invoked target method are classed as system
        // errors. A RemoteException from JMSTarget, such as a wrong message type or bad XML,
        // counts as a service error.
        if (aException instanceof InvocationTargetException)
        {
           Throwable _throwable = ((InvocationTargetException)aException).getTargetException();

            return _throwable instanceof JMSException
                    || _throwable instanceof NamingException;
        }
        return false;
    }
    
    /**
     * Extends JmsConfig with properties that are specific to JMSTargetProvider
     */
    static class JmsTargetProviderConfig extends JmsConfig
    {
        /** Initialise this JmsConfig instance with default values */
        public JmsTargetProviderConfig()
        {
            super();
        }
        
        /**
         * Sets the target that we will send to and receive from
         * @param aJmsEndpoint the endpoint for the target
         */
        public void setJmsTargetAsEndpoint(JmsEndpoint aJmsEndpoint)
        {
            // The target endpoint is stored as the consumer endpoint, so puts and gets use the
            // same destination.
            getConsumerConfig().setJmsEndpoint(aJmsEndpoint);
        }
        
        /**
         * Gets the target that we will send to and receive from
         * @return JmsEndpoint containing the setting for
         *     target
         */
        public JmsEndpoint getJmsTargetAsEndpoint()
        {
            return getConsumerConfig().getJmsEndpoint();
        }
    }
    
    /**
     * Reads JmsTargetProvider configuration from a Map
     */
    static class JmsTargetProviderConfigReader extends JmsConfigReader
    {
        public JmsTargetProviderConfigReader()
        {
            super();
        }
        
        public void readInto(Map aMap, JmsConfig aJmsConfig)
        {
            super.readInto(aMap, aJmsConfig);
            
            // The cast requires the config passed in to be a JmsTargetProviderConfig.
            JmsTargetProviderConfig _cfg = (JmsTargetProviderConfig)aJmsConfig;
            
            // The key is optional; if absent, the endpoint keeps whatever the base reader set. A
            // non-String value fails the cast with ClassCastException.
            if (aMap.containsKey(ENDPOINT_CONFIG_KEY))
            {
                _cfg.setJmsTargetAsEndpoint(new JmsEndpoint((String)aMap.get(ENDPOINT_CONFIG_KEY)));
            }
        }
    }

}
