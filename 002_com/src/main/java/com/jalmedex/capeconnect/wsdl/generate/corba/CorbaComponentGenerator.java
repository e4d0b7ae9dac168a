/*
 * Builds the WSDL pieces for one CORBA IDL interface: a portType, the request and response
 * messages, a binding and the schema types. generateWsdl is the only method that fills them. It
 * stores the target DOM document, creates the portType and appends the operations inherited from
 * each ancestor interface. It then either binds only the inherited members or runs handleMessages,
 * which builds messages for the interface's own operations and attributes and then a binding over
 * own plus inherited members. All builder methods create their nodes from the shared _document, so
 * it must be set before any of them run, and the getters return null until generateWsdl fills
 * them.
 */
package com.jalmedex.capeconnect.wsdl.generate.corba;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.idlcommon.SymTab;
import com.jalmedex.capeconnect.idlcommon.Symbol;
import com.jalmedex.capeconnect.idltypedefs.AttributeDef;
import com.jalmedex.capeconnect.idltypedefs.InterfaceDef;
import com.jalmedex.capeconnect.idltypedefs.OperationDef;
import com.jalmedex.capeconnect.idltypedefs.ParamDef;
import com.jalmedex.capeconnect.wsdl.generate.ComponentGenerator;
import com.jalmedex.capeconnect.wsdl.generate.MessageManager;
import com.jalmedex.capeconnect.wsdl.generate.WebServiceComponent;
import com.jalmedex.capeconnect.wsdl.generate.WebServiceDefinition;
import com.jalmedex.capeconnect.wsdl.generate.corba.types.CorbaTypeGenerator;
import com.jalmedex.capeconnect.wsdl.generate.types.TypeGenerator;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CorbaComponentGenerator
    implements ComponentGenerator
{
    /**
     * Cast from the TypeGenerator passed in; it creates every typed part element and later
     * supplies the schema elements returned by getTypes.
     */
    private CorbaTypeGenerator _typeGenerator;
    /**
     * Set by generateWsdl and used by every createElement call below; null before then.
     */
    private Document _document;
    private CorbaWebServiceComponent _component;
    /**
     * Taken from symbol.defn in the constructor, so a symbol whose definition is not an
     * InterfaceDef fails there with a ClassCastException.
     */
    private InterfaceDef _interface;
    private Symbol _symbol;
    /**
     * Request and response message elements for the interface's own operations and attributes, in
     * generation order; only handleMessages assigns it.
     */
    private Element[] _messages;
    /**
     * Receives one operation child per inherited operation or attribute accessor and per own one.
     */
    private Element _portType;
    private Element[] _types;
    private Element _binding;
    /**
     * Resolves ancestor interface names to their symbols.
     */
    private SymTab _table;
    /**
     * Hands out the message names used for own operations and attributes.
     */
    private MessageManager _messageManager;
    
    /**
     * Each argument is cast to its CORBA-specific type, so a component or type generator of
     * another kind throws ClassCastException at construction.
     */
    public CorbaComponentGenerator(
        WebServiceComponent component,
        Symbol symbol,
        SymTab table,
        TypeGenerator typeGen)
    {
        _table = table;
        _component = (CorbaWebServiceComponent) component;
        _symbol = symbol;
        _interface = (InterfaceDef) symbol.defn;
        _messageManager = MessageManager.Instance();
        _typeGenerator = (CorbaTypeGenerator)typeGen;
    }
    
    /**
     * Replaces the component whose name labels the portType and binding; it must also be a
     * CorbaWebServiceComponent or the cast throws.
     */
    public void setWSComponent(WebServiceComponent component)
    {
        _component = (CorbaWebServiceComponent) component;
    }

    public Element[] getMessages()
    {
        return _messages;
    }

    /**
     * WSDL portType element
     */
    public Element getPortType()
    {
        return _portType;
    }

    /**
     * W3C Schema element
     */
    public Element[] getTypes()
    {
        return _types;
    }

    /**
     * WSDL binding element
     */
    public Element getBinding()
    {
        return _binding;
    }

    public void build()
    {
    }

    public boolean generateWsdl(Document document)
        throws CCException
    {
        // Returns false without changing any state when the document, component or interface is
        // missing; otherwise builds everything and returns true.
        if (document == null)
        {
            return false;
        }

        if (_component == null)
        {
            return false;
        }

        if (_interface == null)
        {
            return false;
        }

        // Stored first because generatePortType, addToPort and the message builders all create
        // their nodes from this document.
        _document = document;

        _component.getServiceDefinition();

        // The portType must exist before the ancestor loop, since addToPort appends inherited
        // operations straight onto it.
        _portType = generatePortType();
        
        // Collect every inherited operation and attribute so the binding covers them as well as
        // the interface's own members.
        ArrayList superMethods = new ArrayList();
        ArrayList superAttribs = new ArrayList();
        
        if (_interface._ancestors != null)
        {
            // add the ancestral methods and attributes
            Iterator it = _interface._ancestors.iterator();
            
            while(it.hasNext())
            {
                String inter = (String) it.next();
                // Each ancestor entry is a name resolved through the symbol table's scope search,
                // and its definition is cast to InterfaceDef.
                Symbol sym = _table.searchScopes(inter);
               
                InterfaceDef idef = (InterfaceDef) sym.defn;
                
                addToPort(idef, superMethods, superAttribs);
            }
        }
        
        // our messages may be in the superclass
        OperationDef[] opDefs = 
            new OperationDef[superMethods.size()];
        
        // Copy the raw lists into typed arrays, as generateBinding and handleMessages take arrays.
        for (int i = 0; i < superMethods.size(); i++)
        {
            opDefs[i] = (OperationDef) superMethods.get(i);
        }
        
        AttributeDef[] attrDefs = new AttributeDef[superAttribs.size()];
        
        for (int i = 0; i < superAttribs.size(); i++)
        {
            attrDefs[i] = (AttributeDef) superAttribs.get(i);
        }
       
        // without own operations or attributes only the inherited ones are bound
        if (_interface._operations == null &&
            _interface._attributes == null)  
        {
            _binding = generateBinding(opDefs, attrDefs);
        }
        else
        {
            // Builds messages for own members and then the binding, passing the inherited arrays
            // so they are placed after the own ones.
            handleMessages(_interface, opDefs, attrDefs);
        }
        
        // Read last, after every part element for this interface has been generated through the
        // type generator.
        _types = _typeGenerator.getTypes();

        return true;
    }
    
    /**
     * Method that add methods to the porttype from an ancestral interface.
     *
     * @param idef (The interface whose methods that will be added.)
     * @param methods (Super's methods)
     * @param attribs (Super's attributes)
     */ 
    private void addToPort(
        InterfaceDef idef, ArrayList methods, ArrayList attribs)
    {
        // Inherited operations get only a name, an input and an output; their message names are
        // the plain operation name, without the conflict prefix, the MessageManager or a
        // parameterOrder.
        if (idef._operations != null)
        {
            Iterator it = idef._operations.iterator();
            
            while(it.hasNext())
            {
                OperationDef opDef = (OperationDef) it.next();
                // Recorded so the caller can pass it on to the binding.
                methods.add(opDef);
                
                Element op = _document.createElement("operation");
                op.setAttribute("name", opDef.name());

                Element input = generateInput(opDef.name());
                Element output = generateOutput(opDef.name());

                op.appendChild(input);
                op.appendChild(output);

                _portType.appendChild(op);
            }
        }

        if (idef._attributes != null)
        {
            Iterator ait = idef._attributes.iterator();
            
            while(ait.hasNext())
            {
                AttributeDef attrDef = (AttributeDef) ait.next();
                attribs.add(attrDef);

                Element attr = _document.createElement("operation");
                // Each attribute becomes a getter operation; for attribute balance that is
                // get_attribute_balance with messages tns:get_attribute_balance and
                // tns:get_attribute_balanceResponse.
                attr.setAttribute("name", "get_attribute_" + attrDef.name());

                Element input = generateInput("get_attribute_"+attrDef.name());
                Element output = generateOutput("get_attribute_"
                                                    +attrDef.name());

                attr.appendChild(input);
                attr.appendChild(output);

                _portType.appendChild(attr);

                // Only writable attributes get a set_attribute_ operation; readonly ones still get
                // the getter.
                if (!attrDef._readonly)
                {
                    Element setAttr = _document.createElement("operation");
                    setAttr.setAttribute("name", "set_attribute_"+attrDef.name());

                    Element setInput =
                        generateInput("set_attribute_"+attrDef.name());
                    Element setOutput =
                        generateOutput("set_attribute_"+attrDef.name());

                    setAttr.appendChild(setInput);
                    setAttr.appendChild(setOutput);

                    _portType.appendChild(setAttr);            
                }
            }  
        }
    }
    
    private static String MODULE = "capeconnect.wsdl.generate.CorbaComponentGenerator";
    private final static DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    protected final Logger logger = LogControl.getLogger(MODULE);
    /**
     * Put before an operation's message name when the name is one of _conflictMethods.
     */
    private final static String CONFLICT_CHAR = "_";

    /**
     * Method to generate the messages for the given OperationDef
     */
    private Element[] generateFromMethod(
        OperationDef opDef,
        Element operation)
    {
        // Collects the request message first and the response second; the returned array keeps
        // that order.
        ArrayList myMessages = new ArrayList();
        boolean hasOutTypes = false;

        String opName = opDef.name();
        
        // Operation names equal to a java.lang.Object method name get the prefix, so equals yields
        // the message name returned by addMessage("_equals"), while the operation element below
        // keeps the unprefixed name.
        if (_conflictMethods.contains(opName))
        {
            opName = CONFLICT_CHAR + opName;
        }
        
        // The name returned here, not opName, is what every message and input/output reference
        // uses.
        String name = _messageManager.addMessage(opName);

        ArrayList paramNames = new ArrayList();

        operation.setAttribute("name", opDef.name());

        Element reqMessage = _document.createElement("message");
        reqMessage.setAttribute("name", name + "");
        
        // Every request starts with a target part of type xsd1:CCReference, which is also first in
        // parameterOrder.
        Element ccrefPart = _document.createElement("part");
        ccrefPart.setAttribute("name", "target");
        ccrefPart.setAttribute("type", "xsd1:CCReference");

        reqMessage.appendChild(ccrefPart);
  
        // The input refers to the request message by name, and generateOutput appends Response to
        // match resMessage.
        operation.appendChild(generateInput(name));

        myMessages.add(reqMessage);

        Element resMessage = null;

        resMessage = _document.createElement("message");
        resMessage.setAttribute("name", name + "Response");
        
        operation.appendChild(generateOutput(name));
        
        // Response parameter parts are held back so the return part can be appended ahead of them.
        ArrayList resParamParts = new ArrayList();
        
        if (opDef._params != null)
        {
            Iterator argsIt = opDef._params.iterator();

            ParamDef argumentDef = null;

            while (argsIt.hasNext())
            {
                argumentDef = (ParamDef) argsIt.next();
                paramNames.add(argumentDef.name());
                
                String paramName = argumentDef.name();

                // One part element per parameter, named after the parameter and typed by the type
                // generator; the direction tests below decide which message it goes into.
                Element partChild =
                    _typeGenerator.generatePartElement(
                            paramName,
                            argumentDef._typeSpec);
                
                // in parameter
                if (argumentDef.direction() == 0)
                {
                    reqMessage.appendChild(partChild);
                }
                
                // inout parameter
                if (argumentDef.direction() == 2)
                {
                    reqMessage.appendChild(partChild);
                    // A DOM node can have only one parent, so an inout part is cloned for the
                    // response; appending the same node would move it out of the request.
                    resParamParts.add(partChild.cloneNode(true));
                    hasOutTypes = true;
                }
                
                // out parameter
                if (argumentDef.direction() == 1)
                {
                    resParamParts.add(partChild);
                    hasOutTypes = true;
                }
            }
        }

        Element returnChild = null;

        // A non-void operation gets a return part of its own type; a void one with out or inout
        // parameters gets an xsd:string return part; a void one with only in parameters leaves the
        // response empty.
        if (_typeGenerator.hasReturnType(opDef._typeSpec))
        {
            returnChild =
                _typeGenerator.generatePartElement(
                    "return", opDef._typeSpec);
        }
        else if (hasOutTypes)
        {
            returnChild = generateVoidReturnPart();
        }
        
        if (returnChild != null)
        {
            resMessage.appendChild(returnChild);
        }
        
        // Example: long f(in long a, inout string b, out short c) gives request parts target, a, b
        // and response parts return, b, c.
        for (int i = 0; i < resParamParts.size(); i++)
        {
            resMessage.appendChild((Element)resParamParts.get(i));
        }
        
        myMessages.add(resMessage);

        // parameter order: the target reference followed by every parameter name
        StringBuffer parameterOrder = new StringBuffer("target");
        // Every parameter is listed whatever its direction; for the example above the order is
        // target a b c.
        int numParams = paramNames.size();
        
        for (int i = 0; i < numParams; i++)
        {
            parameterOrder.append(" " + (String) paramNames.get(i));
        }

        if (parameterOrder != null)
        {
            operation.setAttribute("parameterOrder", 
                                    parameterOrder.toString());
        }
        
        Element[] messages = new Element[myMessages.size()];

        for (int i = 0; i < myMessages.size(); i++)
        {
            messages[i] = (Element) myMessages.get(i);
        }

        return messages;

    }

    /**
     * Generates wsdl Input elements
     */
    private Element generateInput(String name)
    {
        // For name getBalance the input refers to tns:getBalance, the request message built under
        // the same name.
        Element input = _document.createElement("input");
        input.setAttribute("message", "tns:" + name + "");

        return input;
    }

    /**
     * Generates wsdl Output elements
     */
    private Element generateOutput(String name)
    {
        // For name getBalance the output refers to tns:getBalanceResponse, matching the Response
        // suffix the builders give response messages.
        Element output = _document.createElement("output");
        output.setAttribute("message", "tns:" + name + "Response");

        return output;
    }

    /**
     * Generates wsdl Fault elements
     */
    private Element generateFault(String name)
    {
        // The fault reference uses the name as given, with no suffix.
        Element input = _document.createElement("fault");
        input.setAttribute("message", "tns:" + name);

        return input;
    }

    private Element generatePortType ()
    {
        Element portTypeNode = _document.createElement("portType");
        // Named after the component, the same name handed to the binding generator.
        portTypeNode.setAttribute("name", _component.getComponentName());

        return portTypeNode;
    }

    /**
     * Generates the Binding node for the wsdl
     */
    private Element generateBinding(
        OperationDef[] methods,
        AttributeDef[] attrs)
    {
        // The binding is named after the component with Binding appended, so component Account
        // gives AccountBinding; the service definition supplies its base URI, name, soap action
        // format and method namespace format.
        WebServiceDefinition service = _component.getServiceDefinition();

        CorbaBindingGenerator bindingGen =
            new CorbaBindingGenerator(_document);

        return bindingGen.generate(
            _component.getComponentName() + "Binding",
            _component.getComponentName(),
            service.getBaseUri(),
            methods,
            attrs,
            service.getName(),
            _component.getComponentName(),
            _component.getComponentLookupName(),
            service.getSoapActionFormat(),
            service.getMethodNamespaceFormat());
    }

    
    /**
     * Handles the messages for both methods and attribute op_Defs
     */
    private void handleMessages(InterfaceDef interface_def, 
        OperationDef[] superOpDefs, AttributeDef[] superAttrDefs)
    {
        // A null interface leaves _messages and _binding unchanged.
        if (interface_def == null)
        {
            return;
        }
        
        Iterator it = null;
        Iterator attrIt = null;

        if (interface_def._operations != null)
        {
            it = interface_def._operations.iterator();
        }

        if (interface_def._attributes != null)
        {
            attrIt = interface_def._attributes.iterator();
        }
        
        ArrayList messagesList = new ArrayList();
        ArrayList opDefList = new ArrayList();
        ArrayList attrDefList = new ArrayList();

        OperationDef operation_def = null;
        ParamDef argument_def = null;

        // One operation element is filled per iteration, appended to the portType and then
        // replaced with a fresh one, so each operation gets its own node.
        Element operation = _document.createElement("operation");
        OperationDef operationDef = null;

        if (it != null)
        {
            while (it.hasNext())
            {
                operationDef = (OperationDef) it.next();
                opDefList.add(operationDef);

                Element[] opMessages = generateFromMethod(
                    operationDef, operation);
                
                for (int i = 0; i < opMessages.length; i++)
                {
                    messagesList.add(opMessages[i]);
                }

                if (operation != null)
                {
                    _portType.appendChild(operation);

                    operation = _document.createElement("operation");
                }
            }
        }

        AttributeDef attributeDef = null;

        if (attrIt != null)
        {
            while (attrIt.hasNext())
            {
                // A setter element is created for every attribute but appended only when the
                // attribute is writable.
                Element setoperation = _document.createElement("operation");

                attributeDef = (AttributeDef) attrIt.next();
                attrDefList.add(attributeDef);

                // The shared operation element receives the getter, setoperation the setter.
                Element[] opMessages =
                    generateFromAttribute(attributeDef, operation, setoperation);
                for (int i = 0; i < opMessages.length; i++)
                {
                    messagesList.add(opMessages[i]);
                }

                if (operation != null)
                {
                    _portType.appendChild(operation);

                    operation = _document.createElement("operation");
                }

                if (!attributeDef._readonly)
                {
                    if (setoperation != null)
                    {
                        _portType.appendChild(setoperation);

                        setoperation = _document.createElement("operation");
                    }
                }
            }
        }

        // Messages from operations come before those from attributes, each member contributing its
        // request and then its response.
        _messages = new Element[messagesList.size()];

        for (int x = 0; x < messagesList.size(); x++)
        {
            _messages[x] = (Element) messagesList.get(x);
        }
        
        // add the super def's to the list
        OperationDef[] opDefs = new OperationDef[opDefList.size()
                                                 +superOpDefs.length];
        for (int i = 0; i < opDefList.size(); i++)
        {
            opDefs[i] = (OperationDef) opDefList.get(i);
        }
        
        // Own operations occupy the start of the array and inherited ones follow; with 2 own and 3
        // inherited, the inherited ones land at indexes 2 to 4.
        System.arraycopy(superOpDefs, 0, opDefs, opDefList.size(), 
                         superOpDefs.length);
        
        AttributeDef[] attrDefs = new AttributeDef[attrDefList.size()
                                                   + superAttrDefs.length];
        for (int i = 0; i < attrDefList.size(); i++)
        {
            attrDefs[i] = (AttributeDef) attrDefList.get(i);
        }

        System.arraycopy(superAttrDefs, 0, attrDefs, attrDefList.size(),
                         superAttrDefs.length);  
        _binding = generateBinding(opDefs, attrDefs);
    }
    
    /**
     * Generates messages from an AttributeDef creating a getValue and
     * setValue method along the way.
     */
    private Element[] generateFromAttribute(AttributeDef attrDef,
                                            Element operation,
                                            Element setoperation)
    {
        ArrayList myMessages = new ArrayList();
        // Getter and setter names pass through the MessageManager but never get the conflict
        // prefix.
        String name =
            _messageManager.addMessage("get_attribute_"+attrDef.name());

        operation.setAttribute("name", name);
        // A getter takes only the target reference.
        operation.setAttribute("parameterOrder", "target");
        
        Element reqMessage = _document.createElement("message");
        reqMessage.setAttribute("name", name + "");

        Element ccrefPart = _document.createElement("part");
        ccrefPart.setAttribute("name", "target");
        ccrefPart.setAttribute("type", "xsd1:CCReference");

        reqMessage.appendChild(ccrefPart);

        operation.appendChild(generateInput(name));

        myMessages.add(reqMessage);
        
        Element resMessage = null;

        resMessage = _document.createElement("message");
        resMessage.setAttribute("name", name + "Response");

        // Generate the return value
        operation.appendChild(generateOutput(name));

        // The getter's response carries the attribute value as its return part.
        Element returnChild =
            _typeGenerator.generatePartElement("return", attrDef._typeSpec);

        resMessage.appendChild(returnChild);

        myMessages.add(resMessage);
        
        // A writable attribute adds two more messages, a request with target and value parts and
        // an empty response, so the array holds four messages instead of two.
        if (!attrDef._readonly)
        {
            name =
                _messageManager.addMessage("set_attribute_"+attrDef.name());

            setoperation.setAttribute("name", name);
            setoperation.setAttribute("parameterOrder", "target value");
         
            reqMessage = _document.createElement("message");
            reqMessage.setAttribute("name", name + "");

            ccrefPart = _document.createElement("part");
            ccrefPart.setAttribute("name", "target");
            ccrefPart.setAttribute("type", "xsd1:CCReference");
            
            returnChild = _typeGenerator.generatePartElement(
                "value", attrDef._typeSpec);
            
            reqMessage.appendChild(ccrefPart);
            reqMessage.appendChild(returnChild);
            
            setoperation.appendChild(generateInput(name));

            myMessages.add(reqMessage);

            resMessage = _document.createElement("message");
            resMessage.setAttribute("name", name + "Response");
            
            setoperation.appendChild(generateOutput(name));

            myMessages.add(resMessage);
        }

        Element[] messages = new Element[myMessages.size()];

        for (int i = 0; i < myMessages.size(); i++)
        {
            messages[i] = (Element) myMessages.get(i);
        }

        return messages;
    }   
    
    /**
     * Return part of type xsd:string for void operations that still have out or inout parameters,
     * so their response starts with a return part.
     */
    private Element generateVoidReturnPart ()
    {
        Element elm = _document.createElement("part");
        elm.setAttribute("name", "return");
        elm.setAttribute("type", "xsd:string");
    
        return elm;
    }
    
    public TypeGenerator getTypeGenerator()
    {
        return _typeGenerator;
    }

    /**
     * Names of the methods every Java object inherits from java.lang.Object; an IDL operation with
     * one of these names gets CONFLICT_CHAR before its message name. Static, so it is filled once
     * and shared by all instances.
     */
    private static ArrayList _conflictMethods = new ArrayList();
    
    static
    {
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
