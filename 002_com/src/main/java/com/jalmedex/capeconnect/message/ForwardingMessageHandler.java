package com.jalmedex.capeconnect.message;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.api.message.CCMessageForwarder;
import com.jalmedex.capeconnect.api.message.EndpointStrategy;
import com.jalmedex.capeconnect.api.message.transport.CCTransport;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.system.framework.plugin.PluginLoader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Tries each configured URL in turn. The strategy picks the URL for each attempt and decides
 * whether a response is accepted.
 */
public class ForwardingMessageHandler implements CCMessageForwarder
	{
	protected final Logger logger = LogControl.getLogger(ForwardingMessageHandler.class);
  
	private static final String DEFAULT_TRANSPORT_CLASS = "com.jalmedex.capeconnect.message.transport.http.SoapHttpTransport";
	private static final String DEFAULT_STRATEGY_CLASS = "com.jalmedex.capeconnect.message.SimpleFailoverStrategy";
	private CCTransport transport;
	private EndpointStrategy strategy;
	/**
	 * Starts empty, so processRequest with no URLs set ends in the "no more available URLs" error.
	 */
	private URL [] destinationUrls = new URL[0];

	/**
	 * Static and shared by every handler. A URL stays here after failing until a later send to it
	 * succeeds, so each failure is warned about once.
	 */
	private static final Set knownFailures = Collections.synchronizedSet(new HashSet());

	public ForwardingMessageHandler() throws CCException
		{
		}

	public String getHandlerType()
		{
		return "*"; //wildcard
		}

	public CCMessage processRequest(CCMessage request) throws CCException
		{
		EndpointStrategy strategy = getStrategy();
		
		CCException lastException = null;
		if (logger.isDebugEnabled())
		  logger.debug("processing request - trying " + destinationUrls.length + " URLs");
		for (int i=0; i < destinationUrls.length; i++) // give them all a chance
			{
			// Reset on every pass so the finally block only reacts to this attempt's failure.
			lastException = null; // reset error
			CCMessage response = null;
			URL url = null;
			try
				{
				url = getDestinationUrl(request, i);
				if (logger.isDebugEnabled())
				  logger.debug("Retry attempt " + i + " trying URL=" + url);
			  	response = getTransport().send(url, request);
				// A single-URL list never touches knownFailures.
				if (destinationUrls.length != 1) // ensure only do lookuptable for multi-URL list
				  knownFailures.remove(url);
				// A rejected response leaves lastException null. If every response is rejected,
				// the loop ends in the general error below.
				if(strategy.acceptResponse(response,lastException, destinationUrls, i))
          		  {
          		  return response; // got a good response, send it back
                  }
				}
			catch(IOException io)
				{
				lastException = new CCException(CCErrorCodeManager.ERROR_IO,"failed to send: " + io.getMessage() + 
						" to url " + url.toExternalForm(), io);
				}
			catch(CCException transportException)
				{
				lastException = transportException; // return in a sec
				}
			catch(RuntimeException re)
				{
				logger.error("failed forwarding request on url " + url, re);
				throw re;
				}
			finally  // single URL case we won't invalidate it
				{
				// Also runs after a successful return or a rethrown runtime exception, but
				// lastException is null then, so nothing happens.
				if (destinationUrls.length != 1 && lastException != null)  // ensure only do lookuptable for multi-URL list
				  {
				  boolean wasNewFailure = knownFailures.add(url); // only log each failing url once to avoid noise in the logs
				  if (wasNewFailure)
				    logger.warning("url " + url + " failed, skipping to next in list" , lastException);
				  // On the last URL the specific error is wrapped in a generic one as its cause.
				  // With one URL the original error is thrown as is.
				  boolean anyMoreToTry = (i + 1) < destinationUrls.length; // are we going to try again?
				  if (!anyMoreToTry)
				  	lastException = new CCException(CCErrorCodeManager.ERROR_IO,"failed forwarding message to any URL", lastException);
				  }
				}	
			}
		if(lastException == null) // no URLs configured, or no response accepted
			throw new CCException(CCErrorCodeManager.ERROR_GENERAL,"unexpected error : no more available URLs to try");
		throw lastException; //everything went wrong
		}

	public CCMessage handleError(CCMessage request, CCMessage response,
			Throwable exception) throws CCException
		{
		throw new CCException(CCErrorCodeManager.ERROR_SERVER, "cannot handle error", exception);
		}

	public URL getDestinationUrl(CCMessage message) throws CCException
		{
		// With several URLs the strategy needs an attempt number to choose one.
		if (destinationUrls.length > 1)
		  throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, "Trying to select destination URL from list without index");
		return getDestinationUrl(message, 0);
		}

	public URL getDestinationUrl(CCMessage message, int aAttemptNumber) throws CCException
		{
		if (destinationUrls.length <= 0)
		  throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, "No URLs configured for forwarder");
		URL destURL = getStrategy().selectURL(destinationUrls, aAttemptNumber);
		CCMessageContext msgCtx = message.getContext();
		// Path info falls back to the target app name. If both are null the selected URL is used
		// unchanged.
		String pathInfo = (String)msgCtx.get("cc.full.path.info");
		if (pathInfo == null)
		  pathInfo = message.getTargetAppName();
		if (pathInfo != null)
		  {
		  try
		  	{
		  	destURL = new URL(destURL.toString() + "/" + pathInfo);
		  	}
		  catch(MalformedURLException e)
		  	{
		  	throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, e);
		  	}
		  }
		if (logger.isDebugEnabled())
	      logger.debug("Selected URL = " + destURL.toString() + " for message forwarding");
		return destURL;
		}

	public void setDestinationUrls(URL [] aUrlList)
		{
		// Stores the caller's array itself, so later changes to it affect forwarding.
		destinationUrls = aUrlList;
		}

	public void setDestinationUrls(String [] urlList) throws MalformedURLException
		{
		// A malformed entry throws before the list is replaced, leaving the previous URLs in
		// place.
		URL [] urls = new URL[urlList.length];
		for(int i=0; i < urls.length; i++)
			urls[i] = new URL(urlList[i]);
		setDestinationUrls(urls);
		}

	public void setDestinationUrl(URL url)
		{
		setDestinationUrls(new URL[] {url});
		}

	/**
	 * Returns the transport in use, sets the default transport in the case
	 * that none has been explicitly set.
	 */
	public synchronized CCTransport getTransport() throws CCException
		{
		// Synchronized so concurrent first calls load the default transport only once. If the load
		// returns null, an exception is thrown and the next call tries again.
		if (transport == null) //use default
			{
			logger.info("using default transport " + DEFAULT_TRANSPORT_CLASS + " as none defined");
			PluginLoader loader = new PluginLoader(
					CCTransport.class,
							"transport");
			transport = (CCTransport) loader.loadPlugin(DEFAULT_TRANSPORT_CLASS);
			if (transport == null)
				throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
						"failed to get transport " + DEFAULT_TRANSPORT_CLASS);
			}
		return transport;
		}

	/**
	 * Sets the transport to use.
	 */
	public void setTransport(CCTransport transport) throws CCException
		{
		this.transport = transport;
		}
	
	/**
	 * Returns the strategy in use, sets the default strategy in the case
	 * that none has been explicitly set.
	 */
	public EndpointStrategy getStrategy() throws CCException
		{
		if (strategy == null) //use default
			{
			logger.info("using default strategy " + DEFAULT_STRATEGY_CLASS + " as none defined");
			PluginLoader loader = new PluginLoader(
					EndpointStrategy.class,
							"strategy");
			strategy = (EndpointStrategy) loader.loadPlugin(DEFAULT_STRATEGY_CLASS);
			if (strategy == null)
				throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
						"failed to get strategy " + DEFAULT_STRATEGY_CLASS);
			}
		return strategy;
		}

	/**
	 * Sets the strategy to use.
	 */
	public void setStrategy(EndpointStrategy strategy) throws CCException
		{
		this.strategy = strategy;
		}
	}
