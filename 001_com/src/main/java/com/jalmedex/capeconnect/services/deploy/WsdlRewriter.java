package com.jalmedex.capeconnect.services.deploy;

import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.capeconnect.wsdl.WSDLUtils;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.io.IOUtils;
import com.ibm.wsdl.PortImpl;
import com.ibm.wsdl.extensions.soap.SOAPAddressImpl;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.http.HTTPAddress;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;

/**
 * Rewrites a WSDL file in place so its SOAP and HTTP addresses match the endpoints the transport
 * manager reports for the application, and adds or drops ports so each requested transport has
 * one.
 */
public class WsdlRewriter {
   
	private static final Logger logger = LogControl.getLogger(WsdlRewriter.class);
	private static final I18NHelper resources = I18NHelper.getInstance(WsdlRewriter.class);
   
	private String appName;
	private TransportManager transportMgr;

    /**
     * Creates a WsdlRewriter.
     *
     * @param appName the name of the application whose WSDL is rewritten
     * @param transportMgr the transport manager supplying endpoints and host
     */
    public WsdlRewriter(String appName, TransportManager transportMgr) {   
    	this.appName = appName;
    	this.transportMgr = transportMgr;
    }
    
    /**
     * Updates the endpoints defined in the WSDL, ensuring the existence of the correct
     * number of ports for each transport if more than one.  Preserves existing extensibility
     * elements where possible.
     *
     * @param wsdlLoc location of the wsdl file
     * @param transports the transports required
     *
     * @return the endpoints exposed in the WSDL
     */
    public String[] updateEndpoints(URL wsdlLoc, TransportInfo[] transports)
        throws WSDLException, IOException, DeploymentException {
		String[] endpoints = null;
		Definition definition = null;
		Service[] services = null;
		Port[] ports = null;
		ExtensibilityElement[] elements = null;
		// The order matters: addresses are moved to the current host before transports are
		// handled, so ports added later copy the converted addresses and not the ones in the file.
		definition = WSDLUtils.parseWSDL(wsdlLoc);
		services = getAllServices(definition);
		ports = getAllPorts(services);
		elements = getAllExtensibilityElements(ports);
		convertEndpointsToCurrentHost(services,ports,elements,appName);

		// With no transports requested, the ports are left as they are and only their converted
		// addresses are returned, but the file is still rewritten below.
		if (transports == null || transports.length == 0) {
			endpoints = getExistingEndpoints(elements);
		}
		else {
			endpoints = handleTransportsAndGetEndpoints(definition,services,wsdlLoc,transports,appName);
		}
		// This overwrites the file named by the URL's path, so wsdlLoc has to point at a writable
		// local file.
		String wsdlPath = wsdlLoc.getFile();
		try {
			String decodedPath = wsdlLoc.toURI().getPath();
			if (decodedPath != null) {
				wsdlPath = decodedPath;
			}
		}
		catch (URISyntaxException ex) {
			// not a valid URI; the raw path is used
		}
		writeWSDL(definition,wsdlPath);
		return endpoints;
	}	
	
