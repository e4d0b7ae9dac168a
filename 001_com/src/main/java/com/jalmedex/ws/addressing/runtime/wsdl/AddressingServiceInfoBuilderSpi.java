/*
 * Adds WS-Addressing data to the service metadata built while a WSDL definition is walked: each
 * callback first calls the base class, then reads wsa:EndpointReference extension elements and
 * wsa:Action attributes. Endpoint references go into the "wsa.epr" and "wsa.defined.epr"
 * properties of the matching service, port, binding, operation or input info. A component without
 * its own reference inherits "wsa.epr" from its parent. Each input, output and fault gets a
 * "wsa.action.uri" property and an entry in a per-service action map. init must run before any
 * callback because every one uses the provider, and beginService must run before the portType
 * message callbacks because it creates the action map they write to.
 */
package com.jalmedex.ws.addressing.runtime.wsdl;

import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.FaultInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.application.metadata.wsdl.BaseServiceInfoBuilderSpi;
import com.jalmedex.capeconnect.application.metadata.wsdl.ServiceInfoBuilder;
import com.jalmedex.utils.FilterIterator;
import com.jalmedex.utils.PropertySupport;
import com.jalmedex.ws.addressing.AddressingConstants;
import com.jalmedex.ws.addressing.AddressingException;
import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.AddressingProviderFactory;
import com.jalmedex.ws.addressing.AttributedURI;
import com.jalmedex.ws.addressing.EndpointReference;
import com.jalmedex.ws.addressing.MetaData;
import com.jalmedex.ws.addressing.ReferenceParameters;
import com.jalmedex.ws.addressing.soap.SOAPAddressingBinding;
import com.jalmedex.ws.addressing.soap.SOAPAddressingBindingFactory;
import com.jalmedex.ws.addressing.wsdl.ServiceName;
import com.jalmedex.ws.addressing.wsdl.WSDLAddressingBinding;
import com.jalmedex.ws.addressing.wsdl.WSDLAddressingBindingFactory;
import com.jalmedex.xml.QNameUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.xml.namespace.QName;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Element;

public class AddressingServiceInfoBuilderSpi extends BaseServiceInfoBuilderSpi {
	
	/**
	 * Built in init from the provider; reads service names and interface names out of references
	 * and creates default action values.
	 */
	private WSDLAddressingBinding	wsdlBinding;
	/**
	 * Built in init from the provider; only used to ask whether metadata elements count as
	 * must-understand headers.
	 */
	private SOAPAddressingBinding	soapBinding;
	/**
	 * Default addressing provider, also stored on a ServiceInfo as "wsa.provider.instance"
	 * whenever that service uses addressing data.
	 */
	private AddressingProvider		provider;

	/** 
	 * Initialises the SPI with a <code>ServiceInfoBuilder</code>
	 */
	public void init(ServiceInfoBuilder serviceInfoBuilder) {

		super.init(serviceInfoBuilder);
		
		// The provider is fetched first because both binding factories below are keyed by it.
		provider = AddressingProviderFactory.getDefaultProvider();
		soapBinding = SOAPAddressingBindingFactory.getBinding(provider);
		wsdlBinding = WSDLAddressingBindingFactory.getBinding(provider);

	}

