/*
 * Reads a WSDL file and turns its service, binding, portType and message sections into
 * configuration objects for the web service manager. readDocument must run first: it parses the
 * file through a leased DOM builder, wraps the DOM as a JXL tree and records the service name.
 * processServiceDetails then walks each binding and creates a WebAppInfo for every operation whose
 * binding maps to a configured interface. processMessageParts lists each message's part names and
 * types, and processWSOperationDetails reads portType operations, filling a missing parameterOrder
 * from a map of those parts keyed by generateAppKey. processMessageParts clears jxldoc, which
 * processServiceDetails reads, so processServiceDetails has to be called before it.
 */
package com.jalmedex.capeconnect.wsmanager.utils;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.AppManager;
import com.jalmedex.capeconnect.appmanager.data.AppDetails;
import com.jalmedex.capeconnect.appmanager.data.InterfaceDetails;
import com.jalmedex.capeconnect.uri.CCCallUriImpl;
import com.jalmedex.capeconnect.wsmanager.data.WSMessagePartNames;
import com.jalmedex.capeconnect.wsmanager.data.WSPortTypeDetails;
import com.jalmedex.capeconnect.wsmanager.data.WSPortTypeOperation;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.QName;
import com.jalmedex.xml.utils.DOMUtils;
import com.orbware.jxl.dom.JXLDocument;
import com.orbware.jxl.dom.JXLElement;
import com.orbware.jxl.dom.impl.JXLDocumentImpl;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class is responsible for parsing a WSDL file into web application,
 * port type and message part objects.
 *
 */
public class WSDescriptionParser {

    /**
     * Module name shared by the debug flag and the logger, so both are switched and labelled under
     * the same key.
     */
    private static final String MODULE =
        "capeconnect.wsmanager.WSDescriptionParser";

    /**
     * The level is read on each call: readDocument logs when it is above 0, and
     * processServiceDetails logs only above 9.
     */
    protected static final DebugFlag DEBUG =
        DebugControl.getDebugFlag(MODULE);

    protected static final Logger logger = LogControl.getLogger(MODULE);

    /**
     * Element and attribute names matched against the WSDL; the soap: constants carry the prefix
     * inside the string itself.
     */
    protected static final String SERVICE_ELEMENT = "service";
    protected static final String BINDING_ELEMENT = "binding";
    protected static final String TYPE_ATTRIBUTE = "type";
    protected static final String ELEMENT_ATTRIBUTE = "element";

    protected static final String OPERATION_ELEMENT = "operation";
    protected static final String NAME_ATTRIBUTE = "name";

    protected static final String SOAP_OPERATION_ELEMENT = "soap:operation";
    protected static final String SOAP_ACTION_ATTRIBUTE = "soapAction";
    protected static final String INPUT_ELEMENT = "input";
    protected static final String SOAP_BODY_ELEMENT = "soap:body";
    protected static final String NAMESPACE_ATTRIBUTE = "namespace";
    protected static final String OUTPUT_ELEMENT = "output";

    protected static final String TYPES_ELEMENT = "types";
    protected static final String TYPES_SCHEMA = "schema";
    protected static final String TARGETNS_ATTRIBUTE = "targetNamespace";

    protected static final String PORT_TYPE_ELEMENT = "portType";
    protected static final String PARAM_ORDER_ATTRIBUTE = "parameterOrder";

    protected static final String MESSAGE_ATTRIBUTE = "message";

    protected static final String MESSAGE_ELEMENT = "message";
    protected static final String PART_ELEMENT = "part";

    /**
     * The constructor sets dataFile; readDocument fills doc, jxldoc, root, serviceElement and
     * serviceName, and the process methods rely on them being set.
     */
    private File dataFile = null;
    private Document doc = null;
    private JXLDocument jxldoc = null;
    private JXLElement root = null;
    private String serviceName = null;
    private JXLElement serviceElement;
    
    /**
     * A single buffer for every instance and thread, used only inside generateAppKey under its own
     * lock.
     */
    private static final StringBuffer tempBuffer = new StringBuffer(100);
    
    /**
     * Creates a new WSDescriptionParser
     * 
     * @param dataFile The XML WSDL data file
     */
    public WSDescriptionParser(File dataFile) {
        // Only stores the file; nothing is opened or parsed until readDocument.
        this.dataFile = dataFile;
    }
    
