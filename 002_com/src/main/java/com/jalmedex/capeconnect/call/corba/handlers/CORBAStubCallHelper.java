package com.jalmedex.capeconnect.call.corba.handlers;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.capeconnect.call.corba.ICORBACallHelper;
import com.jalmedex.capeconnect.cccall.CCCallResponseImpl;
import com.jalmedex.capeconnect.wsmanager.WebServiceManager;
import com.jalmedex.capeconnect.wsmanager.data.WSMessagePartNames;
import com.jalmedex.capeconnect.wsmanager.data.WSPortTypeOperation;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.corbastubs.api.CorbaStubException;
import com.jalmedex.corbastubs.stubs.CorbaStubHolder;
import com.jalmedex.corbastubs.stubs.CorbaStubImpl;
import com.jalmedex.invocation.AnyValue;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.invocation.InvocationResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.exception.NestingException;
import com.orbware.config.BaseConfigHandler;
import com.orbware.config.properties.ConfigProperties;

import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

/**
 * ==================================================================================
 * In this CORBA M/W in stubs,
 * operation call will always be in the form of:
 *    <code>public {optional return type] operationName (Object param1, Object param1....ObjectN);
 * </code> 
 * Note as all types will not be modeled to the Java types from their IDL types I
 * don't want to be forced to wrap all parameters in CCValues, so will accept Objects
 * 
 * In terms of mapping the CORBA methods to WSDL operations
 * <br/>
 * The mapping is done by checking if the function names (both wsdl and corba) have the general format:
 * <ul>
 * 		<li>atleast contain:</li> 
 * 		<li>methodName - something descriptive to the web service operation</li>
 * 		<li>methodNS - a namespace that can be associated with the method name.</li>
 * 	</ul>
 * Method Mapping occurs as follows:
 * <ul>
 * 		<li>all CORBA methods are processed and compared to the WSDL methods</li>
 * 		<li>If the there is no match in the namespace URI then only the method name will be considred, 
 * 		having a matched the first.  NOTE the WSDL method names may not have more than 1 
 * 		operation name if the namespace is omitted or matched the mapping will fail,</li>
 * 		<li>if we get a match then the computed method will be bound to the stub.</li>
 * 	</ul>
 * 
 * ==================================================================================
*/
public class CORBAStubCallHelper
extends CorbaStubImpl
	implements ICORBACallHelper
{
	
	/**
	 * The MODULE name.
	 */
	protected final static String MODULE = "capeconnect.call-corba.CORBAStubCallHelper";
	/**
	 * The logger.
	 */
	protected final static Logger logger = LogControl.getLogger(MODULE);
	
	public final static String KEY_SINGLETON = "singleton";
	/**
	 * Indicates whether or not this class is a singleton.
	 */
	protected boolean singleton = false;
	/**
	 * Config properties object.
	 */
	protected Properties configProps;
	/**
	 * The stub name to load.
	 */
	protected String stubName;
	/**
	 * The loader.
	 */
	protected ClassLoader loader;
	/**
	 * WebService Manager instance reference.
	 */
	private WebServiceManager wsManager;
	
	/**
	 * The UNSET_VALUE constant.
	 */
	private static final Object UNSET_VALUE = new Object();
	
	/**
	 * Getter prefix.
	 */
	private final static String GETTER_PREFIX = "get_attribute_";
	/**
	 * Setter prefix.
	 */
	private final static String SETTER_PREFIX = "set_attribute_";
	
	/**
	 * Initialises an 'empty' state class.
	 * 
	 * @param stubClass			the name of the <code>Stub</code> class
	 * @param loader			the class loader, for resolving the stub class
	 */
	public CORBAStubCallHelper(final String stubClass, final ClassLoader loader) 
	{
		super();
		this.stubName	= stubClass;
		this.loader		= loader;
		// The manager is fetched once here and reused for every port type and message part lookup.
		wsManager		= WebServiceManager.getInstance();
	}
	
	/**
	 * Initialise method.
	 * @param serverDetails the server details holding the config properties, may be null
	 */
	public void init(ServerDetails serverDetails) throws CCException 
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Initializing CORBAStubCallHandler with serverDetails=" + serverDetails);
		}
		// With no server details, configProps stays null and singleton keeps its default of false.
		if (serverDetails != null)
		{
			configProps	= serverDetails.getConfigProperties();
			parseConfigProperties(configProps);
		}
		
		try
		{
			//
			// Init the Stub.
			//
			init(stubName, loader);
		}
		catch (CorbaStubException corbaStubExc)
		{
			// The stub exception is treated as a NestingException, and the message wording is
			// chosen from the type of its nested cause.
			final Throwable t = ((NestingException)corbaStubExc).getNestedException();
			String msg;
			if (t instanceof ClassNotFoundException)
			{
				msg = "unable to locate";
			}
			else if (t instanceof InstantiationException)
			{
				msg = "unable to instantiate";
			}
			else if (t instanceof IllegalAccessException)
			{
				msg = "class or initializer not accessible for";
			}
			else if (t instanceof ExceptionInInitializerError)
			{
				msg = "exception thrown in initialization of object for";
			}
			else if (t instanceof SecurityException)
			{
				msg = "no permission to create instance of";
			}
			else
			{
				msg = "error initialising";
			}

			// The cause is kept on the new exception and logged before it is thrown, so the caller
			// gets a CCException with the object-creation error code.
			final CCException newExc = new CCException(CCErrorCodeManager.ERROR_OBJECT_CREATION, 
						msg + " CORBA call helper class, " + t.getMessage(), t);
			logger.error("during call helper initialisation", newExc);
			throw newExc;
		}
	}
	
	/**
	 * Parses the config properties specified. 
	 * @param props The config properties specified for this call handler.
	 */
	public void parseConfigProperties(Properties props) 
	{
		// This returns early when no properties are stored on this instance, leaving singleton
		// false.
		if (configProps == null)
		{
			return;
		}

		ConfigProperties cfgProps = new ConfigProperties(props);
		singleton = cfgProps.getBoolean(KEY_SINGLETON, false);
	}
	
	
	/**
	 * Looks up the WSDL port type operation for the given application and method.
	 * @param appName
	 * @param methodName
	 * @param methodNS
	 * @return Returns the WSPortTypeOperation object resolved from the 
	 * arguments passed in.
	 */
	protected WSPortTypeOperation getPortTypeOperationDetails(
			final String appName, final String methodName, final String methodNS) 
	throws CCException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("WSDL port type lookup based on following information" +
					"appname:  " + appName +
					"methodName:  " + methodName +
					"methodNS: " + methodNS);
		}
		WSPortTypeOperation portTypeOperation = wsManager.getWSPortTypeOperation(
				appName, methodName, methodNS);
		if (portTypeOperation == null) 
		{
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
				"No configured WSDL portType found for  application name " + 
				"\"" + appName + "\"" + ", methodName " + "\"" + methodName + "\","
				+ "and methodNS " + "\"" + methodNS + "\"");
		}
		else 
		{
			return portTypeOperation;
		}
	}
	
	/**
	 * Performs actual call to stub.
	 * @param obj The <code>org.omg.CORBA.Object</code> invocation will take place on.
	 * @param request The request object.
	 * @return Returns the <code>InvocationResponse</code> object representing 
	 * the response from the call or any error incurred.
	 */
	protected InvocationResponse callStub(org.omg.CORBA.Object obj, InvocationRequest request) 
	{
		InvocationResponse response = request.createResponse();
		try
		{
			String methodNameInMessage = request.getMethodName();
			// The prefix is stripped only for the Java method lookup. The port type lookup below
			// still uses the name exactly as it appears in the message.
			String realMethodName = this.removeWsdlMethodPrefix(methodNameInMessage);
			WSCallRequest wsRequest = (request instanceof WSCallRequest) ? (WSCallRequest)request : null;
			String appName = wsRequest.getApplicationName();
			String methodNS = wsRequest.getURI().getNamespaceUri();
			
			WSPortTypeOperation portTypeOperationDetails = 
					this.getPortTypeOperationDetails(appName, methodNameInMessage, methodNS);
			
			//
			// Prepare the argument list, and bind to the response object.
			//
			WSMessagePartNames inputMessageParts = 
				wsManager.getWSMessagePartNames(appName, portTypeOperationDetails.getInputMessage());
			WSMessagePartNames outputMessageParts = 
				wsManager.getWSMessagePartNames(appName, portTypeOperationDetails.getOutputMessage());

			//
			// Get all arguments in order for calling as java args. 
			// Note the current internal representation of CapeConnect calls does not 
			// support marking of args as In/Out/InOut, so these are not able to be given 
			// even though would be nice to map these values back to the holders when they 
			// come back as return values
			// 
			Object [] args = getArgs(appName, realMethodName, portTypeOperationDetails, 
					inputMessageParts, outputMessageParts, wsRequest);
			
			//
			// Invoke the call.
			// result is an object with the return value followed by any In/Out params
			// in the order they were defined in the operation
			//
			Object[] result = invoke(obj, realMethodName, args);
			
			// result[0] is the return value, and result[1..] are the in/out parameters in
			// operation order.
			if (result.length > 0) 
			{
				// set return value if any (omit if null return and no [in/out] params)
				if (result[0] != null || result.length > 1)
				{
					((AnyValue)response).setObjectValue(result[0]);
				}

				// set each [in/out] param as an out parameter in the response object
				String[] outnames = outputMessageParts.getWSMessagePartNames();
				// Part names are used only when the output message has exactly one name per result
				// slot, so that outnames[i] lines up with result[i]. With three names and three
				// results, out parameters 0 and 1 are named outnames[1] and outnames[2].
				boolean usenames = (outnames != null &&
						outnames.length > 0 && outnames.length == result.length);
				
				if (!usenames && outnames != null && outnames.length > 0) 
				{
					logger.warning("number of out parameters returned from " +
							realMethodName +
							" [" + (result.length-1) + "] does not match the " +
							"number defined in the output (WSDL) message for " +
							"this operation " + "[" + (outnames.length-1) + "].");
				}

				// Out parameter indexes are zero-based and exclude the return value, hence i - 1.
				for (int i = 1; i < result.length; i++) 
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("setting out param [" + (i-1) +  
									((usenames) ? ":" + outnames[i] : "") +
									"]: " + result[i]);
					}
					Object outparam = (usenames)
						? CCValueFactory.getCCValue(outnames[i], result[i])
						: result[i];
					
					((CCCallResponseImpl)response).setOutParameter(i - 1, outparam); 
				}

			}
		}
		catch (CorbaStubException stubError) 
		{
			// The nested cause is stored so the response carries the underlying failure rather
			// than the stub wrapper.
			response.setThrowable(((NestingException)stubError).getNestedException());
		} 
		catch (Throwable t) 
		{
			// Every failure after the response is created is recorded on the response, so callers
			// inspect the response instead of catching.
			response.setThrowable(t);
		}
		return response;
	}
	
	/**
	 * Prepares arguments as required for the Java method call, using type info 
	 * from the mapped CORBA operation
	 * 
	 * @param appName				name of application that implements the service
	 * @param realMethodName		CORBA method name (without WSDL method prefix)
	 * @param portOperation			wsdl->corba mapping
	 * @param inputMessageParts		part names of the input message
	 * @param outputMessageParts	part names of the output message
	 * @param request				the original CapeConnect WS call request message
	 * 
	 * @return an array of (Java) arguments for the CORBA method 
	 * 
	 * @throws CorbaStubException	if problem creating holders
	 * @throws CCException 			if config error
	 */
	protected Object[] getArgs(
			final String appName,
			final String realMethodName,
			final WSPortTypeOperation portOperation,
			final WSMessagePartNames inputMessageParts,
			final WSMessagePartNames outputMessageParts,
			final WSCallRequest request
			) 
	throws CorbaStubException, CCValueException, CCException
	{
		
		boolean debugFlag = logger.isDebugEnabled();
		
		//
		// Method call mapping.
		//
		String[] wsParamList = portOperation.getParameterOrder();
		
		//
		// Create an array of arguments, assume idl (wsdl) -> java (param list)
		// is 1:1 mapping of the arguments (with the exception of one arg for
		// interface name in both)
		// 
		int argCount = wsParamList.length - 1;
		// The first entry of the parameter order is dropped because it stands for the interface
		// name, not a Java argument. An empty order returns null rather than an empty array. An
		// order of three names gives argCount 2 and keeps the last two names.
		if (argCount < 0) {
			// OK, no args/params for this method
			return null;
		} else
		if (argCount > 0) {
			// Chop the first one off
			String[] newParamList = new String[argCount];
			System.arraycopy(wsParamList, 1, newParamList, 0, argCount);
			wsParamList = newParamList;
		}

		int callCount = request.getParameterCount();
		
		if(debugFlag) {
			logger.debug("request count is  "+callCount);
			logger.debug("argCount will be is " +argCount);
		}
		
		// find the target method by name and arg count
		Method method = getMethod(realMethodName, argCount);

		// single index array of the arg types for the java method
		Class[] paramTypes = method.getParameterTypes();
		// an array of CORBA args (holders etc)
		Object[] args = new Object[argCount];  // list of corba java args

		// for each argument, ok - currently convert using CCValue and then JavaType
		Object value = null;
		// The request position starts at 1 and advances only for in and in/out parameters, so
		// out-only parameters use no request slot. For (in a, out b, in c), a and c are read from
		// request positions 1 and 2.
		int callIndex = 1;
		
		for (int i = 0; i < argCount; i++) 
		{
			String paramName = wsParamList[i];  // name of arg, for matching with input/output message parts
			Class paramType = paramTypes[i];
			value = null;
			boolean paramIsInput = inputMessageParts.containsPartName(paramName);
			boolean paramIsOutput = outputMessageParts.containsPartName(paramName);

			if (request != null) 
			{
				if (paramIsInput && !paramIsOutput) 
				{
					// an 'in' parameter
					if (debugFlag)
					{
						logger.debug("An in parameter " + paramName);
					}
					// get the arg value back from the request
					value = UNSET_VALUE;
					// native types won't appear as CCValues
					CCValue arg = (CCValue)request.getParameter(callIndex++);
					// UNSET_VALUE marks "no direct value taken yet", which is different from a
					// real null. A null request parameter passes null through with no conversion.
					if(arg == null){
						value = null;
					}
					else {
						// Interface-typed parameters take the raw value without checking its Java
						// type. Other types take it raw only when the value's Java type is
						// assignable to the parameter type.
						boolean isInterface = paramType.isInterface();
						boolean assignable = false;
						
						if (!isInterface) 
						{
							Class cls = arg.getJavaType();
							assignable = (cls != null && paramType.isAssignableFrom(cls));
						}
						if (isInterface || assignable)
						{
							value = arg.getValue();
						}
					}
					
					// Conversion through getValueAs runs only when the value could not be used as
					// it stands.
					if (value == UNSET_VALUE)
					{
						// convert
						value = arg.getValueAs (paramType);
					}
				} 
				else 
				if (paramIsInput && paramIsOutput) 
				{
					// an 'in/out' parameter
					if (debugFlag)
					{
						logger.debug("An inout parameter " + paramName);
					}
					
					// native types won't appear as CCValues
					CCValue arg = (CCValue)request.getParameter(callIndex++);
					if (arg == null)
					{
						value = null;
					}
					
					// For a holder parameter the value is converted to the held type, not to the
					// holder class itself.
					if (CorbaStubHolder.isHolder(paramType))
					{
						paramType = CorbaStubHolder.getValueType(paramType);
					}
					
					// convert arg value to the expected type
					if (arg != null)
					{
						value = arg.getValueAs(paramType);
					}
				}
				else
				if (!paramIsInput && paramIsOutput)
				{
					// an 'out' parameter
					if (debugFlag)
					{
						logger.debug("An out parameter " + paramName);
					}
					
					if (CorbaStubHolder.isHolder(paramType))
					{
						// just create default holder value
						value = null;
					}
					
				}
				else
				{
					logger.warning("Unexpected metadata combination: paramIndex=" + i + 
							" paramName=" + paramName + " paramType=" + paramType +
							" paramIsInput=" + paramIsInput + 
							" paramIsOutput=" + paramIsOutput);
				}
			
			} 
			else 
			{
				// list of java objects - supplied by the proxy, use directly
				value = request.getObjectParameter(i+1);
				
				// A CCValue is unwrapped to its plain Java value before being passed to the
				// method.
				if (value instanceof CCValue) 
				{
					// value will be CCValue if user created this request themselves
					// change to be a java object
					value = ((CCValue)value).getValue();
				}
				else
				if ( (value != null) && (value instanceof Object)) 
				{
					//may need to convert if the type is not a match anyway
					Class cls = value.getClass();
					// A value whose class does not fit the parameter type is converted through a
					// CCValue wrapper.
					if (cls == null || !paramTypes[i].isAssignableFrom(cls)) 
					{
						if (debugFlag)
						{
							// delegate to the CCValue helper
							logger.debug("using CCValue as helper to convert type "
							 +value.getClass().getName() +" to type "
							 +paramTypes[i].getName());
						}
						value = CCValueFactory.getCCValue(value).getValueAs(paramTypes[i]);
					}
				}
			}
			// add the java object (IIOP stub, string, holder etc) to the list of args
			args[i] = value;
			if(debugFlag) {
				// For a null argument the declared parameter type is logged instead of a runtime
				// class.
				logger.debug ("ADDING ARG: type=" + ((args[i]==null) ? paramType.getName() : args[i].getClass().getName()) + 
					", value=" + args[i]);
			}
		}
		return args;
	}

	/**
	 * Utility method to remove the WSDL attribute accessor prefix
	 * ("get_attribute_" or "set_attribute_"), other wise its really
	 * hard to match operations to methods between the IDL and the WSDL.
	 * 
	 * @param name the operation name from the request message
	 * @return the method name without the prefix
	 */
	private String removeWsdlMethodPrefix(String name)
	{
		// handle corba mapping for get/set operations for attributes
		if (name.startsWith(GETTER_PREFIX)) {
			// At most one prefix is removed, and the getter prefix is checked first. For example,
			// "get_attribute_colour" becomes "colour".
			name = name.substring(GETTER_PREFIX.length());
		} else if (name.startsWith(SETTER_PREFIX)) {
			name = name.substring(SETTER_PREFIX.length());
		}
		if (logger.isDebugEnabled())
		{
			logger.debug("method name for this request is: " + name);
		}
		return name;
	}
	
	/**
	 * Calls the stub in a privileged block, with the stub class loader
	 * set as the thread context class loader for the duration of the call.
	 */
	public InvocationResponse invoke(org.omg.CORBA.Object obj, final InvocationRequest request) 
	{
		// The stub call runs inside doPrivileged, so class loading and the remote call are checked
		// against this code's own permissions.
		InvocationResponse response = (InvocationResponse) AccessController.doPrivileged(
			new PrivilegedAction() {
				public Object run() {
					InvocationResponse result;
	
					final Thread currentThread = Thread.currentThread();
					final ClassLoader oldLoader = currentThread.getContextClassLoader();
					try {
						// invoke the service using the stub classloader
						// (the stub may load additional classes)
						currentThread.setContextClassLoader(loader);
						result = callStub(obj, request);
					} finally {
						// The previous context loader is restored in finally, so the thread keeps
						// the stub loader only for the duration of the call, even when the call
						// fails.
						currentThread.setContextClassLoader(oldLoader);
					}
					return result;
				}
			});
	
		return response;
	}
}
