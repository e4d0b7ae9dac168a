package com.jalmedex.capeconnect.ccmessage;

import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageContext;

/**
 * Factory for creating CC message and message context objects.
 */
public class CCMessageFactory
{
	/**
	 * Only static factory methods are offered, so this class is never instantiated.
	 */
	private CCMessageFactory()
	{
	}
	
	/**
	 * Creates a default message using the default message context implementation instance.
	 *
	 * @return the CC Message object 
	 */
	public static CCMessage createRequestMessage()
	{
		return createRequestMessage(null);
	}

	/**
	 * Creates a default message using the specified message context implementation.
	 *
	 * @param context the message context
	 * @return the CC Message object 
	 */
	public static CCMessage createRequestMessage(CCMessageContext context)
	{
		// A null context is kept as is; the message creates a default context on the first
		// getContext call.
		CCMessage requestMsg = new CCMessageImpl(context);

		return requestMsg;
	}
	
	/**
	 * Creates a reply message for the specified request messages. If the request message is null then
	 * this operation behaves identically to createRequestMessage(). Otherwise the factory creates a new message
	 * context for the reply, based on the context for the specified request.
	 *
	 * @param requestMessage the request message which the reply relates to
	 * @return the CC Message object 
	 */
	public static CCMessage createReplyMessage(CCMessage requestMessage)
	{
		CCMessage replyMsg;
		
		if (requestMessage==null)
		{
			// With no request there is nothing to copy, so protocol, format, principal and session
			// ID stay null.
			replyMsg = new CCMessageImpl();
		}
		else
		{
			// the context implementation decides whether a new context is created
			// or the existing one is reused
			replyMsg = new CCMessageImpl(requestMessage.getContext().newInstance());
			
			// The reply copies the request's protocol, format name, caller principal and session
			// ID. The message text, target URI, target application name and parts are not copied.
			replyMsg.setProtocol(requestMessage.getProtocol());
			replyMsg.setFormatName(requestMessage.getFormatName());
			replyMsg.setCallerPrincipal(requestMessage.getCallerPrincipal());
			replyMsg.setSessionID(requestMessage.getSessionID());
		}
		
		return replyMsg;
	}
	
	/**
	 * Creates and returns a default message context instance.
	 *
	 * @return the message context object 
	 */
	public static CCMessageContext createDefaultContext()
	{
		return new DefaultCCMessageContextImpl();
	}
}