    /**
     * Reads the document data
     */
    public void readDocument() throws CCException {
		
      // The absolute path is built only when debugging is on.
      if (DEBUG.getDebugLevel() > 0)
          logger.debug("Loading web service data from " 
            + dataFile.getAbsolutePath());

      DocumentBuilder builder = null;

        try {
    
            // The builder is leased from a shared pool and handed back in the finally block,
            // whether parsing succeeds or throws.
            builder = DOMUtils.leaseDocumentBuilder();
            doc = builder.parse( dataFile );

                jxldoc = new JXLDocumentImpl(doc);
                root = jxldoc.getDocumentElement();
                      
                       // A document with no service child is rejected before any name is read, so
                       // serviceName is set only for files that have one.
                       serviceElement = root.getElement(SERVICE_ELEMENT);
                        
                         if (serviceElement == null) 
                            
               throw new CCException
               (
                    CCErrorCodeManager.ERROR_IO,
                    "No service section found in " + dataFile.getAbsolutePath()
               );
               
              // This name is the key for AppManager.getAppDetails and the first half of every key
              // from generateAppKey.
              serviceName = serviceElement.getAttribute(NAME_ATTRIBUTE);


        } catch (IOException ioe) {
            // I/O failures keep the original exception as the cause.
            throw new CCException
            (
                 CCErrorCodeManager.ERROR_IO,
                "IO exception reading file " + dataFile.getAbsolutePath(), 
                ioe
		    );
        } catch (SAXParseException saxpe) {
            // Caught before its superclass SAXException so the message can report the line and
            // column of the parse error.
            throw new CCException
            (
                 CCErrorCodeManager.ERROR_IO,
                "SAX exception parsing file " + dataFile.getAbsolutePath() +
                  "\n" + saxpe.getMessage() + "\nException occurred at " +
                  "line: " + saxpe.getLineNumber() + ", column: " + 
                  saxpe.getColumnNumber()
               );
        } catch (SAXException saxe) {
            // Any other SAX error is reported with its message only.
            throw new CCException
            (
                 CCErrorCodeManager.ERROR_IO,
                "SAX exception reading file " + dataFile.getAbsolutePath() +
                  "\n" + saxe.getMessage()
            );
        } finally {
			// Runs on every path, including the CCException thrown for a missing service element.
			DOMUtils.releaseDocumentBuilder(builder);
        }
    }
    
    /**
     * Process the WSDL and creates a list of web applications
     * 
     * @param appManager The App Manager to get app details from
     * @return a list of web applications
     */
    public List processServiceDetails(AppManager appManager)	
			throws CCException {
        // Read once so the three debug checks below use the same level.
        int debugLevel = DEBUG.getDebugLevel();
        // The target namespace comes from the first child element of types, which is not checked
        // by name; it stays null when types or that child is missing.
        JXLElement typesElement = root.getElement(TYPES_ELEMENT);
        String targetNamespace = null;
        if (typesElement != null) {
            JXLElement schemaElement = typesElement.getFirstElement();
            if (schemaElement != null) {
                targetNamespace = 
                    schemaElement.getAttribute(TARGETNS_ATTRIBUTE);
                if (debugLevel > 9) {
                    logger.debug("found targetNamespace=" 
                        + targetNamespace);
                }
            } else if (debugLevel > 9) {
                logger.debug("found <types> but no <schema>");
            }
        } else if (debugLevel > 9) {
            logger.debug("no <types> entry");
        }
        // Services with no configuration entry produce no web applications.
        AppDetails appDetails = appManager.getAppDetails(serviceName);
    		
        if (appDetails == null) {
            // A missing entry for cc-authenticate is expected, so only other services are warned
            // about; either way the result is an empty list.
            if (!serviceName.equals("cc-authenticate")) {
                logger.warning("No web service configuration entry for "
                    + serviceName + " - skipping WSDL file "
                    + dataFile.getAbsolutePath());
            }
            return new ArrayList(0);
        }
            
        // Reads through jxldoc, which processMessageParts sets to null, so this fails if that
        // method has already run.
        JXLElement [] bindingList = 
            jxldoc.getDocumentElement().getElementList(BINDING_ELEMENT);    	
        // Capacity guess of 20 entries per binding, for example 3 bindings give room for 60 before
        // the list grows.
        List waInfoList = new ArrayList(bindingList.length * 20);
            

        // Each binding appends its own operations to the shared list, so entries keep document
        // order, binding by binding.
        for (int index = 0; index < bindingList.length; index++) {
            parseBinding(appManager, bindingList[index], bindingList.length,
                serviceName, targetNamespace, waInfoList, appDetails);
        }

    	return waInfoList;
    }
    
