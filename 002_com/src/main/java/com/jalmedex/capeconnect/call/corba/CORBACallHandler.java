package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.capeconnect.api.call.CallHandler;
import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.corba.naming.ICORBANamingProvider;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.AppManager;
import com.jalmedex.capeconnect.appmanager.data.AppDetails;
import com.jalmedex.capeconnect.appmanager.data.InterfaceDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerInterfaceDetails;
import com.jalmedex.capeconnect.cccall.CCCallRequestImpl;
import com.jalmedex.capeconnect.cccall.CCCallResponseImpl;
import com.jalmedex.capeconnect.wsmanager.WebServiceManager;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.invocation.InvocationResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.exception.NestingException;

/**
 * CORBA Call Handler - processes incoming CORBA call requests
 */
public class CORBACallHandler implements CallHandler {
	private static final String MODULE = "capeconnect.call-corba.CORBACallHandler";

	protected static final Logger logger = LogControl.getLogger(MODULE);


	// The singleton web service manager instance
	private WebServiceManager wsManager;

	// The maximum number of retries. This is applied upon Bad Object reference exceptions.
	private final int MAX_RETRIES = 3;

	// The maximum number of hops. This is applied upon CORBA Forward Requests.
	private final int MAX_HOPS = 5;



	/**
	 * Creates a new instance of CORBACallHandler
	 */
	public CORBACallHandler() {
	}


	/**
	 * Initialise the call handler
	 */
	public void init() throws RuntimeException {
		if ( logger.isDebugEnabled() ) {
			logger.debug( "CORBACallHandler - init" );
		}

		try {
			// wsManager must be set before CORBAHelperRegistry.init uses it, and process() depends
			// on it too, so init must run before any request.
			this.wsManager = WebServiceManager.getInstance();

			// Initialise the registries
			NamingProviderRegistry.init();
			CORBAHelperRegistry.init(wsManager);
		}
		catch (CCException cce) {
			logger.error( "Error initializing CORBA call handler", cce );
			// Registry failures are rethrown unchecked, so the handler fails to start rather than
			// starting half initialised.
			throw new RuntimeException( "Error initializing CORBA call handler: " + cce );
			}
	}


	/**
	 * Shutdown this call handler
	 * @param immediate
	 */
	public void shutdown(boolean immediate) {
	}


