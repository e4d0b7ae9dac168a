/*
 * Abstract base for message interceptors that decide by an XPath match. init stores the expression
 * and a namespace list from the properties; both fields must be set before matchExpression is
 * used. Subclasses implement inbound and outbound and call matchExpression with the message XML.
 * matchExpression parses that text into a namespace-aware DOM, evaluates the expression with
 * Jaxen, and returns true when any node is selected. onError does nothing.
 */
package com.jalmedex.capeconnect.interceptors;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageException;
import com.jalmedex.capeconnect.message.CCMessageInterceptor;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.utils.XmlFormatter;

import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jaxen.JaxenException;
import org.jaxen.SimpleNamespaceContext;
import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Document;

/**
 * <p>
 * Implementation of the base functionality for XPath based message interceptors.
 * </p>
 * 
 */
public abstract class XPathMessageInterceptor implements CCMessageInterceptor {
    
	/**
	 * Both statics are keyed to XsltInterceptor, so log output and messages fall under that class,
	 * not this one.
	 */
	protected static final Logger logger = LogControl.getLogger(XsltInterceptor.class);
	protected static final I18NHelper resources = I18NHelper.getInstance(XsltInterceptor.class);	
    protected String _xPathExpression  = null;
    protected String _xPathNamespaces  = null;

    
    protected XPathMessageInterceptor(){
    }

	/**
	 * This method will pass all properties to the interceptor
	 * 
	 * @param properties the configuration properties of the interceptor
	 */
	public void init(Map properties) 
	{
		// A missing key leaves the field null; a missing namespace list means no prefixes can be
		// resolved.
		_xPathExpression = (String)properties.get("xpath.expr");	
		_xPathNamespaces = (String)properties.get("xpath.namespaces");
	}
	
	public abstract CCMessage inbound(CCMessage requestMsg) throws CCMessageException;
	public abstract CCMessage outbound(CCMessage requestMsg, CCMessage replyMsg) throws CCMessageException;
	public void onError(CCMessage requestMsg, CCMessage replyMsg, Exception theException) 
	{
		// do nothing
	}
	
	/**
	 * Method to match the given xPath expression to the message
	 * 
	 * @param theMsg 
	 * @return true if xPath expression matches entry in the given message, else false
	 */
	
	protected boolean matchExpression(String theMsg)
	{
	     
	     // The formatted copy is only used for the debug log; parsing uses the raw text.
	     String formattedMsg = (new XmlFormatter()).formatXmlText(theMsg);
	     logger.debug("Message intercepted:\n" + formattedMsg);
	     // Called outside the try, so an exception from parsing the namespace list reaches the
	     // caller instead of yielding false.
	     SimpleNamespaceContext snc = createNamespaceContext();
	     try
	     {
	          long t1 = System.currentTimeMillis();
	          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	          factory.setNamespaceAware(true);
	          DocumentBuilder builder = factory.newDocumentBuilder();
	          // resolve external entities to empty content
	          builder.setEntityResolver(new org.xml.sax.EntityResolver()
	          {
	               public org.xml.sax.InputSource resolveEntity(String publicId, String systemId)
	               {
	                    return new org.xml.sax.InputSource(new java.io.StringReader(""));
	               }
	          });
	          java.io.Reader strReader = new java.io.StringReader(theMsg);        
	          org.xml.sax.InputSource inputSource = new org.xml.sax.InputSource(strReader);
	          Document doc = builder.parse(inputSource);
	          XPath xpath = new DOMXPath(_xPathExpression);
	          xpath.setNamespaceContext(snc);
	          // Jaxen returns a List only for node-set results; an expression such as count(//a)
	          // yields a number, the cast fails, and the catch below returns false.
	          List result = (List) xpath.evaluate(doc);
	          long t2 = System.currentTimeMillis();
	          logger.debug("The parsing took " + (t2-t1) + "ms.");

	          // One or more selected nodes count as a match.
	          if (result.size() > 0)
	          {
	               logger.debug("Match found in XML message");
	               return true;
	          }
	          else
	          {    
	               logger.debug("No match found in XML message");
	               return false;
	          }
	          
	     }
	     catch (JaxenException je)
	     {
	          logger.error("Error matching xPath expression - ", je);             
	     }
	     
	     catch (Exception e)
	     {
	          logger.error("Error matching xPath expression - ", e);             
	     }
	     return false;
	}
	        
	private SimpleNamespaceContext createNamespaceContext()
	{
	     SimpleNamespaceContext snc = null;
	     // The list is comma-separated "prefix:{uri}" entries; with none configured, the method
	     // returns null.
	     if (_xPathNamespaces != null && _xPathNamespaces != "")
	     {
	         snc = new SimpleNamespaceContext();
	         StringTokenizer token = new StringTokenizer (_xPathNamespaces, ",");   
	         while (token.hasMoreElements())
	         {
	             String mapping = token.nextToken();
	             // Splitting on "{" gives the prefix and the URI. Example: "p:{urn:a}" yields "p:"
	             // and "urn:a}", which become prefix "p" and URI "urn:a".
	             StringTokenizer subToken = new StringTokenizer(mapping, "{");
	             String prefix = subToken.nextToken();
	             if (prefix.endsWith(":"))
	             {
	                 //strip out the ":"
	                 prefix = prefix.substring(0, prefix.length() -1 );
	             }
	             // An entry without "{" has no second token, so this throws
	             // NoSuchElementException.
	             String value = subToken.nextToken();
	             // Drops the last character, expected to be the closing "}".
	             value = value.substring(0, value.length() -1);                    
	             logger.debug("Adding [" + prefix + ":" +value + "] in Namespace context");
	             snc.addNamespace(prefix, value);               
	         }
	     }
	     return snc;
	}   
}