    /**
     * Gets the operation details and builds a list of WSPortType Details
     * 
     * @param messageParts The messageParts build from processMessageParts
     * @return a list of WSPortTypeDetails
     */
    public List processWSOperationDetails(Map messageParts) 
			throws CCException {

        int debugLevel = DEBUG.getDebugLevel();

        // Every portType yields one WSPortTypeDetails, even when it has no operations.
        JXLElement [] portTypeElementList = 
        root.getElementList(PORT_TYPE_ELEMENT);

        // Capacity guess of three entries per portType element.
        List portTypeDetailsList = new ArrayList(portTypeElementList.length *3);
                
        for (int i = 0; i < portTypeElementList.length; i++) {
            WSPortTypeDetails portTypeDetails = new WSPortTypeDetails();
                
            JXLElement pte = (JXLElement) portTypeElementList[i];
            String portName = pte.getAttribute(NAME_ATTRIBUTE);
            portTypeDetails.setName(portName);

            JXLElement [] portOpElementList = 
                pte.getElementList(OPERATION_ELEMENT);

            // Each operation is checked in turn; the first bad one throws and the whole result is
            // discarded.
            for (int index = 0; index < portOpElementList.length; index++) {
                JXLElement portOp = portOpElementList[index];
                String operationName = portOp.getAttribute(NAME_ATTRIBUTE);
                
                // An operation without a name attribute aborts the call; the message wording
                // refers to the operation section as a whole.
                if (operationName == null){
                    throw new CCException
                        (
                        CCErrorCodeManager.ERROR_IO,
                        "No operation section found in " +
                        dataFile.getAbsolutePath()
                        );
                }
                
                String paramOrderValue = 
                    portOp.getAttribute(PARAM_ORDER_ATTRIBUTE);

                // Records whether the order came from the WSDL itself or was derived from the
                // input message's parts.
                boolean explicitParamOrder = true;

                // A blank or whitespace-only attribute counts as missing.
                if (paramOrderValue == null 
                    || paramOrderValue.trim().length() == 0)
                {
                    // May still be null when the input message has no parts or no input element.
                    paramOrderValue = getParamOrderFromMessageParts(portOp, messageParts);
                    explicitParamOrder = false;
                }

                // Operations must have both input and output, so one-way operations are rejected
                // here.
                JXLElement inputElement = portOp.getElement(INPUT_ELEMENT);
                if (inputElement == null){
                    throw new CCException
                        (
                        CCErrorCodeManager.ERROR_IO,
                        "No input section found in " +
                        dataFile.getAbsolutePath()
                        );
                }
                String inputMessage = inputElement.getAttribute(MESSAGE_ATTRIBUTE);

                JXLElement outputElement = portOp.getElement(OUTPUT_ELEMENT);
                if (outputElement == null){
                    throw new CCException
                        (
                        CCErrorCodeManager.ERROR_IO,
                        "No output section found in " +
                        dataFile.getAbsolutePath()
                        );
                }

                String outputMessage = outputElement.getAttribute(MESSAGE_ATTRIBUTE);
                
                // strip name prefix from message ref
                int startIndex = 0;
                // indexOf gives -1 when there is no colon, so the start becomes 0 and the name
                // stays whole; "tns:GetQuoteIn" gives 3, start 4, leaving "GetQuoteIn".
                startIndex = inputMessage.indexOf(':') + 1;
                inputMessage = inputMessage.substring(startIndex);

                startIndex = outputMessage.indexOf(':') + 1;
                outputMessage = outputMessage.substring(startIndex);

                    // The bare message names are kept so they can be matched against the names
                    // stored by processMessageParts.
                    WSPortTypeOperation opDetails = 
                        new WSPortTypeOperation(operationName, paramOrderValue, 
                            explicitParamOrder, inputMessage, outputMessage);
                    
                    portTypeDetails.addOperationDetails(opDetails);
                }
                
                // Added only after all its operations parse, so a failure leaves no half-built
                // portType in the list.
                portTypeDetailsList.add(portTypeDetails);                
            } 

        
        return portTypeDetailsList;
    }
	
	
	/**
	 * Builds a space-separated parameter order from the part names of the operation's input
	 * message, looked up in messageParts by service-qualified key; returns null when there is no
	 * input element, no usable message attribute or no part names, and throws when the message is
	 * not in the map.
	 */
	protected String getParamOrderFromMessageParts(JXLElement operation, Map messageParts)
		throws CCException
	{
		String result = null;
		
		JXLElement input = operation.getElement(INPUT_ELEMENT);
		if (input != null) {
			String message = input.getAttribute(MESSAGE_ATTRIBUTE);
			// The trimmed value is assigned back, so the prefix strip and the lookup use the
			// trimmed name.
			if (message != null 
                && (message = message.trim()).length() > 0)
			{
				// strip namespace prefix, if present
				int index = message.indexOf(':');
				// Unlike the strip in processWSOperationDetails, a colon at position 0 is left in
				// place; "tns:Req" becomes "Req".
				if (index > 0) {
					message = message.substring(index + 1);
				}
				
				// For service "Stock" and message "Req" the key is "Stock#Req", so the map must be
				// keyed the same way.
				String key = generateAppKey(serviceName, message);
				
				WSMessagePartNames part =
					(WSMessagePartNames) messageParts.get(key);
				
				// A missing entry means the input message has no matching message element,
				// reported as a configuration error.
				if (part == null) {
					throw new CCException
						(
							CCErrorCodeManager.ERROR_CONFIGURATION,
							"failed to find message part '" + message + "'"
						);
				}
				
				// Names are joined with single spaces: ["symbol", "date"] gives "symbol date".
				String[] names = part.getWSMessagePartNames();
				if (names != null && names.length > 0) {
					StringBuffer buf = new StringBuffer(128);
					
					for (int s = 0; s < names.length; s++) {
						if (s > 0) {
							buf.append(' ');
						}
						buf.append(names[s]);
					}
					result = buf.toString();
				}
			}
		}
		
		return result;
		
	}

