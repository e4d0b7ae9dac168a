package com.jalmedex.capeconnect.call.ejb;

import com.jalmedex.capeconnect.api.call.CallHandler;
import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.BadRequestException;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.cccall.CCCallResponseImpl;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * Implementation of CallHandler interface for invoking EJB's.
 * <p>
 * @see com.jalmedex.capeconnect.api.call.CallHandler
 */
public class CallHandlerImpl implements CallHandler
{
	private CallHelperRegistry callHelperRegistry;
	protected final Logger logger = LogControl.getLogger(CallHandlerImpl.class.getName());

	//------------------------------------------------------------------------------

	/**
	 * Init CallHandler.
	 */
	public void init() throws java.lang.RuntimeException
	{
		try
		{
			// A CCException while getting the registry is logged and rethrown unchecked, so init
			// fails instead of leaving the registry null.
			callHelperRegistry = CallHelperRegistry.getInstance();
		}
		catch (CCException aException)
		{
			logger.error("in CallHandlerImpl.init()", aException);
			// Only the exception text is passed on; the full cause is logged just above.
			throw new java.lang.RuntimeException( aException.toString() );
		}
	}


	/**
	 * shutdown CallHandler.
	 */
	 public void shutdown(boolean immediate)
	 {
		// Nothing to do.
	 }

	//------------------------------------------------------------------------------

	/**
	 * Does this CallHandler support this request ?
	 * Currently the CallHandlerImpl accepts all calls.
	 *
	 * @param aRequest the call request to check if we will handle.
	 * @see com.jalmedex.capeconnect.api.call.CallHandler
	 */
	public boolean accepts(WSCallRequest aRequest)
	{
		return true;
	}


	/**
	 * process given request
	 *
	 * @param aRequest the request to process
	 * @see com.jalmedex.capeconnect.api.call.CallHandler
	 */
	public WSCallResponse process(WSCallRequest aRequest) throws CCException
	{
		WSCallResponse result	= null;

		if (logger.isDebugEnabled())
		{
				// Built only when debug logging is on, so the string concatenation costs nothing
				// otherwise.
				logger.debug("app=" + aRequest.getApplicationName() +
										" interface=" + aRequest.getInterfaceName() +
										" op=" + ((InvocationRequest) aRequest).getMethodName());
		}

		try
		{
			// 1. Lookup the call helper to use for this request.
			//
			CallHelper callHelper = lookupHelper( aRequest );
			// A null helper is reported as a BadRequestException, which the catch below turns into
			// an error response like any other failure.
			if (callHelper == null)
			{
				throw new BadRequestException("No call helper for request "+aRequest);
			}

			// 2. Ask the helper to invoke the method.
			//
			Object resultObj = callHelper.invoke(aRequest);
			if (logger.isDebugEnabled())
			{
				logger.debug("ccl="+Thread.currentThread().getContextClassLoader()+
                                     " response class=" + resultObj.getClass().getName()+
                                     " response cl="+resultObj.getClass().getClassLoader()+
                                     " request cl="+aRequest.getClass().getClassLoader());
			}

			// The helper returns an InvocationResponse; this cast assumes it is also a
			// WSCallResponse, and a ClassCastException lands in the catch below.
			result = (WSCallResponse) resultObj;
		}
		catch (Throwable error)
		{
			// Every failure inside the try, Errors included, is logged and returned as a response
			// carrying the throwable, not thrown.
			logger.error("during call "+aRequest, error);

			// Return the exception in the call response.
			//
			result =  new CCCallResponseImpl(aRequest, error);
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("result="+result+" request="+aRequest);
		}
		return result;
	}


	private CallHelper lookupHelper(WSCallRequest aRequest) throws CCException
	{
		String _appName		= aRequest.getApplicationName();
		String _intfName	= aRequest.getInterfaceName();
		try
		{
			// Find a call helper to use for this app name and bean name
			//
			CallHelper callHelper = callHelperRegistry.getHelperForBean(_appName, _intfName);
			return callHelper;
		}
		catch (CCException cce)
		{
			// CCExceptions pass through unchanged so their error code is kept; anything else is
			// wrapped with ERROR_GENERAL and the app and bean names.
			throw cce;
		}
		catch (Throwable error)
		{
			logger.error("finding EJB call helper", error);
			throw new CCException(
					CCErrorCodeManager.ERROR_GENERAL,
					"Error finding helper for appName="+_appName+" ejbName="+_intfName,
					error);
		}
	}

}
