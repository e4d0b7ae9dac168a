package com.jalmedex.capeconnect.wsdl.generator;

import com.jalmedex.capeconnect.wsdl.generator.model.Message;
import com.jalmedex.capeconnect.wsdl.generator.model.Operation;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.MimeDataType;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  A class used to generate binding elements for a Java web service.  NB this class doesn't
 *  use support for namespaces provided by the DOM Document
 */
public class BindingGenerator {

    // The name of the module for debugging and logging
    private static String MODULE = "BindingGenerator";

    // Flags whether or not debug statements will appear
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

    // Used to log all information at runtime.
    protected static final Logger logger = LogControl.getLogger(MODULE);
    
    /**
     *  Generate a WSDL binding element for a service
     *  @param doc the Document in which the binding element is being created 
     *  @param name the name for the binding
     *  @param type the type of the port for the binding
     *  @param ops the array of Operation objects
     *  @return the generated binding element
     */
    public static Element generate(Document doc, String name,
                                    String type, String baseUri, Operation[] ops,
                                    String serviceName, String ejbName, String jndiName, String soapActionFormat, 
                                    String methodNamespaceFormat, boolean allowDuplicates) {
       //Generate the binding
        Element binding = doc.createElement("binding");
        binding.setAttribute("name", name);
        binding.setAttribute("type", new StringBuffer().append("tns:").append(type).toString());
        binding.appendChild(generateSoapBinding(doc));
        
        // Generate the default body
        // This soap body is used to create the children of each operation.
        Element soapBody = generateDefaultSoapBody(doc, baseUri, serviceName, jndiName, methodNamespaceFormat);
        
        // Generate the operations
        for (int i = 0; i < ops.length; i++) {
            Element operation = generateOperation(doc, ops[i].getName());
            operation.appendChild(generateSoapOperation(doc, baseUri, serviceName, jndiName, ops[i].getName(), soapActionFormat));
            Message input = ops[i].getInputMessage();
            
            if (input != null) {
                operation.appendChild(generateOperationChild(doc, "input", input, soapBody, allowDuplicates));
            }
            Message output = ops[i].getOutputMessage();
            if (output != null) {
                operation.appendChild(generateOperationChild(doc, "output", output, soapBody, allowDuplicates));
            }
            Message[] faults = ops[i].getFaultMessages();
            // A null faults array is treated as no faults.
            for (int j = 0; faults != null && j < faults.length; j++) {
                operation.appendChild(generateOperationChild(doc, "fault", faults[j], soapBody, allowDuplicates));
            }
            binding.appendChild(operation);
        }
        return binding;   
    }
    
    /**
     * Generate the soap binding element.
     * @param doc the child is being created from.
     * @return the generated element.
     */
    private static Element generateSoapBinding(Document doc) {
        Element soapBinding = doc.createElement("soap:binding");
        soapBinding.setAttribute("style", "rpc");
        soapBinding.setAttribute("transport", "http://schemas.xmlsoap.org/soap/http");
        return soapBinding;
    }

