/*
 * Pass-through XmlInterceptor that hands back the inbound request and the outbound reply
 * unchanged. It only logs, at debug level, the application name and the message protocol.
 */
package com.jalmedex.capeconnect.message;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.interceptor.XmlInterceptor;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

public class ExampleXmlInterceptor implements XmlInterceptor

	{

		private final static String MODULE="ExampleXmlInterceptor";
		private final static Logger logger=LogControl.getLogger(MODULE);
		
		public ExampleXmlInterceptor()
			{
			// Each log call is guarded by isDebugEnabled, so the message string is built only when
			// debug output is on.
			if (logger.isDebugEnabled())
				logger.debug("Instance created : "+this);
			}
	
		/**
		 * The fixed name matches MODULE and appears in the log lines below.
		 */
		public String getName()
			{
			return "ExampleXmlInterceptor";
			}
	
		public CCMessage inbound(String appName, CCMessage request) throws CCException
			{
			if (logger.isDebugEnabled())
				logger.debug("Interceptor "+getName()+" appName="+appName+" inbound : "+request.getProtocol()+" protocol message");
			return request;
			}
	
		public CCMessage outbound(String appName, CCMessage request, CCMessage reply) throws CCException
			{
			// The outbound log reports the reply's protocol rather than the request's, so reply
			// must be non-null whenever debug is on.
			if (logger.isDebugEnabled())
				logger.debug("Interceptor "+getName()+" appName="+appName+" outbound : "+reply.getProtocol()+" protocol message");
			return reply;
			}
		
	}
