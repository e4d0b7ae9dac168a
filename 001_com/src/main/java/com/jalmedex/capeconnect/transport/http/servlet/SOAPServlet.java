package com.jalmedex.capeconnect.transport.http.servlet;

import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.server.ServerServlet;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportHandlerFactory;
import com.jalmedex.capeconnect.transport.TransportReaderWriter;
import com.jalmedex.capeconnect.transport.TransportRequestHandler;
import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;
import com.jalmedex.capeconnect.transport.http.server.SOAPHttpRequestResponseReaderWriter;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  This servlet receives the various HTTP requests that CapeConnect
 *  accepts and routes the request appropriately.  This allows
 *  the server-only functionality, such as getting the wsdl, to
 *  mix with the functionality of the engine in the same app.
 *
 *  This servlet can only work against one
 *  web-service container instance.
 *
 */
public class SOAPServlet extends ServerServlet {

    private static final Logger logger = LogControl.getLogger(SOAPServlet.class);

    private static final Object LOCK = new Object();
    private static I18NHelper resources;

    /** The handler that receives the HTTP requests from this servlet engine. */
    private TransportHandler messageHandler;

    private final Map properties = CollectionsFactory.createMap(13);

    /**
     * This property defines the name of the CC module to operate with.
     * Specifically this module specified in this property must be a
     * @link com.jalmedex.capeconnect.message.CCMessageProcessor module.
     */
    public static final String WEB_SERVICE_CONTAINER_MODULE_PROPERTY = "wscontainer.module.name";

    /**
     * This property defines the name of the CC module to operate with.
     * Specifically this module specified in this property must be a
     * @link com.jalmedex.capeconnect.transport.manager.TransportManager module.
     */
    public static final String TRANSPORT_MANAGER_MODULE_PROPERTY = "transport.module.name";

    /**
     * this array holds the handler that will get first chance to handle a
     * given request.  If not accepted then it moves onto the next one, ...
     */
    private TransportRequestHandler[] requestHandlers;

    /**
     * The class names of the handlers to create, in the order in which
     * they are offered a request.
     */
    private String[] handlerClassNames = {
        "com.jalmedex.capeconnect.server.requesthandlers.WSDLRequestHandler",
        "com.jalmedex.capeconnect.server.requesthandlers.ResourceRequestHandler",
        "com.jalmedex.capeconnect.server.requesthandlers.LogRequestHandler",
        "com.jalmedex.capeconnect.server.requesthandlers.TraceLogRequestHandler",
        "com.jalmedex.capeconnect.server.requesthandlers.RouteLogRequestHandler",
        "com.jalmedex.capeconnect.http.impl.transport.HttpRequestHandler"
    };

