package com.jalmedex.capeconnect.application.metadata.wsdl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.Wsdl;
import com.jalmedex.capeconnect.application.config.WsdlFaultMappings;
import com.jalmedex.capeconnect.application.config.WsdlSimpleFaultMapping;
import com.jalmedex.capeconnect.application.config.WsdlSimpleFaultMappings;
import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.FaultInfo;
import com.jalmedex.capeconnect.application.metadata.Faults;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.MetaDataFactory;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.application.metadata.Style;
import com.jalmedex.capeconnect.wsdl.WSDLUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaManager;
import com.jalmedex.xml.schema.som.XsdElement;
import com.jalmedex.xml.utils.XmlUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingFault;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Import;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

/**
 * 	Builds the meta data that defines a service given a URL to the service's
 * 	WSDL file. Once constructed, the client can retrieve service information
 * 	for use when building clients and servers.
 */
public class ServiceInfoBuilder
{
	/**	A zero length arguments array **/
	private static final ArgumentInfo[] NO_ARGS = new ArgumentInfo[0];

	/**	Localized message resources **/
	private static final I18NHelper	resources = I18NHelper.getInstance( ServiceInfoBuilder.class );

	/** The URL for the WSDL file **/
	private final URL				wsdl;

	/** The WSDL definition as parsed from the WSDL file **/
	private final Definition		definition;

	/**	Schemas parsed from the WSDL file **/
	private final SchemaManager		schemaManager;

	/** The meta data factory for creating the service metadata **/
	private final MetaDataFactory	metadataFactory;

	/**	Logging state shared with the extension handlers **/
	private Set						loggingState;

	/** The application level WSDL configuration data for the service **/
	private final Wsdl				wsdlConfig;

	/**
	 *	Constructor for builder from a URL to WSDL.
	 *	@param wsdlLocation A URL to the WSDL service definition
	 *	@throws MetaDataException Unable to create service metadata from the WSDL
	 *	@throws NullPointerException Null argument provided for parameter(s)
	 */
	public ServiceInfoBuilder( URL wsdlLocation ) throws MetaDataException
	{
		this( wsdlLocation, null );
	}

	/**
	 *	Constructor for builder from a URL to WSDL and application level
	 *	WSDL configuration data.
	 *	@param wsdlLocation A URL to the WSDL service definition
	 *	@param config The application WSDL configuration data
	 *	@throws MetaDataException Unable to create service metadata from the WSDL
	 *	@throws NullPointerException Null argument provided for parameter(s)
	 */
	public ServiceInfoBuilder( URL wsdlLocation, Wsdl config ) throws MetaDataException
	{
		wsdl = wsdlLocation;
		
		// The configuration is resolved in this order: the caller's config, then the current
		// application's descriptor, then an empty Wsdl. wsdlConfig is therefore never null when
		// processFaultMessage reads its fault mappings.
		if ( config == null )
		{
			ApplicationContext appContext = CallContextFactory.getCurrentContext().getApplicationContext();
			if ( appContext != null )
			{
				ApplicationDescriptor appDescr = appContext.getApplicationDescr();
				if ( appDescr != null )
					config = appDescr.getWsdl();
			}
			if ( config == null )
				config = new Wsdl();
		}
		wsdlConfig = config;
		
		metadataFactory = MetaDataFactory.newInstance();
		
		Definition defLocal = null;
		SchemaManager schemaLocal = null;
		try
		{
			// A null wsdlLocation fails here with a NullPointerException. Only WSDLException is
			// wrapped into a MetaDataException.
			defLocal = WSDLUtils.parseWSDL( wsdlLocation.toExternalForm());
			schemaLocal = SchemaManager.newInstance();
			// The schemas are loaded into the manager now, so that later element lookups by
			// namespace can find them.
			WSDLUtils.parseSchemas( defLocal, schemaLocal );
		}
		catch ( WSDLException exp )
		{
			throw new MetaDataException( resources.msg("serviceinfobuilder.error.cannotparsewsdl", exp.getMessage()), exp );
		}
			
		definition = defLocal;
		schemaManager = schemaLocal;
		// A single set is passed to every extension handler call made by this builder.
		loggingState = CollectionsFactory.createSet(7);
	}
	
	
	/**
	 * 	Getter for the processed WSDL definition.
	 */
	public Definition getDefinition()
	{
		return definition;
	}