    /**
     * Generate a key from the strings provided
     * 
     * @param serviceName The Name of the service
     * @param name The Application key name
     * @return The application key 
     */
    public static String generateAppKey(String serviceName, String name) {
        // The lock serialises use of the shared static buffer; toString copies its contents before
        // the next caller clears it. For ("Stock", "GetQuote") the result is "Stock#GetQuote".
        synchronized (tempBuffer) {
            tempBuffer.setLength(0);
            tempBuffer.append(serviceName).append("#").append(name);
            return tempBuffer.toString();
        }
    }

    /**
     *  Processes the message parts in the WSDL
     *  
     * @return a list of WSMessagePartNames
     */
    public List processMessageParts()
			throws IllegalArgumentException, CCException 
	{
    
        // One WSMessagePartNames per message element, in document order.
        JXLElement[] messageElementList = root.getElementList(MESSAGE_ELEMENT);

        List messagePartsList = new ArrayList(messageElementList.length); 
                
        for (int index = 0; index < messageElementList.length; index++) {
            WSMessagePartNames messagePartNames = new WSMessagePartNames();
            String messageName = messageElementList[index]
				.getAttribute(NAME_ATTRIBUTE);
                
			messagePartNames.setName(messageName);
			JXLElement[] partNamesElementList = 
					messageElementList[index].getElementList(PART_ELEMENT);
			// partNames and partTypes are parallel arrays indexed by part position.
			String[] partNames = new String[partNamesElementList.length];
			QName[] partTypes = new QName[partNames.length];
            // Namespace declarations are taken from the message element's context so prefixed type
            // names in its parts can be resolved.
            Namespaces namespaces = 
                new DOMNamespaces(messageElementList[index].getXmlElement(), 
                    true);
			
			for (int i = 0; i < partNamesElementList.length; i++) {
				JXLElement elem = partNamesElementList[i];
				partNames[i] = elem.getAttribute(NAME_ATTRIBUTE);
				String typeName = elem.getAttribute(TYPE_ATTRIBUTE);
				// A part describes its data either with type or with element, so element is used
				// when type is missing or empty.
				if (typeName == null || "".equals(typeName)) {
					// try element attribute
					typeName = elem.getAttribute(ELEMENT_ATTRIBUTE);
				}
				// When neither attribute yields a value, the slot in partTypes stays null while
				// the name is still recorded.
				if (typeName != null) {
					partTypes[i] = new QName(typeName, namespaces);
				}
			}
			messagePartNames.setPartNames(partNames);
			messagePartNames.setPartTypes(partTypes);
			messagePartsList.add(messagePartNames);
        }

        // Drops the parsed documents once messages are read; root is still set and is what
        // processWSOperationDetails walks.
        this.jxldoc = null;
        this.doc = null;
                              
        return messagePartsList;
    }
	
	
	/**
	 * Null until readDocument has found a service element.
	 */
	public String getServiceName() {
		return serviceName;
	}

