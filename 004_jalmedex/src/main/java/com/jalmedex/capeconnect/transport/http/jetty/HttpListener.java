/*
 * Runs an embedded Jetty HTTP server that passes requests to a transport handler, and builds
 * endpoint URLs for applications. init must run before start: it reads the config from the
 * property map, creates a socket listener only if the HTTP feature is licensed, sets the base
 * endpoint, and adds handlers under the context path. start and stop then drive the server.
 * getEndpoint appends an application name to the base endpoint.
 */
package com.jalmedex.capeconnect.transport.http.jetty;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportListener;
import com.jalmedex.licensing.FeatureSet;
import com.jalmedex.licensing.LicenseManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.net.InetAddress;
import java.util.Map;

import org.mortbay.http.HttpContext;
import org.mortbay.http.HttpServer;
import org.mortbay.http.SocketListener;
import org.mortbay.http.handler.SecurityHandler;
import org.mortbay.util.MultiException;

/**
 * A simple implementation of TransportListener that open the
 * Jetty Http server.
 * In this class, the user of this method supplies the config parameters
 */
public class HttpListener
  implements TransportListener
{

  protected static final I18NHelper resources = I18NHelper.getInstance( HttpListener.class );
  
  private static final Logger logger = LogControl.getLogger( HttpListener.class );

  /**
   * Empty until init; used in start and stop error messages and in the endpoint error log.
   */
  protected String name = "";
  protected String baseEndpoint = "";
  /**
   * Null until init; start and isStarted use this to detect an uninitialized listener.
   */
  protected org.mortbay.http.HttpServer jettyHttpServer;


  public void init( String aName, TransportHandler theHandler, Map props, ClassLoader aClassLoader ) throws TransportException
  {
  
	this.name = aName;
    
    HttpListenerConfig _cfg = getConfig(props);
    // The license check runs before the server is created, so if it throws, jettyHttpServer stays
    // null and a later start fails with the not-initialized error.
    SocketListener jettySocketListener = createSocketListener(_cfg);
    jettyHttpServer = new HttpServer();
    jettyHttpServer.addListener(jettySocketListener);

    setEndpoint(_cfg.getContextPath(), _cfg.getPort());
    HttpContext _context = jettyHttpServer.getContext( null, _cfg.getContextPath() );

    // Handlers are added in this order, with the security handler ahead of the handler that wraps
    // theHandler.
    _context.addHandler( new SecurityHandler() );
    _context.addHandler( new CapeConnectHandler( theHandler, props ) );

  }
  
  
  protected SocketListener createSocketListener(HttpListenerConfig config) throws TransportException {
      // check the license
      if (!LicenseManager.getInstance().isEnabled( FeatureSet.HTTP_TRANSPORT ))
        throw new TransportException(resources.msg("httplistener.license.invalid"));

      return JettyUtils.createSocketListener(config);
  }
  
  
  protected HttpListenerConfig getConfig(Map props) {
      return new HttpListenerConfig(props);
  }


  /**
   * @see com.jalmedex.capeconnect.transport.TransportListener#getEndpoint(String appName)
   **/
  public String getEndpoint(String appName) {
  	if (baseEndpoint.endsWith("/")) {
  		return baseEndpoint + appName;
  	} else {
  		return baseEndpoint + "/" + appName;
  	}
  }

  /**
   * @see com.jalmedex.capeconnect.transport.TransportListener#getType()
   **/
  public String getType() {
    return "http";
  }


  /**
   * @see com.jalmedex.capeconnect.transport.TransportListener#getName()
   **/
  public String getName() {
  	return name;
  }
  
  
  /**
   * @see com.jalmedex.capeconnect.transport.TransportListener#isStarted()
   */
  public boolean isStarted() {
  	// Before init there is no server, so this returns false rather than failing.
  	return (jettyHttpServer == null) ? false : jettyHttpServer.isStarted();
  }


  /**
   * @see com.jalmedex.capeconnect.transport.TransportListener#start()
   */
  public void start() throws TransportException {

    if (jettyHttpServer == null) {
      throw new TransportException(resources.msg("httplistener.error.not.initialized", getName()));
    }
    try {
      // Calling start on a running server does nothing, so repeated calls are harmless.
      if (!isStarted()) {
        jettyHttpServer.start();
      }
    } catch (MultiException e) {
      throw new TransportException(resources.msg("httplistener.error.starting", getName(), e.getMessage()), e);
    }
  }

  /**
   * @see com.jalmedex.capeconnect.transport.TransportListener#stop()
   */
  public void stop() throws TransportException {
    try {
      // Stopping a listener that was never started or initialized does nothing and throws nothing.
      if (isStarted())
        jettyHttpServer.stop(true);
    } catch (InterruptedException e) {
      throw new TransportException(resources.msg("httplistener.error.stopping", getName(), e.getMessage()), e);
    }
  }

  protected void setEndpoint(String aContextPath, int aPort) {

    try {
      String _hostName = InetAddress.getLocalHost().getHostName();
      // cut the context path at the first wildcard
      String _ctx = aContextPath;
      if (_ctx.indexOf('*') > -1) {
        _ctx = _ctx.substring(0, _ctx.indexOf('*'));
      }
      baseEndpoint = getType() + "://" +_hostName+ ":" + String.valueOf(aPort) + _ctx;
    } catch (Exception e) {
      // If the host lookup or the path fails, baseEndpoint keeps its previous value, initially "",
      // and the failure is logged as an error; the listener still serves requests.
      logger.error("Cannot determine the endpoint of listener " + getName(), e);
    }
  }  

}