	 /**
      *  Builds the service information from the WSDL and returns the result.
      *  This method is geared for server side use. Clients should use
      *  {@link #buildServiceInfo(QName)} (need the service QName to retrieve
      *  the correct service from the WSDL). The ports of all services found
      *  in the WSDL and its imports are added to the result.
      *  @param appName the local name of the service QName, qualified by
      *  	the target namespace of the WSDL.
      *  @return the generated service information
      *  @throws MetaDataException an error occurred while building the 
      * 		service metadata.
  	  */
	public ServiceInfo buildServerServiceInfo(String appName) throws MetaDataException
	{
		if ( definition == null )
			throw new MetaDataException( resources.msg("serviceinfobuilder.error.nodefinitions", wsdl));
		
		// Includes the services of imported definitions, keyed by QName.
		Map services = getServices(definition);
		if ( services == null || services.size() == 0 )	// ERROR, no services
			throw new MetaDataException( resources.msg("serviceinfobuilder.error.noservices"));
		
		// The service QName comes from the target namespace and appName, not from any service
		// element. The ports of every service are merged into this one result.
		ServiceInfo result = metadataFactory.createServiceInfo(wsdl, new QName(definition.getTargetNamespace(), appName));
		for ( Iterator iter=services.keySet().iterator(); iter.hasNext(); )
		{
			Service service = (Service) services.get(iter.next());
			Map ports = service.getPorts();
			// Unlike buildServiceInfo, a service without ports is skipped here rather than treated
			// as an error.
			if ( ports == null  || ports.size() == 0 )
				continue;

			this.buildPorts(ports, result);
		}
		return result;
	}
	
	/**
	 *	Builds the service metadata for a given service QName and returns the
	 *	results.
	 *	@param qName the qName to use to identify the service in this WSDL
	 *	@return the generated service information
	 *	@throws MetaDataException an error occurred while building the 
	 * 		service metadata.
	 */
	public ServiceInfo buildServiceInfo(QName qName) throws MetaDataException
	{
		if ( definition == null )
			throw new MetaDataException( resources.msg("serviceinfobuilder.error.nodefinitions") );
		
		Map services = getServices(definition);
		if ( services == null || services.size() == 0 )	// ERROR, no services
			throw new MetaDataException( resources.msg("serviceinfobuilder.error.noservices"));
		
		// The exact QName is tried first.
		Service service = (Service) services.get(qName);
		
		// Not found by the full name, fall back to matching the local part only.
		if ( service == null )
		{
			// Fallback on the local part only. If several services share a local name in different
			// namespaces, the one picked depends on HashMap iteration order.
			for ( Iterator iter = services.values().iterator(); iter.hasNext(); )
			{
				Service possibleService = (Service) iter.next();
				if ( qName.getLocalPart().equals(possibleService.getQName().getLocalPart()))
				{
					service = possibleService;
					break;
				}
			}
		}
		
		if ( service == null )
			throw new MetaDataException(
				resources.msg("serviceinfobuilder.error.service.notfound", qName.getLocalPart(), qName.getNamespaceURI() ));
		
		Map ports = service.getPorts();
		if ( ports == null || ports.size() == 0 )	// ERROR, no ports
			throw new MetaDataException( resources.msg("serviceinfobuilder.error.noports", qName.toString() ) );
			
		// This uses the found service's QName, which after the fallback can differ in namespace
		// from the requested one.
		ServiceInfo result = metadataFactory.createServiceInfo(wsdl, service.getQName());
		buildPorts(ports, result);
		return result;
	}
	

	/**
	 * Builds the PortInfo object that abstracts information about a
	 * port of a service, including the binding information of the port.
	 * @param port the WSDL extract of a port from the WSDL document.
	 * @return the PortInfo object that holds the port metadata.
	 */
	protected PortInfo buildPortInfo(Port port) throws MetaDataException
	{
		// Check for the extensibility element of the port; the registered
		// extension handler builds the port specific data.
		PortInfo portInfo = null;
		
		try
		{
			// Any MetaDataException from here turns into a bare PortInfo holding only the port
			// name. This includes a port with zero or several extensibility elements and a failing
			// handler. The binding information is still attached.
			portInfo = buildSupportedPortInfo(port);
		}
		catch (MetaDataException mdex)
		{
			// If this is not a port that we supported, then we continue the building of the
			// service port we do not any port extension specific data, but we need to
			// continue processing and add the binding information for this port.
			portInfo = metadataFactory.createPortInfo(port.getName());
		}
		
		// we need to pick up the bindings for this port.
		if (portInfo != null)
		{
			portInfo.addBindingInfo(buildBindingInfo(port.getBinding()));
		}
		
		return portInfo;
		
	}
	
