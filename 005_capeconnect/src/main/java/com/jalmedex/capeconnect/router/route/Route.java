/*
 * Represents one named route that forwards SOAP calls to the processor set as its provider.
 * Callers set the name and provider, then call init, which fails when no provider has been set and
 * otherwise lets a configurable provider initialise itself. After that, processSoapCall hands each
 * context to the provider and returns its result while the route is enabled, and rejects the call
 * with a SOAPException naming the route when it is disabled.
 */
package com.jalmedex.capeconnect.router.route;

import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.capeconnect.router.provider.ConfigurableProvider;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.exception.SOAPExceptionImpl;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;

public class Route
      implements SoapMessageProcessor
{

  private final static Logger logger = 
        LogControl.getLogger( Route.class);
        
  private final static I18NHelper resources = 
        I18NHelper.getInstance( Route.class);

  private String name;
  private SoapMessageProcessor provider= null;
  /**
   * Routes start enabled; setting this false makes every later call fail rather than reach the
   * provider.
   */
  private boolean enabled= true;




  //
  // Access methods for the name, the provider and whether it's enabled or not
  //
  public String getName ()
  {
    return name;
  }


  public void setName (String name)
  {
    this.name = name;
  }

  public SoapMessageProcessor getProvider ()
  {
    return provider;
  }

  public void setProvider (SoapMessageProcessor provider)
  {
    this.provider = provider;
  }

  public boolean isEnabled ()
  {
    return enabled;
  }
  
  

  public void setEnabled (boolean enabled)
  {
    this.enabled = enabled;
  }
  

  
  // -----------------------------------------------------------------------------
  //
  //    Initialisation
  //
  // -----------------------------------------------------------------------------
  
  public void init()
              throws RouterConfigurationException
  {
    if (provider != null) {
      // Only configurable providers have an init step; any other processor is used as it was
      // given.
      if (provider instanceof ConfigurableProvider) {
        ((ConfigurableProvider)provider).init ();
      }
    }
    else {
      // The route's name goes into the message, so the error shows which route has no provider.
      throw new RouterConfigurationException( resources.msg( "no.route.provider.error", name));
    }
  }


  // -----------------------------------------------------------------------------
  //
  //    Implementation of SoapMessageProcessor
  //
  // -----------------------------------------------------------------------------

  public SOAPMessageContext processSoapCall ( SOAPMessageContext soapContext )
          throws SOAPException
  {
    if (enabled) {
      return provider.processSoapCall( soapContext);
    }

    // Reached only when disabled, so the provider never sees the call.
    throw new SOAPExceptionImpl( resources.msg( "route.disabled", name));
  }
  
  /**
   * Nothing to do here; always returns null.
   */
  public final SOAPMessageContext encodeError ( SOAPMessageContext requestMsgContext,
                                                Exception exception )
          throws SOAPException
  {
    return null;
  }

}
