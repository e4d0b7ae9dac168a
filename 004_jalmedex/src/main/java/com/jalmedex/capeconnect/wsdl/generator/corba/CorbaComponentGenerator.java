/*
 * Turns one parsed CORBA IDL interface into WSDL pieces (messages, a portType, a binding and
 * schema types) as DOM elements of a caller-supplied Document. generateWsdl drives the work: it
 * stores the document, creates the portType, and adds an operation for each ancestor interface
 * through addToPort. It then either builds the binding from the inherited definitions alone or
 * lets handleMessages create the interface's own operations, messages and binding. The getters
 * only return what generateWsdl stored, so they hold null before it runs, and every element helper
 * depends on _document having been set first.
 */
package com.jalmedex.capeconnect.wsdl.generator.corba;

import com.jalmedex.capeconnect.corba.idl.parser.common.SymTab;
import com.jalmedex.capeconnect.corba.idl.parser.common.Symbol;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.AttributeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.InterfaceDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.OperationDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.ParamDef;
import com.jalmedex.capeconnect.wsdl.generator.ComponentGenerator;
import com.jalmedex.capeconnect.wsdl.generator.MessageManager;
import com.jalmedex.capeconnect.wsdl.generator.WebServiceComponent;
import com.jalmedex.capeconnect.wsdl.generator.WebServiceDefinition;
import com.jalmedex.capeconnect.wsdl.generator.WsdlGenException;
import com.jalmedex.capeconnect.wsdl.generator.corba.types.CorbaTypeGenerator;
import com.jalmedex.capeconnect.wsdl.generator.types.TypeGenerator;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One generator serves one interface symbol; its results live in the instance fields and are
 * replaced on each generateWsdl call.
 */
public class CorbaComponentGenerator implements ComponentGenerator {
    /**
     * _document is the DOM Document that this class generates elements for
     */
    private Document _document;

    /**
     * _component is the CorbaWebServiceComponent that was the factory for this
     * generator
     */
    private CorbaWebServiceComponent _component;

    /**
     * _interface is the internal representation of the CORBA interface this
     * class is generating WSDL information for
     */
    private InterfaceDef _interface;

    /**
     * The interface's symbol object
     */
    private Symbol _symbol;

    /**
     * _messages contains all of the generated messasges for this interface
     *
     */
    private Element[] _messages;

    /**
     * _portType contains the portType element for this interface
     */
    private Element _portType;

    /**
     * _types contains the generate types for the interface
     */
    private Element[] _types;

    /**
     * _binding contains the generated binding for this interface
     */
    private Element _binding;

    /**
     * _table is the symbol table containing all of the symbol information from
     * the IDL file
     */
    private com.jalmedex.capeconnect.corba.idl.parser.common.SymTab _table;

    /**
     * _messageManager is a global class that makes sure there are no duplicate
     * messages generated
     */
    private MessageManager _messageManager;

    /**
     * _typeGenerator is the CORBA specific type generator for the interface
     */
    private CorbaTypeGenerator _typeGenerator;


    /**
     * The casts are unchecked. A component that is not a CorbaWebServiceComponent, a type
     * generator that is not a CorbaTypeGenerator, or a symbol whose defn is not an InterfaceDef
     * makes construction throw ClassCastException.
     */
    public CorbaComponentGenerator(WebServiceComponent component, Symbol symbol, SymTab table, TypeGenerator typeGen) {
        _table = table;
        _component = (CorbaWebServiceComponent) component;
        _symbol = symbol;
        _interface = (InterfaceDef) symbol.defn;
        _messageManager = MessageManager.Instance();
        _typeGenerator = (CorbaTypeGenerator) typeGen;
    }

    /**
     * setWSComponent is an accessor method
     */
    public void setWSComponent(WebServiceComponent component) {
        // Replaces the component with the same unchecked cast as the constructor; later portType
        // and binding names come from whichever component is set when generateWsdl runs.
        _component = (CorbaWebServiceComponent) component;
    }

    /**
      * getMessages is used to get the Element list of messages that was
     * generated for this interface
     */
    public Element[] getMessages() {
        return _messages;
    }

