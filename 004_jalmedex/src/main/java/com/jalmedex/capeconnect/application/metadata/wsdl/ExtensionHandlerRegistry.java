package com.jalmedex.capeconnect.application.metadata.wsdl;

import com.jalmedex.capeconnect.application.metadata.wsdl.dime.DimeExtensionHandler;
import com.jalmedex.capeconnect.application.metadata.wsdl.mime.MimeExtensionHandler;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.Map;
import java.util.Set;

import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;

/**
 * Registry for all extension handlers. For each extension its URI is
 * accessed and an appropriate handler (an instance of the corresponding extension 
 * handler) returned. By default support for native SOAP and MIME bindings as well as
 * DIME encoding are supported.
 * 
 * @see ExtensionHandler
 * 
 */
public class ExtensionHandlerRegistry
{
    private static final I18NHelper resources = I18NHelper.getInstance(DefaultExtensionHandler.class);
    private static final Logger logger = LogControl.getLogger(DefaultExtensionHandler.class);
    private static final Map extensionHandlers;
    private static final ExtensionHandler nullHandler;
    
    static
    {
      // Keys are extension namespace URIs, not element QNames, so one handler serves every element
      // of its namespace.
      extensionHandlers = CollectionsFactory.createMap(7);
      extensionHandlers.put(SoapExtensionHandler.URI_WSDLSOAP11, new SoapExtensionHandler());
      extensionHandlers.put("http://schemas.xmlsoap.org/wsdl/mime/", new MimeExtensionHandler());
      extensionHandlers.put("http://schemas.xmlsoap.org/ws/2002/04/dime/wsdl/", new DimeExtensionHandler());
      // Shared no-op fallback, so getHandler never returns null and callers need no null check.
      nullHandler = new DefaultExtensionHandler() {};
    }

    /**
     * Given an extensibility element, return the corresponding extension handler. 
     * @param anExtensibilityElement
     */
    public static ExtensionHandler getHandler(ExtensibilityElement anExtensibilityElement, Set loggingState)
    {
      // anExtensibilityElement and its element type must be non-null, or a NullPointerException
      // follows.
      QName extElemType = anExtensibilityElement.getElementType();
      ExtensionHandler result = (ExtensionHandler)ExtensionHandlerRegistry.extensionHandlers.get(extElemType.getNamespaceURI());
      if (result == null)
      {
        // Unsupported element types are reported only when debug logging is on, and each type at
        // most once per loggingState set.
        if (ExtensionHandlerRegistry.logger.isDebugEnabled() && (!loggingState.contains(extElemType)))
        {
          ExtensionHandlerRegistry.logger.warning(ExtensionHandlerRegistry.resources.msg("exthandlerregistry.warn.unsupported.extelem", extElemType));
          loggingState.add(extElemType);
        }
        return ExtensionHandlerRegistry.nullHandler;
      }
      return result;
    }
  }