	/**
	 * Process a CORBA Call request.
	 * The target object is taken from the first parameter if it is a CORBA object
	 * reference; otherwise it is looked up via the configured naming provider.
	 * @return A WS Call Response
	 * @param request A WS Call Request
	 */
	public WSCallResponse process( WSCallRequest request )
		throws CCException
	{
		final boolean debugEnabled = logger.isDebugEnabled();

		WSCallResponse result = null;

		String targetName = request.getTargetName();
		String appName = request.getApplicationName();
		String interfaceName = request.getInterfaceName();
		AppManager appManager = wsManager.getAppManager();
		// The application, the server for the interface and its interface details must all be
		// configured; a null at any step raises NullPointerException here.
		AppDetails appDetails = appManager.getAppDetails( request.getApplicationName() );
		String serverName = appDetails.getServerForInterface( interfaceName );
		ServerInterfaceDetails serverIfDetails = appDetails.getServerInterfaceDetails( serverName );
		InterfaceDetails interfaceDetails = serverIfDetails.getInterfaceDetails( interfaceName );
		ServerDetails serverDetails = appManager.getServerForApp( appName, interfaceName );

		// A target name on the request takes precedence; the interface's configured target name is
		// only the fallback.
		if ( targetName == null )
		{
			targetName = interfaceDetails.getTargetName();
		}

		if ( debugEnabled )
		{
			logger.debug(
				"app=" + appName +
				" server=" + serverName +
				" interface=" + interfaceName +
				" op=" + ((InvocationRequest)request).getMethodName() +
				" target=" + targetName );
		}

		ICORBACallHelper callHelper = null;
		try
		{
			callHelper = CORBAHelperRegistry.getHelperForInterface(
				appName,
				interfaceName );
		}
		catch ( CCException ccExc )
		{
			logger.error(
				"Error getting call helper  " + request,
				ccExc );
			// A missing helper is reported as an error response, not thrown.
			return new CCCallResponseImpl( request, ccExc );
		}

		org.omg.CORBA.Object targetRequestObject = null;
		// When the first parameter is not a CORBA reference, or there are no parameters, a null is
		// inserted at position 0, so the first position is always the target slot.
		if ( ((InvocationRequest)request).getParameterCount() > 0 )
		{
			try
			{
				targetRequestObject = (org.omg.CORBA.Object)request.getParameter(0).getValueAs( org.omg.CORBA.Object.class );
			}
			catch( CCValueException ccvexc )
			{
				// The parameter isn't a CORBA reference - this regarded as normal operation
				// and will be picked up later on.
				if ( logger.isDebugEnabled() )
				{
					logger.debug(
					"request.getParameter(0).getValueAs( org.omg.CORBA.Object.class );", ccvexc );
				}
				targetRequestObject = null;
			  ((CCCallRequestImpl) request).insertNullParamAtFirst();
			}
		}
		else
		{
			if ( logger.isDebugEnabled() )
			{
				logger.debug(
					"request.getParameterCount() NOT > 0 - assuming a null target reference" );
			}
			targetRequestObject = null;
			((CCCallRequestImpl) request).insertNullParamAtFirst();
		}

		org.omg.CORBA.Object[] corbaObj = null;

		// The first lookup may use cached refs; a retry after a vanished object forces a fresh
		// lookup.
		boolean useCachedRefs = true;

		/* Cater for the situation where a non-persistent object was exported and
		 * exists in the system at the time of the first request, but has since
		 * been un-exported. Provided that it was not passed in as a parameter then
		 * we try to re-lookup the object, i.e. this is only valid when the CORBA object
		 * ref was derived from a lookup rather than being supplied by the service caller.
		 */
		int count = 0;
		// At most MAX_RETRIES (3) attempts. A retry only happens when the reference came from a
		// lookup and _non_existent() reports the object gone. A caller-supplied reference is never
		// re-looked up.
		while ( count < MAX_RETRIES )
		{
			if ( targetRequestObject != null )
			{
				if ( debugEnabled )
				{
					logger.debug(
						"using target object supplied as first parameter : " +
						targetRequestObject );
				}
				// Re-use the corba object supplied as the first parameter
				corbaObj = new org.omg.CORBA.Object[] { targetRequestObject };
			}
			else
			{
				// Perform a lookup - via the configured naming provider
				if ( debugEnabled )
				{
					logger.debug(
							"No object ref in input - doing lookup" );
				}

				try
				{
					corbaObj = lookupCorbaObject(
						serverDetails,
						appDetails,
						interfaceDetails,
						targetName,
						useCachedRefs );
				}
				catch ( CCException ccExc )
				{
					return new CCCallResponseImpl( request, ccExc );
				}
			}

			if ( debugEnabled )
			{
				dumpCorbaObjectDetails( corbaObj );
			}

			// Perform the invocation via a helper class
			try
			{
				// COMM_FAILURE only arrives here after every reference in corbaObj has failed;
				// other errors come back inside the response.
				result = performInvocation( corbaObj, callHelper, request );
			}
			catch ( org.omg.CORBA.COMM_FAILURE commExc )
			{
				result = new CCCallResponseImpl( request,
					CORBAExceptionUtils.extractCORBAExceptionDetails( commExc ) );
				/* If the failure was generated because the object no longer exists,
				 * do the lookup again and retry calling the resulting object.
				 */
				if ( corbaObj != null && targetRequestObject == null && corbaObj[0]._non_existent() )
				{
					// Set the use of cached object refs flag to false so that
					// the lookup is forced to go past the cache
					useCachedRefs = false;
					count++;
					continue;
				}
				else
				{
					// Some other comms problem - bail out
					break;
				}
			}
			// Reached on success, or on an error response that was not a comms failure.
			break;
		}

		if ( debugEnabled )
		{
			logger.debug(
				"result=" + result +
				" request=" + request );
		}
		// An error response when the invocation ended in COMM_FAILURE, whether retries ran out or
		// the failure was not retryable.
		return result;
	}


	// Dump out details of the supplied array of CORBA objects
	private void dumpCorbaObjectDetails( org.omg.CORBA.Object[] corbaObj )
	{
		// corbaObj is never null or empty here, because lookupCorbaObject throws in those cases.
		for ( int i = 0; i<corbaObj.length; i++ )
		{
			logger.debug(
				"CORBA object ref #" + i + ": " +
				"naming class=" + corbaObj[i].getClass().getName() );
		}
	}