    /**
     * getPortType is used to get the portType that was generated for this
     * interface
     */
    public Element getPortType() {
        return _portType;
    }

    /**
     * getTypes is used to get the types that were generated for this
     * interface
     */
    public Element[] getTypes() {
        return _types;
    }

    /**
     * getBinding is used to get the binding that was generated for this 
     * interface
     */
    public Element getBinding() {
        return _binding;
    }

    /**
     * Does nothing; all generation happens in generateWsdl.
     */
    public void build() {
    }

    /**
     * Returns false with no state changed when the document, component or interface is missing.
     * Otherwise it returns true after storing the portType, binding and types, plus the messages
     * when the interface declares its own operations or attributes.
     */
    public boolean generateWsdl(Document document) throws WsdlGenException {
        if (document == null)
            return false;
        if (_component == null)
            return false;
        if (_interface == null)
            return (false);
        
        // Must come before any helper call, because every element below is created through
        // _document.
        _document = document;
        _component.getServiceDefinition();

        // The portType has to exist before addToPort and handleMessages run, since both append
        // operation elements to it.
        _portType = generatePortType();

        //deal with the supers in a distributed manner
        ArrayList superMethods = new ArrayList();
        ArrayList superAttribs = new ArrayList();
        // a base reached through two parents is added once
        HashSet added = new HashSet();
        if (_interface._ancestors != null) {
            Iterator it = _interface._ancestors.iterator();
            while (it.hasNext()) {
                String inter = (String) it.next();
                // Ancestor names are resolved through the symbol table's scopes to reach their
                // InterfaceDef.
                Symbol sym = _table.searchScopes(inter);
                InterfaceDef idef = (InterfaceDef) sym.defn;
                if (added.add(idef))
                    addToPort(idef, superMethods, superAttribs);
                
                // Climbs the chain by taking only the first ancestor of each base until a base has
                // no ancestors. Example: X extends B and C, and both extend D. The outer loop adds
                // B, climbs to D and adds it; then it adds C, climbs to D again, and the set skips
                // it.
                while (idef._ancestors != null) { // handle multi level inhertance
                    Iterator superIt = idef._ancestors.iterator();
                    String sInter = (String) superIt.next();
                    Symbol theSym = _table.searchScopes(sInter);
                    idef = (InterfaceDef) theSym.defn;
                    if (added.add(idef))
                        addToPort(idef, superMethods, superAttribs);
                }
            }
        }
        
        // The collected inherited operations and attributes are copied into typed arrays because
        // generateBinding and handleMessages take arrays.
        OperationDef [] opDefs = new OperationDef[superMethods.size()];
        for (int i=0; i<superMethods.size(); i++)
            opDefs[i] = (OperationDef) superMethods.get(i);
            
        AttributeDef [] attrDefs = new AttributeDef[superAttribs.size()];
        for (int i=0; i<superAttribs.size(); i++)
            attrDefs[i] = (AttributeDef) superAttribs.get(i);
            
        // With neither operations nor attributes of its own, the interface gets no message
        // elements here, so _messages keeps its earlier value (null on a first call), and the
        // binding covers only inherited definitions.
        if (_interface._operations == null && _interface._attributes == null) {
            _binding = generateBinding(opDefs, attrDefs);
        } else {
         	// Own operations and attributes get full messages there, and the binding is built from
         	// own plus inherited definitions.
         	handleMessages(_interface, opDefs, attrDefs);
        }
                
        _types = _typeGenerator.getTypes();
        return true;
    }

