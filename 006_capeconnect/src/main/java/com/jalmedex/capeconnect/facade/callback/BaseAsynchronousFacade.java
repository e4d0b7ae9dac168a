/*
 * Provides shared plumbing for facades that answer requests asynchronously through callbacks. A
 * subclass calls init with the server application context, which binds the default correlation
 * table and reads the callback settings. storeCorrelationEntry then records, under a request id,
 * where and how the later reply must be delivered. The reply address comes from the reverse-path
 * via element of the current SOAP request's routing header. Outgoing calls are built by
 * argsToCall, which derives argument metadata from each argument's runtime class, and are sent
 * through an invoker factory created lazily from a configured class name.
 */
package com.jalmedex.capeconnect.facade.callback;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.correlation.CorrelationTableManager;
import com.jalmedex.capeconnect.application.correlation.ICorrelationTable;
import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataFactory;
import com.jalmedex.capeconnect.application.metadata.MethodArg;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.asynch.AsynchCallInvokerFactory;
import com.jalmedex.capeconnect.wscall.impl.WSCallRequestImpl;
import com.jalmedex.capeconnect.wscontainer.callback.CorrelationRecord;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.exception.JAXRPCExceptionImpl;

import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ServiceException;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

/**
 * This class provides common services for Synchronous and Asynchronous calls. 
 */

public abstract class BaseAsynchronousFacade
{
	/**
	 * Prefix, namespace and local names of the routing header elements; getViaValue combines the
	 * prefix and namespace with path, rev and via to walk the header.
	 */
	public static final String ROUTING_HEADER_ELEMENT_PREFIX = "wsrp";
	public static final String ROUTING_HEADER_ELEMENT_NS = "http://schemas.xmlsoap.org/rp";
	public static final String ROUTING_HEADER_ELEMENT_NAME = "path";
	public static final String ROUTING_HEADER_REV_ELEMENT_NAME = "rev";
	public static final String ROUTING_HEADER_VIA_ELEMENT_NAME = "via";
	public static final String ROUTING_HEADER_ID_ELEMENT_NAME = "id";
	public static final String ROUTING_HEADER_RELATES_TO_ELEMENT_NAME = "relatesTo";

	/**
	 * Protected so subclasses log under the same category as this base class.
	 */
	protected static final Logger logger = LogControl.getLogger(BaseAsynchronousFacade.class);
	private static final I18NHelper resources = I18NHelper.getInstance(BaseAsynchronousFacade.class);

	/**
	 * Set by init; storeCorrelationEntry writes to it, so init must have run before any entry is
	 * stored.
	 */
	private ICorrelationTable correlationTable;
	/** The module registry name of the correlation table manager. */
	private static final String PROP_CORRELATIONMGR_NAME = "CorrelationTableManager";
	private String cbInterfaceName;
	private String cbMethodName;
	private String cbFaultMethodName;
	private String cbApplicationName;
    private String factoryImplName;
    private AsynchCallInvokerFactory factory;
	private int id;
	/**
	 * Set only after every lookup and parameter read has succeeded, so a failed init leaves it
	 * false and the next call repeats the whole setup.
	 */
	private boolean initialised;

	protected void init(Object contextObj) throws ServiceException
	{
		if (! initialised)
		{
			// The context must be a ServerApplicationContext; any other object fails here with a
			// ClassCastException.
			ServerApplicationContext context = (ServerApplicationContext) contextObj;
			ModuleRegistry registry = context.getModuleRegistry();
			CorrelationTableManager correlationManager =
				(CorrelationTableManager) registry.getModule(PROP_CORRELATIONMGR_NAME);
			if (correlationManager == null)
			{
				throw new ServiceException(resources.msg("asynchfacade.error.corrmgr.missing", PROP_CORRELATIONMGR_NAME));
			}
            // Only the table under DEFAULT_TABLE_KEY is used, so that table must be configured in
            // the manager's parameters or init fails.
            correlationTable = (ICorrelationTable)
                    correlationManager.getTable(CorrelationTableManager.DEFAULT_TABLE_KEY);
            if (correlationTable == null)
            {
                throw new ServiceException(resources.msg("asynchfacade.error.table.missing", CorrelationTableManager.DEFAULT_TABLE_KEY));
            }

			// Lets store all the callback info.
			Map initParams = context.getApplicationDescr().getInitParams();

			// Each of the five settings is required; a single missing or blank one aborts init
			// before the flag is set.
			cbApplicationName		= getCallbackParam("CallbackApplicationName", initParams);
			cbInterfaceName			= getCallbackParam("CallbackInterfaceName", initParams);
			cbMethodName			= getCallbackParam("CallbackMethodName", initParams);
			cbFaultMethodName		= getCallbackParam("CallbackFaultMethodName", initParams);
            factoryImplName			= getCallbackParam("CallbackInvocationFactory", initParams);
			initialised = true;
		}
	}
    