	/**
	* Add missing transport points,remove extra transport ports and return the
	* end points.
	* This method will also remove any transport ports that have not been
	* requested
	* @param theWSDLLoc the location of the wsdl
	* @param theTransports the Transports required
	*/
	String[] handleTransportsAndGetEndpoints(Definition theDefinition,Service[] theServices,URL theWSDLLoc,TransportInfo[] theTransports,String appName)
		throws DeploymentException,WSDLException, IOException {
		// Get all the services information
		String[] ep = null;
		Vector theEndPoints = new Vector();
		for (int i=0;i<theServices.length;i++) {
			// get all the ports of this service
			Port[] thePorts = getPorts(theServices[i]);
			if (thePorts.length == 0) {
				// Some WSDL have service definitions which have no ports.
				// in this case, attempt to determine the binding. Throw an
				// exception if the binding cannot be
				// be determined
				Map bindings=theDefinition.getBindings();
				// Zero bindings and more than one binding both fail, because the binding cannot be
				// chosen.
				if (bindings.size() != 1) {
					throw new DeploymentException(resources.msg("deploymentsvc.error.cant_determine_binding"));
				}
				Iterator iterator = bindings.values().iterator();
		  		Binding binding;
		  		binding = (Binding)iterator.next();
		  		thePorts = new Port[1];
				thePorts[0] = new PortImpl();
		  		thePorts[0].setName(binding.getPortType().getQName().getLocalPart());
		  		thePorts[0].setBinding(binding);
			}
			
			ep = handlePortTransports(theServices[i],thePorts,theTransports,appName);
			for (int j=0;j<ep.length;j++) {
				// Endpoints repeated across services are dropped, and the first-seen order is
				// kept.
				if (!theEndPoints.contains(ep[j])) {
					theEndPoints.add(ep[j]);
				}
			}
		}
		int numEndPoints=theEndPoints.size();
		String[] endpoints = new String[numEndPoints];
		for (int i=0;i<numEndPoints;i++) {
			endpoints[i]=(String)theEndPoints.get(i);
		}
		return endpoints;
	}  
	   
   	/**
   	* add and remove transport protocol extension element for
   	* given ports.
   	* @param thePorts the ports of a given service
   	* @param theTransports the list of required transports
   	* @return a list of endpoint URL's
   	*/
   	private String[] handlePortTransports(Service theService,Port[] thePorts,TransportInfo[] theTransports,String appName) {
   		Vector theEndPoints = new Vector();
   		for (int i=0;i<thePorts.length;i++) {
   			// First get all the extensibility elements
   			// of this port.
   			ExtensibilityElement[] elements = getAllExtensibilityElements(new Port[]{thePorts[i]});
   			// Now get a list of all the addresses.
   			String[] locations = getAllSOAPLocations(elements);
   			String[] soapTransports = getUniqueLocations(locations);
   			String[] ep = addRemoveTransports(theService,thePorts[i],theTransports,soapTransports,appName);
   			for (int f=0;f<ep.length;f++) {
   				theEndPoints.add(ep[f]);
   			}
   		}
   		
   		int numEndPoints=theEndPoints.size();
   		String[] endpoints = new String[numEndPoints];
   		for (int i=0;i<numEndPoints;i++) {
   			endpoints[i]=(String)theEndPoints.get(i);
   		}
   		return endpoints;
   	}
   	   