    /**
     * Records each inherited operation and attribute for the binding and appends matching portType
     * operations, but builds no message elements. Input and output only reference names. Example:
     * operation ping with params a and b gives name ping, parameterOrder "target a b", input
     * tns:ping, output tns:pingResponse.
     */
    private void addToPort(InterfaceDef idef, ArrayList methods, ArrayList attribs) {
        if (idef._operations != null) {
            Iterator it = idef._operations.iterator();
            while (it.hasNext()) {
                OperationDef opDef = (OperationDef) it.next();
                methods.add(opDef);
                Element op = _document.createElement("operation");
                op.setAttribute("name", opDef.name());

                // create the operation's parameters
                ArrayList paramNames = new ArrayList();
                if (opDef._params != null) {
                    Iterator argsIt = opDef._params.iterator();

                    while (argsIt.hasNext()) {
                        ParamDef argumentDef = (ParamDef) argsIt.next();
                        paramNames.add(argumentDef.name());
                    }
                }

                String paramOrder = getParameterOrder(paramNames);
                op.setAttribute("parameterOrder", paramOrder);

                Element input = generateInput(opDef.name());
                Element output = generateOutput(opDef.name());
                op.appendChild(input);
                op.appendChild(output);
                _portType.appendChild(op);
            }
        }
        if (idef._attributes != null) {
            Iterator ait = idef._attributes.iterator();
            while (ait.hasNext()) {
                AttributeDef attrDef = (AttributeDef) ait.next();
                attribs.add(attrDef);
                
                // getter
                Element attr = _document.createElement("operation");
                // Each attribute gets a getter operation named with the get_attribute_ prefix; for
                // attribute count that is get_attribute_count, with messages
                // tns:get_attribute_count and tns:get_attribute_countResponse.
                attr.setAttribute("name", "get_attribute_" + attrDef.name());
                
                Element input = generateInput("get_attribute_" + attrDef.name());
                Element output = generateOutput("get_attribute_" + attrDef.name());
                attr.appendChild(input);
                attr.appendChild(output);
                _portType.appendChild(attr);
                
                // setter
                if (!attrDef._readonly) {
                    // Only attributes not marked readonly get a set_attribute_ operation as well.
                    Element setAttr = _document.createElement("operation");
                    setAttr.setAttribute("name", "set_attribute_" + attrDef.name());

                    Element setInput = generateInput("set_attribute_" + attrDef.name());
                    Element setOutput = generateOutput("set_attribute_" + attrDef.name());
                    setAttr.appendChild(setInput);
                    setAttr.appendChild(setOutput);
                    _portType.appendChild(setAttr);
                }
            }
        }
    }

