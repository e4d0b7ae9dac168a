/*
 * Jetty handler that routes HTTP requests into the message runtime. At construction it looks up
 * the listener definition that shares the transport handler's name, loads and instantiates each
 * configured request handler class, and hands each one the transport handler and the listener
 * properties. handle then gives GET requests to the first of those handlers that accepts the
 * method and query and marks the event handled, and passes POST requests as SOAP messages to the
 * transport handler. Each call is timed, and any exception is logged and re-thrown as an HTTP 400.
 */
package com.jalmedex.capeconnect.transport.http.jetty;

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

import java.io.IOException;
import java.util.Map;

import org.mortbay.http.HttpException;
import org.mortbay.http.HttpRequest;
import org.mortbay.http.HttpResponse;
import org.mortbay.http.handler.AbstractHttpHandler;

/**
 * HttpHandler class for Jetty which passes messages over
 * to the cc runtime, and handles services info on GET requests.
 * 
 */

class CapeConnectHandler extends AbstractHttpHandler {
	

  private static final Logger logger = LogControl.getLogger( CapeConnectHandler.class );
  private static final I18NHelper resources = I18NHelper.getInstance( CapeConnectHandler.class );
  private static final DebugFlag TIMING = DebugControl.getDebugFlag("timer."+CapeConnectHandler.class.getName());

  private final TransportHandler messageHandler;
  private TransportRequestHandler[] requestHandlers;
  
  /**
   * Tries the current thread's context class loader first, then the loader of this class; returns
   * null when neither finds the class, which the constructor reports as a warning.
   */
  private Class loadClass(String className) {
	  Class theClass = null;

	  try {
		  //attach it to the correct classloader
		  theClass = Thread.currentThread().getContextClassLoader().loadClass(className);
		  
	  } catch (ClassNotFoundException e) {
		  try {
			theClass = getClass().getClassLoader().loadClass(className);
		  } catch (ClassNotFoundException exp) {}
	  }
	  
	  return theClass;
  }

  
  
  
  public CapeConnectHandler(TransportHandler aHandler, Map aProps)
  { 

	messageHandler = aHandler;
	
    // look for local request handlers
	String msgHandlerName = messageHandler.getName();
	// The endpoint provider must be a TransportManager holding a listener definition under this
	// handler's name.
	TransportListenerDefinition def = ((TransportManager)messageHandler.getEndpointProvider()).getTransportDefinitionByName(msgHandlerName);
    RequestHandlerRegistry registry = def.getRequestHandlerRegistry();
	
	// One slot per registry entry, in registry order; an entry whose class cannot be loaded or
	// instantiated keeps a null slot, which handle skips.
	requestHandlers = new TransportRequestHandler[registry.getRequestHandler().length];
    for(int i=0; i<registry.getRequestHandler().length; i++) {
    	TransportRequestHandler handler = null;
    	String className = registry.getRequestHandler()[i].getHandlerClassName();
    	try { 
        	Class handlerClass = loadClass(className);
        	if (handlerClass == null) {
        		logger.warning(resources.msg("cchandler.warn.handlerclassnotfound", className));
        	} else {
    			// newInstance needs an accessible no-argument constructor, and the loaded class
    			// must implement TransportRequestHandler.
    			handler = (TransportRequestHandler)handlerClass.newInstance();
        		handler.setTransportHandler(aHandler);
	            // pass the listener properties through
    	        handler.setProperties(aProps);        		
        	}
    	}catch (IllegalAccessException exp) {
    		logger.warning(resources.msg("cchandler.warn.couldnotcreatehandler", exp.getMessage()));
    	}catch (InstantiationException exp) {
    		logger.warning(resources.msg("cchandler.warn.couldnotcreatehandler", exp.getMessage()));
    	}
    	
    	requestHandlers[i] = handler;
    } 
  }

/**
   * Handle the HTTP request by passing over to CapeConnect
   */
  public void handle(String pathInContext,
                     String pathParams,
                     HttpRequest httpRequest,
                     HttpResponse httpResponse) throws HttpException,
                                                IOException {
    
	Timer timer = TimerManager.start("CapeConnectHandler.handle", TIMING);
	try {
		boolean isDebugEnabled = logger.isDebugEnabled();
		if (isDebugEnabled) {
			logger.debug("handle:\n" + pathInContext + "\n" + pathParams + "\n" + httpRequest.getPath());
		}
	
		//abstract over Jetty HTTP specific objects
		HttpRequestResponse _event = new JettyRequestResponse(httpRequest, httpResponse);
	    
	    // GET requests go to the configured request handlers
	    if ( "GET".equals( httpRequest.getMethod() ) ) {
	    	
	    	// With no handlers configured a GET is refused; this HttpException is caught by the
	    	// catch block below and replaced by a new 400 carrying that block's message.
	    	if(requestHandlers.length == 0) {
	    		throw new HttpException(HttpResponse.__400_Bad_Request,
	    								resources.msg( "cchandler.warn.no.requesthandlers.configured",
	    								httpRequest.getPath()));
	    	}
	    	
	    	//try all the request handlers until we find one that is capable
	    	for (int i=0; i<requestHandlers.length; i++) {
	    		TransportRequestHandler reqHandler = requestHandlers[i];
	    		// Handlers are asked in registry order; one that accepts but leaves the event
	    		// unhandled lets the search go on, and if none handles it the method returns
	    		// without this handler writing a response.
	    		if(reqHandler != null && reqHandler.canHandle(httpRequest.getMethod(), httpRequest.getQuery())) {
	    			reqHandler.handle(pathInContext, _event);
	    			
	    			//if the request was handled quit iterating 
	    		    if(_event.isHandled()) {
	    		    	return;
	    		    }
	    		}
	    	}		   
	    	
	    } else if ( "POST".equals( httpRequest.getMethod() ) ){

	    	// A POST already marked handled is left alone; otherwise the path and event are
	    	// wrapped in a SOAP reader-writer for the transport handler. Methods other than GET
	    	// and POST pass through with nothing done.
	    	if(!_event.isHandled()) {
	    		TransportReaderWriter _messageRW = 
	    			new SOAPHttpRequestResponseReaderWriter(pathInContext, _event);
	    		messageHandler.handle(_messageRW);
	    	}

	    }

	} catch (Exception e) {
		// Every exception from the body, including the HttpException raised above, ends here and
		// becomes a 400.
		logger.error("Unexpected exception writing failure", e);
		throw new HttpException(HttpResponse.__400_Bad_Request,
							   "could not write XML error: "+e.getMessage());
	} finally {
		// Stopping the timer in finally records the time even when handling fails.
		TimerManager.stop(timer);
		TimerManager.dumpOutput();
	}
  
  }

}