	/**
	 * Builds the binding information, including the operation
	 * definitions, for a WSDL binding.
	 * @param aBinding the binding object from the WSDL.
	 * @return the populated BindingInfo object.
	 * @throws MetaDataException error if the binding cannot be created .
	 */
	protected BindingInfo buildBindingInfo(Binding  aBinding) throws MetaDataException
	{
		// Go through each operation in the binding, grabbing pertinent info
		// and adding it to the binding information.
		PortType portType = aBinding.getPortType();

		// The binding is named by its local name. The port type's local name is converted to a
		// Java name.
		BindingInfo bindingInfo = metadataFactory.createBindingInfo(
				aBinding.getQName().getLocalPart(),
				XmlUtils.xmlToJavaName(portType.getQName().getLocalPart(), Boolean.TRUE));
		
		// ok, we need to handle the various different type of bindings,
		// this time from the point of view of the binding, not the port.
		if ( handleBindingExtensions(aBinding, bindingInfo) == false)
			return bindingInfo;	// no binding extension was handled, so the
		    				// operations are not processed.
		
		// Load the operations for the binding definition
	    List bindingOperations = aBinding.getBindingOperations();
	    Iterator opIter = bindingOperations.iterator();
		
		while ( opIter.hasNext() ) {
			
			BindingOperation bindingOp = (BindingOperation) opIter.next();
			
			OperationInfo operation = buildOperationInfo(bindingInfo, bindingOp, portType);
			
			//add to our list.
			bindingInfo.addOperation(operation);
		}

		return bindingInfo;
	}
	
	/**
	 * Builds the operation information for a binding operation.
	 * @param aBindingInfo the binding info the operation belongs to.
	 * @param aBindingOperation the binding opertion form the WSDL.
	 * @param aPortType the port type of the binding.
	 * @throws MetaDataException if an error occurrs during the compile.
	 */
	protected OperationInfo buildOperationInfo(	BindingInfo aBindingInfo,
												BindingOperation aBindingOperation,
												PortType aPortType)
													throws MetaDataException
	{
		// Grab operation information for this operation.  We must resolve the
		// three different pieces: the portType, the binding, and the binding
		// extension.
		
		OperationInfo operationInfo = metadataFactory.createOperationInfo();

		// Resolve the operation being bound by its name and save it.
		String bindingOpName = aBindingOperation.getName();
		operationInfo.setName(bindingOpName);
		operationInfo.setBindingInfo(aBindingInfo);

		// There are differerent handlers for different types of binding operations (SOAP,HTTP/GET,HTTP/POST)
		processBindingExtensibilityElements(aBindingOperation, aBindingInfo, operationInfo);
		
		// Retrieve the op name in the port type.
		Operation portTypeOp = aBindingOperation.getOperation();
		// Without the port type operation, no signature can be built. The trailing empty strings
		// fill the message arguments.
		if ( portTypeOp == null )
			throw new MetaDataException( resources.msg("serviceinfobuilder.error.portType.op", bindingOpName, "", ""));
		else
			processPortTypeOp( portTypeOp, operationInfo );

		// This must follow processPortTypeOp, because the handlers are given opInfo.getInput() and
		// getOutput(), which are only set there.
		processBindingOp(aBindingOperation, operationInfo);
		processFaults( portTypeOp, aBindingOperation, operationInfo );
		
		return operationInfo;
	}
	
	/**
	 *	Processes the portType operation and fills in the method
	 *	signature as best we can (via some heuristic methods), using the part information.
	 *	@param portTypeOp the portTypeOperation to process
	 *	@param opInfo the metadata that we are building, will have the
	 *			method signature
	 */
	protected void processPortTypeOp( Operation portTypeOp, OperationInfo opInfo )
		throws MetaDataException
	{
		Input portInput = portTypeOp.getInput();
		if ( portInput != null ) {
			
			Message inputMessage = portInput.getMessage();	

	        // Get the args from the message and put into the input info.
			ArgumentInfo[] inArgs = getArgsFromMessage(inputMessage, opInfo.getStyle());
			InputOutputInfo inputInfo = metadataFactory.createInputOutputInfo(inArgs, true);
			opInfo.setInput(inputInfo);
		}
        
		Output	portOutput = portTypeOp.getOutput();
        if ( portOutput != null ) {
        	
        	Message outputMessage = portOutput.getMessage();
        
	        // Get the args from the Message and put into the output info.
        	ArgumentInfo[] outArgs = getArgsFromMessage(outputMessage, opInfo.getStyle());
        	InputOutputInfo outputInfo = metadataFactory.createInputOutputInfo(outArgs, false);
			opInfo.setOutput(outputInfo);
        }
        
       	// This is null when the parameterOrder attribute is absent. buildMethodArgList accepts
       	// null.
       	List parameterOrder = portTypeOp.getParameterOrdering();
       	
       	buildMethodArgList(opInfo, parameterOrder);
	}
	
