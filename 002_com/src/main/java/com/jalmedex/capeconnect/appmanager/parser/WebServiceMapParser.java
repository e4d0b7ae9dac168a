/*
 * Parses a web service map XML document into a Defaults object and an array of AppDetails, each
 * holding ServerInterfaceDetails per server and InterfaceDetails per interface.
 * processDocumentContents wraps the DOM in a JXL view and reads the required defaults section,
 * then hands the document to processApplicationData, which calls processApplicationServerData once
 * for each server element. Results are kept in two instance fields and read back through
 * getAppDetailsArray and getDefaults, so those getters reflect the last document processed. An app
 * whose entries fail to parse is logged and left out, rather than aborting the whole read.
 */
package com.jalmedex.capeconnect.appmanager.parser;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.AppDetails;
import com.jalmedex.capeconnect.appmanager.data.Defaults;
import com.jalmedex.capeconnect.appmanager.data.InterfaceDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerInterfaceDetails;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.exception.NestingException;
import com.orbware.jxl.dom.JXLDocument;
import com.orbware.jxl.dom.JXLElement;
import com.orbware.jxl.dom.impl.JXLDocumentImpl;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Document;

public class WebServiceMapParser extends MapParser {

   private final static String MODULE = "capeconnect.appmanager.WebServiceMapParser";

   protected final static DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
   protected final static Logger logger = LogControl.getLogger(MODULE);

   private final static boolean allowOldStyleServerNameAttribute = true;

   /**
    * Null until processApplicationData finishes; after that it holds only the apps that parsed
    * without an exception, in document order.
    */
   private AppDetails[] appDetails = null;
   /**
    * Replaced with a fresh instance on each processDocumentContents call; getDefaults creates an
    * empty one if no document has been processed.
    */
   private Defaults defaults = null;

   /**
    * Suffix added to an interface name when the interface element has no wsdl_binding attribute or
    * an empty one.
    */
   protected final static String DEFAULT_WSDL_BINDING_EXTENSION = "Binding";

   public WebServiceMapParser(File dataFile)
   {
      super(dataFile);
      setDataDescription("web service map");
   }

   /**
    * The defaults section is mandatory and is read before the apps, so a missing or bad defaults
    * section throws here and no app details are built.
    */
   protected void processDocumentContents(Document doc) throws CCException
   {
      JXLDocument jxldoc = new JXLDocumentImpl(doc);

      JXLElement jxldefaults = jxldoc.getDocumentElement().getElement("defaults");
      if (jxldefaults == null)
         throw new CCException(CCErrorCodeManager.ERROR_IO,
                               "No web service defaults section found in " + jxldoc);

      // process apps entry defaults

      JXLElement[] jxlentries = jxldefaults.getElementList();
      defaults = new Defaults();
      String jxlentryName;
      for (int i = 0; i < jxlentries.length; i++)
      {
         jxlentryName = jxlentries[i].getName();

         // Both spellings of the key are accepted, and new Boolean(String) yields true only for
         // "true" in any letter case, so any other text becomes false; any other child element
         // aborts the whole parse with ERROR_IO.
         if (jxlentryName.equals("security_enabled") ||
             jxlentryName.equals("security.enabled"))
            defaults.setIsSecurityEnabled(new Boolean(jxlentries[i].getText()));
         else
            throw new CCException(CCErrorCodeManager.ERROR_IO,
                                  "Unexpected entry type: " + jxlentryName);

      } // end loop through defaults

      processApplicationData(jxldoc);

      jxldoc = null;
      doc = null;

   }

   /**
    * Rebuilds appDetails from the apps section: each app element gets its name, an optional
    * security flag, an optional description and one ServerInterfaceDetails per server element.
    */
   void processApplicationData(JXLDocument jxldoc)
      throws IllegalArgumentException,
             CCException
   {
      // process apps entry details

      JXLElement jxlapps = jxldoc.getDocumentElement().getElement("apps");
      // A missing apps section is reported as IllegalArgumentException, not as CCException like a
      // missing defaults section.
      if (jxlapps == null)
         throw new IllegalArgumentException("No apps section found in " + jxldoc);

      JXLElement[] appList = jxlapps.getElementList("app");

      AppDetails appdetail;
      String appName;
      String appSecurityEnabled;
      JXLElement[] appEntries;
      String entryName;
      Vector appvector = new Vector();
      for (int i = 0; i < appList.length; i++)
      {
         appdetail = new AppDetails();
         appName = appList[i].getAttribute("name");
         appdetail.setName(appName);
         if ( DEBUG.getDebugLevel() > 6 )
             logger.debug("processing AppDetails entry for app="+appName);

         // The flag is only set when the attribute is present, so an app without it is not forced
         // to false.
         appSecurityEnabled = appList[i].getAttribute("security_enabled");
         if (appSecurityEnabled != null)
            appdetail.setSecurityEnabled(new Boolean(appSecurityEnabled));

         // loop through all entries for this application

         appEntries = appList[i].getElementList();

         // Any exception thrown while reading this app's entries is caught below, including a
         // CCException for an unknown child or a failure inside processApplicationServerData; the
         // partly filled appdetail is dropped and the next app is processed.
         try{
             for (int j = 0; j < appEntries.length; j++)
             {
                entryName = appEntries[j].getName();
                if (entryName.equals("servers"))
                {
                   // get the server entry list

                   JXLElement[] serverEntries = appEntries[j].getElementList("server");
                   // This exception is caught by the handler for this app, so it only causes this
                   // app to be skipped.
                   if (serverEntries == null)
                   {
                      throw new IllegalArgumentException("No server entries found for " +
                                                         appdetail.getName() + " in " +
                                                         dataFile.getAbsolutePath());
                   }

                   for (int k = 0; k < serverEntries.length; k++)
                      processApplicationServerData(serverEntries[k], appdetail);
                }
                else if (entryName.equals("description"))
                   appdetail.setDescription(appEntries[j].getText());
                else
                   throw new CCException(CCErrorCodeManager.ERROR_IO,
                                         "Unexpected entry type: " + entryName);
             }
             // end loop through app entries
             appvector.add( appdetail );
         } catch ( Exception ccExc ) {
             // Only a warning is logged, so the only other sign of the failure is the app's
             // absence from getAppDetailsArray.
             logger.warning( "Skipping application details for web service "+
                 "\""+appName+"\": "+ccExc );
         }
      }
      // Copying into a new array replaces the results of any earlier call, and an apps section
      // with no app children gives a zero-length array, not null.
      appDetails = new AppDetails[appvector.size()];
      appvector.copyInto( appDetails );
      appvector = null;
   }