    /**
     * Parse details of WS Bindings in the WSDL and add to the list of applications
     * 
     * @param appManager The App Manager to get app details from
     * @param bindingElement the JXL binding element in the WSDL
     * @param numberOfBindings the total number of bindings in the WSDL
     * @param serviceName The WS Service name from the WSDL
     * @param targetNamespace The target namespace from the WSDL
     * @param waInfoList the list of web application information already parsed
     * @param appDetails The configured details of the service
	 */
    private void parseBinding(AppManager appManager, JXLElement bindingElement,
			int numberOfBindings, String serviceName, String targetNamespace, 
            List waInfoList, AppDetails appDetails) throws CCException {
    
        // The binding name selects the configured interface; the type is stored on each WebAppInfo
        // with its prefix removed.
        String bindingName = bindingElement.getAttribute(NAME_ATTRIBUTE);
        String bindingType = bindingElement.getAttribute(TYPE_ATTRIBUTE);
        JXLElement [] methodList = 
            bindingElement.getElementList(OPERATION_ELEMENT);
        
        // Each operation must carry soap:operation, plus input and output each with a soap:body;
        // the first missing piece throws, leaving entries already added for earlier operations in
        // waInfoList.
        for (int index = 0; index < methodList.length; index++) {
            
            String methodName = methodList[index].getAttribute(NAME_ATTRIBUTE);
            
            JXLElement soapOperationElement = 
                methodList[index].getElement(SOAP_OPERATION_ELEMENT);
            
            if (soapOperationElement == null) {
                
                throw new CCException
                (
                    CCErrorCodeManager.ERROR_IO,
                    "No soap:operation section found in " +
                    dataFile.getAbsolutePath()
                );
            }
            
            // The soapAction value becomes the first argument of the call URI.
            String soapActionURI = 
                soapOperationElement.getAttribute(SOAP_ACTION_ATTRIBUTE);
            
            JXLElement inputElement = methodList[index].getElement(
                INPUT_ELEMENT);

            if (inputElement == null) {
                throw new CCException
                (
                    CCErrorCodeManager.ERROR_IO,
                    "No input section found in " + dataFile.getAbsolutePath()
                );
            }
            
            JXLElement bodyElement = inputElement.getElement(SOAP_BODY_ELEMENT);

            if (bodyElement == null) {
                throw new CCException
                (
                    CCErrorCodeManager.ERROR_IO,
                    "No soap:body section found in " 
                    + dataFile.getAbsolutePath()
                );
            }

            // The input and output bodies each supply their own namespace, passed separately to
            // the call URI.
            String inputMethodNS = bodyElement.getAttribute(NAMESPACE_ATTRIBUTE);
            
            JXLElement outputElement = methodList[index].getElement(
                OUTPUT_ELEMENT);
            
            if (outputElement == null) {
                throw new CCException
                (
                    CCErrorCodeManager.ERROR_IO,
                    "No output section found in " 
                    + dataFile.getAbsolutePath()
                );
            }
            
            bodyElement = outputElement.getElement(SOAP_BODY_ELEMENT);
            
            if (bodyElement == null) {
                throw new CCException(CCErrorCodeManager.ERROR_IO,
                    "No soap:body section found in " 
                    + dataFile.getAbsolutePath()
                );
            }
            
            String outputMethodNS = 
                    bodyElement.getAttribute(NAMESPACE_ATTRIBUTE);

            String interfaceName = null;
            // Looked up again for each operation of the binding; an absent entry or an empty name
            // both lead to the warning below.
            InterfaceDetails ifDetails = 
                appDetails.getInterfaceDetailsForWSDLBinding(bindingName);
            interfaceName = 
                ifDetails != null ? ifDetails.getName() : null;

            if (interfaceName != null && interfaceName.length() != 0) {
                // One entry per operation, combining its SOAP details with the service, the
                // interface, the file's target namespace and the binding type.
                waInfoList.add(new WebAppInfo
                (
                    new CCCallUriImpl
                    (
                         soapActionURI, 
                         serviceName, 
                         interfaceName,
                         methodName, 
                         inputMethodNS, 
                         outputMethodNS
                    ),
                    targetNamespace,
                    bindingType
                ));
            } else {
                // No matching WSDL binding in web service map file
                logger.warning("Skipping WSDL binding " + bindingName
                    + " for web service " + serviceName
                    + " from file " + dataFile.getAbsolutePath()
                    + " - no matching WSDL binding in "
                    + appManager.getWebServiceMapFile().getAbsolutePath());
            }
        }
    }

