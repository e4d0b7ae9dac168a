/*
 * Reads a server map XML file into server descriptions, default settings and the deprecated
 * per-application interface settings. readData in MapParser parses the file into a DOM document
 * and passes it to processDocumentContents. That method wraps it as a JXL document, fills the
 * defaults, builds one ServerDetails per "server" element, then calls processApplicationData for
 * the optional "apps" section. Results are kept in fields that the getters return, so they only
 * hold file data after readData has run; before that the server array is null and the app array is
 * empty. An unknown entry, a missing servers section or an unusable client library throws and ends
 * the load.
 */
package com.jalmedex.capeconnect.appmanager.parser;

import com.jalmedex.capeconnect.appmanager.data.AppDetails;
import com.jalmedex.capeconnect.appmanager.data.Defaults;
import com.jalmedex.capeconnect.appmanager.data.InterfaceDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerInterfaceDetails;
import com.orbware.jxl.dom.JXLDocument;
import com.orbware.jxl.dom.JXLElement;
import com.orbware.jxl.dom.impl.JXLDocumentImpl;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * ServerMapParser - called to parse the Cape Connect ServerMap.xml file
 *
 */
public class ServerMapParser
    extends MapParser
{
    // debugging stuff
    private static final String MODULE = "capeconnect.appmanager.ServerMapParser";
    /**
     * These static fields hide the MapParser ones of the same name, so code in this class logs
     * under this module while readData in MapParser still uses the base module's flag and logger.
     */
    protected static final com.jalmedex.debug.DebugFlag DEBUG =
        com.jalmedex.debug.DebugControl.getDebugFlag(MODULE);
    protected static final com.jalmedex.logger.Logger logger =
        com.jalmedex.logger.LogControl.getLogger(MODULE);


    // data
    private ServerDetails serverDetails[] = null;
    /**
     * Starts as a zero-length array rather than null, so getAppDetailsArray gives an empty array
     * when no apps section has been read.
     */
    private AppDetails[] appDetails = new AppDetails[0];
    /**
     * Stays null until processDocumentContents or getDefaults creates it.
     */
    private Defaults defaults = null;


    /**
     * Constructor taking file to open and parse.
     *
     * @param   dataFile The file holding the data to parse.
     */
    public ServerMapParser(File dataFile)
    {
        super(dataFile);
        // The description appears in the base class's debug message when loading starts.
        setDataDescription("server map");
    }

    /**
     * The SAX parser has finished parsing the document, now process
     * the document contents. Called from within readData() in MapParser.
     */
    public void processDocumentContents(org.w3c.dom.Document doc)
        throws com.jalmedex.capeconnect.api.exception.CCException
    {

        // Create a JXL document (and JXLElement objects) ready to iterate over the contents.
        JXLDocument jxldoc = new JXLDocumentImpl(doc);

        // getElement yields null when the root has no "defaults" child, and that case is handled
        // just below.
        JXLElement jxldefaults = jxldoc.getDocumentElement().getElement("defaults");
        // A new object is made on every load, so values from an earlier load are not carried over;
        // if the section is absent, the fields keep whatever the Defaults constructor sets.
        defaults = new Defaults();

        if (jxldefaults != null) {
            JXLElement jxlentries[] = jxldefaults.getElementList();

            for(int i = 0 ; i < jxlentries.length ; i++)
            {
                String jxlentryName = jxlentries[i].getName();

                // Each child of defaults must be one of the two recognised names; any other child,
                // such as a misspelled element, throws a configuration exception and stops the
                // whole load.
                if(jxlentryName.equals(ServerMapDOMBuilder.DEFAULT_SERVER_ELEMENT))
                {
                    defaults.setDefaultServerName(jxlentries[i].getText());
                }
                else if (jxlentryName.equals(ServerMapDOMBuilder.SECURITY_ENABLED_ELEMENT))
                {
                    // new Boolean(String) is true only for "true" in any letter case; any other
                    // text, for example "yes" or "1", gives false.
                    defaults.setIsSecurityEnabled(new Boolean(jxlentries[i].getText()));
                }
                else
                {
                    throw new com.jalmedex.capeconnect.api.exception.CCException(
                        com.jalmedex.capeconnect.api.exception.CCErrorCodeManager.ERROR_CONFIGURATION,
                        "Unexpected entry type: " + jxlentryName);
                }
            }
        }

        //Get all 'server' Elements in the servermap.xml
        JXLElement jxlservers = jxldoc.getDocumentElement().getElement("servers");
        // A missing servers section throws an unchecked IllegalArgumentException instead of
        // CCException, so callers that catch only CCException do not see it.
        if (jxlservers == null)
            throw new IllegalArgumentException("No servers section found in " + jxldoc);

        // Only children named "server" are read; other children of the servers element are
        // skipped.
        JXLElement jxlserverList[] = jxlservers.getElementList("server");

        Vector svrvector = new Vector();
        for (int i = 0; i < jxlserverList.length; i++)
        {
            ServerDetails svrdetails = new ServerDetails();
            // The object is added first and then filled in place, so the vector keeps document
            // order.
            svrvector.add(svrdetails);

            svrdetails.setName(jxlserverList[i].getAttribute("name"));
            svrdetails.setType(jxlserverList[i].getAttribute("type"));

            JXLElement descriptionElement = jxlserverList[i].getElement("description");

            if (descriptionElement != null) {
            	svrdetails.setDescription(descriptionElement.getText());
            }

            //Now get all the client-libraries from the <client-libraries> element
            JXLElement clientLibraries = jxlserverList[i].getElement("client-libraries");
            if (clientLibraries != null)
            {
                JXLElement clientLibList[] = clientLibraries.getElementList("library");

                for (int libIndex = 0; libIndex < clientLibList.length; libIndex++)
                {
                    // test whether we've got a valid URL - if not, treat as filename
                    String libraryURL = clientLibList[libIndex].getAttribute("name");
                    URL newURL = createClientLibraryURL(libraryURL);
                    if (newURL == null)
                    {
                        File libFile = new File(libraryURL);
                        newURL = createClientLibraryURL("file:" + libFile.getAbsolutePath());
                    }

                    if (newURL != null)
                    {
                        if (DEBUG.getDebugLevel() > 6)
                        {
                            logger.debug("Adding client-library URL >" + newURL + "<");
                        }
                        svrdetails.addClientLibrary(newURL);
                    }
                    else
                    {
                        // Reached only when the "file:" form also fails to parse as a URL.
                        throw new com.jalmedex.capeconnect.api.exception.CCException(
                        com.jalmedex.capeconnect.api.exception.CCErrorCodeManager.ERROR_CONFIGURATION,
                        "Badly formed URL for client-library: " +
                        clientLibList[libIndex].getAttribute("name"));
                    }
                }
            }

            //Now add all Lookup properties to the ServerDetails object
            JXLElement lookupProps = jxlserverList[i].getElement("lookup");

            if (lookupProps != null)
            {
                JXLElement propertyList[] = lookupProps.getElementList("property");

                // Properties are passed in document order; what happens to duplicate names is up
                // to ServerDetails.
                for (int j = 0; j < propertyList.length; j++)
                    svrdetails.addLookupProperty(propertyList[j].getAttribute("name"),
                                         propertyList[j].getAttribute("value"));
            }

            //Now add all Config properties to the ServerDetails object
            JXLElement configProps = jxlserverList[i].getElement("config");

            if (configProps != null)
            {
                JXLElement propertyList[] = configProps.getElementList("property");

                for (int j = 0; j < propertyList.length; j++)
                    svrdetails.addConfigProperty(propertyList[j].getAttribute("name"),
                                         propertyList[j].getAttribute("value"));


            }
        }

        // An empty servers section gives a zero-length array here, not null.
        serverDetails = new ServerDetails[svrvector.size()];
        svrvector.copyInto(serverDetails);
        svrvector = null;

        // Runs after the server array is stored, so if the apps section throws, the newly read
        // servers are already in place.
        processApplicationData(jxldoc);

        jxldoc = null;
        doc = null;
    }

    /**
     * Reads the deprecated apps section. Each "app" element becomes one AppDetails holding a
     * single ServerInterfaceDetails, which gathers every interface entry of that app plus its
     * server name entry.
     */
    void processApplicationData(JXLDocument jxldoc)
        throws IllegalArgumentException, com.jalmedex.capeconnect.api.exception.CCException
    {
	String errorMessage;

    	JXLElement jxlapps = jxldoc.getDocumentElement().getElement("apps");
        // With no apps section the method returns at once and leaves appDetails as it was.
        if (jxlapps == null)
            return;

        logger.warning("DEPRECATED - Application configuration details in server map file, move to web service map file using console or app-policy tool");

        JXLElement jxlappList[] = jxlapps.getElementList("app");

        Vector appvector = new Vector();
                for (int i = 0; i < jxlappList.length; i++)
        {
            AppDetails appdetail = null;

            appdetail = new AppDetails();

            //Process app attributes
            String appName = jxlappList[i].getAttribute("name");
            appdetail.setName(appName);
            String appSecurityEnabled = jxlappList[i].getAttribute("security_enabled");
            // If the attribute is absent, the setting keeps the AppDetails default; if present, it
            // follows the same Boolean rule as the defaults section.
            if (appSecurityEnabled != null)
                appdetail.setSecurityEnabled(new Boolean(appSecurityEnabled));

            ServerInterfaceDetails serverIfDetails = new ServerInterfaceDetails();

            JXLElement jxlAppEntries[] = jxlappList[i].getElementList();

            for (int index = 0; index < jxlAppEntries.length; index++)
            {
                String jxlentryName = jxlAppEntries[index].getName();

                // A new object is made for every child, but it is only stored when the child is an
                // interface entry.
                InterfaceDetails ifDetails = new InterfaceDetails();

                if (jxlentryName.equals(ServerMapDOMBuilder.INTERFACE_NAME_ELEMENT))
                {
                    String targetName = jxlAppEntries[index].getAttribute(ServerMapDOMBuilder.TARGET_NAME_ATTRIBUTE);
                    ifDetails.setTargetName(targetName);

                    JXLElement nameElement = jxlAppEntries[index].getElement(ServerMapDOMBuilder.NAME_ELEMENT);

                    // Old-style entries give the interface name as the element's own text instead
                    // of in a nested name element.
                    if (nameElement == null)
                    {
                        String oldStyleName = jxlAppEntries[index].getText().trim();
                        //Add last trimmed entry as interface name
                        boolean foundName = false;
                        // The text is already trimmed, so this loop only checks that something
                        // remains. For example, "  Quote  " becomes "Quote", while text that is
                        // empty after trimming leaves foundName false and throws.
                        for (int loop = 0; loop < oldStyleName.length() && !foundName; loop++)
                        {
                            if (Character.isWhitespace(oldStyleName.charAt(loop)) == false)
                            {
                                ifDetails.setName(oldStyleName);
                                foundName = true;
                                break;
                            }
                        }
                        if (foundName == false)
                        {
                            // Something wrong with format of file
                            errorMessage = "No interface name element found for application " + appdetail.getName();
                            throw new IllegalArgumentException(errorMessage);
                        }
                    }
                    else
                        ifDetails.setName(nameElement.getText());

                    // Default the WSDL binding name to NAME_OF_INTERFACE + "Binding"
                    StringBuffer strBuf = new StringBuffer(100);
                    // The binding name is always set by default and a warning is logged each time;
                    // for example, interface "Quote" gets "QuoteBinding".
                    strBuf.append(ifDetails.getName());
                    strBuf.append("Binding");
                    String bindingName = strBuf.toString();
                    logger.warning("Defaulting WSDL binding for interface " + ifDetails.getName() + " to " + bindingName);
                    ifDetails.setWSDLBindingName(bindingName);

                    JXLElement propertiesElement = jxlAppEntries[index].getElement(ServerMapDOMBuilder.PROPERTIES_ELEMENT);
                    if (propertiesElement != null)
                    {
                        JXLElement propertyList[] = propertiesElement.getElementList(ServerMapDOMBuilder.PROPERTY_ELEMENT);

                        for (int j = 0; j < propertyList.length; j++)
                            ifDetails.addProperty(propertyList[j].getAttribute(ServerMapDOMBuilder.NAME_ATTRIBUTE),
                                                  propertyList[j].getAttribute(ServerMapDOMBuilder.VALUE_ATTRIBUTE));
                    }
                    // All interface entries of one app build up in this single
                    // ServerInterfaceDetails, in document order.
                    serverIfDetails.addInterfaceDetails(ifDetails);
                }
                else if (jxlentryName.equals(ServerMapDOMBuilder.SERVER_NAME_ELEMENT))
                    serverIfDetails.setName(jxlAppEntries[index].getText());
                else
                    throw new com.jalmedex.capeconnect.api.exception.CCException(
                        com.jalmedex.capeconnect.api.exception.CCErrorCodeManager.ERROR_CONFIGURATION,
                        "Unexpected entry type: " + jxlentryName);
            }
            // add the InterfaceDetails to the appDetails member
            appdetail.addServerInterfaceDetails(serverIfDetails);
            // Each app gets exactly one ServerInterfaceDetails, even when it has no entries at
            // all.
            appvector.add(appdetail);
        }
        // The new array replaces the earlier one only when the apps section is present and every
        // app parses without an exception.
        appDetails = new AppDetails[appvector.size()];
        appvector.copyInto(appDetails);
        appvector = null;
    }

    public ServerDetails[] getServerDetailsArray()
    {
        return (serverDetails);
    }

    public AppDetails[] getAppDetailsArray()
    {
        return (appDetails);
    }

    public Defaults getDefaults()
    {
        // Creating the object on demand means callers never get null, even before readData has
        // run.
        if (defaults == null)
            defaults = new Defaults();

        return defaults;
    }

    /**
     * Returns null instead of throwing, so the caller can retry the same name as a file path.
     */
    private URL createClientLibraryURL(String urlString)
    {
        URL newURL = null;

        try
        {
            newURL = new URL(urlString);
        }
        catch (MalformedURLException malURLExc)
        {
            return(null);
        }

        return newURL;
    }

    /**
     * Command-line check that loads a fixed path and prints what was read; a CCException ends the
     * process with status 1.
     */
    public static void main(String[] args)
    {
        // Test code for command line debugging

        ServerMapParser smp = new ServerMapParser(new File("/jalmedex/capeconnect/conf/servermap.xml"));

        try
        {
            smp.readData();
        }
        catch(com.jalmedex.capeconnect.api.exception.CCException cce)
        {
            System.out.println(cce.getMessage());
            System.out.println(cce.getNestedException().getMessage());
            cce.getNestedException().printStackTrace();
            System.exit(1);
        }

        System.out.println("Done");

        // The null checks matter for servers, because that array is still null if processing never
        // stored it.
        if (smp.getAppDetailsArray() != null)
            System.out.println("Got " + smp.getAppDetailsArray().length + " apps");

        if (smp.getServerDetailsArray() != null)
            System.out.println("Got " + smp.getServerDetailsArray().length + " servers");

        System.out.println("Defaults " + smp.getDefaults());

    }



}
