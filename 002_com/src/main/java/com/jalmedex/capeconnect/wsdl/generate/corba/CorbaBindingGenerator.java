/*
 * Builds a WSDL binding element (SOAP over HTTP, rpc style, encoded bodies) for an IDL interface
 * inside a supplied DOM document. generate turns each IDL operation into a WSDL operation. It
 * turns each attribute into a getter operation and, unless the attribute is read-only, a setter
 * operation. It returns one binding element for the caller to attach. Each soapAction and body
 * namespace comes from generateSoapAction and generateMethodNamespace, which use either a fixed
 * capeconnect scheme or a caller's format string expanded through expandFormat and substitute.
 */
package com.jalmedex.capeconnect.wsdl.generate.corba;

import com.jalmedex.capeconnect.idltypedefs.AttributeDef;
import com.jalmedex.capeconnect.idltypedefs.OperationDef;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CorbaBindingGenerator {

    /**
     * Serves as the factory for every element created here, so the returned binding belongs to
     * this document.
     */
    private Document _document;
    
    public CorbaBindingGenerator(Document document){
        _document = document;
    }
    
    /**
     * Binding children come in a fixed order: soap:binding, then one operation per method in array
     * order, then for each attribute its getter followed by its setter if it has one.
     */
    public Element generate(String name, String type, String baseUri, OperationDef[] methods, 
        AttributeDef[] attrs, String serviceName, String ejbName, String jndiName,
	  String soapActionFormat, String methodNamespaceFormat) {
        
        // Dots become slashes before any namespace or action is built, so "acct.Teller" yields the
        // default namespace "capeconnect:Bank:acct/Teller" for service "Bank"; a null jndiName
        // throws here.
        jndiName = jndiName.replace('.', '/');
        
        Element binding = _document.createElement("binding");
        binding.setAttribute("name", name);
        binding.setAttribute("type", "tns:" + type);
        
        Element soapBinding = _document.createElement("soap:binding");
        soapBinding.setAttribute("style", "rpc");
        soapBinding.setAttribute("transport", "http://schemas.xmlsoap.org/soap/http");
        binding.appendChild(soapBinding);
        
        // One soap:body acts as a template: each input and output gets a shallow clone of it
        // rather than the element itself.
        Element soapBody = _document.createElement("soap:body");
        soapBody.setAttribute("use", "encoded");
        // Without a namespace format a capeconnect namespace is generated
        soapBody.setAttribute("namespace",
			      generateMethodNamespace(baseUri, serviceName, jndiName,
						      "", methodNamespaceFormat));
        soapBody.setAttribute("encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        
        Element[] operations = new Element[methods.length + attrs.length];
        int numOperations = methods.length;
        int numAttributes = attrs.length;
        
      
        for(int x = 0; x < numOperations; x++){
            
            operations[x] = _document.createElement("operation");
            operations[x].setAttribute("name", methods[x].name());
            
            Element soapOperation = _document.createElement("soap:operation");
            soapOperation.setAttribute("soapAction", 
				       generateSoapAction(baseUri, serviceName, jndiName,
							  methods[x].name(), soapActionFormat));
            operations[x].appendChild(soapOperation);
            // The namespace must be reset before cloning, because cloneNode(false) on an Element
            // still copies its attributes, so each clone keeps the namespace current at clone
            // time; with no format every operation gets the same value, since the default ignores
            // the method name.
            soapBody.setAttribute("namespace", generateMethodNamespace(baseUri, serviceName, jndiName,
						      methods[x].name(), methodNamespaceFormat));
	        
            Element inputElement = _document.createElement("input");
            inputElement.appendChild(soapBody.cloneNode(false));
            operations[x].appendChild(inputElement);
	        
            // Oneway operations get an input but no output element.
            if (! methods[x].isOneway()) {
                Element outputElement = _document.createElement("output");
                outputElement.appendChild(soapBody.cloneNode(false));
                operations[x].appendChild(outputElement);
            }
        }
	 
        // Attribute getter and setter operations
        ArrayList attroperations = new ArrayList();
        for(int x = 0; x < numAttributes; x++) {	 
            Element attr = _document.createElement("operation");
            // Getters always get both input and output, whatever the attribute's read-only flag.
            attr.setAttribute("name", "get_attribute_" + attrs[x].name());
            
            Element soapOperation = _document.createElement("soap:operation");
            soapOperation.setAttribute("soapAction", 
				       generateSoapAction(baseUri, serviceName, jndiName,
							  ("get_attribute_" + attrs[x].name()),
			    soapActionFormat));
            attr.appendChild(soapOperation);
            soapBody.setAttribute("namespace", generateMethodNamespace(baseUri, serviceName, jndiName,
						      ("get_attribute_" + attrs[x].name()), methodNamespaceFormat));
            Element inputElement = _document.createElement("input");
            inputElement.appendChild(soapBody.cloneNode(false));
            attr.appendChild(inputElement);
            
            Element outputElement = _document.createElement("output");
            outputElement.appendChild(soapBody.cloneNode(false));
            attr.appendChild(outputElement);
            attroperations.add(attr);
            
            // A setter is added only when _readonly is false, and it directly follows its getter
            // in attroperations.
            if (!((AttributeDef)attrs[x])._readonly) 
	      { 
                attr = _document.createElement("operation"); 
                attr.setAttribute("name", "set_attribute_" + attrs[x].name()); 
                
                soapOperation = _document.createElement("soap:operation"); 
                soapOperation.setAttribute("soapAction", 
					   generateSoapAction(baseUri, serviceName, jndiName,
							      ("set_attribute_" + attrs[x].name()),
			    soapActionFormat)); 
                attr.appendChild(soapOperation); 
                soapBody.setAttribute("namespace", generateMethodNamespace(baseUri, serviceName, jndiName,
							      ("set_attribute_" + attrs[x].name()), methodNamespaceFormat));
                
                inputElement = _document.createElement("input"); 
                inputElement.appendChild(soapBody.cloneNode(false)); 
                attr.appendChild(inputElement); 
                
                outputElement = _document.createElement("output"); 
                outputElement.appendChild(soapBody.cloneNode(false)); 
                attr.appendChild(outputElement); 
                
                attroperations.add(attr); 
	      } 
        }
	 
        // Method operations are appended only after all attribute operations are built, so they
        // still precede them in the binding.
        for(int x = 0; x < numOperations; x++){
	    binding.appendChild(operations[x]);   
        }
        
        for (int x = 0; x < attroperations.size(); x++){
            binding.appendChild((Element)attroperations.get(x));
        }
        
        
        return binding;
    }

  /**
   * The default namespace uses only serviceName and jndiName; a format string uses baseUri,
   * serviceName and methodName instead, so jndiName is then unused.
   */
  private String generateMethodNamespace(String baseUri, String serviceName,
				String jndiName, String methodName, String methodNamespaceFormat) {
    String methodns = null;
    if (methodNamespaceFormat == null) {
      methodns = "capeconnect:" + serviceName + ":" + jndiName;
    } else {
      methodns = expandFormat(baseUri, serviceName, methodName, methodNamespaceFormat);
    }
    return methodns;
  }
  
  private String generateSoapAction(String baseUri, String serviceName,
				String jndiName, String methodName, String soapActionFormat) {
    String soapAction = null;
    if (soapActionFormat == null) {
      // With no format, service "Bank", jndiName "acct/Teller" and method "deposit" give
      // "capeconnect:Bank:acct/Teller#deposit".
      soapAction = "capeconnect:" + serviceName + ":" + jndiName + "#" + methodName;
    } else {
      soapAction = expandFormat(baseUri, serviceName, methodName, soapActionFormat);
    }
    return soapAction;
  }

  // Replaces %B, %S and %M with the base URI, service name and method name.
  private String expandFormat(String baseUri, String serviceName,
				  String methodName, String formatString) {
    if (DEBUG.isActive()) logger.debug("Expanding " + formatString);
    // Tokens are replaced in the order B, S, M; "%B/%S#%M" with "urn:x", "Bank" and "deposit"
    // becomes "urn:x/Bank#deposit", and any second copy of a token stays literal.
    String expanded = substitute(formatString, "%B", baseUri);
    expanded = substitute(expanded, "%S", serviceName);
    expanded = substitute(expanded, "%M", methodName);
    if (DEBUG.isActive()) logger.debug("Expanded to " + expanded);
    return expanded;
  }
  
  // Replaces the first occurrence of token only.
  private String substitute(String tokenised, String token, String sub) {
    // When the token is absent the input string is returned unchanged.
    int i = tokenised.indexOf(token);
    if (i != -1) {
      int tl = sub.length();
      tokenised = tokenised.substring(0, i) + sub + tokenised.substring(i + token.length());
    }
    return tokenised;
  }
  
  /**
   * The module name selects both the debug flag and the logger, and the flag check keeps the debug
   * strings from being built when debugging is off.
   */
  private static String MODULE = "capeconnect.wsdl.generate.BindingGenerator";
  private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
  protected final Logger logger = LogControl.getLogger(MODULE);

}
