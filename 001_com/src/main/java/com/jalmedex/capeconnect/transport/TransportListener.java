package com.jalmedex.capeconnect.transport;

import java.util.Map;

/**
 * The TransportListener interface represents the operations  
 * to be implemented by a transport. A TransportListener instance is 
 * initialised by calling the init() method, where a number of parameters 
 * can be supplied to the listener, eg: listening port, threads to use when 
 * processing a request, etc. Then, when the TransportListener is instructed 
 * to start, via {@link #start()}, it will then be processing requests.
 * Shutting down a TransportListener is done via {@link #stop()}.
 */
public interface TransportListener
{
  /**
   * This method intialises underlying data structures (for example, listening port,
   * number of threads, etc), but does not "start" processing requests. 
   * @param name the name of the transport listener (used for logging purposes)
   * @param handler the handler for the incoming requests
   * @param props the properties to use for configuring the trasnport listener
   * @param aClassLoader the classloader used by the transport manager to load
   * classes, resources, etc.
   * @exception TransportException if an error occurs
   */
  public void init(String name, TransportHandler handler,
    Map props, ClassLoader aClassLoader) throws TransportException;
    
  /**
   * Returns the name assigned to this transport listener
   * @return the name of the transport listener
   */
  public String getName();
  
  /**
   * @return the type of transport
   */
  public String getType();
  
  /**
   * Indicates whether the transport is started, ie: listening to incoming requests.
   * @return true if the transport is currently started, false otheriwse.
   */
  public boolean isStarted();
  
  /**
   * Starts processing requests
   * @exception TransportException if an error occurs
   */
  public void start() throws TransportException;

  /**
   * Causes the transport to stop listening (ie: processing new) requests.
   * Previously received requests will continue to be processed.
   * @exception TransportException if an error occurs
   */
  public void stop() throws TransportException;
  
  /**
   * Returns an application/version specific endpoint address to use as the endpoint 
   * address for published service descriptions.
   * @param context - the context to determine the proper endpoint address
   * @return - the application/version specific endpoint address
   */
  public String getEndpoint(String context);

  /**
   * Return the ITransportListenerInfo object for this class
   * @return the ITransportListenerInfo object for this class.
   */
  public ITransportListenerInfo getTransportListenerInfo();
}
