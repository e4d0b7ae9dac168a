/*
 * Adapts the JMS server machinery to the TransportListener contract. init reads the property map
 * into a fresh JmsServerConfig, checks the consumer endpoint and builds the
 * JmsTransportListenerImpl that does the work. init must run before start or stop, because both
 * call that implementation object. The volatile started flag turns repeated start or stop calls
 * into no-ops, so the implementation only changes state on a real transition.
 */
package com.jalmedex.capeconnect.transport.jms.server;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportListener;
import com.jalmedex.capeconnect.transport.jms.JmsEndpoint;
import com.jalmedex.utils.I18NHelper;

import java.util.Map;

public class JmsTransportListener implements TransportListener {
    private static final I18NHelper resources = I18NHelper.getInstance(JmsTransportListener.class);
    private static JmsServerConfigReader configReader = new JmsServerConfigReader();

    private String name;
    private volatile boolean started = false;
    private JmsEndpoint endpoint;
    private JmsTransportListenerImpl listenerImpl;

    public void init(String aName, TransportHandler aHandler, Map props, ClassLoader aClassLoader) throws TransportException {
        name = aName;
        JmsServerConfig _jmsServerConfig = new JmsServerConfig();
        configReader.readInto(props, _jmsServerConfig);

        endpoint = _jmsServerConfig.getConsumerConfig().getJmsEndpoint();

        // A missing or temporary endpoint makes init fail with TransportException before any
        // implementation object, pool or thread is created.
        if (endpoint == null || endpoint.isTemp()) {
            throw new TransportException(resources.msg("jmstrasnportlistener.error.invalid.endpoint", endpoint));
        }

        listenerImpl = new JmsTransportListenerImpl(_jmsServerConfig,
                aHandler, aClassLoader);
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
        if (!started) {
            listenerImpl.start();
            // The flag is set only after listenerImpl.start returns, so a start that throws leaves
            // started false and a later start calls it again.
            started = true;
        }
    }

    public void stop() throws TransportException {
        if (started) {
            listenerImpl.stop();
            started = false;
        }
    }

    public String getEndpoint(String appName) {
        // The appName argument is ignored: every application gets the same endpoint URI, or an
        // empty string if init never set an endpoint.
        return endpoint != null
                ? endpoint.getUri()
                : "";
    }
}
