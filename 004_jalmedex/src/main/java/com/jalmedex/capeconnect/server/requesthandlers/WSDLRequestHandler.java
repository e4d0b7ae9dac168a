package com.jalmedex.capeconnect.server.requesthandlers;

import com.jalmedex.capeconnect.transport.EndpointProvider;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;
import com.jalmedex.capeconnect.wsdl.CCDefinitionImpl;
import com.jalmedex.capeconnect.wsdl.CCWSDLFactoryImpl;
import com.jalmedex.capeconnect.wsdl.WSDLUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;

/**
 * RequestHandler that serves an application's WSDL.
 * <p>The WSDL is parsed and written out again, with an XSL stylesheet instruction added when a
 * stylesheet base URL is configured. The written text is cached per application until the WSDL changes.
 * </p>
 */
public class WSDLRequestHandler extends QueryRequestHandler {
   private static final boolean addStyleSheet = true;
   private final static String WSDL_CHARSET = "utf-8";

   private final WSDLFactory wsdlFactory = new CCWSDLFactoryImpl();
   private final Map wsdlMap = CollectionsFactory.createMap(23);
   private EndpointProvider endpointProvider;

   /**
    * Construct the class instance.
    */
   public WSDLRequestHandler() {
      QUERY = "wsdl";
      CONTENT_TYPE = "text/xml; charset=" + WSDL_CHARSET;
   }

   /**
    * {@inheritDoc}
    */
   public void setTransportHandler(TransportHandler transportHandler) {
      super.setTransportHandler(transportHandler);
      this.endpointProvider = transportHandler.getEndpointProvider();
   }

   /**
    * {@inheritDoc}
    */
   public URL getTarget(String applicationName) {
      try {
         return locationProvider.getWsdlLocation(applicationName);
      }
      catch (Exception exp) {
         wsdlMap.remove(applicationName);
         return null;
      }
   }

   /**
    * {@inheritDoc}
    */
   public String processContents(String applicationName, HttpRequestResponse event, URL wsdlURL)
         throws TransportException {
      event.setContentType(CONTENT_TYPE);

      try {
         WsdlMapEntry _entry = getWsdlMapEntry(applicationName);
         long _lastModified = getLastModified(wsdlURL);

         synchronized (_entry) {
            if (mustRetrieveWsdl(_entry, _lastModified)) {
               CCDefinitionImpl _definition = (CCDefinitionImpl) WSDLUtils.parseWSDL(wsdlURL);
               addStyleSheet(_definition);

               StringWriter swriter = new StringWriter(8192);
               WSDLWriter wsdlWriter = wsdlFactory.newWSDLWriter();
               wsdlWriter.writeWSDL(_definition, swriter);

               _entry.text = swriter.toString();
               _entry.lastModified = _lastModified < 0 ? 0 : _lastModified;

               swriter.close();
            }
         }

         return _entry.text;
      }
      catch (WSDLException exp) {
         throw new TransportException(
               resources.msg("queryhandler.error.target.read", wsdlURL, exp.getMessage()), exp);
      }
      catch (IOException exp) {
         throw new TransportException(resources.msg("requesthandler.error.io", exp.getMessage()), exp);
      }
      finally {
         event.setHandled(true);
      }
   }

   /**
    * @return true if the application WSDL must be re-fetched
    */
   private boolean mustRetrieveWsdl(WsdlMapEntry _entry, long _lastModified) {
      return (_lastModified != _entry.lastModified || _entry.text == null);
   }

   /**
    * Get the wsdlMap entry for the application.  Create one if necessary.
    * @return wsdlMap entry for application/wsdl
    */
   private WsdlMapEntry getWsdlMapEntry(String applicationName) {
      WsdlMapEntry _entry;
      synchronized (wsdlMap) {
         _entry = (WsdlMapEntry) wsdlMap.get(applicationName);
         if (_entry == null) {
            _entry = new WsdlMapEntry();
            wsdlMap.put(applicationName, _entry);
         }
      }
      return _entry;
   }

   /**
    * @return the last modified date of a file based WSDL.  Else return -1. Return's -1 for non-file based WSDLs.
    */
   private long getLastModified(URL wsdlURL) {
      long _lastModified;
      if ("file".equals(wsdlURL.getProtocol())) {
         _lastModified = new File(wsdlURL.getFile()).lastModified();
      }
      else {
         _lastModified = -1L;
      }
      return _lastModified;
   }

   /**
    * Add an XSL stylesheet to the WSDL.
    */
   private void addStyleSheet(Definition definition) {
      CCDefinitionImpl def = (CCDefinitionImpl) definition;
      String baseURI = (String) properties.get("stylesheetsBaseUrl");
      if (baseURI != null) {
         def.addPI("xml-stylesheet",
            "href='" + baseURI + "stylesheets/simplified-wsdl.xsl" + "' type='text/xsl'");
      }
   }

   /**
    * Simple struct like class to store WSDL text and WSDL last modified date
    */
   private static class WsdlMapEntry {
      String text;
      long lastModified;

      WsdlMapEntry() {
      }

      WsdlMapEntry(String aText, long lastModifiedTime) {
         text = aText;
         lastModified = lastModifiedTime;
      }
   }

}
