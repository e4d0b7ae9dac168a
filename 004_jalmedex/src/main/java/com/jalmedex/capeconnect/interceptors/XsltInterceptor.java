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
import com.jalmedex.xml.utils.XmlFormatter;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jaxen.JaxenException;
import org.jaxen.SimpleNamespaceContext;
import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * An interceptor which applies a XSLT stylesheet to an inbound or outbound XML message.
 * This interceptor allows the user to define an <code>xpath.expr</code> . If the expression finds one or more matching elements in
 * the inbound or outbound message, then it applies a stylesheet to it. The interceptor can be configured to match incoming
 * requests (inbound direction) or outgoing replies (outbound direction).
 *
 * <br>
 * The following parameters can be provided to this interceptor:
 * <ul>
 * <li>
 * <b>direction</b> (optional): specifies if the interceptor should match inbound or outbound messages. Valid values are
 * <code>inbound</code>, <code>outbound</code> or <code>both</code>. Any other or missing value means <code>both</code>.
 *
 * </li>
 * <li>
 * <b>xpath.expr</b> (mandatory): specifies the xpath expression that will be applied to the received or outgoing message.
 * </li>
 * <li>
 * <b>xpath.namespaces</b> (optional): specifies the list of namespaces used in the xpath expression, as comma separated
 * <code>prefix:uri</code> pairs.
 * </li>
 * <li>
 * <b>script.file</b> (mandatory): the XSLT file to apply to the message. The file is resolved relative to the
 * directory of the application's base URL.
 * </li>
 * <li>
 * <b>preserve.faults</b> (optional): when applying the interceptor to an outbound message, specifies if a fault message
 * transformed by this interceptor should still be handled as a fault after it has been transformed.
 * Note that this property is only valid in the <b>outbound</b> direction.
 * </li>
 * <li>
 * <b>extra.path.info</b> (optional): specifies the extra PathInfo that the call must have been made with for this
 * interceptor to apply. A call without extra PathInfo only matches an empty value.
 * </li>
 * </ul>
 *
 */
public class XsltInterceptor implements CCMessageInterceptor {


    private static final Logger logger =
            LogControl.getLogger(XsltInterceptor.class);
    private static final I18NHelper resources =
            I18NHelper.getInstance(XsltInterceptor.class);


    /**
     * Constant for the SOAPAction Http header
     */
    private static final String SOAP_ACTION = "SOAPAction";

    /**
     * Constant value for inbound property setting.
     */
    private static final String INBOUND = "inbound";

    /**
     * Constant value for outbound property setting.
     */
    private static final String OUTBOUND = "outbound";

    /**
     * Constant value for both directions property setting.
     */
    private static final String BOTH = "both";

    /**
     * Property name for the direction value.
     */
    private static final String PROP_DIRECTION = "direction";

    /**Property name the filename of the XSLT script. This is used to apply the transformation. */
    private static final String PROP_SCRIPT = "script.file";
    private static final String PROP_XPATH_EXPR = "xpath.expr";
    private static final String PROP_XPATH_NS_LIST = "xpath.namespaces";
    private static final String PROP_PRESERVE_FAULTS = "preserve.faults";
    private static final String PROP_EXTRA_PATH_INFO = "extra.path.info";

    /**
     * the transformer
     */
    private Transformer transformer;

    /**
     * the direction of the interceptor.
     */
    private boolean isInbound, isOutbound;

    /**
     * the xpath expression to match.
     */
    private String xPathExpression;

    /**
     * the namespace list
     */
    private String xPathNamespaces;

    /**
     * the transformation file name.
     */
    private String xsltFileName;

    /**
     * the extra pathInfo to specify an alternate WSDL.
     */
    private String extraPathInfo;

    /**
     * whether a transformed fault response is still marked as a fault.
     */
    private boolean preserveFaults = true;