	/**
	 *	Builds the method signature for a given operation.
	 *	@param aOperationInfo the operation definition as built so far
	 *	@param aParameterOrder the list of parameter names in proposed argument order.
	 *			this list may be null.
	 */
	protected void buildMethodArgList(OperationInfo aOperationInfo, List aParameterOrder)
		throws MetaDataException
	{
		// Build the return type and argument list. Arguments named in the
        // parameterOrder attribute come first, in that order, followed by the
        // remaining input parts. Input and output parts with the same name and
        // type become in/out arguments. If exactly one output part is left over
        // it is taken as the return value, otherwise the remaining output parts
        // are added as out arguments.

        ArgumentInfo[] inArgs = getInputArgs(aOperationInfo);
        ArgumentInfo[] outArgs = getOutputArgs(aOperationInfo);

        // Map the various args by their part names for search later.
		Map inArgsMap = getArgsMap(inArgs);
		Map outArgsMap = getArgsMap(outArgs);
		
		// Go through the parameter nameorder list and build
		// the signature object (case where input/output arn attached here)
		List signatureArgs = new ArrayList(inArgs.length);
		if ( aParameterOrder != null ) 
		{
			int size = aParameterOrder.size();
			for (int i=0; i<size; i++)
			{
				String paramName = (String) aParameterOrder.get(i);
				// Removing from both maps keeps the later loops from placing this part a second
				// time.
				ArgumentInfo inArg = (ArgumentInfo) inArgsMap.remove(paramName);
				ArgumentInfo outArg = (ArgumentInfo) outArgsMap.remove(paramName);

				if ( inArg != null )
				{
					// For a name listed in parameterOrder, input and output parts that share the
					// name but differ in type are an error. In the loop below, the same case is
					// not an error.
					if ( isInOutParameter(aOperationInfo, inArg, outArg) )
					{
						inArg.setParameterMode(ParameterMode.INOUT);
						outArg.setParameterMode(ParameterMode.INOUT);
					}
					signatureArgs.add( inArg );
				}
				else if ( outArg != null )
				{
					outArg.setParameterMode(ParameterMode.OUT);
					signatureArgs.add( outArg );
				}
				else
					throw new MetaDataException(resources.msg("serviceinfobuilder.error.parm.messagePart", paramName, aOperationInfo.getName()));
			}
		}				
		
		// Now check the input map for the arguments: i.e., those not in the parameter order
		// list
		for ( int i=0; i<inArgs.length; i++ )
		{
			String partName = inArgs[i].getPartName();
			if ( aParameterOrder == null || aParameterOrder.contains(partName) == false)
			{
				ArgumentInfo inArg = (ArgumentInfo) inArgsMap.remove(partName);
				ArgumentInfo outArg = (ArgumentInfo) outArgsMap.remove(partName);

				// Null only when the part was already taken, as with a repeated part name.
				if ( inArg == null )
					throw new MetaDataException( resources.msg("serviceinfobuilder.error.input.notlisted", partName, aOperationInfo.getName()));
				
				if ( outArg != null )
				{
					QName typeName = outArg.getXmlType();
					QName inTypeName = inArg.getXmlType();
					if ( typeName != null && typeName.equals(inTypeName))
					{
						inArg.setParameterMode(ParameterMode.INOUT);
						outArg.setParameterMode(ParameterMode.INOUT);
					}
					else
						outArgsMap.put(partName, outArg);
				}
				signatureArgs.add( inArg );
			}
		}
		
		// Take the return argument.
		ArgumentInfo returnArg = null;
		// Exactly one leftover output part becomes the return value, with its parameter mode left
		// unchanged.
		if ( outArgsMap.size() == 1 )
		{
			returnArg = (ArgumentInfo) outArgsMap.values().iterator().next();
			outArgsMap.remove(returnArg.getPartName());
		}
		else if ( outArgsMap.size() > 1 )
		{
			// Iterates the outArgs array rather than the map, so that OUT arguments keep the
			// message part order.
			for (int i=0; i<outArgs.length; i++ )
			{						
				String outArgName = outArgs[i].getPartName();
				// remove it by partname.
				ArgumentInfo outArg = (ArgumentInfo) outArgsMap.remove(outArgName);
				if ( outArg != null )
				{
					outArg.setParameterMode(ParameterMode.OUT);
					signatureArgs.add(outArg);
				}
			}
		}

		// Every part must end up either in the signature or as the return value.
		Assert.PostCondition(inArgsMap.isEmpty(), "input map not emptied");
		Assert.PostCondition(outArgsMap.isEmpty(), "output map not emptied");
		
		ArgumentInfo[] sigArgs = (ArgumentInfo[]) signatureArgs.toArray(new ArgumentInfo[signatureArgs.size()]);
		aOperationInfo.setMethodArgs(returnArg, sigArgs);
	}

	/**
	 *	Determines whether the arguments represent an in/out java arg
	 */
	protected boolean isInOutParameter(OperationInfo operationInfo, ArgumentInfo inArg, ArgumentInfo outArg)
		throws MetaDataException
	{
		if ( inArg != null && outArg != null )
		{
			QName outArgTypeName = outArg.getXmlType();
			QName inArgTypeName = inArg.getXmlType();
			// A null output type counts as a mismatch and throws.
			if ( outArgTypeName != null && outArgTypeName.equals(inArgTypeName))
				return true;
			else
				throw new MetaDataException( resources.msg("serviceinfobuilder.error.paramorder.inout.notsametype",
						new Object[] {inArg.getPartName(), inArgTypeName, outArgTypeName, operationInfo.getName()}));
		}
		return false;
	}
	

