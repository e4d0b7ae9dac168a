/*
 * Receives HTTP requests for the web-service container and sends each one either to a pluggable
 * request handler or to the SOAP message pipeline. init copies the context init parameters into a
 * properties map. It then finds a message-processor module and a transport-manager module by names
 * from the servlet's own init parameters and wraps them in one TransportHandlerImpl. Next it tries
 * to build a single request handler by class name, giving it that transport handler and the
 * properties. doGet and doPost share one path: handlers that accept the method and query string
 * run first, and if none marks the event handled, the request is read and answered as a SOAP
 * message.
 */
package com.jalmedex.capeconnect.transport.http.servlet;

import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.server.ServerServlet;
import com.jalmedex.capeconnect.transport.TransportHandlerImpl;
import com.jalmedex.capeconnect.transport.TransportReaderWriter;
import com.jalmedex.capeconnect.transport.TransportRequestHandler;
import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;
import com.jalmedex.capeconnect.transport.http.server.SOAPHttpRequestResponseReaderWriter;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This Servlet exposes CapeConnect WebService 
 * components as defined in the WSDL document.
 *
 */
public class SOAPServlet extends ServerServlet {

    /**
     * The Class object for this servlet is cached in soapServletClass and filled on first use
     * through classForName; the resources lookup in init reuses the same cache.
     */
    private static final Logger logger =
         LogControl.getLogger(SOAPServlet.soapServletClass == null ?
                          (SOAPServlet.soapServletClass = classForName("com.jalmedex.capeconnect.transport.http.servlet.SOAPServlet")) : SOAPServlet.soapServletClass);
    /**
     * Monitor for the one-time assignment of the static resources bundle shared by every instance.
     */
    private final static Object LOCK = new Object();
    /**
     * Static and null until the first init assigns it; the error messages in init are looked up
     * only after that point.
     */
    private static I18NHelper resources;

    /**
     * Built in init and used by doPost as the SOAP fallback, so init must complete before any
     * request is served.
     */
    private TransportHandlerImpl messageHandler;
    /**
     * Filled from the servlet-context init parameters by initProperties and handed to each request
     * handler.
     */
    private final Map properties  = CollectionsFactory.createMap(13);
    /**
     * Always one slot; it holds null when the handler class cannot be found, which is why doPost
     * checks each entry for null.
     */
    private TransportRequestHandler[] requestHandlers;
    /**
     * Package-private cache of this class's Class object, shared by the logger initialiser and
     * init.
     */
    static Class soapServletClass;
    /**
     * @see javax.servlet.GenericServlet#init()
     */
    public void init() throws ServletException {
        try {
            // Base-class initialisation runs before anything below reads the servlet context, init
            // parameters or module registry.
            super.init();

            initProperties();

            // The null test sits outside the lock, so two concurrent inits may both assign the
            // field, each with the bundle for this same class.
            if (resources == null) {
                synchronized (LOCK) {
                    resources = I18NHelper.getInstance(SOAPServlet.soapServletClass == null ?
                                (SOAPServlet.soapServletClass = classForName("com.jalmedex.capeconnect.transport.http.servlet.SOAPServlet")) : SOAPServlet.soapServletClass);
                }
            }
            ModuleRegistry _registry = getModuleRegistry();

            // A servlet-level init parameter, unlike the context-level ones copied by
            // initProperties.
            String _wscontainerModule = getInitParameter("wscontainer.module.name");

            CCMessageProcessor _msgProcessor =
                (CCMessageProcessor) _registry.getModule(_wscontainerModule);

            // A missing module aborts init with a localized ServletException, which the catch
            // below rethrows unchanged.
            if (_msgProcessor == null) {
                throw new ServletException(resources.msg(
                            "soapservlet.error.init.wsc"));
            }

            String _transportModule = getInitParameter("transport.module.name");

            TransportManager _transportMgr =
                (TransportManager) _registry.getModule(_transportModule);

            if (_transportMgr == null) {
                throw new ServletException(resources.msg(
                            "soapservlet.error.init.transport"));
            }

            messageHandler =
                new TransportHandlerImpl("HttpServletHandler", _msgProcessor,
                                         _transportMgr);

            //add WSDLRequestHandler to the requesthandlers property
	    requestHandlers = new TransportRequestHandler[1];

            // Loaded reflectively by name, so the servlet still starts when the class is absent.
            String className = "com.jalmedex.capeconnect.server.requesthandlers.WSDLRequestHandler";
	
            TransportRequestHandler handler = null;
	    // Only ClassNotFoundException is caught here; other failures such as a failed cast reach
	    // the outer catch and become a ServletException.
	    try {
                // create the handler
                handler =
                    (TransportRequestHandler) ClassUtils.createInstance(
                            className);

                handler.setTransportHandler(messageHandler);

                handler.setProperties(properties);

            } catch (ClassNotFoundException exp) {
                logger.warning(
                    resources.msg("cchandler.warn.handlerclassnotfound", className), exp);
            } 
	    
	    // Stores null when the class was not found; requests then go straight to the SOAP path.
	    requestHandlers[0] = handler;

        } catch (ServletException e) {
            // Rethrown as is so the general catch below does not wrap it a second time.
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
    /**
     * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
     */
    public void doGet(
        HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException, IOException {

        // GET requests take the same handler chain and SOAP fallback as POST.
        doPost(request, response);
    }
    /**
     * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
     */
    public void doPost(
        HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException, IOException {

        String _pathInfo = getPathInfo(request);

        // The event's handled flag starts false and is what the handlers set to claim the request.
        HttpRequestResponse _event =
            new ServletRequestResponse(request, response);

            // Stops at the first handler that marks the event handled; a handler that accepts but
            // leaves the flag false lets later handlers and the SOAP path run too.
            for (int i=0; i<requestHandlers.length; i++)
            {
                TransportRequestHandler reqHandler = requestHandlers[i];
                if (reqHandler != null && reqHandler.canHandle(request.getMethod(), request.getQueryString())) {
                    reqHandler.handle(_pathInfo, _event);
                    if (_event.isHandled()) {
                         break;
                    }
                }
            }

        if(!_event.isHandled()) {
            TransportReaderWriter _rw = new SOAPHttpRequestResponseReaderWriter(_pathInfo, _event);
            messageHandler.handle(_rw);
        }
    }

    /**
     * Copies every context-wide init parameter name and value into properties; servlet-level
     * parameters are not included.
     */
    private void initProperties() {
        ServletContext ctx;
        ctx = getServletContext();

        String name;
        for (Enumeration nameEnum = ctx.getInitParameterNames();
                nameEnum.hasMoreElements();) {
            name = (String) nameEnum.nextElement();
            properties.put(name, ctx.getInitParameter(name));
        }
    }

    /**
     * This method looks for the path info for the invocation
     * request. It first tries to use the @see HttpServletRequest#getPathInfo()
     * method, if this method returns null then the servlet path 
     * is used to determine the path info
     * @param request the servlet request 
     * @return the path info for the invocation
    */
    protected String getPathInfo(HttpServletRequest request) {
        String _pathInfo = request.getPathInfo();
        if (_pathInfo == null) {
            _pathInfo = request.getServletPath();
        }

        return _pathInfo;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so the lookup can sit inside a field
     * initialiser expression.
     */
    static Class classForName(String className) {
        try {
          return Class.forName(className);
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
      }
}