    /**
     * init the interceptor.
     *
     * @param props the properties.
     */
    public void init(Map props) {
        // The license check runs before any property is read, so an unlicensed server fails here
        // with a RuntimeException and the interceptor is never configured.
        if (!LicenseManager.getInstance().isEnabled(FeatureSet.XSLT_INTERCEPTOR))
            throw new RuntimeException(resources.msg("xslt-interceptor.license.invalid"));

        // The match is exact and case-sensitive: a missing value, "Inbound" or any other string
        // falls through to the last branch and enables both directions.
        String _direction = (String)props.get(PROP_DIRECTION);
        //Set the direction of the interceptor. Might be null.
        if (INBOUND.equals(_direction))
            isInbound = true;
        else if (OUTBOUND.equals(_direction))
            isOutbound = true;
        else if (BOTH.equals(_direction)) {
            // This branch and the default branch both set the two flags, so "both" behaves the
            // same as an unrecognised value.
            isInbound = true;
            isOutbound = true;
        }
        else {
            isInbound = true;
            isOutbound = true;
        }

        //get the XSLT file to use.
        xsltFileName = (String)props.get(PROP_SCRIPT);

        //get the xpath expression and the xpath namespace list.
        xPathExpression = (String)props.get(PROP_XPATH_EXPR);
        // A missing list leaves this null, and createNamespaceContext then returns a null context.
        xPathNamespaces = (String)props.get(PROP_XPATH_NS_LIST);

        // Boolean.valueOf gives true only for "true" in any case; a missing or other value gives
        // false and replaces the field's initial true.
        preserveFaults = Boolean.valueOf((String)props.get(PROP_PRESERVE_FAULTS)).booleanValue();

        //get the extra pathInfo.
        extraPathInfo = (String)props.get(PROP_EXTRA_PATH_INFO);
        if (extraPathInfo == null)
            extraPathInfo = "";
    }

    /**
     * Runs only for the inbound direction, and only when the extra PathInfo matches and the XPath
     * selects something. The request is changed in place and returned.
     */
    public CCMessage inbound(com.jalmedex.capeconnect.message.CCMessage request) throws CCMessageException {
        if (logger.isDebugEnabled())
            logger.debug(resources.msg("xslt-interceptor.debug.inbound"));
        if (isInbound) {
            try {
                //get the extra pathInfo specified in the call context.
                String _msgExtraPathInfo = (String)request.getCallContext().getProperty("_p_i_");
                // Normalising null to an empty string makes a call without extra PathInfo match
                // only an empty extra.path.info, and keeps equals from seeing null.
                if (_msgExtraPathInfo == null)
                    _msgExtraPathInfo = "";
                //if there is a match between the extra PathInfo and the one being used for the interceptor,
                //apply the transformation.
                if (_msgExtraPathInfo.equals(extraPathInfo)) {
                    //get the root part text of the message.
                    String _msgText = request.getRootPartText();
                    if (matchExpression(_msgText)) {
                        // SOAPAction is dropped only for messages that will be transformed,
                        // because the transformed body may no longer fit the original action.
                        CCMessageHeaders headers = request.getHeaders();
                        //remove the SOAPAction header if present.
                        if (headers.getHeader(SOAP_ACTION) != null)
                            headers.removeHeader(SOAP_ACTION);

                        //apply the transformation.
                        transformMessage(request);

                    }
                }
            }
            catch (Exception e) {
                if (logger.isDebugEnabled()) {
                    logger.debug(resources.msg("xslt-interceptor.error.inbound.transform", request.getAppName(), e.getMessage()), e);
                }
                // Every failure, including one already wrapped by matchExpression, is wrapped
                // again, so the caller always gets a CCMessageException.
                throw new CCMessageException(resources.msg("xslt-interceptor.error.inbound.transform", request.getAppName(), e.getMessage()), e);
            }
        }
        return request;
    }