	/**
	 *	Creates a map of arguments, keyed by their assigned part name.
	 *	@param args the arguments to group by name.
	 *	@return the map of the arguments.
	 */
	protected Map getArgsMap( ArgumentInfo[] args )
	{
		// If two arguments share a part name, the last one is kept.
		Map map = CollectionsFactory.createMap(11);
		for ( int i=0; i < args.length; i++ )
			map.put(args[i].getPartName(), args[i]);
		return map;
	}

	/**
	 *	Retrieves the output arguments for the operation from the
	 *	the operation information object.
	 *	@param aOperationInfo the operation info.
	 */
	protected ArgumentInfo[] getOutputArgs(OperationInfo aOperationInfo)
	{
		InputOutputInfo outputInfo = aOperationInfo.getOutput();
		return getInputOutputArgs(outputInfo);
	}

	/**
	 *	Grabs the arguments from an input output info structure,
	 *	else return empty array.
	 */
	protected ArgumentInfo[] getInputOutputArgs(InputOutputInfo Info)
	{
		// The empty case returns the shared zero length NO_ARGS array.
		ArgumentInfo[] outArgs = (Info == null) ? NO_ARGS : Info.getArgs();
		return outArgs;
	}

	/**
	 *	Retrieves the input arguments for the operation from the
	 *	the operation information object.
	 *	@param aOperationInfo the operation info.
	 *	@return the input arguments, or an empty array if there is no input.
	 */
	protected ArgumentInfo[] getInputArgs(OperationInfo aOperationInfo)
	{
		InputOutputInfo inputInfo = aOperationInfo.getInput();
		return getInputOutputArgs(inputInfo);
	}

	/**
	 *	Retrieves the arguments from the WSDL messages within
	 *	the parts defined for the message. This returns an array
	 *	of ArgumentInfo objects, one per message part.
	 *  @param message the message to be parsed.
	 *  @param anOperationStyle the style of the operation.
	 *  @return the resulting array of args for the message.
	 */
	protected ArgumentInfo[] getArgsFromMessage( Message message, Style anOperationStyle )
		throws MetaDataException
	{
		// Parts come back in message order, and that order is the argument order used later.
		List parts = message.getOrderedParts(null);
		ArgumentInfo[] result = new ArgumentInfo[parts.size()];
		for ( int i=0; i<result.length; i++ )
		{
			Part part = (Part) parts.get(i);	
			String partName = part.getName();
			QName messageName = null;
			QName elementName = null;
			QName typeName = null;
			
			// RPC names each argument by its unqualified part name. DOCUMENT with an element part
			// uses the element name and clears elementName. Otherwise messageName stays null.
			if ( anOperationStyle == Style.RPC )
				messageName = new QName("", partName);
				
			elementName = part.getElementName();
			if ( elementName != null ) // ref to an element
			{
				// This either returns a schema or throws, so schema is never null below.
				Schema schema = getSchemaForMessagePartElement(elementName, message);
				XsdElement element = schema.getElement(elementName);
				if ( element == null )
					throw new MetaDataException(
						resources.msg("serviceinfobuilder.error.element.notfound",
								new Object[] {elementName, message.getQName(), part.getName(), definition.getTargetNamespace()}));				
				else
				{
					try
					{
						typeName = getTypeNameForElement(element);
					}
					catch ( SchemaValidityException exp )
					{
						throw new MetaDataException(resources.msg("serviceinfobuilder.error.message.element.type", elementName, exp.getMessage()));
					}
					
					if ( anOperationStyle == Style.DOCUMENT ) 
					{
						messageName = elementName;
						elementName = null;
					}
				}
			}
			else // the details of the type name
			{
				// A part with neither an element nor a type is rejected.
				typeName = part.getTypeName(); 
				if ( typeName == null )
					throw new MetaDataException( resources.msg("serviceinfobuilder.error.message.noparts",  message.getQName() ));
			}

			ArgumentInfo argument = metadataFactory.createArgumentInfo(messageName, elementName, typeName, part.getName() );			
			result[i] = (ArgumentInfo) argument;
		}		
		return result;		
	}

	/**
	 * Refines the operation Input or Output by handing the extensibility
	 * elements of the binding input and output to their extension handlers.
	 **/
	protected void processBindingOp( BindingOperation bindingOp, OperationInfo opDef)
		throws MetaDataException
	{
		BindingInput input = bindingOp.getBindingInput();
		if( input != null )
		{
			List extElements = input.getExtensibilityElements();
			processBindingOpInoutExtension(extElements, opDef.getInput());
		}

		BindingOutput output = bindingOp.getBindingOutput();
		if( output != null )
		{
		  	List extElements = output.getExtensibilityElements();
			processBindingOpInoutExtension(extElements, opDef.getOutput());
		}
	}
	