	/**
	 * Notification of service element.  Reads any defined EndpointReference.
	 */
	public void beginService(Service service, ServiceInfo serviceInfo) throws MetaDataException {
		
		super.beginService(service, serviceInfo);
		
		// wsa.action.map maps each wsa:Action value to its ActionInfo
		// for this service.
		if(serviceInfo.getProperty("wsa.action.map")==null) {
			// Only created when absent, so a ServiceInfo that already has a map keeps its earlier
			// entries.
			serviceInfo.setProperty("wsa.action.map", new HashMap());
		}
		
		// Set the EPR directly on the serviceInfo
		findEPR(serviceInfo, service.getExtensibilityElements(), serviceInfo, null);
		
	}

	
	/**
	 * Notification of port element.  Reads any defined EndpointReference.
	 */ 
	public void beginPort(Port port, PortInfo portInfo) throws MetaDataException {
		
		super.beginPort(port, portInfo);

		// The port's own reference falls back to the service's "wsa.epr" when the port has none.
		ServiceInfo serviceInfo = portInfo.getServiceInfo();

		findEPR(serviceInfo, 
				port.getExtensibilityElements(), 
				portInfo, 
				serviceInfo
		);

	}
	
	
	/**
	 * Notification of portType input element.  
	 * Set the <code>wsaAction</code> property of the input message.
	 */
	public void beginPortTypeInput(Input input, InputOutputInfo inputInfo) throws MetaDataException {
		
		super.beginPortTypeInput(input, inputInfo);
		
		// Get the wsaAction
		String wsaAction = null;
		// The attribute is read as a QName and only its local part is kept as the action string.
		QName actionAttrName = provider.getConstants().getActionName();
		QName actionAttr = (QName) input.getExtensionAttribute(actionAttrName);
		if(actionAttr==null) {
			wsaAction = makeDefaultAction(inputInfo);
		} else {
			wsaAction = actionAttr.getLocalPart();
			ServiceInfo serviceInfo = inputInfo.getOperation().getBindingInfo().getServiceInfo();
			// The provider is recorded only for explicitly declared actions; default actions leave
			// the service property untouched.
			serviceInfo.setProperty("wsa.provider.instance", provider);
		} 
		
		// Add the wsaAction to the actionMap
		ActionInfo actionInfo = new ActionInfo(inputInfo);
		// The map is keyed by action string, so a second message with the same action replaces the
		// earlier ActionInfo.
		getActionMap(inputInfo.getOperation())
			.put(wsaAction, actionInfo);
		
		// Set the wsaAction 
		setAction(inputInfo, wsaAction);
	
	}


	/**
	 * Notification of binding.  Reads any defined EndpointReference.
	 */
	public void beginBinding(Binding binding, BindingInfo bindingInfo) throws MetaDataException {
		
		super.beginBinding(binding, bindingInfo);
		
		// Falls back to the reference already placed on the port info when the binding declares
		// none.
		findEPR(bindingInfo.getServiceInfo(),
				binding.getExtensibilityElements(),
				bindingInfo,
				bindingInfo.getPortInfo()
		);
		
	}


	/**
	 * Notification of operation.  Reads any defined EndpointReference.
	 */
	public void beginPortTypeOperation(Operation operation, OperationInfo opInfo) throws MetaDataException {
		
		super.beginPortTypeOperation(operation, opInfo);
		
		// The parent is whatever component the base class returns for the enclosing portType, cast
		// to PropertySupport.
		findEPR(opInfo.getBindingInfo().getServiceInfo(),
				operation.getExtensibilityElements(),
				opInfo,
				(PropertySupport) getParentComponent(javax.wsdl.PortType.class)
		);
		
	}
	

	/**
	 * Notification of binding operation input.  Reads attached EPR info.
	 */
	public void beginBindingOperationInput(BindingInput input, InputOutputInfo inputInfo) throws MetaDataException {
		
		super.beginBindingOperationInput(input, inputInfo);

		// Look for any EPR defined on the binding operation input
		findEPR(inputInfo.getOperation().getBindingInfo().getServiceInfo(),
				input.getExtensibilityElements(),
				inputInfo,
				inputInfo.getOperation()
		);

	}


	/**
	 * Notification of portType output element.  Sets the action on the
	 * <code>OutputInfo</code>
	 */
	public void beginPortTypeOutput(Output output, InputOutputInfo outputInfo) throws MetaDataException {

		super.beginPortTypeOutput(output, outputInfo);

		// Get the wsaAction
		String wsaAction;
		QName wsaActionName = provider.getConstants().getActionName();
		
		QName wsaActionAttr = (QName) output.getExtensionAttribute(wsaActionName);
		if(wsaActionAttr==null) {
			wsaAction = makeDefaultAction(outputInfo);
		} else {
			wsaAction = wsaActionAttr.getLocalPart();
			ServiceInfo serviceInfo = outputInfo.getOperation().getBindingInfo().getServiceInfo();
			serviceInfo.setProperty("wsa.provider.instance", provider);
		}
		
		// Add the wsa action to the action map
		ActionInfo actionInfo = new ActionInfo(outputInfo);
		// Same keying as for inputs: an output sharing an input's action overwrites that map
		// entry.
		getActionMap(outputInfo.getOperation()).put(wsaAction, actionInfo);

		setAction(outputInfo, wsaAction);
		
	}
	