    /**
     * This method is invoked once by the Servlet container to
     * initialise this instance of the SOAP Servlet.
     *
     * @exception ServletException
     *                Thrown if an error occurs during
     *                initialisation.
     *
     */
    public void init()
        throws ServletException
    {
        try {
            super.init();

            // Context parameters must be loaded before createRequestHandlers, because every
            // handler is given this same properties map when it is created.
            initProperties();

            // The message bundle is static and shared by all instances. It must be set before any
            // error below, or the warning in createHandler, can be built.
            if (resources == null) {
                synchronized (LOCK) {
                    resources = I18NHelper.getInstance(SOAPServlet.class);
                }
            }

            ModuleRegistry _registry = getModuleRegistry();

            String _wscontainerModule = getInitParameter(WEB_SERVICE_CONTAINER_MODULE_PROPERTY);
            if (StringUtils.isNullOrEmpty(_wscontainerModule, true)) {
                throw new ServletException(resources.msg("soapservlet.error.invalid_config_property", WEB_SERVICE_CONTAINER_MODULE_PROPERTY, _wscontainerModule));
            }
            // Whitespace around the configured name would otherwise make the registry lookup fail.
            _wscontainerModule = _wscontainerModule.trim();

            // If the module is not a CCMessageProcessor, this cast throws ClassCastException,
            // which init wraps in a ServletException.
            CCMessageProcessor _msgProcessor =
                (CCMessageProcessor)_registry.getModule(_wscontainerModule);
            if (_msgProcessor == null) {
                throw new ServletException(resources.msg("soapservlet.error.init.wsc", _wscontainerModule) + resources.msg("soapservlet.extra.not_configured"));
            }

            String _transportModule = getInitParameter(TRANSPORT_MANAGER_MODULE_PROPERTY);
            if (StringUtils.isNullOrEmpty(_transportModule, true)) {
                throw new ServletException(resources.msg("soapservlet.error.invalid_config_property", TRANSPORT_MANAGER_MODULE_PROPERTY, _transportModule));
            }

            // Only the lookup uses the trimmed name; the error message shows the value as
            // configured.
            TransportManager _transportMgr =
                (TransportManager)_registry.getModule(_transportModule.trim());
            if (_transportMgr == null) {
                throw new ServletException(resources.msg("soapservlet.error.init.transport", _transportModule) + resources.msg("soapservlet.extra.not_configured"));
            }

            // The trimmed container name is passed here too, so it matches the name the module was
            // found under.
            messageHandler = TransportHandlerFactory.createTransportHandler(
                null,
                null,
                "HttpServletHandler",
                _registry,
                _wscontainerModule,
                _transportMgr);

            // This must come after messageHandler is assigned, since createHandler passes
            // messageHandler to each new handler.
            createRequestHandlers();
        } catch (ServletException e) {
            // Rethrown as is so our own configuration messages are not wrapped a second time.
            // Every other exception is wrapped below.
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    /**
     * Creates the handlers that this servlet delegates to.
     * @see #doPost
     */
    private void createRequestHandlers() {
        // The array has the same length and order as handlerClassNames, and entries may be null.
        requestHandlers = new TransportRequestHandler[handlerClassNames.length];
        for (int i = 0; i < handlerClassNames.length; i++)
        {
            requestHandlers[i] = createHandler(handlerClassNames[i]);
        }
    }

    /**
     * Creates a new <tt>TransportRequestHandler</tt> for the given class name.
     *
     * <p>If the class is found then the handler is set on it and the servlet
     * properties are passed.
     * @param className the name of the class to create to handle the request.
     * @return the newly created <tt>TransportRequestHandler</tt> or null if the
     * class couldn't be found.
     */
    private TransportRequestHandler createHandler(String className) {
        TransportRequestHandler handler = null;
        try
        {
            // Only ClassNotFoundException is caught here, and it leaves a null slot that doPost
            // skips. Any other failure, including a failed cast, reaches init and stops the
            // servlet from starting.
            handler = (TransportRequestHandler)ClassUtils.createInstance(className);
            handler.setTransportHandler(messageHandler);
            handler.setProperties(properties);
        }
        catch (ClassNotFoundException exp)
        {
            logger.warning(resources.msg("cchandler.warn.handlerclassnotfound", className), exp);
        }
        return handler;
    }

    /**
     * Called by the server (via the <code>service</code> method)
     * to allow a servlet to handle a GET request.  Just calls
     * doPost.
     *
     * @param request the <code>HttpServletRequest</code> object
     *                that contains the request the client has
     *                made of the servlet
     *
     * @param response the <code>HttpServletResponse</code> object
     *                 that contains the response the servlet
     *                 sends to the client
     *
     * @exception IOException if an input or output error is
     *                          detected when the servlet handles
     *                          the GET request
     *
     * @exception ServletException if the request for the GET
     *                                could not be handled
     * @see javax.servlet.http.HttpServlet#doGet
     */
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
        throws ServletException, IOException
    {
        // GET goes through the same handler chain, but the POST check in doPost keeps it from
        // reaching messageHandler.
        doPost(request, response);
    }

    /**
     * Called by the server (via the <code>service</code> method)
     * to allow a servlet to handle a POST request.  The request is
     * first offered to the request handlers; if none handles it and it
     * is a POST, a TransportReaderWriter is created for it and passed
     * to the messageHandler for processing, otherwise 404 is set.
     *
     * @param request the <code>HttpServletRequest</code> object
     *                that contains the request the client has
     *                made of the servlet
     *
     * @param response the <code>HttpServletResponse</code> object
     *                 that contains the response the servlet
     *                 sends to the client
     *
     * @exception IOException if an input or output error is
     *                          detected when the servlet handles
     *                          the request
     *
     * @exception ServletException if the request
     *                                could not be handled
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        String _pathInfo = getPathInfo(request);
        // A missing, empty or root-only path is redirected before any handler sees it, so handlers
        // can rely on a non-trivial path.
        if (StringUtils.isNullOrEmpty(_pathInfo, true) || "/".equals(_pathInfo))
        {
            response.sendRedirect(request.getContextPath() + "/badrequest/index.html");
            return;
        }
        // One event is shared by all handlers, so the handled flag set by one is seen by the loop
        // and the fallback.
        HttpRequestResponse _event = new ServletRequestResponse(request, response);

        // Handlers are offered the request in handlerClassNames order, and the first one that
        // marks the event handled ends the loop. Reordering the names changes which handler wins a
        // path that more than one would accept.
        for (int i = 0; i < requestHandlers.length; i++)
        {
            TransportRequestHandler reqHandler = requestHandlers[i];
            if (reqHandler != null)
            {
                reqHandler.handle(request.getMethod(),
                                  request.getQueryString(),
                                  _pathInfo,
                                  _event);

                if (_event.isHandled())
                {
                    break;
                }
            }
        }

        // Nothing claimed the request. Only a POST falls through to the SOAP message handler.
        if (!_event.isHandled())
        {
            if ("POST".equals(request.getMethod())) {
                TransportReaderWriter _rw =
                    new SOAPHttpRequestResponseReaderWriter(_pathInfo, _event);

                // Handle the message....
                messageHandler.handle(_rw);
            }
            else
            {
                // An unclaimed GET or other method only gets a 404 status; nothing is written to
                // the body.
                _event.setStatus(HttpServletResponse.SC_NOT_FOUND);
            }
        }
    }

   /**
    * Loads the context initialization parameters
    * and stores them as properties for this servlet.
    * <p/>
    * This allows settings for the request handlers to be configured
    * in the <code>web.xml</code> file of the webapp.
    *
    */
    private void initProperties()  {
        ServletContext ctx = getServletContext();
        Enumeration iter = ctx.getInitParameterNames();
        // These are web-app-wide context parameters, not this servlet's own init parameters.
        while (iter.hasMoreElements()) {
            String name = (String) iter.nextElement();
            properties.put(name, ctx.getInitParameter(name));
        }
    }

   /**
    * Return the path info of request, falling back to the servlet path
    * when the container reports no path info.
    * @param request
    * @return the path info of request
    */
    protected String getPathInfo(HttpServletRequest request) {
        // Path info is null when the servlet is mapped by exact or extension pattern, so the
        // servlet path is used instead.
        String _pathInfo = request.getPathInfo();
        if (_pathInfo == null) {
           _pathInfo = request.getServletPath();
        }
        return _pathInfo;
           
    }
}