	/**
	 *	Processes the input/output extension elements for a binding output and
	 *	input element (e.g.: SOAPBody, HTTPPayload, etc.) and populates
	 *	the input/output information with details on the invocation of the input/output.
	 *	@param aExtElements the extension elements for the input/output
	 *	@param anInoutInfo the input/output information object to populate.
	 */
	protected void processBindingOpInoutExtension(List aExtElements, InputOutputInfo anInoutInfo)
		throws MetaDataException
	{
		// A null element list is treated as empty.
		int extCount = aExtElements == null ? 0 : aExtElements.size();
		for (int i=0; i<extCount; i++) {

			// Pull the extensibility element from the list and hand it to
			// the handler registered for it.
			ExtensibilityElement ext = (ExtensibilityElement)aExtElements.get(i);
			ExtensionHandler extHandler = ExtensionHandlerRegistry.getHandler(ext, loggingState);
			extHandler.handleBindingOpInOutExtension( ext, anInoutInfo, loggingState);
		}
	}

	/**
	 *	Processes the extension elements for a binding fault element
	 *	and populates the fault information with them.
	 *	@param aExtElements the extension elements for the fault
	 *	@param aFaultInfo the fault definition
	 */
	protected void processBindingFaultExtension(List aExtElements, FaultInfo aFaultInfo)
			throws MetaDataException
	{
		int extCount = aExtElements == null ? 0 : aExtElements.size();
		for (int i=0; i<extCount; i++) {

			// Pull the extensibility element from the list and hand it to
			// the handler registered for it.
			ExtensibilityElement ext = (ExtensibilityElement)aExtElements.get(i);
			ExtensionHandler extHandler = ExtensionHandlerRegistry.getHandler(ext, loggingState);
			extHandler.handleBindingOpFaultExtension( ext, aFaultInfo, loggingState);
		}
	}
	
	/**
	 *	Processes the faults for an operation and sets
	 *	them on the operation information.
	 *	@param portTypeOp the port type operation declaring the faults.
	 *	@param bindingOp the binding operation binding the faults.
	 *	@param opInfo the operation information to populate.
	 */
	protected void processFaults( Operation portTypeOp, BindingOperation bindingOp, OperationInfo opInfo )
		throws MetaDataException
	{
		Faults opFaults = metadataFactory.createFaults();
		
		Map portFaults = portTypeOp.getFaults();
		Iterator portFaultIterator = portFaults.keySet().iterator();
		Map bindingFaults = bindingOp.getBindingFaults();
		for ( ; portFaultIterator.hasNext(); ) {
			
			// Pull the operation fault name and package it into a fault info structure
			String faultName = (String) portFaultIterator.next();
			if ( faultName == null || faultName.trim().length() == 0 )
				throw  new MetaDataException( resources.msg("serviceinfobuilder.error.no_porttype_fault_name", portTypeOp.getName() ));
			FaultInfo faultInfo = metadataFactory.createFaultInfo();;
			faultInfo.setName(faultName);

			Fault fault = (Fault) portFaults.get(faultName);

			// Pull the binding operation faults matching this fault name
			for (Iterator bindingFaultIterator = bindingFaults.keySet().iterator(); bindingFaultIterator.hasNext(); ) {
				
				String bindingFaultName = (String) bindingFaultIterator.next();
				// An empty binding fault name throws even when it belongs to another fault. This
				// is checked once for every port type fault, and never when the port type declares
				// no faults.
				if ( bindingFaultName == null || bindingFaultName.trim().length() == 0 )
					throw new MetaDataException(resources.msg("serviceinfobuilder.error.no_binding_fault_name", bindingOp.getName(), faultName ));
					
				// Verify that the operation fault name matches the binding operation fault name
				if ( bindingFaultName.equals(faultName)) {

					BindingFault bindingFault = (BindingFault) bindingFaults.get(bindingFaultName);

					List extElements = bindingFault.getExtensibilityElements();			
					try
					{
						// Fault extensions are optional, so a handler failure is ignored. Anything
						// the handler set before it failed stays on faultInfo.
						processBindingFaultExtension(extElements, faultInfo);
					}
					catch ( MetaDataException exp )
					{
						// fault extension is optional.
					} 
				}	
			}	
			// The fault message is processed whether or not a matching binding fault was found.
			processFaultMessage(fault.getMessage(), faultInfo);
			opFaults.addFault(faultInfo);
		}
		opInfo.setFaults(opFaults);
	}
	