	/**
	 * Notification of fault.  Checks for <code>wsa:Action</code> attribute and
	 * generates one if not present.
	 */
	public void beginPortTypeFault(Fault fault, FaultInfo faultInfo) throws MetaDataException {

		super.beginPortTypeFault(fault, faultInfo);

		// Get the wsaAction
		String wsaAction;
		QName wsaActionQName = provider
			.getConstants()
			.getActionName();
			
		QName actionAttr = (QName) fault.getExtensionAttribute(wsaActionQName);
		if(actionAttr==null) {
			wsaAction = makeDefaultAction(faultInfo);
		} else {
			wsaAction = actionAttr.getLocalPart();
			ServiceInfo serviceInfo = faultInfo.getOperation().getBindingInfo().getServiceInfo();
			serviceInfo.setProperty("wsa.provider.instance", provider);
		}

		// Faults share the per-service action map with inputs and outputs, so one action string
		// maps to one message of any kind.
		getActionMap(faultInfo.getOperation())
			.put(wsaAction, new ActionInfo(faultInfo));

		setAction(faultInfo, wsaAction);
		
	}
	
	/**
	 * End of definition notification.  This method reads in all definedEPR 
	 * values and sets the wsa.epr property of each component that references
	 * the endpoint.
	 */
	public void endDefinition(Definition def, ServiceInfo[] serviceInfos) 
		throws MetaDataException {

		// Only references declared directly under the definition element are handled here; nested
		// ones were applied by the begin callbacks.
		List extensions = def.getExtensibilityElements();
		if(extensions==null || extensions.size()==0) {
			return;
		}

		final QName eprName = provider.getConstants()
			.getEndpointReferenceName();
		
		// Keeps only unknown extension elements whose element name matches the provider's
		// EndpointReference QName.
		Iterator iter = new FilterIterator(extensions.iterator()){
			
			public boolean accept(Object value) {
				return(
					value instanceof UnknownExtensibilityElement 
					&& QNameUtils.isMatch(
							eprName, 
							((UnknownExtensibilityElement)value).getElement()
					)
				);
			}
			
		};

		UnknownExtensibilityElement el;
		String eprPropName = "wsa.epr";
		String definedEPRPropName = "wsa.defined.epr";
		
		while(iter.hasNext()) {
			
			el = (UnknownExtensibilityElement) iter.next();
			
			Element element = el.getElement();
			
			EndpointReference definedEPR;
			
			QName defServiceName = null;
			String defPortName = null;
			QName portTypeName = null;
			AttributedURI address = null;

			try {
				
				definedEPR = provider
					.readEndpointReference(new DOMSource(element));
				
				// The service name is optional; when present it may also carry an endpoint (port)
				// name.
				ServiceName sn = wsdlBinding.getServiceName(definedEPR);
				if(sn!=null) {
					defServiceName = sn.getName();
					defPortName = sn.getEndpointName();
				}
				
				portTypeName = wsdlBinding.getInterfaceName(definedEPR);
				
				address = definedEPR.getAddress();
				
				if(defServiceName==null && portTypeName==null && address==null) {
					// An EPR with no service name, interface name or address is skipped, and any
					// later definition-level EPR elements are still read.
					continue;
				}

			} catch(AddressingException ae) {
			
				// Any malformed reference aborts the whole definition; references before it have
				// already been applied.
				throw new MetaDataException(
					"Error reading EndpointReference information from WSDL. Reason: "
					+ ae.getMessage()
				);
			
			}

			// The address is compared as a string against each port's endpoint.
			String addressStr = (address==null) ? null : address.getURI().toString();
			
			for(int i=0;i<serviceInfos.length;i++) {
				
				Iterator portInfos = serviceInfos[i].getPorts();
				
				while(portInfos.hasNext()) {
				
					PortInfo portInfo = (PortInfo) portInfos.next();
					
					// A port is skipped when a service name is given and differs, when a port name
					// is given and differs, or when only an address is given and differs. For
					// example, a reference naming service S and port P matches only port P of S,
					// whatever its address.
					if(
						((defServiceName!=null) && !defServiceName.equals(portInfo.getServiceName()))
						|| ((defPortName!=null) && !defPortName.equals(portInfo.getName()))
						|| ((defPortName==null) 
								&& (addressStr!=null) 
								&& !addressStr.equals(portInfo.getEndpoint()))
						)
					{
						continue;
					}
					
					PropertySupport listener;
					
					// Without an interface name the reference applies to the port itself.
					if(portTypeName==null) {
						
						listener = portInfo;
					
					} else if(portTypeName.equals(portInfo.getBindingInfo().getPortType())) {
						
						// With an interface name the reference goes on the binding, but only if
						// the binding's port type equals that name; otherwise nothing is set for
						// this port.
						listener = portInfo.getBindingInfo();
					
					} else {
					
						listener = null;
					
					}
					
					if(listener!=null) {
					
						// Because this runs at the end, it overwrites any "wsa.epr" set on the
						// same component during the begin callbacks.
						listener.setProperty(eprPropName, definedEPR);
						listener.setProperty(definedEPRPropName, definedEPR);
					
					}
					
					// Set for every port that passed the filter, even when no listener received
					// the reference.
					serviceInfos[i].setProperty("wsa.provider.instance", provider);
					
				}
			
			}
			
		}
		
	}
	