    /**
     * Saves the callback routing information for this request.
     * @param requestId the "relatesTo" value with which the
     * applications response will be tagged.
     * @param replyToEndpoint the URL for this applications async response
     */
    @SuppressWarnings("unchecked")
	protected void storeCorrelationEntry(String requestId, String replyToEndpoint)
    {
    	// The record copies the callback settings read by init, so the response tagged with
    	// requestId can later be routed to the right application, interface and method.
    	CorrelationRecord record = new CorrelationRecord();
		record.setCallbackApplicationName(cbApplicationName);
		record.setInterfaceName(cbInterfaceName);
		record.setMethodName(cbMethodName);
		record.setFaultMethodName(cbFaultMethodName);
		record.setCorrelationId(requestId);
		record.setReplyEndpoint(replyToEndpoint);
		if (logger.isDebugEnabled())
		{
			logger.debug("Stored entry in CorrelationTable: [key=" + requestId + " value=" + record + "]");
		}
		// The request id is both the table key and the record's correlation id.
		correlationTable.putEntry(requestId, record);
	}

    private String getCallbackParam(String propertyName, Map params) throws ServiceException
    {
    	// Returns the trimmed value; a value that StringUtils.isNullOrEmpty reports as empty
    	// raises a ServiceException that names the property.
    	String value = (String) params.get(propertyName);
    	if (StringUtils.isNullOrEmpty(value, true))
    	{
    		throw new ServiceException(resources.msg("asynchfacade.error.config.missing", propertyName));
    	}
    	return value.trim();
    }

	/* Retrieve the SOAP header of the current call
	 * and return the reverse-path "via" value of this message */
	protected String getReplyToFromSoapHeaders() throws JAXRPCException
	{
		CallContext callContext = CallContextFactory.getCurrentContext();
		return getReplyToFromSoapHeaders(callContext);
	}

	protected String getReplyToFromSoapHeaders(CallContext callContext)
	throws JAXRPCException
	{
           String viaValue = null;
          try {
                   // The current SOAP request message is expected in the call context under the
                   // key "_m_".
                   SOAPMessage message = (SOAPMessage) callContext.getProperty("_m_");
                  SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
                  SOAPHeader header = envelope.getHeader();
                  if (header == null)
                  {
                           // A request without a SOAP header has no routing information, so no
                           // reply address can be found.
                           throw new JAXRPCException(resources.msg("asynchfacade.error.missing.header"));
                  }
                  viaValue = getViaValue(envelope, header);
                   return viaValue;
           } catch (SOAPException e) {
                    // Checked SOAP errors are wrapped so that callers only deal with the unchecked
                    // JAXRPCException.
                    throw new JAXRPCExceptionImpl(resources.msg("asynchfacade.error.headers", e.getMessage()), e);
           }
	}

	protected synchronized String getMessageIdFromSOAPHeaders(CallContext callContext)
	{
           return "myId:00" + (++id);
	}