	/**
	 *	Processes a fault message and places its details in the fault info.
	 *	@param message the message to process.
	 *	@param faultInfo the fault information to populate.
	 */
	protected void processFaultMessage( Message message, FaultInfo faultInfo )
		throws MetaDataException
	{
		// Only single part fault messages are processed
		Map parts = message.getParts();
		// A fault message with zero or several parts keeps only its name. No part, element, type
		// or class name is set.
		if ( parts.size() == 1 ) {

			Part part = (Part) parts.values().iterator().next();
			faultInfo.setPartName(part.getName());

			QName elementName = part.getElementName();			
			if ( elementName != null ) // ref to an element
			{
				Schema schema = getSchemaForMessagePartElement(elementName, message); 
				XsdElement element = schema.getElement(elementName);
				if ( element == null )
					throw new MetaDataException( resources.msg("serviceinfobuilder.error.element.notfound", 
							new Object[] {elementName, message.getQName(), part.getName(), definition.getTargetNamespace()}));				
				else {

					faultInfo.setElementName(elementName);
					try {

						faultInfo.setTypeName(getTypeNameForElement(element));
					} catch (SchemaValidityException exp) {

						throw new MetaDataException(resources.msg("serviceinfobuilder.error.message.element.type", elementName, exp.getMessage()));
					}
				}
			} else {

				QName typeName = part.getTypeName(); 
				if ( typeName == null )
					throw new MetaDataException( resources.msg("serviceinfobuilder.error.message.noparts",  message.getQName() ));
				else {

					faultInfo.setTypeName(typeName);
					// For a type-based part, the element name is made up from the fault's
					// namespace and the part name.
					faultInfo.setElementName(new QName(faultInfo.getNamespace(), faultInfo.getPartName()));
				}
			}
	
			//----------------------------
			// set the class name (if any)
			//----------------------------
	
			WsdlFaultMappings mappings = wsdlConfig.getFaultMappings();
	
			WsdlSimpleFaultMappings simpleMappings = mappings.getSimpleMappings();
			WsdlSimpleFaultMapping[] simpleMapping = simpleMappings.getSimpleFault();
	
			String messageName = message.getQName().getLocalPart();
	
			// The first mapping whose message equals the message's local name wins. The namespace
			// is not compared.
			for (int i = 0; i < simpleMapping.length; ++i) {
	
				if (StringUtils.stringEquals(simpleMapping[i].getMessage(), messageName)) {
	
					faultInfo.setClassName(simpleMapping[i].getJavaClass());
					break;
				}
			}
		}
	}
	
	/**
	 *	Getter for the schema manager
	 */
	public SchemaManager getSchemaManager()
	{
		return schemaManager;
	}
	
	// ===============================================================================
	// Private methods
	// ===============================================================================

	/**
	 *	Builds the port info for each port and adds it to the service info.
	 */
	private void buildPorts(Map ports, ServiceInfo result)
		throws MetaDataException
	{
		for ( Iterator portIter = ports.keySet().iterator(); portIter.hasNext(); )
		{
			Port port = (Port) ports.get(portIter.next());
			PortInfo portInfo = buildPortInfo(port);
			
			if (portInfo != null)
				result.addPortInfo(portInfo);
		}
	}


	/**
	 *	Returns a Map of services that are processed in this
	 *	definition and in the definitions that it imports. This method
	 *	is an accessor to the recursive method.
	 *	@param definition the definition to process
	 *	@return the map of services defined for the definition.
	 *	@throws MetaDataException problem processing wsdl.
	 */
	private Map getServices(Definition definition) throws MetaDataException
	{
		Map result = new HashMap();
		getServices(definition, result);
		return result;
	}
	
	
	/**
	 * 
	 * 	Determine whether there were any service elements defined in the
	 * 	definition, or its imported definitions recursively and add them
	 * 	to the Map of services passed in.
	 * 	@param definition the definition to process
	 *	@param serviceList a map (Map<QName, Service>) of services.
	 *	@throws MetaDataException an error with the WSDL metadata has occurred.
	 */
	private void getServices(Definition definition, Map serviceList) throws MetaDataException
	{
		// Imported definitions are walked first and the local services are added last. On a QName
		// clash, the importing definition's service therefore replaces the imported one.
		Map imports = definition.getImports();
		if ( imports != null && imports.size() > 0 )
		{
			for (Iterator iter=imports.values().iterator(); iter.hasNext(); )
			{
				// Each import map value is a Vector of Import objects.
				Vector importList = (Vector) iter.next(); 
				for (Iterator vectorIter=importList.iterator(); vectorIter.hasNext(); )
				{
					Import importDef = (Import) vectorIter.next();
					Definition def = importDef.getDefinition();
					// An import whose definition was not loaded is skipped.
					if ( def == null )
					    continue;
					
				    getServices(def,serviceList);
				}
			}
		}
		
		Map localServices = definition.getServices();
		if (localServices != null)
			serviceList.putAll(localServices);
	}
	
	/**
	 *	Sets up the binding operation information by handing the
	 *	extensibility elements of the binding operation to their
	 *	extension handlers.
	 */
	private void processBindingExtensibilityElements(BindingOperation aBindingOperation,
													 BindingInfo aBindingInfo,
										             OperationInfo anOperationInfo)
		throws MetaDataException
	{
		List exts = aBindingOperation.getExtensibilityElements();
		
		for (Iterator iter=exts.iterator(); iter.hasNext(); )
		{
			ExtensibilityElement ext = (ExtensibilityElement) iter.next();
			ExtensionHandler handler = ExtensionHandlerRegistry.getHandler(ext, loggingState);
			handler.handleBindingOperationExtension( aBindingOperation, ext, anOperationInfo, aBindingInfo, loggingState );
		}
	}