    public CCMessage outbound(CCMessage request, CCMessage response) throws CCMessageException {
        if (logger.isDebugEnabled())
            logger.debug(resources.msg("xslt-interceptor.debug.outbound"));
        // A null response leaves nothing to transform and is returned unchanged.
        if (isOutbound && response!=null) {
            try {
                //get the extra pathInfo specified in the call context.
                String _msgExtraPathInfo = (String)request.getCallContext().getProperty("_p_i_");
                if (_msgExtraPathInfo == null)
                    _msgExtraPathInfo = "";
                //if there is a match between the extra PathInfo and the one being used for the interceptor,
                //apply the transformation.
                if (_msgExtraPathInfo.equals(extraPathInfo)) {
                    //get the root part text of the message.
                    String _msgText = response.getRootPartText();
                    if (matchExpression(_msgText)) {
                        //if the message is a fault, set its fault status according to preserveFaults.
                        if (response.isFault()) {
                            // The fault flag is set before the transform runs, so if the transform
                            // throws, a fault with preserve.faults off has already been cleared.
                            if (preserveFaults)
                                response.setFault(true);
                            else
                                response.setFault(false);
                        }

                        //apply the transformation.
                        transformMessage(response);
                    }
                }
            }
            catch (Exception e) {
                if (logger.isDebugEnabled()) {
                    logger.debug(resources.msg("xslt-interceptor.error.outbound.transform", response.getAppName(), e.getMessage()), e);
                }
                throw new CCMessageException(resources.msg("xslt-interceptor.error.outbound.transform", response.getAppName(), e.getMessage()), e);
            }
        }
        return response;
    }

    /**
     * Errors go through unchanged because this interceptor keeps no per-call state to undo.
     */
    public void onError(CCMessage requestMsg, CCMessage errorMsg, Exception cause) {
        //nothing to do here.
    }

