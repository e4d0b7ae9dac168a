/*
 * Keeps process-wide static registries used while building WSDL metadata: extension handlers keyed
 * by extension namespace URI, binding style handlers keyed by lower-cased style name, and a list
 * of ServiceInfoBuilderSpi classes. The static initializer tries to load the default handlers by
 * reflection and logs a warning for each one it cannot create, leaving that key unregistered.
 * Callers can replace or add entries through the setter and register methods.
 * getServiceInfoBuilderSpiList creates fresh SPI instances from the registered classes on every
 * call.
 */
package com.jalmedex.capeconnect.application.metadata.wsdl;

import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;

/**
 * Registry for ExtensionHandler's.
 * <p>
 * 
 * </p>
 * 
 */
public class ExtensionHandlerRegistry
{
  private static final I18NHelper resources = I18NHelper.getInstance(ExtensionHandlerRegistry.class);
  private static final Logger logger = LogControl.getLogger(ExtensionHandlerRegistry.class);

	// known extension namespaces.
  private static final String URI_WSDL11_SOAP11 = "http://schemas.xmlsoap.org/wsdl/soap/";
  private static final String URI_WSDL11_HTTP = "http://schemas.xmlsoap.org/wsdl/http/";
  private static final String URI_WSDL11_MIME = "http://schemas.xmlsoap.org/wsdl/mime/";
  private static final String URI_WSDL11_DIME = "http://schemas.xmlsoap.org/ws/2002/04/dime/wsdl/";

  /**
   * Maps an extension namespace URI to its ExtensionHandler; a URI whose handler failed to load
   * has no entry.
   */
  private static final Map extensionHandlers;
  /**
   * Returned for any style without a registered handler, so getBindingStyleHandler never returns
   * null.
   */
  private static final BindingStyleHandler nullHandler;
  private static final Map styles;
  private static final ServiceInfoBuilderSpi[] NO_SPI = new ServiceInfoBuilderSpi[0];

  /**
   * Holds SPI classes, not instances, in registration order and without duplicates.
   */
  private static final List spiList;

	static
	{
    extensionHandlers = CollectionsFactory.createMap(7);
		// Each handler is loaded in its own try block, so one missing class does not stop the
		// others from registering.
		try
		{
			extensionHandlers.put(URI_WSDL11_SOAP11, ClassUtils.createInstance(
					"com.jalmedex.capeconnect.soap.impl.metadata.SoapExtensionHandler"));
		}
		catch (Exception e)
		{
			logger.warning(resources.msg("soap.init"), e);
		}
		try
		{
			extensionHandlers.put(URI_WSDL11_HTTP, ClassUtils.createInstance(
					"com.jalmedex.capeconnect.http.impl.metadata.HttpExtensionHandler"));
		}
		catch (Exception e)
		{
			logger.warning(resources.msg("http.init"), e);
		}

		try
		{
			extensionHandlers.put(URI_WSDL11_MIME, ClassUtils.createInstance(
					"com.jalmedex.capeconnect.attachments.mime.wsdl.MimeExtensionHandler"));
		}
		catch (Exception e)
		{
			logger.warning(resources.msg("mime.init"), e);
		}

		try
		{
		  extensionHandlers.put(URI_WSDL11_DIME, ClassUtils.createInstance(
					"com.jalmedex.capeconnect.attachments.dime.wsdl.DIMEExtensionHandler"));
		}
		catch (Exception e)
		{
			logger.warning(resources.msg("dime.init"), e);
		}

    nullHandler = new BindingStyleHandler()
    {
      public void applyStyle(String aStyle, BindingInfo aBindingInfo, ServiceInfoBuilder aSib)
      {
        // do nothing.
      }
    };

    styles = new HashMap();
    // Register wrapped SOAP11 binding style handler.
    try
    {
      final BindingStyleHandler bsh = (BindingStyleHandler) ClassUtils.createInstance(
              "com.jalmedex.capeconnect.soap.impl.metadata.WrapperBindingStyleHandler");
      // Both spellings share one handler instance; the keys are lower-case to match the lookups in
      // getBindingStyleHandler.
      styles.put("wrapper", bsh);
      styles.put("wrapped", bsh);
    }
    catch(Exception e)
    {
      logger.warning(resources.msg("wrapper.init"));
    }

    spiList = new ArrayList();
    // default to addressing support if the addressing classes are on the classpath.
    try
    {
      // The addressing SPI is registered only if its class can be loaded; the warning for a
      // missing class is logged only when debug is enabled.
      registerServiceInfoBuilderSpi(ClassUtils.loadClass("com.jalmedex.ws.addressing.runtime.wsdl.AddressingServiceInfoBuilderSpi"));
    }
    catch(ClassNotFoundException cnfe)
    {
      // no addressing support.
      if(logger.isDebugEnabled())
      {
        logger.warning(resources.msg("wsa.init", cnfe.getMessage()));
      }
    }
	}

