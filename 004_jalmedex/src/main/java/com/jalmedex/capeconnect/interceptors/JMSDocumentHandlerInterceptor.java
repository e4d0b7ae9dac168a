/*
 * Turns matching inbound messages into direct calls on the server application. A request is routed
 * to the configured get method when its text mentions a getTextMessage operation with correlation
 * and timeout values; any other matching request goes to the put method. Both paths take the
 * ServerApplicationContext from the call context, build a WSCallRequest from its service metadata,
 * and pass positional parameters through the context's Invoker. The first return value becomes the
 * response body, and any failure becomes a fault message. init must run before inbound so that
 * both method names are set; outbound messages pass through unchanged.
 */
package com.jalmedex.capeconnect.interceptors;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.Invoker;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageException;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.capeconnect.wscall.impl.WSCallRequestImpl;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JMSDocumentHandlerInterceptor extends XPathMessageInterceptor {

    /**
     * Reads the names of the put and get methods from the properties.
     *
     * @param props Map
     */
    public void init(Map props) {
    	// The base init runs first. Either name stays null if its property is missing, and is then
    	// passed as is to findOperationQName.
    	super.init(props);
    	_putMethodName = (String)props.get("invoke.put.method");
    	_getMethodName = (String)props.get("invoke.get.method");
    }
    
	/**
	 * @see CCMessageInterceptor#inbound(CCMessage)
	 */
	public CCMessage inbound(CCMessage requestMsg) throws CCMessageException {
		String requestMessageText = null;
		
		try {
			requestMessageText = requestMsg.getRootPartText();	
		} catch (IOException ioe) {
			// A failure to read the body is thrown rather than turned into a fault message, so no
			// reply message is produced.
			throw new CCMessageException(resources.msg("JMSDocumentHandlerInterceptor.error.no.inbound.message"), ioe);
		}		

		//check for the xpath expression
		if (!matchExpression(requestMessageText)) {
			// A non-matching message is returned as the same object, unaltered.
			return requestMsg;
		}

		// The choice rests on a substring test of the raw text, not on parsing.
		if (isGetTextMessageRequest(requestMessageText)) {
			return getDocument(requestMsg);
		} 
		
		return putDocument(requestMsg);
	}
    
    /**
     * There is no outbound processing required.
     *
     * @param reqMsg CCMessage
     * @param respMsg CCMessage
     * @return CCMessage
     */
    public CCMessage outbound(CCMessage reqMsg, CCMessage respMsg) {
        return respMsg;
    }
    
    /**
     * All four substrings must occur somewhere in the text, whether in element names, namespaces
     * or values; their order and nesting are not checked. A text with only three of them is
     * handled by putDocument instead.
     */
    private boolean isGetTextMessageRequest(String requestMessageText) {
		if (requestMessageText.indexOf("getTextMessage") == -1) { return false; }
		if (requestMessageText.indexOf("capeconnect:jms:JmsApp") == -1) { return false; }
		if (requestMessageText.indexOf(GET_DOCUMENT_CORRELATIONID_PARAMETER) == -1) { return false; }
		if (requestMessageText.indexOf("timeoutMilliseconds") == -1) { return false; }
		return true;	
    }
    
	private CCMessage getDocument(CCMessage requestMsg) {
		String documentId = null;
		
		// A null context means the call context holds no ServerApplicationContext.
		ServerApplicationContext serverAppContext = getServerAppContext(requestMsg);
		if (serverAppContext == null) {
			return createErrorMessage(requestMsg, resources.msg("JMSDocumentHandlerInterceptor.error.no.app.context"), null);
		}		

		//Create the request
		WSCallRequest req = createWSCallRequest(serverAppContext, requestMsg.getCallContext(), _getMethodName);
		
		//extract parameters
		Properties parameters = null;
		try {
			// A missing element, a non-numeric timeout or unparsable XML all end here as a
			// parameter-extraction fault.
			parameters = getGetDocumentParameters(requestMsg);
		} catch (Exception e) {
			return createErrorMessage(requestMsg, resources.msg("JMSDocumentHandlerInterceptor.error.parameter.extract"), e);
		} 
		
		//invoke the app
		try {
			// Parameters are positional: the correlation id String first, then the timeout Long,
			// so the get method's signature must take them in that order.
			Object[] returnValues = invokeWSCallRequest(serverAppContext, req, new Object[] {
				parameters.get(GET_DOCUMENT_CORRELATIONID_PARAMETER),
				parameters.get(GET_DOCUMENT_TIMEOUT_PARAMETER)
			});
			if (returnValues == null || returnValues.length == 0) {
				return createErrorMessage(requestMsg, resources.msg("JMSDocumentHandlerInterceptor.error.no.return.value") + _getMethodName, null);
			}
			// Only the first return value is used. A value that is not a String throws
			// ClassCastException, which the catch below turns into a fault.
			documentId = (String) returnValues[0];
			if (documentId == null) {
				// A null id means the application found nothing for the correlation id, which is
				// appended to the fault text.
				return createErrorMessage(requestMsg, resources.msg("JMSDocumentHandlerInterceptor.error.no.document.for.id") + parameters.get(GET_DOCUMENT_CORRELATIONID_PARAMETER), null);				
			}
		} catch (Exception e) {
			logger.error(resources.msg("JMSDocumentHandlerInterceptor.logger.error.processing", _getMethodName), e);
			// The fault body carries the exception's own message and its stack trace.
			return createErrorMessage(requestMsg, e.getMessage(), e);
		}
		
		
		CCMessage responseMsg = requestMsg.createResponseMessage();			
		responseMsg.setAppName(requestMsg.getAppName());
		// App name and message ID are copied from the request so the reply matches it. Unlike the
		// put path, the body is the returned string itself, not wrapped in XML.
		responseMsg.setMessageID(requestMsg.getMessageID());
		
		//set the response body
		responseMsg.setRootPartText(documentId);
		
		//return response
		return responseMsg;		
	}
	

	/**
	 * The body is parsed a second time, now as a namespace-aware DOM. Only the direct children of
	 * the document element are scanned.
	 */
	private Properties getGetDocumentParameters(CCMessage requestMsg) throws IOException, ParserConfigurationException, SAXException {
		//prepare the values
		String correlationId = null;
		Long timeout = null;		
		
		//create the parser and parse the request
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		//do not resolve external entities from the request
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Reader strReader = new StringReader(requestMsg.getRootPartText());
		InputSource inputSource = new InputSource(strReader);
		Document doc = builder.parse(inputSource);
		
		//get parameter detials
		NodeList children = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				String nodeName = child.getNodeName();
				// Any prefix is cut from the qualified name, so "jms:correlationId" and
				// "correlationId" both match.
				int pos = nodeName.indexOf(":");
				if (pos != -1) {
					nodeName = nodeName.substring(pos + 1);
				}

				if (nodeName.equals(GET_DOCUMENT_CORRELATIONID_PARAMETER)) {
					NodeList nl = child.getChildNodes();
					for (int j = 0; j < nl.getLength(); j++) {
						// The first text child is taken. If the element repeats, the later one
						// overwrites the earlier value.
						if (nl.item(j).getNodeType() == Node.TEXT_NODE) {
							correlationId = nl.item(j).getNodeValue();
							break;
						}
					}
				}

				if (nodeName.equals("timeoutMilliseconds")) {
					NodeList nl = child.getChildNodes();
					for (int j = 0; j < nl.getLength(); j++) {
						if (nl.item(j).getNodeType() == Node.TEXT_NODE) {
							// Long.valueOf rejects text such as " 5000" or "5s" with
							// NumberFormatException.
							timeout = Long.valueOf(nl.item(j).getNodeValue());
							break;
						}
					}
				}
			} 			
		}
		
		//set parameter values
		Properties parameters = new Properties();
		// Properties extends Hashtable, so a null value here throws NullPointerException; a
		// missing element therefore fails the whole extraction. The timeout is stored under
		// "timeout", although its element is named timeoutMilliseconds.
		parameters.put(GET_DOCUMENT_CORRELATIONID_PARAMETER, correlationId);
		parameters.put(GET_DOCUMENT_TIMEOUT_PARAMETER, timeout);
		
		//return parameters
		return parameters;	
	}
	
	private CCMessage putDocument(CCMessage requestMsg) {
		String messageID = null;
		
		ServerApplicationContext serverAppContext = getServerAppContext(requestMsg);
		if (serverAppContext == null) {
			return createErrorMessage(requestMsg, resources.msg("JMSDocumentHandlerInterceptor.error.no.app.context"), null);
		}		

		//Create the request
		WSCallRequest req = createWSCallRequest(serverAppContext, requestMsg.getCallContext(), _putMethodName);

		//invoke the app
		try {
			// The whole body text is sent as the first parameter, with null as the second.
			Object[] returnValues = invokeWSCallRequest(serverAppContext, req, new Object[] {
				requestMsg.getRootPartText(),
			    null
			});
			if (returnValues == null || returnValues.length == 0) {
				return createErrorMessage(requestMsg, resources.msg("JMSDocumentHandlerInterceptor.error.no.return.value") + _putMethodName, null);
			}
			// A null ID is not rejected here. Its concatenation below yields the text "null"
			// inside the messageID element.
			messageID = (String) returnValues[0];
		} catch (Exception e) {
			logger.error(resources.msg("JMSDocumentHandlerInterceptor.logger.error.processing", _putMethodName), e);
			return createErrorMessage(requestMsg, e.getMessage(), e);
		}

		//create the response
		CCMessage responseMsg = requestMsg.createResponseMessage();			
		responseMsg.setAppName(requestMsg.getAppName());
		responseMsg.setMessageID(requestMsg.getMessageID());

		//create the response text
		StringBuffer buff = new StringBuffer();
		// The reply is a small XML document, for example <messageID
		// xmlns="capeconnect:jms:JmsApp">42</messageID> when the put method returns "42".
		buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		buff.append("<messageID xmlns=\"capeconnect:jms:JmsApp\">");
		buff.append(messageID + "</messageID>");

		//set the response text
		responseMsg.setRootPartText(buff.toString());

		//return response
		return responseMsg;		
	}
	
	private ServerApplicationContext getServerAppContext(CCMessage requestMsg) {
		ApplicationContext appCtx = requestMsg.getCallContext().getApplicationContext();
		// Returns null if the context is missing or of another kind; both callers turn that null
		// into a fault.
		if (appCtx != null && appCtx instanceof ServerApplicationContext) {
			return (ServerApplicationContext)appCtx;
		}
		return null;
	}
	
	private WSCallRequest createWSCallRequest(ServerApplicationContext serverAppContext, CallContext callContext, String methodName) {
		// Without service info or a matching operation, the request is built as two-way with a
		// null MethodInfo.
		ServiceInfo serviceInfo = serverAppContext.getServiceInfo();
		MethodInfo methodInfo = null;
		boolean isOneWayOp = false;
		String interfaceName = null;
		if (serviceInfo != null) {
			QName methodQName = serviceInfo.findOperationQName(methodName);
			OperationInfo opInfo = serviceInfo.findOperation(methodQName);
			if (opInfo != null) {
				isOneWayOp = opInfo.isOneWay();
				methodInfo = opInfo.getMethodInfo();
			}
			// Only the first binding supplies the interface name; with no bindings it stays null.
			Iterator iter = serviceInfo.getBindings();
			if (iter.hasNext()) {
				BindingInfo bindInfo = (BindingInfo)iter.next();
				interfaceName = bindInfo.getInterfaceName();
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug(resources.msg("JMSDocumentHandlerInterceptor.logger.metadata") + interfaceName + resources.msg("JMSDocumentHandlerInterceptor.logger.method") + (methodInfo == null ? null : methodInfo.getMethodName()));
		}
		WSCallRequest req = new WSCallRequestImpl(
			    serverAppContext.getApplicationName(),
			    isOneWayOp,
			    callContext,
			    interfaceName,
			    methodInfo);
		return req;
	}
	
	/**
	 * Parameters are added in array order, so each caller's array must follow the target method's
	 * parameter order.
	 */
	private Object[] invokeWSCallRequest(ServerApplicationContext serverAppContext, WSCallRequest req, Object[] params) throws WSCallException, TargetException {
		//Create the adapter used for calling
		Invoker callAdapter = serverAppContext.getAdapter();
		
		//set the request parameters
		for (int i = 0; i < params.length; i++) {
			if (logger.isDebugEnabled()) {
				logger.debug(resources.msg("JMSDocumentHandlerInterceptor.logger.adding.param") + i + ":" + params[i]);
			}
			req.addParameter(params[i]);
		}
		
		//call the method
		WSCallResponse resp = callAdapter.invoke(req);
		
		Object[] returnValues = null;
		
		//handle the reponse
		if (resp == null) {
			throw new WSCallException(resources.msg("JMSDocumentHandlerInterceptor.error.return.is.null"));
		} else if (resp.errorOccurred()) {
			throw new WSCallException(resources.msg("JMSDocumentHandlerInterceptor.error.wscall.error"));
		} else if (resp.hasReturnValue()){
			// Copies the response parameters by index into a new array.
			returnValues = new Object[resp.getParameterCount()];
			for (int i = 0; i < resp.getParameterCount(); i++) 
				returnValues[i] = resp.removeParameter(i);
		} else {
			throw new WSCallException(resources.msg("JMSDocumentHandlerInterceptor.error.no.return.value"));
		}
		
		return returnValues;
	}	
	
	/**
	 * The fault body always has an empty type element. The trace element stays empty when no
	 * exception is given. The text is escaped for XML; the trace is inserted as it is.
	 */
	private CCMessage createErrorMessage(CCMessage requestMsg, String errorText, Exception e) {
		CCMessage errorMsg = requestMsg.createResponseMessage();
		errorMsg.setFault(true);
		String stackTrace = "";
		String errorType = "";
		
		// The stack trace is captured through a PrintWriter over a StringWriter.
		if (e != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);		
			stackTrace = sw.getBuffer().toString();
		}
		
		StringBuffer buff = new StringBuffer();
		buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		buff.append("<error xmlns=\"http://schemas.capescience.com/ext-types/jalmedex-types.xsd\">");
		buff.append("<message>" + escapeXml(errorText) + "</message>");
		buff.append("<trace>" + stackTrace + "</trace>");
		buff.append("<type>" + errorType + "</type>");
		buff.append("</error>");

		errorMsg.setRootPartText(buff.toString());
		return errorMsg;
	}

	/**
	 * Each of the five XML-special characters becomes its entity, so "a<b & c" becomes "a&lt;b
	 * &amp; c". A null input returns null, which then appears as "null" in the message element.
	 */
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	// private attributes
	private String _putMethodName = null;
	/**
	 * Both names are set only in init and used to look up the operation and in log and fault
	 * texts.
	 */
	private String _getMethodName = null;

	/**
	 * "correlationId" serves as the substring tested, the element name read and the Properties
	 * key.
	 */
	private static final String GET_DOCUMENT_CORRELATIONID_PARAMETER = "correlationId";
	private static final String GET_DOCUMENT_TIMEOUT_PARAMETER = "timeout";
}
