package com.jalmedex.capeconnect.transport.asynch;

import com.jalmedex.capeconnect.transport.ITransportListenerInfo;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportListener;
import com.jalmedex.utils.I18NHelper;

import java.util.Map;

/**
 * The AsynchCallTransportListener implements TransportListener, but constructs an
 * instance of {@link AsynchCallTransportListenerImpl} to do the bulk of the work.
 * It's main responsibility is construct asynch transport listener implementation. 
 */
public class AsynchCallTransportListener
        implements TransportListener
    {
        /**
         * Internationalized resource helper for the transport.
         */
        private static final I18NHelper resources =
            I18NHelper.getInstance(AsynchCallTransportListener.class);

        /**
         * The listener name assigned on construction of the transport.
         */
        private String name;

        /**
         * Indicates whether this listener is started or not.
         */
        private volatile boolean started = false;

        /**
         * The listener implementation
         */
        private AsynchCallTransportListenerImpl listenerImpl;

        /**
         * Constructor for the AsynchCallTransportListener
         */
        public AsynchCallTransportListener()
        {
            super();
        }
        
        /**
         * @see TransportListener#init(String, TransportHandler, Map, ClassLoader)
         */
        public void init(String aName, TransportHandler aHandler, Map props, ClassLoader aClassLoader)
            throws TransportException
        {
            this.name = aName;

            // Initialise the configuration data with default values
            AsynchCallTransportConfig _config = new AsynchCallTransportConfig();

            // Create the internal instance of the transport listener
            listenerImpl = new AsynchCallTransportListenerImpl(_config, aHandler, aClassLoader, this);
        }

        /**
         * The name assigned during initialization
         */
        public String getName()
        {
            return this.name;
        }

        /**
         * Returns the type of the transport (ie: "asynch")
         */
        public String getType()
        {
            return "asynch";
        }
        
        /**
         * Indicates whether the transport is started, ie: listening to incoming requests.
         */
        public boolean isStarted()
        {
            return started;
        }

        /**
         * Starts processing requests
         * @exception TransportException if an error occurs
         */
        public void start()
        throws TransportException
        {
            if (!started)
            {
                listenerImpl.start();
                started = true;
            }
        }

        /**
         * Stops processing (ie: receiving) requests. Normally requests which
         * have already been recieved will continue to be processed.
         * @exception TransportException if an error occurs
         */
        public void stop()
        throws TransportException
        {
            if (started)
            {
                listenerImpl.stop();
                started = false;
            }
        }

        /**
         * This transport endpoint address
         * @param context - the context to determine the proper endpoint address
         * @return this transport endpoint address
         */
        public String getEndpoint(String context)
        {
            // Every context yields the same empty endpoint address.
            return "";
        }

        public ITransportListenerInfo getTransportListenerInfo()
        {
            return listenerImpl.getTransportInfo();
        }

    }