    private String getViaValue(SOAPEnvelope envelope, SOAPHeader header) throws SOAPException
    {
        Name routingHeaderName = envelope.createName(ROUTING_HEADER_ELEMENT_NAME,
                ROUTING_HEADER_ELEMENT_PREFIX, ROUTING_HEADER_ELEMENT_NS) ;
        // If path or rev is absent, findChildElement returns null and the next lookups return null
        // too, so every missing level ends in the single error below.
        SOAPElement pathElement = findChildElement(header, routingHeaderName) ;

        Name routingHeaderRevName = envelope.createName(ROUTING_HEADER_REV_ELEMENT_NAME, ROUTING_HEADER_ELEMENT_PREFIX, ROUTING_HEADER_ELEMENT_NS);
        SOAPElement revElement = findChildElement(pathElement, routingHeaderRevName);

        Name routingHeaderViaName = envelope.createName(ROUTING_HEADER_VIA_ELEMENT_NAME, ROUTING_HEADER_ELEMENT_PREFIX, ROUTING_HEADER_ELEMENT_NS);
        SOAPElement viaElement = findChildElement(revElement, routingHeaderViaName);
        if (viaElement == null)
        {
            throw new JAXRPCException(resources.msg("asynchfacade.error.missing.header"));
        }
        // For a header holding path, then rev, then via with text X, all in the wsrp namespace,
        // this returns X.
        return viaElement.getValue();
    }


    private SOAPElement findChildElement(SOAPElement parentElement,
            Name requiredElementName)
    {
        // Accepting a null parent lets getViaValue chain lookups without checking each level.
        if (parentElement == null)
            return null;
        for (Iterator childIter = parentElement.getChildElements(); childIter.hasNext() ; )
        {
            Object child = childIter.next();
            // Child nodes can include text, such as whitespace between elements, which cannot
            // match an element name.
            if (!(child instanceof SOAPElement))
                continue;
            SOAPElement childElement = (SOAPElement) child;
            Name childElementName = childElement.getElementName();
            // Names are compared by equals, so the namespace must match as well; the first
            // matching child is returned.
            if (requiredElementName.equals(childElementName))
                return childElement;
        }
        return null;
    }



    public AsynchCallInvokerFactory getCallbackInvokerFactory() throws WSCallException
    {
    	// Created once on first use and reused for every later call.
    	if (factory == null)
    	{
    		try
    		{
		        // Loading through the thread's context class loader lets the factory class come
		        // from the application's own classes.
		        ClassLoader loader = Thread.currentThread().getContextClassLoader() ;
				Class cls = Class.forName(getFactoryImplementationName(), true, loader);
				factory = (AsynchCallInvokerFactory) cls.newInstance();
	        } catch (ClassNotFoundException e) {
	        	e.printStackTrace();
		        // Each of the three reflection failures becomes a WSCallException carrying only
		        // the original message.
		        throw new WSCallException(e.getMessage());
			} catch (InstantiationException e) {
	        	e.printStackTrace();
	        	throw new WSCallException(e.getMessage());
			} catch (IllegalAccessException e) {
	        	e.printStackTrace();
	        	throw new WSCallException(e.getMessage());
			}
    	}
		return factory;
	}
    
	private String getFactoryImplementationName()
	{
		return factoryImplName;
	}
	
	public WSCallRequest argsToCall(String appName, String methodName, Object[] args) throws WSCallException
	{
		CallContext callContext = CallContextFactory.createCallContext();

		// The request starts empty; parameters are appended in the order of args, so positions
		// match the input indexes set below.
		WSCallRequest callRequest =
			new WSCallRequestImpl("", false, callContext);
		// args must not be null, or this line throws a NullPointerException.
		int argCount = args.length;
		for(int i = 0;i < argCount; i++)
		{
			callRequest.addParameter(args[i]);
		}
		callRequest.setInterfaceName(null);

		MethodArg[] methodArgs = new MethodArg[argCount];
		MetaDataFactory factory = MetaDataFactory.newInstance();
		for(int i = 0;i < argCount;i++)
		{
			ArgumentInfo argInfo = factory.createArgumentInfo(null, null, null, null);
			argInfo.setInputIndex(i);
			Object param = args[i];

			// A null argument has no runtime class to derive a Java type from, so it is rejected
			// with its index.
			if(param == null)
			{
				throw new WSCallException(
					resources.msg("asynchfacade.error.execution.null_param", new Integer(i), appName));
			}

			// The type is the runtime class, not a declared one: for args {"a", 5} the infos get
			// String at index 0 and Integer at index 1.
			argInfo.setJavaType(param.getClass());
			((Object[]) methodArgs)[i] = argInfo;
		}
		// The method metadata carries the given method name with one entry per argument.
		MethodInfo methodInfo = factory.createMethodInfo(methodName, methodArgs);
		callRequest.setMethodInfo(methodInfo);
		return callRequest;
	}
}
