/*
 * Builds the WSDL elements that Java-class components share: the operation with its request and
 * response messages, the portType and the binding. Subclasses implement generateWsdl, build and
 * the element getters. generateFromOperation fills the operation element passed in and appends its
 * input and output children. It writes the chosen operation name into the caller's buffer and
 * returns both message elements for the caller to place. The service definition's duplicate-names
 * flag decides whether the operation keeps the Java method name and whether input and output get a
 * name attribute.
 */
package com.jalmedex.capeconnect.wsdl.generate.javaclass;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.wsdl.generate.BindingGenerator;
import com.jalmedex.capeconnect.wsdl.generate.ComponentGenerator;
import com.jalmedex.capeconnect.wsdl.generate.MessageManager;
import com.jalmedex.capeconnect.wsdl.generate.Operation;
import com.jalmedex.capeconnect.wsdl.generate.OperationArgument;
import com.jalmedex.capeconnect.wsdl.generate.WebServiceComponent;
import com.jalmedex.capeconnect.wsdl.generate.WebServiceDefinition;
import com.jalmedex.capeconnect.wsdl.generate.doclets.ArgumentRetriever;
import com.jalmedex.capeconnect.wsdl.generate.types.DataType;
import com.jalmedex.capeconnect.wsdl.generate.types.JavaTypeGenerator;
import com.jalmedex.capeconnect.wsdl.generate.types.TypeGenerator;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class JavaEntityComponentGenerator implements ComponentGenerator {
    
    /** The component whose WSDL is generated.*/
    private WebServiceComponent _component = null;
    /**
     * Resolved by name in the static block below; its name becomes MODULE, the key for both the
     * logger and the debug flag.
     */
    static Class componentGeneratorClass;

    private static final String MODULE;
    private static final Logger logger;
    private static final DebugFlag DEBUG;
    
    static {
        // Runs once at class initialisation, when the field is still null, so it always loads the
        // class; a missing class surfaces as NoClassDefFoundError through loadClass.
        componentGeneratorClass = componentGeneratorClass == null ? (componentGeneratorClass = loadClass("com.jalmedex.capeconnect.wsdl.generate.javaclass.JavaEntityComponentGenerator")) : componentGeneratorClass;
        MODULE = componentGeneratorClass.getName();
        logger = LogControl.getLogger(MODULE);
        DEBUG = DebugControl.getDebugFlag(MODULE);
    }

    /** Generates the WSDL part types for Java data types.*/
    private JavaTypeGenerator _typeGenerator;
    private ArgumentRetriever _argumentRetriever = null;
    private MessageManager _messageManager;

    public JavaEntityComponentGenerator(WebServiceComponent component, ArgumentRetriever argRetriever, 
                                        TypeGenerator typeGen) {
        _component = component;
        _messageManager = MessageManager.Instance();
        _argumentRetriever = argRetriever;
        // The cast means any TypeGenerator that is not a JavaTypeGenerator fails here with
        // ClassCastException, at construction rather than at generation.
        _typeGenerator = (JavaTypeGenerator)typeGen;
    }

    /**
     * Generate the WSDL operation and its input and output messages for an operation.
     * <p>
     * The messages are always named after the unique message name obtained from
     * the MessageManager. If the service allows duplicate names, the operation
     * keeps the Java method name and its input and output elements are given
     * the message names; otherwise the operation takes the unique message name.
     * </p>
     */
    protected Element[] generateFromOperation(String className,
                                              Operation op, Element operation, Document document,
                                              StringBuffer messageName)
    throws CCException {
        // Index 0 holds the request message and index 1 the response message; the caller must add
        // both to the document.
        Element[] messages = new Element[2];
        WebServiceDefinition wsd = _component.getServiceDefinition();
        DataType returnType = op.getReturnType();
        
        /* Input Message */
        String msgBaseName = _messageManager.addMessage(op.getName());
        // Example: method "find" with message name "find2" from the manager gives operation "find"
        // and messages "find2"/"find2Response" when duplicates are allowed; otherwise the
        // operation is also named "find2".
        String opName = wsd.getAllowDuplicateNames() ? op.getName() : msgBaseName;
        // The name is appended, not assigned, so the caller should pass an empty buffer to read
        // back exactly the operation name.
        messageName.append(opName);
        if( DEBUG.isActive() ) {
            logger.info( "Generating WSDL for method '" + opName + "'" );
        }
        operation.setAttribute("name", opName);
        messages[0] = document.createElement("message");
        messages[0].setAttribute("name", msgBaseName+"");
        
        /* do input message parts */
        int argCount = op.getArgumentCount();
        // One part per argument, in argument order; an operation with no arguments yields a
        // request message with no parts.
        for (int x = 0;  x < argCount; x++) {
            OperationArgument arg = op.getArgument(x);
            Element partChild = document.createElement("part");
            partChild.setAttribute("name", arg.getName());
            String partType = null;
            try {
                partType = _typeGenerator.generatePartType(arg.getType());
            } catch (CCException cce) {
                // A type the generator rejects does not abort generation; the part gets this
                // placeholder type and the rest of the operation is still produced.
                partType = "NotSupportedYet";
            }
            partChild.setAttribute("type", partType);
            messages[0].appendChild(partChild);
        }
        
        /* add in input */
        operation.appendChild(generateInput(document, msgBaseName));
        
        /* Response Message */
        messages[1] = document.createElement("message");
        // The response message is always created, even for a void method, so the output element
        // below always has a message to reference.
        messages[1].setAttribute("name", msgBaseName+"Response");
        
        // dont do void returns
        if (returnType != null) {
            // A null return type means void, and this single part named "return" is then skipped,
            // leaving the response message empty.
            Element retPartChild = document.createElement("part");
            retPartChild.setAttribute("name", "return");
            
            String partType = null;
            try {
                partType = _typeGenerator.generatePartType(returnType);
            } catch (CCException cce) {
                partType = "NotSupportedYet";
            }
            
            retPartChild.setAttribute("type", partType);
            messages[1].appendChild(retPartChild);
        }
        /* add in the output*/
        operation.appendChild(generateOutput(document, msgBaseName));
        
        return messages;
    }
    
    /**
     * The message attribute must match the request message name set on messages[0], prefixed with
     * the "tns:" namespace prefix.
     */
    private Element generateInput(Document document, String name) {
        Element input = document.createElement("input");
        // The input carries a name attribute only when duplicate names are allowed.
        if (getWSComponent().getServiceDefinition().getAllowDuplicateNames()) {
            input.setAttribute("name", name + "");
        }
        
        input.setAttribute("message", "tns:" + name + "");
        return input;
    }
    
    /**
     * Mirrors generateInput with the "Response" suffix, so it references the response message
     * created in generateFromOperation.
     */
    private Element generateOutput(Document document, String name) {
        Element output = document.createElement("output");
        if (getWSComponent().getServiceDefinition().getAllowDuplicateNames()) {
            output.setAttribute("name", name + "Response");
        }
        
        output.setAttribute("message", "tns:" + name + "Response");
        return output;
    }
    
    /**
     * @return the ArgumentRetriever used to access argument names.
     */
    protected ArgumentRetriever getArgumentRetriever() {
        return _argumentRetriever;
    }

    /**
     * Returns an empty portType named after the component; the caller appends the operation
     * elements.
     */
    protected Element generatePortType(Document document) {
        Element portTypeNode = document.createElement("portType");
        portTypeNode.setAttribute("name", _component.getComponentName());
        return portTypeNode;
    }
    
    /**
     * Method that generates the &lt;binding&gt; element.
     */
    protected Element generateBinding(Document document, String[] methods,
                                      String[] inputNames, String[] outputNames) {
        WebServiceDefinition service = _component.getServiceDefinition();
        BindingGenerator bindingGen = new BindingGenerator(document);
        
        // The binding is named after the component plus "Binding"; the method and input/output
        // name arrays pass through unchanged, along with the service's URI, SOAP action and
        // namespace formats.
        return bindingGen.generate (
                _component.getComponentName()+"Binding",
                _component.getComponentName(),
                service.getBaseUri(),
                methods,
                service.getName(),
                _component.getComponentName(),
                _component.getComponentLookupName(), 
                service.getSoapActionFormat(),
                service.getMethodNamespaceFormat(), 
                inputNames, 
                outputNames);
        
    }
    
    // --- GETTERS / SETTERS ---
    
    protected WebServiceComponent getWSComponent() {
        return _component;
    }

    /**
     * Replacing the component changes the names and the duplicate-names flag read by every later
     * generate call.
     */
    public void setWSComponent(WebServiceComponent component) {
        this._component = component;
    }

    public TypeGenerator getTypeGenerator() {
        return _typeGenerator;
    }
    
    // --- ABSTRACT METHODS ---
    
    public abstract boolean generateWsdl(Document target) throws CCException;
    
    public abstract void build() throws CCException;
    
    /** Retrieves the binding entity in the generated wsdl.*/
    public abstract Element getBinding();
    
    /** Retrieves the types entities in the generated wsdl.*/
    public abstract Element[] getTypes();
    
    /** Retrieves the portType entity in the generated wsdl.*/
    public abstract Element getPortType();
    
    /** Retrieves the message entity in the generated wsdl.*/
    public abstract Element[] getMessages();

    /**
     * Turns the checked ClassNotFoundException into an Error so it can be thrown from a static
     * initializer.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
