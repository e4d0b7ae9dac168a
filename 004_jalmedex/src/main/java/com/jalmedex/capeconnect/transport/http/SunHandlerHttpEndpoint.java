package com.jalmedex.capeconnect.transport.http;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;

/**
 * This endpoint builds its URL with a stream handler class chosen per protocol, not the handler
 * the URL class would pick itself.
 */
public class SunHandlerHttpEndpoint extends HttpEndpoint {

    private static final Logger logger = LogControl.getLogger(SunHandlerHttpEndpoint.class);
    private static final I18NHelper resources = I18NHelper.getInstance(SunHandlerHttpEndpoint.class);

    /**
     * These are the shared empty arrays used to look up and call the public no-arg constructor.
     */
    private static final Class[] CTOR_ARG_TYPES = new Class[] {};
    private static final Object[] CTOR_ARGS = new Object[] {};

    /**
     * This is built once by getHandlerMap, under the class lock, and read only through it.
     */
    private static Map handlerMap;

    /**
     * Mapping of protocols to the stream handler classes that will be 
     * instantiated for them.
     */
    private static final String[][] handlers = {
        {"https", "com.sun.net.ssl.internal.www.protocol.https.Handler"},
        {"http", "sun.net.www.protocol.http.Handler"}
    };

    public SunHandlerHttpEndpoint(String aUri) {
        super(aUri);
    }

    /**
     * Retrieve the URL object for this endpoint.
     */
    public URL getUrl() throws MalformedURLException {

        if (null == url) {
            // super.getUrl() also stores the plain URL in url; it is cleared at once and set at the
            // end of this block.
            URL tmpUrl = super.getUrl();
            url = null;

            // the stream handler is chosen by the URL's protocol
            String protocol = tmpUrl.getProtocol();

            // get the handler class and its no-arg constructor
            Constructor constructor = (Constructor) getHandlerMap().get(protocol);
            // Only protocols in the handlers table are registered, so any other scheme, such as
            // ftp, throws IllegalArgumentException.
            if (constructor == null) {
                throw new IllegalArgumentException(resources.msg("httpendpoint.error.unknown_handler", protocol));
            }

            // create an instance of the stream handler from the no-arg ctor
            final URLStreamHandler handler;
            try {
                // Each endpoint gets its own handler instance.
                handler = (URLStreamHandler) constructor.newInstance(CTOR_ARGS);
            } catch (Exception exc) {
                throw new RuntimeException(resources.msg("httpendpoint.error.create_handler", protocol), exc);
            }

            // create the actual URL
            url = new URL(protocol, tmpUrl.getHost(), tmpUrl.getPort(), tmpUrl.getFile(), handler);
        }

        return url;
    }

    /**
     * Returns the map of protocols to stream handler constructors.
     * <p/>
     * Entries are initialized from the handler definitions
     * array, but can be overriden with a system property
     * in the form transport.handler.protocol.
     */
    private static synchronized Map getHandlerMap() {

        // if the handler map is already initialized, return it
        if (handlerMap != null) {
            return handlerMap;
        }

        // Map entries hold Constructor objects keyed by protocol name.
        Map map = new HashMap();
        for (int i = 0; i < handlers.length; i++) {
            try {
                // check for system override of the stream handler to use
                StringBuffer _propName = new StringBuffer("transport.handler.");
                _propName.append(handlers[i][0]);
                // A system property, for example transport.handler.https, replaces the default
                // class name. Its value is trimmed before loading.
                String handlerClassName = System.getProperty(_propName.toString(), handlers[i][1]);
                registerHandlerConstructor(handlers[i][0], handlerClassName.trim(), map);
            } catch (Exception exc) {
                throw new RuntimeException(resources.msg("httpendpoint.error.register_handler",
                    handlers[i][1], handlers[i][0]), exc);
            }
        }

        handlerMap = map;
        return handlerMap;
    }

    /**
     * Registers the no-arg constructor of a stream handler class for the given protocol.
     */
    private static void registerHandlerConstructor(String scheme, String handlerClassName, Map handlerMap) throws Exception {

        if (logger.isDebugEnabled()) {
            StringBuffer _dbgMsg = new StringBuffer("registering handler class ");
            _dbgMsg.append(handlerClassName).append(" for protocol ").append(scheme);
            logger.debug(_dbgMsg.toString());
        }
        // Class.forName(String) loads through the class loader of this class.
        Class handlerClass = Class.forName(handlerClassName);
        // getConstructor finds only a public no-arg constructor. A class without one fails
        // registration.
        Constructor constructor = handlerClass.getConstructor(CTOR_ARG_TYPES);
        handlerMap.put(scheme, constructor);
    }
}