	// Look up the target CORBA object via the configured naming provider
	private org.omg.CORBA.Object[] lookupCorbaObject(
		ServerDetails serverDetails,
		AppDetails appDetails,
		InterfaceDetails interfaceDetails,
		String targetName,
		boolean useCachedRefs)
		throws CCException
	{
		// Both provider failures and an empty result are reported as ERROR_LOOKUP_SERVER_OBJECT;
		// this method never returns null or an empty array.
		org.omg.CORBA.Object[] corbaObj = null;

		try
		{
			ICORBANamingProvider namingProvider = getNamingProvider(
				serverDetails,
				appDetails );

			corbaObj = namingProvider.lookup(
				targetName,
				interfaceDetails,
				useCachedRefs );
		}
		catch ( CCException ccExc )
		{
			// ccex is actually a NestingException
			logger.error(
				"Error during object lookup" +
				" targetName=" + targetName +
				" serverDetails=" + serverDetails +
				" appDetails=" + appDetails +
				" interfaceDetails=" + interfaceDetails,
				ccExc );

			// Extract the details from the nested CORBA exception if present
			Throwable nestedError = ((NestingException)ccExc).getNestedException();
			Throwable infoError = ( nestedError != null )
				? CORBAExceptionUtils.extractCORBAExceptionDetails( nestedError )
				: ccExc;

			throw new CCException(
				CCErrorCodeManager.ERROR_LOOKUP_SERVER_OBJECT,
				"Error performing " +
				" lookup of target server object: " + infoError.toString() );
		}

		// Fail if the naming provider returned no object refs
		if ( corbaObj == null || corbaObj.length < 1 )
		{
			logger.warning(
				"No object ref returned by naming provider for " +
				"targetName=" + targetName );

			throw new CCException(
				CCErrorCodeManager.ERROR_LOOKUP_SERVER_OBJECT,
				"Error performing " +
				" lookup of target server object : " +
				"Object not found - name=" + targetName );
		}

		return corbaObj;
	}


	// Get the CORBA naming provider for the specifed app and server details
	private ICORBANamingProvider getNamingProvider( ServerDetails serverDetails, AppDetails appDetails )
		throws CCException
	{
		ICORBANamingProvider namingProvider;
		try
		{
			namingProvider = NamingProviderRegistry.getProvider(
				serverDetails,
				appDetails );
		}
		catch ( CCException cce )
		{
			// CCExceptions pass through unchanged, so only other throwables are wrapped as
			// ERROR_GENERAL.
			throw cce;
		}
		catch ( Throwable error )
		{
			logger.error(
				"Error finding CORBA naming provider", error );

			throw new CCException(
				CCErrorCodeManager.ERROR_GENERAL,
				"Error finding CORBA naming provider " +
				"for serverName=" + serverDetails.getName() +
				" appName=" + appDetails.getName(),
				error );
		}

		return namingProvider;
	}


	// Perform the method invocation and handle forward requests
	private WSCallResponse performInvocation( org.omg.CORBA.Object[] objArray, ICORBACallHelper callHelper, WSCallRequest request )
		throws org.omg.CORBA.COMM_FAILURE
	{
		WSCallResponse response = null;

		// objArray must hold at least one ref. A caller-supplied reference gives a one-element
		// array.
		org.omg.CORBA.Object targetObject = objArray[0];

		int count = 0;
		int hopCount = 0;
		// References are tried in order. COMM_FAILURE or TRANSIENT moves on to the next ref and
		// resets the hop count. ForwardRequest follows forward_reference up to MAX_HOPS (5) per
		// ref. For example, with 2 refs, a TRANSIENT on the first moves to the second, and a
		// TRANSIENT on the second is thrown as COMM_FAILURE.
		while ( count < objArray.length && hopCount < MAX_HOPS )
		{
			// The call helper will convert the input parameters and also the return value
			response = (WSCallResponse)callHelper.invoke(
				targetObject,
				request );

			if ( !((InvocationResponse)response).errorOccurred() )
			{
				// Return the result if no error occurred
				return response;
			}

			// See if the error was caused by a comms failure
			Throwable error = ((InvocationResponse)response).getThrowable();
			if ( error instanceof org.omg.CORBA.COMM_FAILURE )
			{
				if ( count < (objArray.length -1) )
				{
					count++;
					targetObject = objArray[count];
					hopCount = 0;
				}
				else
				{
					// If we've run out of refs, throw the communications failure
					throw (org.omg.CORBA.COMM_FAILURE)error;
				}
			}
			else
			{
				if ( error instanceof org.omg.CORBA.TRANSIENT )
				{
					if ( count < (objArray.length -1) )
					{
						count++;
						targetObject = objArray[count];
						hopCount = 0;
					}
					else
					{
						// If we've run out of refs, throw the communications failure
						throw new org.omg.CORBA.COMM_FAILURE( error.getMessage() );
					}
				}
				else
				{
					if ( error instanceof org.omg.PortableServer.ForwardRequest )
					{
						// Forward request - use the forwarded object reference
						org.omg.PortableServer.ForwardRequest forwardReq = (org.omg.PortableServer.ForwardRequest)error;
						targetObject = forwardReq.forward_reference;
						hopCount++;
						if ( logger.isDebugEnabled() )
						{
							logger.debug(
								"Caught org.omg.PortableServer.ForwardRequest, retrying request to forwarded reference" );
						}
					}
					else
					{
						// Any other error stops at once without trying the remaining refs.
						break;
					}
				}
			}
		}

		// Reached on a non-comms error, or after 5 forwards on one ref; the last error response is
		// converted.
		return CORBAExceptionUtils.extractInvocationError( response );
	}

}