   	/**
   	* Add the missing transports to the port and remove the ones not required
   	* @param thePort the port
   	* @param theTransports the list of transports required
   	* @param theSoapTransports the existing transports
   	* @return the list of end point URL's
   	**/
   	private String[] addRemoveTransports(Service theService,Port thePort,TransportInfo[] theTransports,String[] theSoapTransports,String appName) {
   		// First create an arraylist for easy manipulation (searching)
   		ArrayList soapTransports = new ArrayList();
   		for (int j=0;j<theSoapTransports.length;j++) {
   			int tmpIndex= theSoapTransports[j].indexOf(':');
   			if (tmpIndex > 1) {
   				soapTransports.add(theSoapTransports[j].substring(0,tmpIndex));
   			}
   		}
   		// This counter gives each port added for this original port a distinct name suffix, for
   		// example "QuotePort0" and then "QuotePort1".
   		int numAdded=0;
   		for (int i=0;i<theTransports.length;i++) {
   			// add the missing transports
   			if (theTransports[i].getTransportType().getValue().equalsIgnoreCase("HTTP")) {
   				if (!soapTransports.contains("http")) {
   					// add a port
   					addHttpTransportPort(theService,thePort,numAdded++,appName);
   					// Recording the added transport means the removal pass below sees it as
   					// present. Since it was requested, it is kept.
   					soapTransports.add("http");
   				}
   			}
   			else if (theTransports[i].getTransportType().getValue().equalsIgnoreCase("HTTPS")) {
   				if (!soapTransports.contains("https")) {
   					// add a port
					addHttpsTransportPort(theService,thePort,numAdded++,appName);
   					soapTransports.add("https");
   				}
   			}
   			else if (theTransports[i].getTransportType().getValue().equalsIgnoreCase("JMS")) {
   				if (!soapTransports.contains("jms")) {
   					// add a port
					addJmsTransportPort(theService,thePort,numAdded++,theTransports[i].getTransportMetaData(),appName);
   					soapTransports.add("jms");
   				}
   			}
   		}
   		// Now remove extra transports
   		// get a list of all required transports
   		List requiredTransports = new ArrayList();
   		// Requested values are lower-cased so "HTTP" and "http" both match the lower-case names
   		// checked below.
   		for (int i=0;i<theTransports.length;i++) {
   			requiredTransports.add(theTransports[i].getTransportType().getValue().toLowerCase());
   		}
   		if (soapTransports.contains("http") && !requiredTransports.contains("http")) {
   			// remove this port
   			removeHttpTransport(theService,thePort);
   		}
   		if (soapTransports.contains("https") && !requiredTransports.contains("https")) {
   			// remove this port
   			removeHttpsTransport(theService,thePort);
   		}
   		if (soapTransports.contains("jms") && !requiredTransports.contains("jms")) {
   			// remove this port
   			removeJmsTransport(theService,thePort);
   		}
   		
   		// This returns the endpoints of every port of the service, not only this port.
   		// handleTransportsAndGetEndpoints removes the repeats.
   		return getExistingEndpoints(theService);
   	}
   	
   	/**
   	* Remove the given http transport port if it exists
   	* @param theService the service for this transport
   	* @param thePort the port to consider for removal
   	**/
   	private void removeHttpTransport(Service theService,Port thePort) {
   		removeTransport(theService,thePort,"http");
   	}
   	
   	private void removeTransport(Service theService,Port thePort,String theTransport) {
   		Map ports = theService.getPorts();
   		ExtensibilityElement[] elements = getAllExtensibilityElements(new Port[]{thePort});
   		for (int i=0;i<elements.length;i++) {
   			try {
   				SOAPAddress addr = (SOAPAddress)elements[i];
   				// A prefix match is used, so a port is removed when any of its SOAP addresses
   				// begins with the transport name. Removing a port that is already gone changes
   				// nothing.
   				if (addr.getLocationURI().startsWith(theTransport)) {
   					// remove this port.
   					ports.remove(thePort.getName());
   				}
   			}
   			catch (ClassCastException ccex) {
   				if (logger.isDebugEnabled()) {
   					logger.debug("Found an Entensibility element other than a SOAP Address");
   				}
   			}
   		}
   	}	   	
   	
   	/**
   	* Remove the given https transport port if it exists
   	* @param theService the service for this transport
   	* @param thePort the port to consider for removal
   	**/
   	private void removeHttpsTransport(Service theService,Port thePort) {
   		removeTransport(theService,thePort,"https");
   	}
   	
   	/**
   	* Remove the given jms transport port if it exists
   	* @param theService the service for this transport
   	* @param thePort the port to consider for removal
   	**/
   	private void removeJmsTransport(Service theService,Port thePort) {
   		removeTransport(theService,thePort,"jms");
   	}
   	
   	/**
	* Search through all the addresses and build
	* a list of only the unique addresses.
	* @param locations an array of locations
	* @return a unique list of location URI
	**/
	private String[] getUniqueLocations(String[] locations) {
   		// An empty array or a single location is returned as the same array, not a copy.
   		if (locations.length==0 || locations.length==1) {
      		return locations;
      	}
      	List uniques = new ArrayList();
      	uniques.add(locations[0]);
      	for (int i=1;i<locations.length;i++) {
      		if (!knownTransport(uniques,locations[i])) {
      			uniques.add(locations[i]);
      		}
      	}
      	int numLocs = uniques.size();
      	String[] uniqueLocation = new String[numLocs];
      	for (int i=0;i<numLocs;i++) {
      		uniqueLocation[i]=(String)uniques.get(i);
      	}
      	return uniqueLocation;
   	}
	
