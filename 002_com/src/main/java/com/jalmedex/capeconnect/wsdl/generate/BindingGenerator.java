/*
 * Builds a WSDL binding element for an RPC-style SOAP-over-HTTP service, creating every node in
 * the document given to the constructor. generate makes the binding and one operation element for
 * each name, and gives each operation a soapAction and encoded input and output bodies. The action
 * and the body namespace come either from a default "capeconnect:" pattern or from a caller format
 * whose %B, %S and %M tokens are expanded. The returned binding is not appended anywhere; the
 * caller places it.
 */
package com.jalmedex.capeconnect.wsdl.generate;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BindingGenerator {

    private static String MODULE = "capeconnect.wsdl.generate."
	+ BindingGenerator.class.getSimpleName();
    private final static DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    protected final Logger logger = LogControl.getLogger(MODULE);

    private Document _document;
    
    public BindingGenerator(Document document) {
	_document = document;
    }
    
    /**
     * operations must be non-null. inputNames and outputNames may be null or shorter than
     * operations; a missing or null entry leaves that input or output without a name.
     */
    public Element generate(String name, String type, String baseUri, String[] operations,
    	String serviceName, String ejbName,	String jndiName, String soapActionFormat,
    	String methodNamespaceFormat, String[] inputNames, String[] outputNames) {
    	
    	Element binding = _document.createElement("binding");
    	binding.setAttribute("name", name);
    	binding.setAttribute("type", "tns:" + type);
    	
    	Element soapBinding = _document.createElement("soap:binding");
    	soapBinding.setAttribute("style", "rpc");
    	soapBinding.setAttribute("transport", "http://schemas.xmlsoap.org/soap/http");
    	binding.appendChild(soapBinding);
    	
    	Element soapBody = _document.createElement("soap:body");
    	soapBody.setAttribute("use", "encoded");
    	// The body namespace is computed once with an empty operation, so a %M in
    	// methodNamespaceFormat expands to nothing and every input and output shares the same
    	// namespace.
    	soapBody.setAttribute("namespace", generateMethodNamespace(baseUri, serviceName, 
    		jndiName, "", methodNamespaceFormat));
    	soapBody.setAttribute("encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
    	
    	int numOperations = operations.length;
    	Element[] operationElements = new Element[numOperations];
    	for(int x = 0; x < numOperations; x++) {
			operationElements[x] = _document.createElement("operation");
	    	operationElements[x].setAttribute("name", operations[x]);
	    	
	    	Element soapOperation = _document.createElement("soap:operation");
	    	soapOperation.setAttribute("soapAction", 
	    		generateSoapAction(baseUri, serviceName, jndiName, operations[x], soapActionFormat));
	    	operationElements[x].appendChild(soapOperation);
	    	
	    	Element inputElement = _document.createElement("input");
			if((inputNames != null) && (x < inputNames.length) && (inputNames[x] != null)) {
	    	    inputElement.setAttribute("name", inputNames[x]);
			}
	    	// A shallow DOM clone of an element keeps its attributes, so each input gets its own
	    	// copy of the template body; soapBody itself is never attached.
	    	inputElement.appendChild(soapBody.cloneNode(false));
	    	operationElements[x].appendChild(inputElement);

	    	Element outputElement = _document.createElement("output");
			if((outputNames != null) && (x < outputNames.length) && (outputNames[x] != null)) {
        	    outputElement.setAttribute("name", outputNames[x]);
			}
			outputElement.appendChild(soapBody.cloneNode(false));
        	operationElements[x].appendChild(outputElement);
    	}
    	
    	// Operations are appended only after all are built, in the same order as the operations
    	// array.
    	for(int x = 0; x < numOperations; x++) {
			binding.appendChild(operationElements[x]);
    	}
    	return (binding);
    }
    
    private String generateMethodNamespace(String baseUri, String serviceName, String jndiName,
    	String operation, String methodNamespaceFormat) {

    	String methodns = null;
    	// Default example: service "Bank" with jndiName "ejb/Acct" gives
    	// "capeconnect:Bank:ejb/Acct". jndiName is used only by the defaults, not by a format.
    	if(methodNamespaceFormat == null) {
	    	methodns = "capeconnect:" + serviceName + ":" + jndiName;
    	}
    	else {
    		methodns = expandFormat(baseUri, serviceName, operation, methodNamespaceFormat);
    	}
    	return (methodns);
    }

    private String generateSoapAction(String baseUri, String serviceName, String jndiName, 
    	String operation, String soapActionFormat) {
    	
    	String soapAction = null;
    	// Default example: "#" and the operation are added, so operation "deposit" gives
    	// "capeconnect:Bank:ejb/Acct#deposit".
    	if(soapActionFormat == null) {
        	soapAction = "capeconnect:" + serviceName + ":" +
        		jndiName + "#" + operation;
    	}
    	else {
    		soapAction = expandFormat(baseUri, serviceName, operation, soapActionFormat);
    	}
    	return (soapAction);
    }

    // Replaces %B, %S and %M with base URI, service name and method name
    private String expandFormat(String baseUri, String serviceName, 
    	String method, String formatString) {
    	
    	if (DEBUG.isActive()) {
			logger.debug("Expanding " + formatString);
		}
    
    	String expanded = formatString;
    	
    	// Tokens are replaced in the order %B, %S, %M, so a base URI or service name that itself
    	// contains a later token has that token replaced as well.
    	expanded = substitute(expanded, "%B", baseUri);
    	expanded = substitute(expanded, "%S", serviceName);
    	expanded = substitute(expanded, "%M", method);
    	
    	if (DEBUG.isActive()) {
			logger.debug("Expanded to " + expanded);
		}
    	
    	return (expanded);
    }

    private String substitute(String tokenised, String token, String substitution) {
    
		// Only the first occurrence is replaced: format "%S/%S" with service "Bank" gives
		// "Bank/%S".
		int i = tokenised.indexOf(token);
		if(i != -1) {
			// String.valueOf turns a null substitution into the text "null" instead of failing.
			substitution = String.valueOf(substitution);
			tokenised = tokenised.substring(0, i) + substitution + 
				tokenised.substring(i + token.length());
		}
		return (tokenised);
    }
}