    /**
     * Generate the soap body used by all bindings.
     * Generates the defaults.
     * @param doc the service has been generated from.
     * @return the generated element.
     */
    private static Element generateDefaultSoapBody(Document doc, String baseUri, String serviceName, String jndiName, String methodNamespaceFormat) {
        Element soapBody = doc.createElement("soap:body");
        soapBody.setAttribute("use", "encoded");
        // The method name passed here is empty, so a %M token in the format expands to nothing.
        soapBody.setAttribute("namespace", generateMethodNamespace(baseUri, serviceName, jndiName, "", methodNamespaceFormat));
        soapBody.setAttribute("encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        return soapBody;
    }
    
    /**
     * Generate an operation element.
     * @param doc the method has been generated from.
     * @param name the value of the <code>name</code> attribute.
     * @return the generated element.
     */
    private static Element generateOperation(Document doc, String name) {
        Element operation = doc.createElement("operation");
        operation.setAttribute("name", name);
        return operation;
    }

    /**
     * Generate the operation sub element.
     * with the given parent operation name and formate.
     * @param doc the sub part has been generated from.
     * @param opName the parent operation name to be used.
     * @param soapActionFormat the format to generate the value of the soapAction.
     * @return the generated element.
     */
    private static Element generateSoapOperation(Document doc, String baseUri, String serviceName, String jndiName, String opName, String soapActionFormat) {
        Element soapOperation = doc.createElement("soap:operation");
        soapOperation.setAttribute("soapAction", generateSoapAction(baseUri, serviceName, jndiName, opName, soapActionFormat));
        return soapOperation;
    }

    /**
     * Generates a part of the binding element.
     * Either <code>input</code>, <code>output</code> or <code>fault</code>.
     * @param doc the part has been generated from.
     * @param elementName the name of the element to be generated.
     * @param msg the message description for this element.
     * @param soapBody the skeleton soap body to be used.
     * @param allowDuplicates should named parameters be used.
     * @return the generated element.
     */
    private static Element generateOperationChild(Document doc, String elementName, Message msg, Element soapBody, boolean allowDuplicates) {
        Element element = doc.createElement(elementName);
        // The message name is only written when duplicate operation names are allowed.
        if (allowDuplicates) {
            element.setAttribute("name", msg.getName());
        }
       // Is this a MIME binding?
       element.appendChild(isMimeBinding(msg) ? generateMimeBinding(doc, msg, (Element) soapBody.cloneNode(false)) : soapBody.cloneNode(false));
       return element;
    }

    /**
     * Base name space check
     * @param baseUri method namespace uri
     * @param serviceName method namespace service name
     * @param jndiName name of context to lookup the class
     * @param methodName the name of the method
     * @param methodNamespaceFormat the item to expand
     */
    private static String generateMethodNamespace(String baseUri, String serviceName, String jndiName, String methodName, String methodNamespaceFormat) {
        String methodns = null;
        if (methodNamespaceFormat == null) {
            // Default when no format is given. For example, service "Calc" and JNDI name
            // "ejb/Calc" give "capeconnect:Calc:ejb/Calc". baseUri is not used on this path.
            methodns = new StringBuffer().append("capeconnect:").append(serviceName)
                .append(":").append(jndiName).toString();
        }
        else {
            methodns = expandFormat(baseUri, serviceName, methodName, methodNamespaceFormat);
        }
        return methodns;
    }
    
    /**
     * Expands the soap action format from a soap action parent and method name, 
     * substituting special tokens.
     * @param baseUri method action uri
     * @param serviceName method action service name
     * @param jndiName name of context to lookup the class
     * @param methodName the name of the method
     * @param soapActionFormat the format to expand.
     */
    private static String generateSoapAction(String baseUri, String serviceName, String jndiName, String methodName, String soapActionFormat) {
        String soapAction = null;
        if (soapActionFormat == null) {
            // Default when no format is given. For example, "Calc", "ejb/Calc" and method "add"
            // give "capeconnect:Calc:ejb/Calc#add".
            soapAction = new StringBuffer().append("capeconnect:").append(serviceName)
                .append(":").append(jndiName).append("#").append(methodName).toString();
        }
        else {
            soapAction = expandFormat(baseUri, serviceName, methodName, soapActionFormat);
        }
        return soapAction;
    }
    
    /**
     * Expand the given format string, expanding the special tokens.
     * @param baseUri the baseurl to expand.
     * @param methodName the name of the method to expand.
     * @param formatString the format to expand.
     */
    private static String expandFormat(String baseUri, String serviceName, String methodName, String formatString) {
        if (DEBUG.isActive()) {
            logger.debug(new StringBuffer().append("Expanding ").append(formatString).toString());
        }
        // Tokens are expanded in the order %B, %S, %M. The JNDI name has no token. For example,
        // "%B/%S#%M" with base "urn:x", service "Calc" and method "add" gives "urn:x/Calc#add".
        String expanded = substitute(formatString, "%B", baseUri);
        expanded = substitute(expanded, "%S", serviceName);
        expanded = substitute(expanded, "%M", methodName);
        if (DEBUG.isActive()) {
            logger.debug(new StringBuffer().append("Expanded to ").append(expanded).toString());
        }
        return expanded;
    }

    /**
     * substitiue a symbol in a tokenised string with the given value.
     * @param tokenised the string containing the sign.
     * @param token the sign to substitute.
     * @param sub the replacement for the token.
     */
    private static String substitute(String tokenised, String token, String sub) {
        // Only the first occurrence is replaced. For example, "%S/%S" with "Calc" gives "Calc/%S".
        int i = tokenised.indexOf(token);
        if (i != -1) {
            // A null replacement inserts the text "null".
            tokenised = new StringBuffer().append(tokenised.substring(0, i))
                .append(sub).append(tokenised.substring(i + token.length())).toString();
        }
        return tokenised;
    }

    /**
     * Are any of the datatypes MIME?
     * @param msg the message
     */
    private static boolean isMimeBinding(Message msg) {
        boolean isMime = false;
        DataType[] types = msg.getDataTypes();
        if (types != null && types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                if (types[i] instanceof MimeDataType) {
                    isMime = true;
                    break;
                }
            }
        }
        return isMime;
    }
    
