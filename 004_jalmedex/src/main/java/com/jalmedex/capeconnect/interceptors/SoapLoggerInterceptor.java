/*
 * A JAX-RPC handler that logs SOAP request and response pairs to a log directory for each
 * application after a response is produced. init reads three handler config values. handleResponse
 * parses the response into a CCMessage to learn whether it is a fault, builds the log path from
 * the container module's directories, and may call log. log parses the request stored on the
 * context and passes both contexts, with a message id, to the SoapLogger. handleRequest and
 * handleFault return true without logging.
 */
package com.jalmedex.capeconnect.interceptors;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.soap.impl.SoapParserWriterImpl;
import com.jalmedex.capeconnect.soap.logger.SoapLogControl;
import com.jalmedex.capeconnect.soap.logger.SoapLogger;
import com.jalmedex.capeconnect.soap.saaj.CCSoapMessage;
import com.jalmedex.capeconnect.soap.saaj.CCSoapMessageContext;
import com.jalmedex.capeconnect.wscontainer.ResourceLocationProvider;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.rpc.soap.SOAPFaultException;

public class SoapLoggerInterceptor implements Handler 
{

	private static final Logger logger = LogControl.getLogger(SoapLoggerInterceptor.class);
	/**
	 * Reassigned on every handleResponse call and then read by log, so both run under the
	 * synchronized handleResponse.
	 */
	private SoapLogger errorLogger;
	private static final I18NHelper resources = I18NHelper.getInstance(SoapLoggerInterceptor.class);
	private static final String PROP_ONLY_LOG_ERROR = "only.log.errors";
	private static final String PROP_LOG_ATTACHMENTS = "log.attachments";
	private static final String PROP_WSCONTAINER = "wscontainer.name";
	private static final String LOG_DIR = "log";
	/**
	 * Defaults to logging only fault responses until the handler config overrides it.
	 */
	boolean onlyLogErrors = true;
	boolean logAttachments = false;
	/**
	 * Module name that handleResponse looks up in the application's module registry to find the
	 * public and webservices directories.
	 */
	String wscontainer = "";
	



	public synchronized void init(HandlerInfo theHandlerInfo) 
	{
        if (theHandlerInfo == null) 
        {
            throw new JAXRPCException(resources.msg("soaperrorlog-interceptor.error.init", getClass().getName()));
        }

        // read in the handler config settings
        Map _cfg = theHandlerInfo.getHandlerConfig();
        // An absent key keeps the default; Boolean.valueOf gives true only for "true" in any
        // letter case, and false for any other text.
        String _onlyLogErrorsVal = (String) _cfg.get(PROP_ONLY_LOG_ERROR);
        if (_onlyLogErrorsVal != null) 
        {
        	onlyLogErrors = Boolean.valueOf (_onlyLogErrorsVal).booleanValue();
        }
        String _logAttachmentsVal = (String) _cfg.get(PROP_LOG_ATTACHMENTS);
        if (_logAttachmentsVal != null) 
        {
        	logAttachments = Boolean.valueOf (_logAttachmentsVal).booleanValue();
        }
        // Unlike the two flags, this field is assigned even when the key is absent.
        wscontainer = (String) _cfg.get(PROP_WSCONTAINER);
		
	}

	public void destroy() 
	{
		// do nothing
		
	}

	public boolean handleRequest(MessageContext theMessageContext) throws SOAPFaultException, JAXRPCException 
	{
		return true;
	}

	public synchronized boolean handleResponse(MessageContext theMessageContext) 
	{
		//If this is a capeconnect msg, and onlyLogerrors == true, only log errors
		SOAPMessageContext _responseSoapMsgContext = (SOAPMessageContext) theMessageContext;
		// The response is parsed only so that isFault can be checked below.
		SoapParserWriterImpl parser = new SoapParserWriterImpl();
		CCMessage ccmsg = CCMessageFactory.getInstance().createRequestMessage(null);				
		try 
		{
			parser.soapToMessage(_responseSoapMsgContext, ccmsg);
		} 
		catch (Exception e) 
		{			
			// A parse failure is printed and processing continues with the same ccmsg.
			e.printStackTrace();
		}
		// The application context is carried in the message context under the property "_a_c_".
		ServerApplicationContext _appContext = (ServerApplicationContext) _responseSoapMsgContext.getProperty("_a_c_");
        ResourceLocationProvider locationProvider = (ResourceLocationProvider) _appContext.getModuleRegistry().getModule(wscontainer);
        String publicDirName = locationProvider.getPublicDirectory().getName();
        String webservicesDirName = locationProvider.getWebservicesDirectory().getName();
        // With directory names "public" and "webservices", application "shop" and a "/" separator,
        // this yields "public/webservices/shop/log".
        String _logDir = publicDirName + File.separator + webservicesDirName + File.separator + _appContext.getApplicationName() + File.separator + LOG_DIR;
        errorLogger = SoapLogControl.getLogger(_logDir, 0);
		// Logger settings are applied on each call because the logger is fetched again for every
		// response.
		errorLogger.setDebugEnabled(true);
		if (logAttachments)
		{
			errorLogger.setErrorAttachmentsEnabled(true);
		}
		else
		{
			errorLogger.setErrorAttachmentsEnabled(false);
		}
		// With onlyLogErrors set, non-fault responses are not logged; otherwise every response is
		// logged.
		if (onlyLogErrors)
		{			
			if (ccmsg.isFault())
			{				
				log(_responseSoapMsgContext);
			}
		}
		else
		{
			log(_responseSoapMsgContext);
		}
		return true;
	}

	public boolean handleFault(MessageContext theMessageContext) 
	{
		return true;
	}

	public QName[] getHeaders() 
	{
		return new QName[0];
	}
	
	private void log(SOAPMessageContext aSoapMsgContext)
	{
		// A fresh context wraps the request message so the parser reads the request instead of the
		// response.
		CCSoapMessageContext _requestSoapMsgContext = new CCSoapMessageContext();
        CCSoapMessage _requestSoapMessage = (CCSoapMessage) aSoapMsgContext.getProperty("_m_r_");
        _requestSoapMsgContext.setMessage(_requestSoapMessage);
        SoapParserWriterImpl parser = new SoapParserWriterImpl();
        CCMessage ccmsg = CCMessageFactory.getInstance().createRequestMessage (null);				
		try 
		{
			parser.soapToMessage(_requestSoapMsgContext, ccmsg);
		} 
		catch (Exception e) 
		{			
			e.printStackTrace();
		}
		String _msgId = ccmsg.getMessageID();
		// Requests without an id get a timestamp id, which is also written back into ccmsg.
		if (_msgId == null)
		{
			_msgId = generateUniqueId();
			ccmsg.setMessageID(_msgId);
		}
		try {
			// A logging failure is only printed, so handleResponse still returns true and the
			// response is not blocked.
			errorLogger.logError(_msgId, _requestSoapMsgContext, aSoapMsgContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private String generateUniqueId()
	{		
		// The id is the current time as day, month, two-digit year, hour, minute, second and
		// millisecond, in fields joined by hyphens.
		Format _formatter = new SimpleDateFormat("ddMMyy-HHmmss-SSS");
		long _time = System.currentTimeMillis();
		java.util.Date _date = new java.util.Date(_time);
		String _messageID = _formatter.format(_date);
		return _messageID;		
	}

}