	/*
	 * Searches the extensibility elements for an endpoint reference and sets
	 * the passed in EPR value if found
	 *
	 * @param serviceInfo - the serviceInfo for this service
	 * @param extensions - the extensibility elements
	 * @param listener - The PropertySupport object to add the EPR property
	 * @param parent - The parent PropertySupport object or null
	 */
	protected void findEPR(
		ServiceInfo serviceInfo, 
		List extensions, 
		PropertySupport listener, 
		PropertySupport parent) 
	throws MetaDataException {

		// Only the first matching EndpointReference element is used; any later ones in the same
		// list are ignored because of the return below.
		if(extensions!=null && extensions.size()>0) {
			
			Iterator iter = extensions.iterator();
			
			while(iter.hasNext()) {
				
				ExtensibilityElement el = (ExtensibilityElement) iter.next();
				
				// Extension elements the WSDL reader recognised as typed elements can't be
				// endpoint references here.
				if(!(el instanceof UnknownExtensibilityElement)) {
					continue;
				}
				
				Element element = ((UnknownExtensibilityElement) el).getElement();
				
				AddressingConstants wsa = provider.getConstants();

				// Matches on the extension's element type QName, whereas endDefinition matches on
				// the DOM element itself.
				if(wsa.getEndpointReferenceName().equals(el.getElementType())) {
				
					EndpointReference epr;
					try {
						
						epr = provider
							.readEndpointReference(new DOMSource(element));
						
						listener.setProperty("wsa.epr", epr);
						listener.setProperty("wsa.defined.epr", epr);
						
						// Records the provider so later processing of this service knows
						// addressing is in use.
						serviceInfo.setProperty("wsa.provider.instance", provider);
						
						addMustUnderstandHeaderNames(epr, serviceInfo);
						
						// Return immediately if found
						return;
						
					} catch (AddressingException ae) {
						
						throw new MetaDataException(
							"Invalid EndpointReference definition in WSDL. Reason: "
							+ ae.getMessage(),
							ae
						);
						
					}
				
				}
			
			}
		
		}
		
		// Use the parent property if required
		if(parent!=null && listener.getProperty("wsa.epr")==null) {
			// If the parent has no "wsa.epr" either, null is stored on the listener.
			listener.setProperty("wsa.epr", parent.getProperty("wsa.epr"));
		}
		
	}