    /**
     * Fills the empty operation element it is given with name, input, output, faults and
     * parameterOrder, and returns this operation's messages. The order is request first, then one
     * message per raised exception, then the response. Message names use interface FQN + "." +
     * operation FQN, while the operation's own name attribute is the plain operation name.
     */
    private Element[] generateFromMethod(String interfaceName, OperationDef opDef, Element operation) {
        ArrayList myMessages = new ArrayList();
        boolean hasOutTypes = false;

        String opName = interfaceName + "." + _typeGenerator.getFQN(opDef);

        // A name found in _conflictMethods gets CONFLICT_CHAR in front; an opName equal to "wait",
        // for instance, would become "_wait".
        if (_conflictMethods.contains(opName)) {
            opName = CONFLICT_CHAR + opName;
        }

        ArrayList paramNames = new ArrayList();

        operation.setAttribute("name", opDef.name());

        // create a request message
        Element reqMessage = _document.createElement("message");
        reqMessage.setAttribute("name", opName + "");
        // Every request message starts with a target part typed as an object reference, ahead of
        // any parameters.
        Element ccrefPart = _document.createElement("part");
        ccrefPart.setAttribute("name", "target");
        ccrefPart.setAttribute("type", "xsd1:ObjectReference");
        reqMessage.appendChild(ccrefPart);

        operation.appendChild(generateInput(opName));
        myMessages.add(reqMessage);

        // create a response message
        Element resMessage = null;
        
        // The response message is always built and returned, even for an operation with no return
        // value and no out parameters, in which case it has no parts.
        resMessage = _document.createElement("message");
        resMessage.setAttribute("name", opName + "Response");
        operation.appendChild(generateOutput(opName));

        // create the operation's parameters
        ArrayList resParamParts = new  ArrayList();
        if (opDef._params != null) {
            Iterator argsIt = opDef._params.iterator();
            ParamDef argumentDef = null;

            while (argsIt.hasNext()) {
                argumentDef = (ParamDef) argsIt.next();
                paramNames.add(argumentDef.name());
                String paramName = argumentDef.name();

                // Each parameter's part is built once and then placed by direction. Under DOM
                // rules, appending a node that already has a parent moves it, which is why the
                // inout case stores a deep copy for the response.
                Element partChild = _typeGenerator.generatePartElement(paramName, argumentDef._typeSpec);

                // in parameter
                if (argumentDef.direction() == 0) {
                    reqMessage.appendChild(partChild);
                }

                // inout parameter
                if (argumentDef.direction() == 2) {
                    reqMessage.appendChild(partChild);
                    // we clone it here as it needs to be added to more than one message
                    resParamParts.add(partChild.cloneNode(true)); 
                    hasOutTypes = true;
                }

                // out parameter
                if (argumentDef.direction() == 1) {
                    // Out parts are held back and appended to the response after the return part,
                    // so the return part always comes first.
                    resParamParts.add(partChild);
                    hasOutTypes = true;
                }
            }
        }

        if (opDef._raises != null) {
            Iterator exIt = opDef._raises.iterator();

            while (exIt.hasNext()) {
            	String exName = (String) exIt.next();
            	// Fault messages are named "_exception." plus the exception name. An exception Bad
            	// raised by two operations yields two messages both named _exception.Bad, which
            	// handleMessages collapses to one.
            	Element faultMessage = _document.createElement("message");
            	faultMessage.setAttribute("name", "_exception." + exName);
            	Element partChild = _typeGenerator.generateExceptionPartElement(exName);
            	faultMessage.appendChild(partChild);
            	myMessages.add(faultMessage);

                // now create the fault and the exception
            	operation.appendChild(generateFault(exName));
            }
        }

        Element returnChild = null;
        // add the return part first in the response message, followed by
        // the out and inout parameters
        if (_typeGenerator.hasReturnType(opDef._typeSpec)) {
            returnChild = _typeGenerator.generatePartElement("return", opDef._typeSpec);
        } else if (hasOutTypes) {
            // With no return type but at least one out or inout parameter, a string-typed "return"
            // part is still put first. A void operation without out parameters gets neither.
            returnChild = generateVoidReturnPart();
        }

        if (returnChild != null)
            resMessage.appendChild(returnChild);

        for (int i=0; i < resParamParts.size(); i++) {
           resMessage.appendChild((Element) resParamParts.get(i));
        }
                       
        myMessages.add(resMessage);

        // parameterOrder lists every parameter regardless of direction. For params x (in) and y
        // (out) it is "target x y".
        String parameterOrder = getParameterOrder(paramNames);
        if (parameterOrder != null)
            operation.setAttribute("parameterOrder", parameterOrder);

        Element[] messages = new Element[myMessages.size()];
        for (int i = 0; i < myMessages.size(); i++) {
            messages[i] = (Element) myMessages.get(i);
        }

        return messages;
    }

    /**
     * Builds "target" followed by each name, space separated; an empty list gives just "target",
     * so the result is never null.
     */
    public String getParameterOrder(ArrayList paramNames) {
        StringBuffer parameterOrder = new StringBuffer("target");
        int numParams = paramNames.size();
        for (int i = 0; i < numParams; i++) {
            parameterOrder.append(" "+(String)paramNames.get(i));
        }
        return parameterOrder.toString();
    }

    private Element generateInput(String name) {
        Element input = _document.createElement("input");
        // Input references the message with the given name; "Acct.op" becomes "tns:Acct.op".
        input.setAttribute("message", "tns:" + name +"");

        return input;
    }

    private Element generateOutput(String name) {
        Element output = _document.createElement("output");

        // Output references the name plus "Response", matching the response message name;
        // "Acct.op" becomes "tns:Acct.opResponse".
        output.setAttribute("message", "tns:" + name + "Response");

        return output;
    }

    private Element generateFault(String name) {
        Element input = _document.createElement("fault");
        input.setAttribute("message", "tns:" + "_exception." + name);

        return input;
    }

    private Element generatePortType() {
        Element portTypeNode = _document.createElement("portType");
        // The portType is named after the component, not after the IDL interface.
        portTypeNode.setAttribute("name", _component.getComponentName());

        return portTypeNode;
    }