	/**
	 * Builds the port info from the extensibility element that is
	 * attached to the port, using the extension handler registered
	 * for that element.
	 * <p><br />
	 * If there are no extensibility elements or more than one
	 * is found, we have an error.
	 * @return the port info built by the extension handler.
	 * @throws MetaDataException the port does not have exactly one extensibility element.
	 */
	private PortInfo buildSupportedPortInfo(Port aPort) throws MetaDataException
	{
		// Retrieve all the extensibility elements contains within the port
		// definition and verify that there is one and only one.
		PortInfo portInfo = null;
		List exts = aPort.getExtensibilityElements();
		// Exactly one extensibility element is required. Zero or several throw, which
		// buildPortInfo turns into a bare PortInfo.
		if (exts == null || exts.size() == 0 ||
			exts.size() > 1)
			throw new MetaDataException(resources.msg("serviceinfobuilder.error.port.no.extensibility", aPort.getName()));

		Iterator iter = exts.iterator();
		while (iter.hasNext())
		{
			ExtensibilityElement ext = (ExtensibilityElement) iter.next();
			ExtensionHandler portExtHandler = ExtensionHandlerRegistry.getHandler(ext, loggingState);
			portInfo = portExtHandler.handlePortExtension(aPort, ext);
		}

		return portInfo;
	}

	/**
	 *	Do the bindings for the binding extensions.
	 *	This method is looking for non-operation elements,
	 *	like what type of binding it is, etc.
	 *	@param aBinding the binding owning the extension
	 *	@param aBindingInfo the bindinginfo to setup.
	 *	@return true if at least one binding extension was handled.
	 *	@throws MetaDataException an extension handler failed. */
	private boolean handleBindingExtensions(Binding aBinding,
											BindingInfo aBindingInfo)
		throws MetaDataException
	{
		List exts = aBinding.getExtensibilityElements();
	
		int handledCount = 0;
		for (Iterator iter=exts.iterator(); iter.hasNext(); )
		{
			ExtensibilityElement ext = (ExtensibilityElement) iter.next();
			ExtensionHandler bindingExtHandler = ExtensionHandlerRegistry.getHandler(ext, loggingState);
			// Every extension is offered to its handler, even after one has already been handled.
			handledCount += bindingExtHandler.handleBindingExtension(aBinding, ext, this.schemaManager, aBindingInfo, loggingState ) ? 1 : 0;
		}
		return handledCount > 0;
	}
 
	/**
	 *	Gets the Schema containing the element identified by the
	 *	name, using the message as part of a meaningful exception
	 * 	message if possible.
	 *	@return the schema
	 *	@throws MetaDataException not found, returns with a metadata exception
	 *			that has the appropriate problem noted.
	 */
	private Schema getSchemaForMessagePartElement(QName name, Message message)
		throws MetaDataException
	{
		// Any exception from the lookup, or a null result, becomes a MetaDataException. The
		// original exception, if there is one, is kept as the cause.
		Schema schema = null;
		Exception ex = null;
		try
		{
			schema = this.schemaManager.getSchema(name.getNamespaceURI());
		}
		catch ( Exception e)
		{
			ex = e;
		}
		finally
		{
			if ( schema == null )
			{
				throw new MetaDataException(
						resources.msg("serviceinfobuilder.error.getschema", 
								name.getNamespaceURI(), 
								name,
								message.getQName()), ex);
			}
		}
		return schema;
	}
			
	/**
	 *	Gets the type name for an element anchored in a message, or Exception
	 *	if the type cannot be determined.
	 */
	private QName getTypeNameForElement(XsdElement xsdElement ) throws SchemaValidityException
	{
		QName elementName = xsdElement.getName();
		QName xmlTypeName;
		try
		{
			// A named type gives its own name. An anonymous type gives the element's name, unless
			// the owning schema already has a type with that name. For example, element {ns}Order
			// with an anonymous type becomes type {ns}Order, or {ns}Order_AnonType if a type
			// {ns}Order exists.
			xmlTypeName = xsdElement.getType().getName();
			if ( xmlTypeName == null )
			{
				if (xsdElement.getOwningSchema().getType(xsdElement.getName()) == null)
					xmlTypeName = xsdElement.getName();
				else
					xmlTypeName = new QName(elementName.getNamespaceURI(),
							elementName.getLocalPart() + "_AnonType");
			}
			return xmlTypeName;
		}
		catch( SchemaValidityException exp )
		{
			// Rethrown unchanged, so callers can wrap it with the element name.
			throw exp;
		}
	}
}