	public static ExtensionHandler getHandler(ExtensibilityElement ext)
	{
		QName qn = ext.getElementType();
		// Dispatch uses only the element's namespace. For example, any element in the SOAP 1.1
		// binding namespace goes to the handler stored under that URI; an unmapped namespace
		// yields null.
		return (ExtensionHandler)extensionHandlers.get(qn.getNamespaceURI());
	}

  /**
   * Set an alternate extension for use in Port parsing.
   *
   * @param aURI the URI for which to set the handler.
   * @param aExtensionHandler the ExtensionHandler for the URI.
   */
  public static void setExtensionHandler(final String aURI, final ExtensionHandler aExtensionHandler)
  {
    extensionHandlers.put(aURI, aExtensionHandler);
  }

  /**
   * Retrieve a BindingStyleHandler for a wsdl binding style.
   * @param aBindingStyle the style whose handler is required.
   * @return the BindingStyleHandler for this style (never <code>null</code>).
   */
  public static BindingStyleHandler getBindingStyleHandler(final String aBindingStyle)
  {
    // The style is lower-cased, so "Wrapped" and "WRAPPER" find the same handler; a null style
    // looks up the null key.
    final Object result = styles.get(aBindingStyle==null?null:aBindingStyle.toLowerCase());

    return (result == null) ? nullHandler : (BindingStyleHandler)result;
  }

  /**
   * Register an wsdl binding style.
   * @param aBindingStyle the style this BindingStyleHandler handles.
   * @param aOST the BindingStyleHandler for this style.
   */
  public static void setBindingStyleHandler(final String aBindingStyle, final BindingStyleHandler aOST)
  {
    // lookups are done on the lower-cased style
    styles.put(aBindingStyle==null?null:aBindingStyle.toLowerCase(), aOST);
  }

  /**
   * Register a {@link ServiceInfoBuilderSpi}.
   *
   * @param aServiceInfoBuilderSpiClass the SPI.
   */
  public static void registerServiceInfoBuilderSpi(final Class aServiceInfoBuilderSpiClass)
  {
    if(aServiceInfoBuilderSpiClass != null)
    {
      // The type is checked at registration, so a wrong class fails here rather than later when
      // instances are created.
      if(!ServiceInfoBuilderSpi.class.isAssignableFrom(aServiceInfoBuilderSpiClass))
      {
        throw new IllegalArgumentException("ServiceInfoBuilderSpi must implement "+ServiceInfoBuilderSpi.class.getName());
      }

      if(!spiList.contains(aServiceInfoBuilderSpiClass))
      {
        spiList.add(aServiceInfoBuilderSpiClass);
      }
    }
  }

  public static ServiceInfoBuilderSpi[] getServiceInfoBuilderSpiList(final ServiceInfoBuilder aSib)
  {
    if(spiList.size() == 0)
    {
      return NO_SPI;
    }

    final List result = new ArrayList(spiList.size());

    for(Iterator i = spiList.iterator();i.hasNext();)
    {
      final Class spiClass = (Class)i.next();

      try
      {
        // newInstance needs an accessible no-argument constructor. Each call builds new instances,
        // so SPI state is not shared between builders.
        final ServiceInfoBuilderSpi spi = (ServiceInfoBuilderSpi)spiClass.newInstance();
        spi.init(aSib);
        result.add(spi);
      }
      catch(Exception e)
      {
        logger.error("failed to create ServiceInfoBuilderSpi class "+spiClass.getName()+". Reason: "+e.getMessage()+". It has been unregistered.");
        // A class that fails to construct or init is removed from the registry, so later calls
        // skip it too.
        i.remove();
      }
    }

    // Returns the shared empty array when nothing could be created.
    return result.size()==0?NO_SPI:(ServiceInfoBuilderSpi[])result.toArray(new ServiceInfoBuilderSpi[result.size()]);
  }
}