    /**
     * check the xpath expression.
     */
    public boolean matchExpression(String theMessage) throws Exception{
        //format the message for logging.
        String _formattedMsg = new XmlFormatter().formatXmlText(theMessage);
        //log some info about the interception of this message.
        if (logger.isDebugEnabled()) {
            logger.debug(resources.msg("xslt-interceptor.debug.message.intercepted"));
            logger.debug(_formattedMsg);
        }
        //create the namespace context.
        SimpleNamespaceContext _snc = createNamespaceContext();
        try {
            // The factory and the compiled XPath are built again on every call, so the cost of
            // matching grows with message traffic.
            DocumentBuilderFactory _factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed for prefixed names in the expression to match
            // namespaced elements.
            _factory.setNamespaceAware(true);
            //reject document type declarations so no external entities are resolved.
            _factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            _factory.setExpandEntityReferences(false);
            DocumentBuilder builder = _factory.newDocumentBuilder();
            Reader _strReader = new StringReader(theMessage);
            InputSource _inputSource = new InputSource(_strReader);
            Document _doc = builder.parse(_inputSource);

            // The expression must select nodes: Jaxen returns a non-List value for expressions
            // such as count(), and the cast that follows then fails.
            XPath _xpath = new DOMXPath(xPathExpression);
            //set the namespace context in the xpath expression.
            _xpath.setNamespaceContext(_snc);
            //do the evaluation.
            List _result = (List)_xpath.evaluate(_doc);
            //if there is one or more results, this message needs a transformation.
            if (_result.size() > 0)
            {
                if (logger.isDebugEnabled())
                    logger.debug(resources.msg("xslt-interceptor.debug.found.match",xPathExpression));
                return true;
            }
            else
            {
                if (logger.isDebugEnabled())
                    logger.debug(resources.msg("xslt-interceptor.debug.found.nomatch",xPathExpression));
                return false;
            }
        }
        catch (JaxenException je) {
            if (logger.isDebugEnabled()) {
                logger.debug(resources.msg("xslt-interceptor.error.matching.expression", je.getMessage()), je);
            }
            throw new CCMessageException(resources.msg("xslt-interceptor.error.matching.expression", je.getMessage()), je);
        }
        catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug(resources.msg("xslt-interceptor.error.matching.expression", e.getMessage()), e);
            }
            // Parse errors, a bad XPath and a failed cast all arrive here with the same message
            // key.
            throw new CCMessageException(resources.msg("xslt-interceptor.error.matching.expression", e.getMessage()), e);
        }
    }

    /**
     * Applies the XSLT script to the root part of the message.
     * @param theMessage CCMessage
     */
    private void transformMessage(CCMessage theMessage) throws Exception{
        //get the root part text of the message.
        String _msg = theMessage.getRootPartText();
        // The root part is read again here rather than reusing the text that was matched, so any
        // change made after matching is included.
        Reader _strReader = new StringReader(_msg);
        StreamSource _inputSource = new StreamSource(_strReader);
        Writer _strWriter = new StringWriter();
        StreamResult _result = new StreamResult(_strWriter);

        //get the transformer.
        //this method will make sure the 'transformer' data member is initialized.
        Transformer _transformer = getTransformer(theMessage);

        //do the actual transformation.
        synchronized (_transformer) {
            _transformer.transform(_inputSource, _result);
        }
        //get the transformed message.
        String _strTransformed = _result.getWriter().toString();
        //format the message for logging.
        String _formattedMsg = new XmlFormatter().formatXmlText(_strTransformed);
        //log some info about the transformation of this message.
        if (logger.isDebugEnabled()) {
            logger.debug(resources.msg("xslt-interceptor.debug.message.transformed"));
            logger.debug(_formattedMsg);
        }
        // The whole root part is replaced with the stylesheet output, so the stylesheet must emit
        // the complete message, not a fragment.
        theMessage.setRootPartText(_strTransformed);
    }

    /**
     * create the namespace context using the specified namespace list.
     * @return SimpleNamespaceContext
     */
    private SimpleNamespaceContext createNamespaceContext() {
        //get the namespace list form the configuraiton properties.
        SimpleNamespaceContext _snc = null;
        // Without a namespace list the expression is evaluated with a null namespace context, so
        // it can only use unprefixed names.
        if (xPathNamespaces != null && xPathNamespaces != "") {
            _snc = new SimpleNamespaceContext();
            //the namespaces are separated by coma.
            StringTokenizer _token = new StringTokenizer(xPathNamespaces, ",");
            //and the prefix value pairs by `:`
            while (_token.hasMoreElements()) {
                String namespace = _token.nextToken();
                String _prefix = namespace.substring(0,namespace.indexOf(':'));
                // Spaces are not trimmed: "a:urn:x, b:urn:y" registers the prefix " b", with a
                // leading space.
                String _value = namespace.substring(namespace.indexOf(':')+1,namespace.length());
                //add the namespace to the context.
                _snc.addNamespace(_prefix, _value);
                if (logger.isDebugEnabled())
                    logger.debug(resources.msg("xslt-interceptor.debug.namespace",_prefix,_value));
            }
        }
        return _snc;
    }

    /**
     * create the transformer.
     * @return Transformer
     */
    private Transformer getTransformer(CCMessage theMessage) throws CCMessageException{
        // The transformer is built once, on the first message that gets transformed, and that
        // message's application base URL fixes the stylesheet location for all later messages.
        if (transformer == null) {
            synchronized (this) {

                if (transformer == null) {
                    //get the callcontext from the passed message.
                    CallContext _callContext = theMessage.getCallContext();
                    //retieve the homeDir.
                    String _homeDir =  _callContext.getApplicationContext().getBaseURL().getFile();

                    File xsltFile = new File(_homeDir, xsltFileName);
                    // A missing file throws and leaves the field null, so the lookup is tried
                    // again on the next matching message.
                    if (xsltFile.exists()) {
                        TransformerFactory _transformerFactory = TransformerFactory.newInstance();
                        StreamSource _transform = new StreamSource(xsltFile);
                        //create the transformer
                        try {
                            // The stylesheet is compiled to Templates and a single Transformer is
                            // created, which all later transformations reuse.
                            Templates _templates = _transformerFactory.newTemplates(_transform);
                            transformer = _templates.newTransformer();
                        }
                        catch (TransformerConfigurationException e) {
                            if (logger.isDebugEnabled())
                                logger.debug(resources.msg("xslt-interceptor.error.init", e.getMessage()), e);
                            throw new CCMessageException(resources.msg("xslt-interceptor.error.init", e.getMessage()), e);
                        }
                    }
                    //the XSLT file was not found in the base URL directory.
                    else {
                        if (logger.isDebugEnabled())
                            logger.debug(resources.msg("xslt-interceptor.error.missing.xslt.file", xsltFile.getAbsolutePath()));
                        throw new CCMessageException(resources.msg("xslt-interceptor.error.missing.xslt.file", xsltFile.getAbsolutePath()));
                    }
                }
            }
        }
        return transformer;
    }

}
