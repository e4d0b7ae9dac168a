/*
 * Adapts a JMS consumer to the generic transport listener interface. init reads the supplied
 * properties into a fresh JmsServerConfig, rejects a missing or temporary consumer endpoint, and
 * builds the JmsTransportListenerImpl that does the receiving and processing. start and stop
 * forward to that implementation and are guarded by the started flag, so repeated calls do
 * nothing. init must run before start, stop or getTransportListenerInfo.
 */
package com.jalmedex.capeconnect.transport.jms.server;

import com.jalmedex.capeconnect.transport.ITransportListenerInfo;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportListener;
import com.jalmedex.capeconnect.transport.jms.JmsEndpoint;
import com.jalmedex.utils.I18NHelper;

import java.util.Map;

/**
 * JmsTransportListener is the TransportListener decorator for JmsTransportListenerImpl.
 *
 */
public class JmsTransportListener implements TransportListener {


    private static final I18NHelper resources = I18NHelper.getInstance( JmsTransportListener.class );

    /**
     * Static, so one reader is shared by every instance of this listener.
     */
    private static JmsServerConfigReader configReader = new JmsServerConfigReader();

    private String name;
    /**
     * Volatile so isStarted called from another thread sees the latest start or stop.
     */
    private volatile boolean started = false;
    private JmsEndpoint endpoint;
    private JmsTransportListenerImpl listenerImpl;

    public JmsTransportListener() {
    }

    public void init( String aName, TransportHandler aHandler, Map props, ClassLoader aClassLoader )
                                                    throws TransportException {
        name = aName;
        
		JmsServerConfig _jmsServerConfig = new JmsServerConfig();
		configReader.readInto(props, _jmsServerConfig);

        endpoint = _jmsServerConfig.getConsumerConfig().getJmsEndpoint();
        // A null endpoint or a temporary one is rejected here, so the listener never binds to
        // either.
        if (endpoint == null || endpoint.isTemp()) {
        	throw new TransportException( resources.msg( "jmstransportlistener.error.invalid.endpoint", endpoint ) );
        }
        
        listenerImpl = new JmsTransportListenerImpl( _jmsServerConfig, aHandler, aClassLoader, this );
    }

    public String getName() {
        return name;
    }

    public String getType() {
    	return "jms";
    }

    public boolean isStarted() {
        return started;
    }

    public void start() throws TransportException {
        // The flag is set only after the implementation starts; if start throws, started stays
        // false and a later call retries.
        if ( ! started ) {
            listenerImpl.start();
            started = true;
        }
    }

    public void stop() throws TransportException {
        // As in start, the flag is cleared only after stopping succeeds.
        if ( started ) {
        	listenerImpl.stop();
            started = false;
        }
    }

    public String getEndpoint( String appName ) {
        // appName is ignored, and every application gets the same URI. The empty string only
        // appears before init, because init throws when the endpoint is null.
        return endpoint != null ? endpoint.getUri() : "";
    }
    
	public ITransportListenerInfo getTransportListenerInfo() {		
		return listenerImpl.getTransportInfo();
	}
}
