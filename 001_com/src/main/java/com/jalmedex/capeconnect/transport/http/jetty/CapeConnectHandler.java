/*
 * Routes Jetty requests into CapeConnect. At construction it instantiates the request handler
 * classes registered for the named transport listener, and for each request it offers the request
 * to those handlers in registry order until one marks the shared request/response event as
 * handled. Unhandled POST requests are read as SOAP messages and passed to the transport's message
 * handler, while other unhandled methods get 404. Requests for the bare context path are
 * redirected to a bad-request page. Each dispatched request is timed, and any exception during
 * dispatch becomes an HTTP 400 error.
 */
package com.jalmedex.capeconnect.transport.http.jetty;

import com.jalmedex.capeconnect.transport.EndpointProvider;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportReaderWriter;
import com.jalmedex.capeconnect.transport.TransportRequestHandler;
import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;
import com.jalmedex.capeconnect.transport.http.server.SOAPHttpRequestResponseReaderWriter;
import com.jalmedex.capeconnect.transport.manager.RequestHandlerRegistry;
import com.jalmedex.capeconnect.transport.manager.TransportListenerDefinition;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.perf.timers.Timer;
import com.jalmedex.perf.timers.TimerManager;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import java.io.IOException;
import java.util.Map;

import org.mortbay.http.HttpException;
import org.mortbay.http.HttpRequest;
import org.mortbay.http.HttpResponse;
import org.mortbay.http.handler.AbstractHttpHandler;

/**
 * The CapeConnectHandler is a Jetty HTTP handler that handles the passing of
 * requests to CapeConnect components.
 */
class CapeConnectHandler extends AbstractHttpHandler {

    private final static Logger logger = LogControl.getLogger(CapeConnectHandler.class);
    private final static I18NHelper resources = I18NHelper.getInstance(CapeConnectHandler.class);
    private final static DebugFlag TIMING = DebugControl.getDebugFlag( "timer." + CapeConnectHandler.class.getName() );

    private final TransportHandler messageHandler;
    private TransportRequestHandler[] requestHandlers;

    //Private Methods
    private Class loadClass(String className) {
        // Tries the thread's context class loader first, then the loader of this class; returns
        // null when neither finds the class, and the caller logs a warning.
        Class theClass = null;
        try {
            theClass =
                    Thread.currentThread().getContextClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            try {
                theClass = getClass().getClassLoader().loadClass(className);
            } catch (ClassNotFoundException exp) {
            	// Ignore
			}
        }
        return theClass;
    }

    /**
     * Constructs a new CapeConnectHandler
     *
     * @param aHandler handler to dispatch received messages to
     * @param aProps   properties passed on to the request handlers
     */
    public CapeConnectHandler(TransportHandler aHandler, Map aProps) {
        this.messageHandler = aHandler;

        String msgHandlerName = messageHandler.getName();
        EndpointProvider endpointProvider = messageHandler.getEndpointProvider();
        // With no endpoint provider the handler list stays empty, so every request falls through
        // to the POST/404 handling in handle. The provider is cast to TransportManager to look up
        // this listener's definition by the message handler's name.
        if (endpointProvider != null) {
            TransportListenerDefinition def =
                    ((TransportManager) endpointProvider).getTransportDefinitionByName(msgHandlerName);
            RequestHandlerRegistry registry = def.getRequestHandlerRegistry();
            requestHandlers = new TransportRequestHandler[registry.getRequestHandler().length];

            // Each slot keeps its registry position. A class that cannot be found or instantiated
            // leaves a null slot, which handle skips, so one bad entry only logs a warning and
            // does not stop the others.
            for (int i = 0; i < registry.getRequestHandler().length; i++) {
                String className = registry.getRequestHandler()[i].getHandlerClassName();
                TransportRequestHandler handler = null;

                try {
                    Class handlerClass = loadClass(className);
                    if (handlerClass == null) {
                        logger.warning(resources.msg("cchandler.warn.handlerclassnotfound", className));
                    } else {
                        // Needs an accessible no-argument constructor; each created handler gets
                        // the same transport handler and properties before use.
                        handler = (TransportRequestHandler) handlerClass.newInstance();
                        handler.setTransportHandler(aHandler);
                        handler.setProperties(aProps);
                    }
                } catch (IllegalAccessException exp) {
                    logger.warning(resources.msg("cchandler.warn.couldnotcreatehandler", exp.getMessage()));
                } catch (InstantiationException exp) {
                    logger.warning(resources.msg("cchandler.warn.couldnotcreatehandler", exp.getMessage()));
                }
                requestHandlers[i] = handler;
            }
        } else {
            requestHandlers = new TransportRequestHandler[0];
        }
    }

    /**
     * Handle a request from the context.
     *
     * @param pathInContext Path in context.
     * @param pathParams    Encoded parameters in path.
     * @param request       HttpRequest.
     * @param response      HttpResponse.
     * @throws HttpException
     * @throws IOException
     */
    public void handle(String pathInContext,
                       String pathParams,
                       HttpRequest request,
                       HttpResponse response)
            throws HttpException, IOException {

        // Requests without a path below the context are redirected to the bad request page
        if (StringUtils.isNullOrEmpty(pathInContext, true) ||
                "/".equals(pathInContext)) {

            // Empty or root paths never reach the handlers or the timer; for a context path of /cc
            // the client is sent to /cc/badrequest/index.html.
            response.sendRedirect(getHttpContext().getContextPath() +
                    "/badrequest/index.html");
            return;
        }

        Timer timer = TimerManager.start("CapeConnectHandler.handle", TIMING);
        try {
            boolean isDebugEnabled = logger.isDebugEnabled();
            if (isDebugEnabled) {
                logger.debug("handle:\n" +
                        pathInContext + "\n" +
                        pathParams + "\n" +
                        request.getPath());
            }

            // One event wraps the Jetty request and response and is shared by all handlers, so the
            // handled flag set by one is seen by the loop and by the fallback below.
            HttpRequestResponse _event = new JettyRequestResponse(request, response);
            for (int i = 0; i < (requestHandlers.length); i++) {
                TransportRequestHandler reqHandler = requestHandlers[i];
                if (reqHandler == null) {
                    continue;
                }
                reqHandler.handle(request.getMethod(), request.getQuery(),
                        pathInContext, _event);
                if (_event.isHandled()) {
                    break;
                }
            }

            // if not already handled, process the message as usual
            if (!_event.isHandled()) {
                // Only POST bodies are treated as SOAP messages; a GET that no handler claims gets
                // 404.
                if ("POST".equals(request.getMethod())) {
                    final TransportReaderWriter _messageRW =
                            new SOAPHttpRequestResponseReaderWriter(pathInContext, _event);
                    messageHandler.handle(_messageRW);
                } else {
                    _event.setStatus(HttpResponse.__404_Not_Found);
                }
            }
        } catch (Exception e) {
            logger.error("Unexpected exception writing failure", e);
            // Any exception, including ones thrown by request handlers or the message handler, is
            // logged and rethrown to Jetty as a 400 Bad Request carrying the cause's message.
            throw new HttpException(HttpResponse.__400_Bad_Request,
                    "could not write XML error: " + e.getMessage());
        } finally {
            // Runs even when dispatch fails, so the timer is always stopped and its output dumped
            // once per dispatched request.
            TimerManager.stop(timer);
            TimerManager.dumpOutput();
        }
    }
}