   /**
    * Builds one ServerInterfaceDetails from a server element whose children must all be interface
    * elements; any other child throws ERROR_IO, which the caller turns into skipping the whole
    * app.
    */
   void processApplicationServerData(JXLElement serverElement, AppDetails appDetails)
      throws IllegalArgumentException,
             CCException
   {
      ServerInterfaceDetails serverIfDetails = new ServerInterfaceDetails();

      String serverName = serverElement.getAttribute("name");
      serverIfDetails.setName(serverName);

      // loop through all interface entries in this server entry

      JXLElement[] serverEntries = serverElement.getElementList();

      String entryName;
      for (int i = 0; i < serverEntries.length; i++)
      {
         entryName = serverEntries[i].getName();

         if (entryName.equals("interface"))
         {
            InterfaceDetails ifDetails = new InterfaceDetails();

            String ifName = serverEntries[i].getAttribute("name");
            ifDetails.setName(ifName);

            // target is optional and is left unset when the attribute is absent.
            String targetName = serverEntries[i].getAttribute("target");
            if (targetName != null)
            {
              ifDetails.setTargetName(targetName);
            }

            String bindingName = serverEntries[i].getAttribute("wsdl_binding");
            // An absent or empty wsdl_binding falls back to the interface name plus the suffix;
            // for example, interface "Quote" gets binding "QuoteBinding". The warning is logged
            // only above debug level 3.
            if ((bindingName == null) || (bindingName.length() == 0) )
            {
               // no binding name was set in the map file, so
               // default to the going convention of NameBinding

               bindingName = ifName + DEFAULT_WSDL_BINDING_EXTENSION;
               if ( DEBUG.getDebugLevel() > 3 )
                  logger.warning("Defaulting WSDL binding for interface " +
                                 ifDetails.getName() + " to "+bindingName );
            }
            ifDetails.setWSDLBindingName(bindingName);

            // process properties

            JXLElement propertiesElement = serverEntries[i].getElement("properties");
            // Properties are optional; each property element passes its name and value attributes
            // on as given, without checks.
            if (propertiesElement != null)
            {
               JXLElement[] propertyList = propertiesElement.getElementList("property");

               for (int j = 0; j < propertyList.length; j++)
                  ifDetails.addProperty(propertyList[j].getAttribute("name"),
                                        propertyList[j].getAttribute("value"));

            } // end if properties present

            serverIfDetails.addInterfaceDetails(ifDetails);
         }
         else
            throw new CCException(CCErrorCodeManager.ERROR_IO,
                                  "Unexpected entry type: " + entryName);
      }
      // The server is attached only after all of its interfaces have parsed, so an exception
      // part-way through leaves the app without this server.
      appDetails.addServerInterfaceDetails(serverIfDetails);
   }

   /**
    * Returns null if no apps section has been processed yet.
    */
   public AppDetails[] getAppDetailsArray()
   {
      return appDetails;
   }

   public Defaults getDefaults()
   {
      if ( defaults == null )
      {
         defaults = new Defaults();
      }
      return defaults;
   }

   /**
    * Manual test entry point. It reads a fixed map file path and, on failure, prints the error and
    * its nested cause and exits with status 1; otherwise it prints the app count and the defaults.
    */
   public static void main(String[] args)
   {
      WebServiceMapParser smp = new WebServiceMapParser(new File("/jalmedex/capeconnect/conf/webservicemap.xml"));
      try{ smp.readData(); }
      catch(CCException cce)
      {
         System.out.println(cce.getMessage());
         System.out.println(((NestingException)cce).getNestedException().getMessage());
         ((NestingException)cce).getNestedException().printStackTrace();
         System.exit(1);
      }
      System.out.println("Done");

      if ( smp.getAppDetailsArray() != null )
         System.out.println("Got " + smp.getAppDetailsArray().length + " apps");
      System.out.println("Defaults " + smp.getDefaults());
   }
}