    /**
     * Delegates to CorbaBindingGenerator, passing the component and service names and formats. The
     * binding name is the component name plus "Binding"; for component Acct it is AcctBinding.
     */
    private Element generateBinding(OperationDef[] methods, AttributeDef[] attrs) {
        WebServiceDefinition service = _component.getServiceDefinition();
        CorbaBindingGenerator bindingGen = new CorbaBindingGenerator(_document);

        return bindingGen.generate(_component.getComponentName() + "Binding", _component.getComponentName(), service.getBaseUri(), methods,
                                   attrs, service.getName(), _component.getComponentName(), 
                                   _component.getComponentLookupName(), service.getSoapActionFormat(), service.getMethodNamespaceFormat());
    }

    /**
     * Handles own operations in iteration order, then own attributes, reusing one operation
     * element per step and replacing it after it is appended to the portType. Operation messages
     * are kept only when their name is new; attribute messages are added as returned. It stores
     * _messages and then the binding.
     */
    private void handleMessages(InterfaceDef interface_def, OperationDef[] superOpDefs, AttributeDef[] superAttrDefs) {
        if (interface_def == null) {
            return;
        }

        Iterator it = null;
        Iterator attrIt = null;
        if (interface_def._operations != null)
            it = interface_def._operations.iterator();
        if (interface_def._attributes != null)
            attrIt = interface_def._attributes.iterator();

        ArrayList messagesList = new ArrayList();    
        HashSet messageNames = new HashSet();
        ArrayList opDefList = new ArrayList();
        ArrayList attrDefList = new ArrayList();
        
        OperationDef operation_def = null;

        ParamDef argument_def = null;

        Element operation = _document.createElement("operation");

        // The interface's fully qualified name prefixes every operation message name built in
        // generateFromMethod.
        String interfaceName = _typeGenerator.getFQN(interface_def);
        OperationDef operationDef = null;

        if (it != null) {
        	while (it.hasNext()) {
            // process each operation
            operationDef = (OperationDef) it.next();
            opDefList.add(operationDef);
        		Element [] opMessages = generateFromMethod(interfaceName, operationDef, operation);
        		// A fault message shared by several operations is kept only once.
        		for (int i =0; i<opMessages.length; i++)
        			if (messageNames.add(opMessages[i].getAttribute("name")))
        				messagesList.add(opMessages[i]);
          
          // must do this 'cause if the inteface has more than one 
          // operation we need to reset the operation element
        		if (operation != null) {
              // The filled element is attached and a fresh one is created, so the next operation
              // does not overwrite this one's attributes and children.
              _portType.appendChild(operation);
              operation = _document.createElement("operation");
        		}
        	}	
        }
        
        AttributeDef attributeDef = null;
        if (attrIt != null) {
            while (attrIt.hasNext()) {
                // process each attribute
                Element setoperation = _document.createElement("operation"); 
                attributeDef = (AttributeDef) attrIt.next();
                attrDefList.add(attributeDef);
                // Returns two messages for a readonly attribute and four for a writable one.
                Element [] opMessages = generateFromAttribute(attributeDef, operation, setoperation);
                for (int i =0; i<opMessages.length; i++)
                    messagesList.add(opMessages[i]);

                if (operation != null) {
                    _portType.appendChild(operation);
                    operation = _document.createElement("operation");
                }
                if (!attributeDef._readonly && setoperation != null) {
                    _portType.appendChild(setoperation);
                    setoperation = _document.createElement("operation");
                }
            }
        }
        _messages = new Element[messagesList.size()];
        for (int x=0; x<messagesList.size(); x++) {
        	_messages[x] = (Element) messagesList.get(x);
        }
        
        // Own definitions come first, followed by the inherited ones. With 2 own operations and 3
        // inherited, the array has 5 slots: own at 0 and 1, inherited at 2 to 4.
        OperationDef [] opDefs = new OperationDef [opDefList.size() + superOpDefs.length];
        for (int i = 0; i < opDefList.size(); i++)
            opDefs[i] = (OperationDef) opDefList.get(i);
        System.arraycopy(superOpDefs, 0, opDefs, opDefList.size(), superOpDefs.length);
        
        AttributeDef [] attrDefs = new AttributeDef [attrDefList.size() + superAttrDefs.length];
        for (int i = 0; i < attrDefList.size(); i++)
            attrDefs[i] = (AttributeDef) attrDefList.get(i);
        System.arraycopy(superAttrDefs, 0, attrDefs, attrDefList.size(), superAttrDefs.length);
        
        _binding = generateBinding(opDefs, attrDefs);
    }