    /**
     * Inner class Holds the web application data parsed from a WSDL
     * binding operation.
    */
	public static class WebAppInfo implements Serializable {
        /**
         * The call URI, the target namespace from the types schema and the binding type without
         * its prefix.
         */
        private CCCallUriImpl uri;
        private String targetNS;
        private String bindingType;
    	
	    /**
	     * Constructor.
	     */
	    public WebAppInfo() {
	        // zero argument constructor
	    }
    	
	    /**
	     *  Constructor
         * 
         * @param uri The uri for ws call
         * @param targetNS The target namespace 
         * @param bindingType The binding type
	     */
	    public WebAppInfo(CCCallUriImpl uri, String targetNS, String bindingType) {
	        this.uri = uri;
	        this.targetNS = targetNS;
	        // Routed through the setter so the binding type is stored without its prefix.
	        setBindingType(bindingType);
	    }
    	
	    /**
	     * Sets the target CCCallUri
         * 
         * @param uri The WS Uri
	     */
	    public void setTargetUri(CCCallUriImpl uri) {
	        this.uri = uri;
	    }
    	
	    /**
	     * Gets the target CCCallUri
         * 
         * @return The WS Uri
	     */
	    public CCCallUriImpl getTargetUri() {
	      return uri;
	    }
    	
	    /**
	     * Sets the Target NameSpace
         * 
         * @param targetNS The target namespace
	     */
	    public void setTargetNamespace(String targetNS) {
	        this.targetNS = targetNS;
	    }
    	
	    /**
	     * Gets the Target NameSpace
         * 
         * @return The target namespace
	     */
	    public String getTargetNamespace() {
	        return targetNS;
	    }
    	
	    /**
	     * Sets the Binding Type
         * 
         * @param bindingType The binding Type
	     */
	    public void setBindingType(String bindingType) {
			// strip off port type prefix
			int portTypeIndex = bindingType.indexOf(':') + 1;
	        // "tns:StockBinding" has its colon at 3, so the result starts at 4 and is
	        // "StockBinding"; with no colon the index is 0 and the value is kept whole.
	        this.bindingType = bindingType.substring(portTypeIndex);
	    }
    	
	    /**
	     * Gets the Binding Type
         * 
         * @return The binding Type
	     */
	    public String getBindingType() {
	        return bindingType;
	    }
    	
	    /**
	     * Indicates whether the specified WebAppInfo equals this instance
         * 
         * @param testAppInfo the App info to compare
         * @return True if equals False otherwise
	     */
	    public boolean equals(WebAppInfo testAppInfo) {
	        // Overloads rather than overrides Object.equals, so it is chosen only where the
	        // argument's static type is WebAppInfo; the comparison covers binding type, target
	        // namespace and URI.
	        return testAppInfo.getBindingType().equals(getBindingType())
	            && testAppInfo.getTargetNamespace().equals(getTargetNamespace())
	            && testAppInfo.getTargetUri().equals(getTargetUri());
	    }
	}
}
