/*
 * Serves one incoming transport request by turning it into a message, passing it to a message
 * processor, and writing the processor's answer back through the same reader-writer. Each call to
 * handle runs inside a freshly reset per-thread call context, which is reset again afterwards.
 * Each call can also be timed under a debug flag named after the handler.
 */
package com.jalmedex.capeconnect.transport;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.perf.timers.Timer;
import com.jalmedex.perf.timers.TimerManager;
import com.jalmedex.utils.assertion.Assert;

public class TransportHandlerImpl implements TransportHandler
{
	private final DebugFlag TIMING;
	private final String name;
	private final CCMessageProcessor messageProcessor;
	private final TransportManager transportMgr;

	public TransportHandlerImpl(String aName,
							CCMessageProcessor aMessageProcessor,
							TransportManager aManager)
	{
		Assert.PreCondition(aMessageProcessor!=null,"CCMessageProcessor must not be null");
		Assert.PreCondition(aManager!=null,"TransportManager must not be null");

		name=aName;
		messageProcessor=aMessageProcessor;
		transportMgr=aManager;

		// For the name "web" the flag is
		// "timers.com.jalmedex.capeconnect.transport.TransportHandlerImpl.web", so timing can be
		// switched on per handler.
		String _module = new StringBuffer().append(TransportHandlerImpl.class.getName()).append(".").append(aName).toString();
		TIMING = DebugControl.getDebugFlag(new StringBuffer().append("timers.").append(_module).toString());
	}

	public String getName()
	{
		return name;
	}

	public Object getImplementation()
	{
		return messageProcessor;
	}

	public void handle(TransportReaderWriter aReaderWriter)
	{		
		Timer timer = null;
		if(TIMING.isActive())
		{
			timer = TimerManager.start("TransportHandlerImpl.handle");
		}
		CCMessage _requestMsg = null;
		CCMessage _responseMsg = null;
		try
		{
			_requestMsg=CCMessageFactory.getInstance().createRequestMessage(null);
			
			// get current CallContext and attach to new CCMessage
			// this context should be per thread, and also cleared down
			// in between requests, to avoid context being reused
			CallContext _callCtx=CallContextFactory.resetCurrentContext();
			_requestMsg.setCallContext(_callCtx);

			aReaderWriter.requestToMessage(_requestMsg);
			_responseMsg=messageProcessor.process(_requestMsg);
			aReaderWriter.messageToResponse(_responseMsg);
		}
	
		catch (TransportException aTransportException)
		{
			// If reading or processing failed, _responseMsg is still null here. Only
			// TransportException is caught; other exceptions leave the method after the finally
			// block runs.
			aReaderWriter.errorToResponse(aTransportException,_responseMsg,_requestMsg);
		}
		finally
		{
			if(timer != null) { TimerManager.stop(timer); }
			//
			// remove current call context, don't leak anywhere...
			//
			CallContextFactory.resetCurrentContext();
		}
	}

	public EndpointProvider getEndpointProvider()
	{
		// The transport manager serves as the EndpointProvider handed to callers.
		return transportMgr;
	}
}//end class