     /**
     * Generate the MIME element representing a message with MIME parts.
     * @param doc the message is being generated from.
     * @param msg the message.
     * @param soapBody the element to make a part.
     * @return the generated element representing the message.
     */
     private static Element generateMimeBinding(Document doc, Message msg, Element soapBody) {
        // Element representing the message
        Element multipart = null;
        
        // Part names are read by the same index as the data types, so the array must be at least
        // as long as the data types array.
        String partnames[] = msg.getPartNames();
        DataType[] datatypes = msg.getDataTypes();
        
        for (int i=0; i<datatypes.length; i++) {
            Element part = null;
            if (datatypes[i] instanceof MimeDataType) {
                part = generateMimePart(doc, partnames[i], ((MimeDataType)datatypes[i]).getMimeTypes());
            }
            else {
                part = generateSoapPart(doc, soapBody, partnames[i]);
            }
            // Should this part be added to the multipart element?
            if (part != null) {
                if (multipart == null) {
                    // Created only once a part exists. When called through isMimeBinding there is
                    // at least one MIME part, so the result is not null there.
                    multipart = doc.createElement("mime:multipartRelated");
                }
                multipart.appendChild(part);
            }
        }
                    
        // Returns an Element representing the message - null if not a MIME message
        return multipart;
    }

    /**
     * Generate an Element representing a MIME part.
     * @param doc the message is being generated from.
     * @param partname the name of the part (as defined in the WSDL document)
     * @param mimetypes the MIME types that could be represented in the part.
     * @return the generated element representing the MIME part.
     */
    private static Element generateMimePart(Document doc, String partname, String[] mimetypes) {
        Element part = doc.createElement("mime:part");
        // One mime:content is made per MIME type. An empty array gives an empty mime:part.
        for (int i = 0; i < mimetypes.length; i++) {
            Element content = doc.createElement("mime:content");
            content.setAttribute("part", partname);
            content.setAttribute("type", mimetypes[i]);
            part.appendChild(content);
        }
        return part;
    }

    /**
     * Generate the Element representing a SOAP part.
     * @param doc the message is being generated from.
     * @param soapBody the element to make a part.
     * @param partname the name of the part.
     * @return the generated element representing the SOAP part.
     */    
    private static Element generateSoapPart(Document doc, Element soapBody, String partname) {
        Element part = null;
        // Attach the soap:body element to a new mime:part the first time it is used
        if (soapBody.getParentNode() == null) {
            part = doc.createElement("mime:part");
            part.appendChild(soapBody);
        }
        // Set the parts attribute with the part name
        
        String partnames = soapBody.getAttribute("parts");
        // Part names build up as a space-separated list. For example, "a" then "b" gives "a b".
        partnames = (partnames == null || partnames.length()==0) 
                        ? partname : partnames + ' ' + partname;
        
        soapBody.setAttribute("parts", partnames);
        return part;
    }
}
