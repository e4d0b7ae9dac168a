package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.metadata.MethodArg;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import javax.xml.rpc.ParameterMode;

/**
 * Handles the transformations of wscall parameters into actual target invoke values. 
 */
class InvokerHelper
{
	private static final I18NHelper resources = I18NHelper.getInstance(InvokerHelper.class);
	private static final Logger logger = LogControl.getLogger(InvokerHelper.class);

	/**
	 * Extracts the invoke values from the WSCallRequest
	 * @param aCall - the call request
	 * @param aParamTypes - the java types which makeup the signiture of the method being invoked
	 * @return an array of Object values to pass to the method. 
	 * @throws WSCallException
	 */
	public Object[] getInvokeValues(WSCallRequest aCall, Class[] aParamTypes) throws WSCallException
	{
		// Builds one value per method argument, in argument order.
		try
		{
			MethodInfo _methodInfo = aCall.getMethodInfo();
			int _argCount = _methodInfo.getArgCount();
			Object[] _result = new Object[_argCount];
			// aParamTypes must have at least getArgCount() entries; a shorter array fails here and
			// is reported as a WSCallException.
			for (int i=0; i<_argCount; i++)
			{
				MethodArg _methodArg = _methodInfo.getArgument(i);
				Object _wsParmValue;
				// OUT arguments have no request part, so null is passed to getInvokeValue.
				if (_methodArg.getParameterMode() == ParameterMode.OUT)
					_wsParmValue = null; // out args don't have parameters
				else
				{
					// Request parameters are indexed by input part number, which need not match
					// the argument position.
					int _partIndex = _methodArg.getIndexAsInputPart();
					_wsParmValue = aCall.getParameter(_partIndex);
				}
				Object _invokeValue = _methodArg.getInvokeValue(_wsParmValue,aParamTypes[i]);
				_result[i] = _invokeValue;
			}
			return _result;
		}
		catch (WSCallException e)
		{
			// Rethrown unchanged so a WSCallException is not wrapped in a second one.
			throw e;
		}
		catch (Exception e)
		{
			throw new WSCallException(resources.msg("invokerhelper.error.wscallrequest"), e);
		}
	}

	/**
	 * Sets the response using standard metadata based mapping. 
	 * @param aResponse - the response to fill in.
	 * @param aReturnType - the return type for the method being invoked. 
	 * @param aResult - the return value of the method after the invoke call. 
	 * @param aInvokeValues - the array of Object values representing all of the Java 
	 * invoke values. Some if not all of which may be updated after the invoke call.
	 * @throws WSCallException
	 */
	public void setInvokeValues(WSCallResponse aResponse, Class aReturnType, Object aResult, Object[] aInvokeValues) throws WSCallException
	{
		try
		{
			// One-way calls get no parameters at all, not even the return value.
			if (aResponse.getRequest().isOneWay())
				return;
			
			// The return value is added before any output argument, so it is always the first
			// response parameter when present.
			if (aReturnType != void.class)
			{
				aResponse.setHasReturnValue(true);
				aResponse.addParameter(aResult);
			}
			MethodInfo _methodInfo = aResponse.getMethodInfo();
			// Slots are filled by output part index, not by argument position; a slot that no
			// argument fills stays null and is still added.
			Object[] _result = new Object[_methodInfo.getNumberOfOutputArgs()];
			// The message is only built when debug is on, which keeps the loop off the normal
			// path.
			if (logger.isDebugEnabled())
			{
				StringBuffer msg = new StringBuffer(1024);
				msg.append("number of output argumensts: ").append(_result.length);
				msg.append("\nmethodInfo class: ").append(_methodInfo.getClass().getName());
				int _args = _methodInfo.getArgCount();
				for (int i=0; i<_args; i++)
				{
					MethodArg arg = _methodInfo.getArgument(i);
					msg.append("\nARG(").append(arg.getPartName()).append("): ");
					msg.append(arg.getParameterMode());
					msg.append(": inIndex=").append(arg.getIndexAsInputPart());
					msg.append(": outIndex=").append(arg.getIndexAsOutputPart());
				}
				msg.append("\nnumber of invoke values="+aInvokeValues.length);
				logger.debug(msg.toString()); 
			}
			// Assumes aInvokeValues has one entry per method argument, as getInvokeValues
			// produces.
			for (int i=0; i<aInvokeValues.length; i++)
			{
				MethodArg _methodArg = _methodInfo.getArgument(i);
				// Every mode other than IN is returned to the caller, so IN-OUT arguments are
				// included here.
				if (_methodArg.getParameterMode() != ParameterMode.IN)
				{
					Object _outval = _methodArg.getHeldValue(aInvokeValues[i]);
					int _partIndex = _methodArg.getIndexAsOutputPart();
					if (logger.isDebugEnabled())
						logger.debug("Setting output arg for invoke value "+i+" with part index: "+_partIndex);
					// An output part index outside the range of getNumberOfOutputArgs() throws
					// here and is reported as a WSCallException.
					_result[_partIndex] = _outval;
				}
				else
				{
					if (logger.isDebugEnabled())
						logger.debug("skipping IN argument with invoke index="+i);
				}
			}
			for (int j=0; j<_result.length; j++)
			{
				aResponse.addParameter(_result[j]);
			}
		}
		catch (WSCallException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new WSCallException(resources.msg("invokerhelper.error.wscallresponse"), e);
		}
	}

} // end of InvokerHelper