    /**
     * Builds getter messages (a request holding target, and a response holding a return part of
     * the attribute's type). For writable attributes it also builds setter messages (a request
     * holding target and value, and an empty response). The names are written onto the two given
     * operation elements.
     */
    private Element[] generateFromAttribute(AttributeDef attrDef, Element operation, Element setoperation) {
        ArrayList myMessages = new ArrayList();
        
        // The name returned by the shared MessageManager is used for the operation, its input and
        // output, and both messages, so they stay consistent with each other.
        String name = _messageManager.addMessage("get_attribute_" + attrDef.name());
        operation.setAttribute("name", name);
        operation.setAttribute("parameterOrder", "target");
        
        // create a request message
        Element reqMessage = _document.createElement("message");
        reqMessage.setAttribute("name", name + "");
        Element ccrefPart = _document.createElement("part");
        ccrefPart.setAttribute("name", "target");
        ccrefPart.setAttribute("type", "xsd1:ObjectReference");
        reqMessage.appendChild(ccrefPart);

        operation.appendChild(generateInput(name));
        myMessages.add(reqMessage);
        
        // create a response message
        Element resMessage = null;
        
        resMessage = _document.createElement("message");
        resMessage.setAttribute("name", name + "Response");
        operation.appendChild(generateOutput(name));
        Element returnChild = _typeGenerator.generatePartElement("return", attrDef._typeSpec);
        resMessage.appendChild(returnChild);
                                              
        myMessages.add(resMessage);
        if (!attrDef._readonly) {
            name = _messageManager.addMessage("set_attribute_" + attrDef.name());
            setoperation.setAttribute("name", name);
            // The setter's parameterOrder is fixed, since its request always holds exactly a
            // target part and a value part.
            setoperation.setAttribute("parameterOrder", "target value");
        
            // create a request message
            reqMessage = _document.createElement("message");
            reqMessage.setAttribute("name", name + "");
            ccrefPart = _document.createElement("part");
            ccrefPart.setAttribute("name", "target");
            ccrefPart.setAttribute("type", "xsd1:ObjectReference");
            returnChild = _typeGenerator.generatePartElement("value", attrDef._typeSpec);
            reqMessage.appendChild(ccrefPart);
            reqMessage.appendChild(returnChild);

            setoperation.appendChild(generateInput(name));
            myMessages.add(reqMessage);
        
            // create a response message
            resMessage = _document.createElement("message");
            // The setter response has no parts; it only marks completion.
            resMessage.setAttribute("name", name + "Response");
            setoperation.appendChild(generateOutput(name));
            myMessages.add(resMessage);
        }
        
        Element[] messages = new Element[myMessages.size()];
        for (int i = 0; i < myMessages.size(); i++) {
            messages[i] = (Element) myMessages.get(i);
        }

        return messages;
    }

    /**
     * A placeholder return part typed xsd:string, used when an operation returns nothing but has
     * out parameters.
     */
    private Element generateVoidReturnPart() {
        Element elm = _document.createElement("part");
        elm.setAttribute("name", "return");
        elm.setAttribute("type", "xsd:string");
        return elm;
    }

	public TypeGenerator getTypeGenerator() {
		return _typeGenerator;
	}

    /**
     * Names both the debug flag and the logger for this class.
     */
    private static String MODULE = "CorbaComponentGenerator";
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    protected final Logger logger = LogControl.getLogger(MODULE);

    private static final String CONFLICT_CHAR = "_";
    /**
     * The names of java.lang.Object's methods; an operation message name equal to one of them gets
     * CONFLICT_CHAR prefixed in generateFromMethod.
     */
    private static ArrayList _conflictMethods = new ArrayList();

    static {
        _conflictMethods.add("clone");
        _conflictMethods.add("equals");
        _conflictMethods.add("finalize");
        _conflictMethods.add("getClass");
        _conflictMethods.add("hashCode");
        _conflictMethods.add("notify");
        _conflictMethods.add("notifyAll");
        _conflictMethods.add("toString");
        _conflictMethods.add("wait");
    }
}
