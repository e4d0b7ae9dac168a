package com.jalmedex.capeconnect.interceptors;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageException;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.message.CCMessageInterceptor;
import com.jalmedex.licensing.FeatureSet;
import com.jalmedex.licensing.LicenseManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.utils.DOMUtils;
import com.jalmedex.xml.utils.XmlFormatter;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jaxen.JaxenException;
import org.jaxen.SimpleNamespaceContext;
import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * XsltInterceptor is a CCMessageInterceptor that transforms the message from it's original format to a given XSLT template.
 * 
 * The intercetor expects the following parameters when it's initialized
 * <ul>
 * <li>{@link #PROP_DIRECTION direction} - tells the interceptor if it should apply the transformation to the inbound,outbound or both messages.
 * <li>{@link #PROP_SCRIPT script.file} - the xslt transformation template.
 * <li>{@link #PROP_XPATH_EXPR xpath.expr} - the expression used to identify what messages to apply the template to.
 * <li>{@link #PROP_XPATH_NS_LIST xpath.namespaces} - the name spaces in the messages that are used in the xpath expression.
 * <li>{@link #PROP_PRESERVE_FAULTS preserve.faults} - if this interceptor is setup to intercept outbound messages, tells the interceptor whether a transformed fault keeps its fault flag.
 * <li>{@link #PROP_EXTRA_PATH_INFO extra.path.info} - only messages whose extra path info matches this property value are subjected to the transform
 * </ul>
 * <p>
 * The XSLT file is resolved relative to the base URL of the application context.
 * </p>
 * 
 * <p>
 * <b>NOTE:</b> It is important that the direction is specified correctly and the message is intercepted in the correct direction based on the direction of the message. i.e. If the message is inbound then
 * the direction should be inbound. However, if you then add a different interceptor which then sends the message outbound (bypassing the outbound part of the message processing chain) then the direction
 * should also be changed to outbound to collect the transformed message before it is passed back to the client.
 * </p>
 * 
 * 
 */
public class XsltInterceptor implements CCMessageInterceptor {
	private static final Logger logger = LogControl.getLogger(XsltInterceptor.class);
	private static final I18NHelper resources = I18NHelper.getInstance(XsltInterceptor.class);
	private static final TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newInstance();
	/**
	 * Resolves external entities and DTDs referenced by messages to empty content.
	 */
	private static final EntityResolver EMPTY_ENTITY_RESOLVER = new EntityResolver() {
		// Every external entity or DTD reference resolves to empty input, so parsing never reads
		// external files or URLs.
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};
	private static final String SOAP_ACTION = "SOAPAction";
	private static final String INBOUND = "inbound";
	private static final String OUTBOUND = "outbound";

	private static final String PROP_DIRECTION = "direction";
	private static final String PROP_SCRIPT = "script.file";
	private static final String PROP_XPATH_EXPR = "xpath.expr";
	private static final String PROP_XPATH_NS_LIST = "xpath.namespaces";
	private static final String PROP_PRESERVE_FAULTS = "preserve.faults";
	private static final String PROP_EXTRA_PATH_INFO = "extra.path.info";

	/**
	 * Set to true to apply the transformation to inbound messages.
	 */
	private boolean isInbound;
	/**
	 * Set to true to apply the transformation to outbound messages.
	 */
	private boolean isOutbound;
	/**
	 * The XPath expression used to find messages we want to intercept and transform
	 */
	private String xPathExpression;

	private String xPathNamespaces;
	/**
	 * The XSLT file that will be used to transform the matched xml file.
	 */
	private String xsltFileName;

	private String extraPathInfo;

	private boolean preserveFaults = true;
	/**
	 * A transformer cache so we don't have to recreate the transformers all the time
	 */
	private Map transformerCache = CollectionsFactory.createMap(13);

	private XPath xPath;

	public void init(Map properties) {

		if (!LicenseManager.getInstance().isEnabled(FeatureSet.XSLT_INTERCEPTOR)) {
			throw new RuntimeException(resources.msg("xslt-interceptor.license.invalid"));
		}

		// grab all the properties from the properties map used to configure this interceptor
		String direction = (String) properties.get(PROP_DIRECTION);
		// make it a little more trivial to configure the direction, by default both directions are transformed
		isInbound = !(OUTBOUND.equals(direction));
		// Any value other than "inbound" or "outbound", including no value, enables both
		// directions.
		isOutbound = !(INBOUND.equals(direction));

		xsltFileName = (String) properties.get(PROP_SCRIPT);
		xPathExpression = (String) properties.get(PROP_XPATH_EXPR);

		try {
			// The expression is compiled once here, and a syntax error fails init.
			xPath = new DOMXPath(xPathExpression);
		} catch (JaxenException exp) {
			throw new RuntimeException(resources.msg("xslt-interceptor.error.xpath_syntax", exp.getMessage()));
		}

		xPathNamespaces = (String) properties.get(PROP_XPATH_NS_LIST);
		// A null context is passed when no namespaces are configured.
		SimpleNamespaceContext namespaceCtx = createNamespaceContext();
		xPath.setNamespaceContext(namespaceCtx);

		// Boolean.valueOf is true only for "true" in any letter case. A missing property keeps
		// the field's initial true.
		String preserveFaultsValue = (String) properties.get(PROP_PRESERVE_FAULTS);
		if (preserveFaultsValue != null) {
			preserveFaults = Boolean.valueOf(preserveFaultsValue).booleanValue();
		}

		// This value is compared exactly with each message's extra path info in
		// canTransformMessage.
		extraPathInfo = (String) properties.get(PROP_EXTRA_PATH_INFO);
	}

	/**
	 * This implementation of the interface will transform the message into the resulting XML of the applied XSLT template before the message is further propagated into the system.
	 * 
	 * @param requestMsg the message whose payload may be transformed.
	 * @return the message whose payload may be transformed.
	 * @throws CCMessageException
	 */
	public CCMessage inbound(CCMessage requestMsg) throws CCMessageException {
		if (logger.isDebugEnabled()) {
			logger.debug(resources.msg("xslt-interceptor.debug.inbound"));
		}

		if (canTransformMessage(isInbound, requestMsg)) {
			// could more that quickly do a search of the bytes associated with the requestMsg instead of some XPath search.
			// but the explict use of an XPath search might catch new cases in future.
			String messageTxt = getMessageAsString(requestMsg);
			if (matchExpression(messageTxt)) {
				// drop the SOAPAction header before transforming the request
				CCMessageHeaders headers = requestMsg.getHeaders();
				// The header is removed only when the XPath matches, just before the body is
				// rewritten.
				if (headers.getHeader(SOAP_ACTION) != null) {
					headers.removeHeader(SOAP_ACTION);
				}
				transformMessage(messageTxt, requestMsg);
			}
		}
		return requestMsg;
	}

	/**
	 * This implementation of the interface will transform the message into the resulting XML of the applied XSLT template before the message is further propagated into the system.
	 * 
	 * @param requestMessage the request message that stimulated the outbound request (used to id the call context).
	 * @param responseMessage the message whose payload may be transformed.
	 * @return the message whose payload may be transformed.
	 * @throws CCMessageException
	 */
	public CCMessage outbound(CCMessage requestMessage, CCMessage responseMessage) throws CCMessageException {
		if (logger.isDebugEnabled()) {
			logger.debug(resources.msg("xslt-interceptor.debug.outbound"));
		}
		// The path-info check reads the request message's call context, not the response's. A null
		// response or null request skips the transform.
		if (canTransformMessage(isOutbound && (responseMessage != null), requestMessage)) {
			// could more that quickly do a search of the bytes associated with the requestMsg instead of some XPath search.
			// but the explict use of an XPath search might catch new cases in future.
			String messageTxt = getMessageAsString(responseMessage);
			if (matchExpression(messageTxt)) {
				// A fault stays a fault only when preserveFaults is true; a non-fault response
				// never becomes one.
				responseMessage.setFault(responseMessage.isFault() && preserveFaults);
				transformMessage(messageTxt, responseMessage);
			}
		}
		return responseMessage;
	}

	/**
	 * Does nothing.
	 * 
	 * @param aRequestMsg
	 * @param aReplyMsg
	 * @param exception
	 */
	public void onError(CCMessage aRequestMsg, CCMessage aReplyMsg, Exception exception) {
	}

	/**
	 * Used to test a XPath expression against an XPath object to see if the given XML file is true or falls post processing.
	 * 
	 * @param theMessage raw XML message
	 * @return true for success, otherwise false for failure to match the expression
	 * @throws CCMessageException if there is a problem parsing the document.
	 */
	protected boolean matchExpression(String theMessage) throws CCMessageException {
		// Formatting for the debug log parses the text an extra time, and only when debug is
		// enabled.
		if (logger.isDebugEnabled()) {
			XmlFormatter formatter = new XmlFormatter();
			String formatted = formatter.formatXmlText(theMessage);
			logger.debug(resources.msg("xslt-interceptor.debug.message.intercepted", formatted));
		}

		// The text is parsed to DOM only for matching; transformMessage parses the same text again
		// with SAX.
		Document doc = getDocument(theMessage);
		List matches;
		try {
			// synchronized is required as the XPath object in not thread safe.
			synchronized (xPath) {
				// if the XPath expression evaluates, then return true
				matches = (List) xPath.evaluate(doc);
			}
		} catch (JaxenException exp) {
			// rethrow as a different type.
			throw new CCMessageException(resources.msg("xslt-interceptor.error.matching.expression", exp.getMessage()), exp);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(resources.msg("xslt-interceptor.debug.num_matched", String.valueOf(matches.size())));
		}

		// The result is cast to List, so the expression must yield a node-set. One or more nodes
		// counts as a match.
		return matches.size() > 0;
	}

	private Document getDocument(String xmlString) throws CCMessageException {
		Reader reader = new StringReader(xmlString);
		InputSource inputSource = new InputSource(reader);

		// obtain a (thread safe pooled) document builder
		DocumentBuilder domBuilder = DOMUtils.leaseDocumentBuilder();
		try {
			// The resolver is set on every lease because the builder comes from a shared pool.
			domBuilder.setEntityResolver(EMPTY_ENTITY_RESOLVER);
			return domBuilder.parse(inputSource);
		} catch (SAXException exp) {
			throw new CCMessageException(resources.msg("xslt-interceptor.error.parse", exp.getMessage()), exp);
		} catch (IOException exp) {
			throw new CCMessageException(resources.msg("xslt-interceptor.error.parse", exp.getMessage()), exp);
		} finally {
			if (domBuilder != null) {
				// It is cleared before release so the pooled builder goes back without this
				// resolver.
				domBuilder.setEntityResolver(null);
				DOMUtils.releaseDocumentBuilder(domBuilder);
			}
		}
	}

	/**
	 * Transforms the raw XML message using the applied XSL transformation template.
	 * 
	 * @param theMessageText raw XML message.
	 * @param theMessage the context message whose text will be transformed to.
	 * @throws CCMessageException
	 */
	private void transformMessage(String theMessageText, CCMessage theMessage) throws CCMessageException {

		String messageTxt = theMessageText;

		Reader reader = new StringReader(messageTxt);
		SAXSource source;
		try {
			// A fresh factory is made on each call. Namespace awareness lets the stylesheet match
			// namespaced elements.
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
			xmlReader.setEntityResolver(EMPTY_ENTITY_RESOLVER);
			source = new SAXSource(xmlReader, new InputSource(reader));
		} catch (ParserConfigurationException exp) {
			throw new CCMessageException(resources.msg("xslt-interceptor.error.transform", exp.getMessage()), exp);
		} catch (SAXException exp) {
			throw new CCMessageException(resources.msg("xslt-interceptor.error.transform", exp.getMessage()), exp);
		}

		Writer writer = new StringWriter();
		StreamResult result = new StreamResult(writer);

		// The returned transformer is shared by every call for the same file, hence the lock
		// below.
		Transformer transformer = getTransformer(theMessage);
		// This is to implement thread safety
		synchronized (transformer) {
			try {
				transformer.transform(source, result);
			} catch (TransformerException exp) {
				throw new CCMessageException(resources.msg("xslt-interceptor.error.transform", exp.getMessage()), exp);
			}
		}

		String transformedMsg = result.getWriter().toString();

		// reset the messageText for the rest of the CCMessageInterceptor chain processing
		theMessage.setRootPartText(transformedMsg);

		if (logger.isDebugEnabled()) {
			XmlFormatter formatter = new XmlFormatter();
			String formattedXML = formatter.formatXmlText(transformedMsg);
			logger.debug(resources.msg("xslt-interceptor.debug.message.transformed", formattedXML));
		}
	}

	/**
	 * Sets the namespace context use by the xPath expression used to match messages. This is used when we are selecting elements from the DOM tree. For example; for the following XPath expression;
	 * <code>/soapenv:Envelope/soapenv:Body/wsa:app*[1="some message"]</code>
	 * 
	 * We require a namespace list of <code>soapenv:some.namespace.uri1,wsa:some.namespace.uri2</code>
	 */
	private SimpleNamespaceContext createNamespaceContext() {
		SimpleNamespaceContext namespaceCtx;
		// When no namespace list is configured, no namespace context is set.
		if (!StringUtils.isNullOrEmpty(xPathNamespaces, true)) {
			namespaceCtx = new SimpleNamespaceContext();
			StringTokenizer tokenizer = new StringTokenizer(xPathNamespaces, ",");
			while (tokenizer.hasMoreElements()) {
				// Each token must be prefix:uri, split at the first colon, so the URI may contain
				// colons; for example "p:urn:a:b" gives prefix p and URI urn:a:b. A token without
				// a colon makes substring(0, -1) throw. Spaces around commas stay in the prefix.
				String xpathToken = tokenizer.nextToken();
				int colon = xpathToken.indexOf(':');
				String prefix = xpathToken.substring(0, colon);
				String value = xpathToken.substring(colon + 1, xpathToken.length());

				namespaceCtx.addNamespace(prefix, value);

				if (logger.isDebugEnabled()) {
					logger.debug(resources.msg("xslt-interceptor.debug.namespace", prefix, value));
				}
			}
		} else {
			namespaceCtx = null;
		}
		return namespaceCtx;
	}

	/**
	 * Retrieves the XSLT Transformer for the configured script file, creating and caching it if necessary.
	 * 
	 * @param theMessage message to locate the base URL for use with the transformer.
	 * @return Transformer transformer to use with the xpath matching element in the XML file to be transformed.
	 * @throws CCMessageException
	 */
	private Transformer getTransformer(CCMessage theMessage) throws CCMessageException {
		// grab the xslt file using the base URL of the call context
		CallContext callCtx = theMessage.getCallContext();
		// The file part of the base URL is used as a directory, so the script path is relative to
		// the application base.
		String baseDir = callCtx.getApplicationContext().getBaseURL().getFile();

		File xsltFile = new File(baseDir, xsltFileName);

		// The existence check runs on every call, even when the transformer is already cached.
		if (!xsltFile.exists()) {
			throw new CCMessageException(resources.msg("xslt-interceptor.error.missing.xslt.file", xsltFile.getAbsolutePath()));
		}

		Transformer transformer;

		// This is to implement thread safety in transformer cache.
		synchronized (transformerCache) {
			// Check transformer cache first
			if (transformerCache.containsKey(xsltFile)) {
				transformer = (Transformer) transformerCache.get(xsltFile);
			} else {
				StreamSource xsltSource = new StreamSource(xsltFile);

				try {
					// Compiled while holding the lock, so concurrent first calls on one instance
					// compile each file only once.
					Templates templates = TRANSFORMER_FACTORY.newTemplates(xsltSource);
					transformer = templates.newTransformer();
					transformerCache.put(xsltFile, transformer);
				} catch (TransformerConfigurationException exp) {
					throw new CCMessageException((resources.msg("xslt-interceptor.error.init", exp.getMessage())), exp);
				}
			}
		}
		return transformer;
	}

	/**
	 * Helper method to write the message's zero part contents as a String. This item will still be in XML form.
	 * 
	 * @return Properly encoded String with the appropriate XML encoding charset e.g. UTF-8.
	 */
	private String getMessageAsString(CCMessage aRequestMsg) throws CCMessageException {
		String msgText = null;
		try {
			msgText = aRequestMsg.getRootPartText();
		} catch (IOException exp) {
			throw new CCMessageException(resources.msg("xslt-interceptor.error.msg_text", exp.getMessage()), exp);
		}
		return msgText;
	}

	private String getExtraPathInfo(CCMessage message) {
		// A missing "_p_i_" property is treated as an empty string, never null.
		String extraPathInfo = (String) message.getCallContext().getProperty("_p_i_");
		if (extraPathInfo == null) {
			extraPathInfo = "";
		}
		return extraPathInfo;
	}

	private boolean canTransformMessage(boolean direction, CCMessage message) {
		boolean transform;

		if (!direction) {
			// no transform as the direction of the message is different
			transform = false;
		} else if (message == null) {
			// no transform because there is no message
			transform = false;
		} else {
			String pathInfo = getExtraPathInfo(message);
			// pathInfo is never null. When extra.path.info is not configured every message is
			// eligible. An empty value matches only messages with no extra path info.
			transform = extraPathInfo == null || pathInfo.equals(extraPathInfo);
		}

		return transform;

	}

}