	/*
	 * Adds must understand header definitions from reference and meta data properties
	 */
	private void addMustUnderstandHeaderNames(EndpointReference epr, ServiceInfo serviceInfo) {
		// Add any must-understand argument headers
		ReferenceParameters rp = epr.getReferenceParameters();
		MetaData md = epr.getMetaData();
		
		// The set is only created when there is at least one header to add, so services without
		// such headers never get the property.
		if(rp.getElementCount()>0 || (soapBinding.isMetaDataBound() && md.getElementCount()>0)) {			
			Set mustUnderstands = (Set) serviceInfo.getProperty("_soap_arg_headers_");
			if(mustUnderstands==null) {
				// The set is shared by every reference found in the service, and duplicate QNames
				// collapse. For example, two references each carrying the same reference parameter
				// add one entry.
				serviceInfo.setProperty("_soap_arg_headers_", (mustUnderstands = new HashSet()));
			}
			
			if(rp.getElementCount()>0) {
				Iterator rpIter = epr.getReferenceParameters().getElements();
				while(rpIter.hasNext()) {
					// Each reference parameter element is converted to its element QName.
					mustUnderstands.add(QNameUtils.createQName((Element) rpIter.next()));
				}
			}
			
			// Metadata elements become headers only when the SOAP binding binds metadata.
			if(soapBinding.isMetaDataBound() && md.getElementCount()>0) {
				Iterator mdIter = epr.getMetaData().getElements();
				while(mdIter.hasNext()) {
					mustUnderstands.add(QNameUtils.createQName((Element) mdIter.next()));
				}
			}
		
		}
	}

	/**
	 * Builds the default action from the target namespace, port type name, operation name and
	 * message name; isInput chooses the input or output form.
	 */
	protected String makeDefaultAction(InputOutputInfo inputInfo) {
		
		String tns = getServiceInfoBuilder().getDefinition().getTargetNamespace();
		OperationInfo opInfo = inputInfo.getOperation();
		QName portTypeName = opInfo.getBindingInfo().getPortType();
		
		String action;
		
		if(inputInfo.isInput()) {
			action = wsdlBinding.createDefaultInputAction(
				tns, 
				portTypeName, 
				opInfo.getName(), 
				inputInfo.getName()
			);
		} else {
			action = wsdlBinding.createDefaultOutputAction(
				tns, 
				portTypeName, 
				opInfo.getName(), 
				inputInfo.getName()
			);
		}
		
		return action;
		
	}
	
	/**
	 * Same inputs as the message form, but uses the fault name and the binding's fault action
	 * form.
	 */
	protected String makeDefaultAction(FaultInfo faultInfo) {
		
		String tns = getServiceInfoBuilder().getDefinition().getTargetNamespace();
		OperationInfo opInfo = faultInfo.getOperation();
		QName portTypeName = opInfo.getBindingInfo().getPortType();
		
		return wsdlBinding.createDefaultFaultAction(
			tns, 
			portTypeName, 
			opInfo.getName(), 
			faultInfo.getName()
		);
		
	}
	
	
	protected void setAction(PropertySupport listener, String wsaAction) 
	throws MetaDataException {
		
		URI uri;
		try {
			// The action must parse as a java.net.URI; a relative string such as "doIt" is
			// accepted, while one with illegal characters such as spaces fails here.
			uri = new URI(wsaAction);
			listener.setProperty("wsa.action.uri", uri);
		} catch (URISyntaxException use) {
			// The cause is not chained, only its message is kept.
			throw new MetaDataException(
				"wsa:Action value '"
				+ wsaAction
				+ "' is not a valid URI. Reason: "
				+ use.getMessage()
			);
		}
		
	}
	
	private Map getActionMap(OperationInfo opInfo) {

		// Walks operation to binding to port to service; the map is the one created in
		// beginService, so it is null if that callback did not run for this service.
		Map actionMap = (Map) opInfo
			.getBindingInfo()
			.getPortInfo()
			.getServiceInfo()
			.getProperty("wsa.action.map");
		
		return actionMap;
		
	}
	
}