   	/**
	* Check the knownTransports for this location. Since the
	* location URI is of the form <transport>:location, we
	* compare with <transport>
	* @param knownTransports a list of already found locations
	* @param location the location in question
	* @return true if this is a known transport, false otherwise
	**/
	private boolean knownTransport(List knownTransports,String location) {
		int index=location.indexOf(':');
		// With no colon, or a colon at index 0, the location counts as not known.
		if (index > 0) {
			String prefix = location.substring(0,index+1);
			for (Iterator it = knownTransports.iterator(); it.hasNext();) {
				if (((String)it.next()).startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}
    
   	/** Retrieves the location of all the SOAP and HTTP Addresses in the given elements.
   	*
   	* @param elements the extensibility elements
   	*/
	private String[] getAllSOAPLocations(ExtensibilityElement[] elements) {
		List addrs = new ArrayList();
		// get transports which have protocol extensions,SOAP or HTTP
		for (int i=0;i<elements.length;i++) {
			if (elements[i] instanceof SOAPAddress) {
				addrs.add(((SOAPAddress)elements[i]).getLocationURI());
			}
			else if (elements[i] instanceof HTTPAddress) {
    			addrs.add(((HTTPAddress)elements[i]).getLocationURI());
    		}
		}	 
		return (String[])addrs.toArray(new String[addrs.size()]);
	}     
    
   /** get all the Extensibility Element of this port list
   *
   * @param thePortList the ports
   * @return the  extensibility elements
   */
	private ExtensibilityElement[] getAllExtensibilityElements(Port[] thePortList) {
		List elements = new ArrayList();
		for (int i=0;i<thePortList.length;i++) {
			// Elements are appended in port order, and within each port in the order the port
			// returns them.
			elements.addAll(elements.size(),thePortList[i].getExtensibilityElements());
		}
		int numElements=elements.size();
    	ExtensibilityElement[] theElements  = new ExtensibilityElement[numElements];
    	for (int x=0; x < numElements; x++) {
        	theElements [x] = (ExtensibilityElement)elements.get(x);
    	}
		if (logger.isDebugEnabled()) {
			logger.debug("Got "+theElements.length+" Extensibility Elements ");
		}
		return theElements;
	}
   
   /** get all the ports of the service
   * @param theService
   * @return the array of ports 
   */
   	private Port[] getPorts(Service theService) {
    	List thePorts = new ArrayList();
    	Map thePortsMap = theService.getPorts();
    	if (logger.isDebugEnabled())
    	logger.debug("Got a service with "+thePortsMap.size()+" ports"); 
    	Iterator it = thePortsMap.values().iterator();
		while (it.hasNext()) {
			Port thePort = (Port)it.next();
			if (logger.isDebugEnabled())
			logger.debug(" Got a port "+thePort.getName());
			thePorts.add(thePort);
		}

		int numPorts=thePorts.size();
    	Port[] ports = new Port[numPorts];
    	for (int x=0; x < numPorts; x++) {
        	ports[x] = (Port)thePorts.get(x);
    	}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Got "+ports.length+" ports ");
		}
    	return ports;
   	}
   
   	/** get all the ports of this service list
   	* @param theServiceList
   	* @return the array of ports 
   	*/
   	private Port[] getAllPorts(Service[] theServiceList) {
    	// Get all the ports into a single list
    	List thePorts = new ArrayList();
    	for (int i=0;i<theServiceList.length;i++) {
    		// Get the ports
    		Port[] ports=getPorts(theServiceList[i]);
    		for (int j=0;j<ports.length;j++) {
	    		thePorts.add(ports[j]);
    		}
    	}
    	int numPorts=thePorts.size();
    	Port[] ports = new Port[numPorts];
    	for (int x=0; x < numPorts; x++) {
        	ports[x] = (Port)thePorts.get(x);
    	}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Got "+ports.length+" ports ");
		}
    	return ports;
   	}   
   	 
   	/**
   	* Get all the services of a service definition.
   	* @param theDefinition the wsdl :definition tag
   	* @return an array of services
   	*/
  	private Service[] getAllServices(Definition theDefinition) {
  		Map servicesMap = theDefinition.getServices();
  		int numServices=servicesMap.size();
  		Iterator it = servicesMap.values().iterator();
  		Service[] services = new Service[numServices];
  		for (int i=0;i<numServices;i++) {
  			if (it.hasNext()) {
    			Service theService = (Service)it.next();
    			services[i]=theService;
  			}
  		}   
		if (logger.isDebugEnabled()) {
			logger.debug("Got "+services.length+" services ");
		}
  		return services;
	} 
    
    /**
    * Extract an array of endpoints that are defined in the wsdl file for the
    * given service object
    * @param theService the service object
    * @return an array of existing endpoints.
    */
    private String[] getExistingEndpoints(Service theService) {
		Port[] ports = getPorts(theService);
		List theEndpoints = new Vector();
		for (int i=0;i<ports.length;i++) {
			String[] addrs = getExistingEndpoints(ports[i]);
			for (int x=0; x <addrs.length; x++) {
				theEndpoints.add(addrs[x]);
			}
		}
		int numEndpoints=theEndpoints.size();
		String[] endpoints = new String[numEndpoints];
		for (int i=0;i<numEndpoints;i++) {
			endpoints[i]=(String)theEndpoints.get(i);
		} 
		return endpoints;
	}

    /**
    * Extract an array of endpoints that are defined in the wsdl file for the
    * given port object
    * @param thePort the port object
    * @return an array of endpoints as strings
    */
    private String[] getExistingEndpoints(Port thePort) {
    	ExtensibilityElement[] elements = getAllExtensibilityElements(new Port[]{thePort});
    	Vector theEndPoints = getSOAPAddressesFromExtElements(elements);
    	return soapAddressToString(theEndPoints);
    }
    
    /**
    * For a given array of ExtensibilityElements, get the endpoints
    * @param elements the extensibility elements
    * @return an array of endpoint Strings
    */
    private String[] getExistingEndpoints(ExtensibilityElement[] elements) {
    	Vector theEndPoints = getSOAPAddressesFromExtElements(elements);
    	return soapAddressToString(theEndPoints);
    }
	
	/**
	* Convert a vector of endpoints into String form
	* @param theEndPoints a vector of endpoints
	* @return a String array of endpoints
	*/
	private String[] soapAddressToString(Vector theEndPoints) {
		String[] endPoints = new String[theEndPoints.size()];
		for (int x=0;x< theEndPoints.size();x++) {
			endPoints[x] = (String)theEndPoints.get(x);
		}
		return endPoints;
	}
	
	 /** get the endpoints of the SOAP and HTTP Addresses
  	* @param elements the array of extensibility elements
  	* @return the endpoints
  	*/
  	private Vector getSOAPAddressesFromExtElements(ExtensibilityElement[] elements) {
  		Vector theEndPoints = new Vector();
   		for (int i=0;i<elements.length;i++) {
   			String location;
   			if (elements[i] instanceof SOAPAddress) {
	   			location = ((SOAPAddress)elements[i]).getLocationURI();
    		}
    		else if (elements[i] instanceof HTTPAddress) {
    			location = ((HTTPAddress)elements[i]).getLocationURI();
    		}
    		else {
    			continue;
    		}
	   		if (logger.isDebugEnabled()) {
    			logger.debug("Got Endpoint "+location);
    		}
	   		// Duplicate locations are dropped, and first-seen order is kept.
	   		if (!theEndPoints.contains(location)) {
	   			theEndPoints.add(location);
	   		}
   		}
   		return theEndPoints;
  	}
  	
  	/**
  	* Add an HTTP transport port to this service;
  	* @param theService the service the transport will be
  	* added to.
  	**/
  	private void addHttpTransportPort(Service theService,Port theOriginalPort,int numGenerated,String appName) {
   		addTransportPort(theService,theOriginalPort,numGenerated,"http",false,appName);
  	}
  	
  	/**
  	* Add an HTTPS transport port to this service;
  	* @param theService the service the transport will be
  	* added to.
  	**/
  	private void addHttpsTransportPort(Service theService,Port theOriginalPort,int numGenerated,String appName) {
   		addTransportPort(theService,theOriginalPort,numGenerated,"https",false,appName);
  	}
  	
  	private void addJmsTransportPort(Service theService,Port theOriginalPort,int numGenerated,String theTransportMetaData,String appName) {
		// For JMS the whole location becomes "jms:" followed by the transport metadata. The scheme
		// is not swapped onto an existing URL.
		addTransportPort(theService,theOriginalPort,numGenerated,"jms:"+theTransportMetaData,true,appName);
  	}
  	
  	/**
  	* Add a transport port to this service;
  	* @param theService the service the transport will be
  	* added to.
  	* @param theTransport the transport protocol type.(http,https,jms)
  	* @param replaceURL whether the transport string replaces the whole URL
  	**/
  	private void addTransportPort(Service theService,Port theOriginalPort,int numGenerated,String theTransport,boolean replaceURL,String appName) {
		// First create a new port to hold our transports
		Port[] ports = new Port[]{theOriginalPort};
		Port newPort = new PortImpl();
		// The new port takes the original name plus the counter, and copies the binding and
		// documentation but not the addresses.
		newPort.setName(theOriginalPort.getName()+numGenerated);
		newPort.setBinding(theOriginalPort.getBinding());
		newPort.setDocumentationElement(theOriginalPort.getDocumentationElement());
		theService.addPort(newPort);
		
		// Get all the existing addresses.
    	ExtensibilityElement[] elements = getAllExtensibilityElements(ports);
		Vector theEndPoints = new Vector();
		
		String[] endpoints = transportMgr.getEndpoints(appName);
		// getEndpointForTransport always returns a value, either the manager's endpoint for this
		// scheme or the generated fallback.
		String endpoint = getEndpointForTransport(endpoints, theTransport,appName);
		for (int i=0;i<elements.length;i++) {
			try{
				SOAPAddress addr = (SOAPAddress)elements[i];
	    		if (logger.isDebugEnabled()) {
      				logger.debug("Got Endpoint "+addr.getLocationURI());
      			}
      			
      			if (endpoint == null) {
      				endpoint = addr.getLocationURI();
      			}
      			
      			// endpoint is the same for every element, so at most one address is collected
      			// however many SOAP addresses the original port has.
      			if (!theEndPoints.contains(endpoint)) {
	      			theEndPoints.add(endpoint);
	      		}
      		}
      		catch (ClassCastException ccex) {
    			if (logger.isDebugEnabled()) {
    				logger.debug("Found an Entensibility element other than a SOAP Address");
    			}
      		}
		}
		// When the original port has no SOAP address, the JMS location or the resolved endpoint is
		// used directly.
		if (theEndPoints.size()==0) {
			// Add the transport URL.
			if (replaceURL) {
				theEndPoints.add(theTransport);
			}
			else {
				theEndPoints.add(endpoint);
			}
		}
		// Use this template location to build up the other locations for this address.
		for (int x=0;x<theEndPoints.size();x++) {
			String theEndpoint = (String)theEndPoints.get(x);
			// Change transport type.
			if (!replaceURL) {
				int index = theEndpoint.indexOf(":");
				theEndpoint = theTransport + theEndpoint.substring(index);
			}
			else {
				theEndpoint = theTransport;
			}
			// add address object
			setSOAPAddress(newPort,theEndpoint);
		}
  	}   
  	
  	/** 
  	* Creates the address binding for the soap:address element.
  	* 
  	* @param port  the port to set the address on
  	* @param location the URL of the final binding.
  	*/
  	private void setSOAPAddress(Port port, String location) {
    	// Create the address
    	SOAPAddress _address = new SOAPAddressImpl();
    	_address.setLocationURI(location);    

    	// Add it to the port
    	port.addExtensibilityElement(_address);
  	}
    
    /**
	* Write the specified WSDL definition to the specified file. Use UTF-8
	* encoding of the output file
	* @param wsdlDef the WSDL definition.
	* @param location the location to write the file.
	*/
	private void writeWSDL(Definition wsdlDef,String location) throws WSDLException, IOException {
		WSDLWriter wsdlWriter = WSDLFactory.newInstance().newWSDLWriter();
		// Opening with append false truncates the existing file before the WSDL is written.
		FileOutputStream os=new FileOutputStream(location,false);
		Writer writer = new OutputStreamWriter(os,"UTF-8");
		try {
			wsdlWriter.writeWSDL(wsdlDef,writer);
		}
		finally {
			// The writer is closed even when writing fails.
			IOUtils.closeWriter(writer);
		}
	}
	
	/**
	* Convert the existing SOAP and HTTP endpoints in the specified array
	* to the endpoints known to the transport manager for the application
	* @param services
	* @param ports
	* @param elements
	* @param appName
	*/
	public void convertEndpointsToCurrentHost(Service[] services, Port[] ports, ExtensibilityElement[] elements,String appName) {

		// Each SOAP or HTTP address is replaced by the manager endpoint whose scheme matches the
		// address's protocol, or by the generated fallback.
		String[] endpoints = transportMgr.getEndpoints(appName);
		for (int i=0;i<elements.length;i++) {
	    	try {
 
	    		String addr=null;
	    		if (elements[i] instanceof SOAPAddress) {
	    			addr = ((SOAPAddress)elements[i]).getLocationURI();
	    		}
	    		else if (elements[i] instanceof HTTPAddress) {
	    			addr = ((HTTPAddress)elements[i]).getLocationURI();
	    		}	    		
	    		else {
	    			continue;
	    		}
	    		try {
	    			// java.net.URL rejects schemes with no installed handler by throwing
	    			// MalformedURLException, so such addresses, JMS ones for example, keep their
	    			// original location.
	    			URL tmpAddr = new URL(addr);
	    			// determine the protocol of the endpoints
	    			String protocol=tmpAddr.getProtocol();
	    			String endpoint = getEndpointForTransport(endpoints, protocol,appName);

					if (endpoint == null) {
	      				endpoint = addr;
	      			}
	      			
	    			if (elements[i] instanceof SOAPAddress) {			
	    				((SOAPAddress)elements[i]).setLocationURI(endpoint);
	    			}
	    			else {
	    				((HTTPAddress)elements[i]).setLocationURI(endpoint);
	    			}
	    		}
	    		catch(MalformedURLException ex) {
	    			// not a URL; the address is left unchanged
	    		}
	    	}
	    	catch (ClassCastException ccex) {
	    		if (logger.isDebugEnabled()) {
	    			logger.debug("Found an Entensibility element other than a SOAP or HTTP Address");
	    		}
	    	}
		}					    
	}
	
	/**
	 * Returns the first non-null endpoint that starts with the transport followed by a colon. The
	 * colon stops "http" from matching an "https:" endpoint.
	 */
	public String getEndpointForTransport(String[] endpoints, String transport,String appName)
	{
  		String endpoint = null;
		for (int x=0;x<endpoints.length;x++) {

			if (endpoints[x]==null) {
				continue;
			}
			if (endpoints[x].startsWith(transport+":")) {
				endpoint = endpoints[x];
				break;
			}
		}
		if (endpoint == null) {
			endpoint = transport + "://" + transportMgr.getHost() + "/ccx" + "/" + appName;
		}
		return endpoint;
	}
}
