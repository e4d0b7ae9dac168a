/*
 * Builds a WSDL port type from a CORBA IDL interface. The constructor walks the interface and,
 * recursively, each ancestor found through the component's symbol table. Each IDL operation
 * becomes a WSDL operation with input, output and fault messages, and each attribute becomes a
 * getter plus, when writable, a setter. Ancestor operations come before the interface's own
 * operations, and operations come before attributes, so the final array keeps that order. The
 * _symTab field is shared state: it holds the scope of the interface being processed and is read
 * when raised exception names are resolved.
 */
package com.jalmedex.capeconnect.wsdl.generator.model.impl;

import com.jalmedex.capeconnect.corba.idl.parser.common.SymTab;
import com.jalmedex.capeconnect.corba.idl.parser.common.Symbol;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.AttributeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.InterfaceDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.OperationDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.ParamDef;
import com.jalmedex.capeconnect.wsdl.generator.config.Config;
import com.jalmedex.capeconnect.wsdl.generator.config.CorbaComponent;
import com.jalmedex.capeconnect.wsdl.generator.model.Message;
import com.jalmedex.capeconnect.wsdl.generator.model.Operation;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * CorbaComponentPortTypeImpl - extends PortTypeImpl with a Corba-specific
 * constructor.
 */
public class CorbaComponentPortTypeImpl 
    extends PortTypeImpl
{
    /**
     * Supplies the symbol table for resolving ancestor names and is passed to every input and
     * output message built here.
     */
    private CorbaComponent component = null;
    private Config _config = null;
    /**
     * Set by findOperations to the scope of the interface being processed and read by
     * createFaultMessages, so it is only meaningful during that walk.
     */
    private SymTab _symTab = null;
    
    public CorbaComponentPortTypeImpl(Config config, CorbaComponent component, InterfaceDef iface, NamesSet messageNames)
    {
        // The port type gets its own fresh CorbaNamesSet, while operations and messages share the
        // caller's messageNames set.
        super(new CorbaNamesSet(), CorbaMessageHelper.getFQN(iface), iface.name());
        this.component = component;
        
        _config = config;
        String interfaceName = CorbaMessageHelper.getFQN(iface);
        ArrayList theOps = new ArrayList();
        // Starts the recursive walk with inherited false, so only the top interface's own
        // operations count as non-inherited; the config flag for one-way operations is passed
        // unchanged to every operation.
        findOperations(iface, interfaceName, messageNames, theOps, false, config.getProperties().generateOnewayOperations());
        setOperations(theOps);
    }
    
    
    public CorbaComponent getComponent()
    {
        return component;
    }
    
    
    /**
     * Appends operations to theOps depth-first: all ancestors, recursively, then this interface's
     * operations, then its attributes. The inherited flag is true for everything reached through
     * an ancestor.
     */
    private void findOperations(InterfaceDef iface,
                                String interfaceName, 
                                NamesSet messageNames, 
                                ArrayList theOps,
                                boolean inherited,
                                boolean oneways)
    {
        int numOps = 0;
        if (iface._operations == null)
            numOps = 0;
        else
            numOps = iface._operations.size();

        // Attributes are counted with operations because each one yields at least one operation.
        if (iface._attributes != null)
            numOps += iface._attributes.size();

        // Nothing to add and nothing to recurse into, so the walk stops before touching the symbol
        // table.
        if (numOps == 0 && iface._ancestors == null)
            return;

        int i = 0;
        if (iface._ancestors != null)
        {
            SymTab table = component.getSymbolTable();

            for (Iterator it = iface._ancestors.iterator(); it.hasNext(); )
            {
                String inter = (String)it.next();
                // Ancestor names are looked up through the component's table, and the definition
                // found is cast to InterfaceDef.
                Symbol sym = table.searchScopes(inter);
                InterfaceDef idef = (InterfaceDef)sym.defn;
                findOperations(idef, 
                               CorbaMessageHelper.getFQN(idef), 
                               messageNames, 
                               theOps,
                               true,
                               oneways);
            }
        }

        Iterator it = null;
        OperationDef op = null;

        // Assigned after the ancestor recursion, which overwrites _symTab with ancestor scopes, so
        // the exceptions of this interface's operations are resolved in this interface's own
        // scope.
        _symTab = iface.scope();
        String nsFrag = _config.getName();
        String portTypeName = getName();

        if (iface._operations != null)
        {
            it = iface._operations.iterator();
            while ( it.hasNext() )
            {
                op = (OperationDef) it.next();
                // Qualifies the message name with the interface's FQN; for example, an interface
                // FQN of "X" and an operation "ping" give "X.ping".
                String opName = interfaceName + "." + op.name();
                createOperation(op, opName, theOps, messageNames, portTypeName, inherited, oneways);
            }
        }

        if (iface._attributes != null)
        {
            it = iface._attributes.iterator();
            while (it.hasNext()) 
            {
                AttributeDef attr = (AttributeDef)it.next();                            

                createOperationFromAttr(attr, interfaceName, theOps, messageNames, portTypeName, inherited, oneways);                            
            }
        }
    }


    /**
     * The input, output and fault messages are built before the operation itself, and all use the
     * same qualified opName.
     */
    private void createOperation(OperationDef op,
                                 String opName,
                                 ArrayList ops,
                                 NamesSet messageNames,
                                 String portTypeName,
                                 boolean inherited,
                                 boolean oneways)
    {
        OperationImpl oper = new OperationImpl(op.name(), 
                                               messageNames, 
                                               oneways,
                                               portTypeName,
                                               createInputMessage(op, opName, messageNames),
                                               createOutputMessage(op, opName, messageNames),
                                               createFaultMessages(op, opName, messageNames));
        oper.hasUniqueMessages(!inherited);
        // The parameter order always begins with "target", followed by the IDL parameter names.
        oper.setParameterOrder(getParameterOrder(op));
        ops.add(oper);
    }


    /**
     * A read-only attribute yields one operation, get_attribute_<name>. A writable one yields that
     * operation plus set_attribute_<name>, added in that order. Neither has fault messages.
     */
    private void createOperationFromAttr(AttributeDef attr,
                                         String interfaceName,
                                         ArrayList ops,
                                         NamesSet messageNames,
                                         String portTypeName,
                                         boolean inherited,
                                         boolean oneways)
    {
        OperationImpl oper = null;
        String opName = interfaceName + "." + "get_attribute_" + attr.name();
        oper = new OperationImpl("get_attribute_" + attr.name(),
                                 messageNames,
                                 oneways,
                                 portTypeName,
                                 createInputMessage(attr, opName, messageNames, false),
                                 createOutputMessage(attr, opName, messageNames, false),
                                 new FaultMessageImpl[0]);
        oper.hasUniqueMessages(!inherited);
        oper.setParameterOrder("target");
        ops.add(oper);

        if (!attr.readonly())
        {
            opName = interfaceName + "." + "set_attribute_" + attr.name();
            oper = new OperationImpl("set_attribute_" + attr.name(),
                                     messageNames,
                                     oneways,
                                     portTypeName,
                                     createInputMessage(attr, opName, messageNames, true),
                                     createOutputMessage(attr, opName, messageNames, true),
                                     new FaultMessageImpl[0]);
            oper.hasUniqueMessages(!inherited);
            oper.setParameterOrder("target value");
            ops.add(oper);
        }
    }


    /**
     * Copies the list into an Operation array in the same order and hands it to the array
     * overload; a list element that is not an Operation would cause a ClassCastException.
     */
    private void setOperations(ArrayList theOps)
    {
        int numOps = theOps.size();
        Operation[] ops = new Operation[numOps];
        for (int i = 0; i < numOps; i++)
            ops[i] = (Operation)theOps.get(i);
        setOperations(ops);
    }
    
    
    private Message createInputMessage(OperationDef op, String opName, NamesSet messageNames)
    {
        return new InputMessageImpl(op, opName, messageNames, _config.getSchemaNamespace(), component);
    }
    

    private Message createInputMessage(AttributeDef attr, String opName, NamesSet messageNames, boolean setter)
    {
        return new InputMessageImpl(attr, opName, messageNames, _config.getSchemaNamespace(), setter, component);
    }
    
    
    private Message createOutputMessage(OperationDef op, String opName, NamesSet messageNames)
    {
        return new OutputMessageImpl(op, opName, messageNames, _config.getSchemaNamespace(), component);
    }


    private Message createOutputMessage(AttributeDef attr, String opName, NamesSet messageNames, boolean setter)
    {
        return new OutputMessageImpl(attr, opName, messageNames, _config.getSchemaNamespace(), setter, component);
    }
    
    
    /**
     * Builds one fault message per raised exception, in declaration order; an operation with no
     * raises list gets an empty array.
     */
    private Message[] createFaultMessages(OperationDef op, String opName, NamesSet messageNames)
    {
        if (op._raises == null)
            return new Message[0];

        Message[] msgs = new Message[op._raises.size()];
        int i = 0;
        Iterator it = op._raises.iterator();
        component.getSymbolTable();
        while (it.hasNext())
        {
            // The raised name is made fully qualified in the current interface's scope and then
            // converted to WSDL form. The fault message name is that form with an "_exception."
            // prefix.
            String fqExName = CorbaMessageHelper.fqnToWsdlFQN(_symTab.fullyQualifiedName((String)it.next()));
            msgs[i++] = new FaultMessageImpl(fqExName, "_exception." + fqExName, _config.getSchemaNamespace());
        }
        return msgs;
    }


    /**
     * Builds a space-separated list with "target" first; for parameters a and b the result is
     * "target a b", and with no parameter list it is just "target".
     */
    private String getParameterOrder(OperationDef op)
    {
        if (op._params == null)
            return "target";

        StringBuffer strBuf = new StringBuffer();
        strBuf.append("target ");
        int numParams = op._params.size();
        // The loop appends every name except the last with a trailing space, and the last is
        // appended after the loop, so the string never ends in a space.
        for ( int i = 0; i < numParams - 1; i++)
            strBuf.append(((ParamDef)op._params.get(i)).name() + " ");

        strBuf.append(((ParamDef)op._params.get(numParams - 1)).name());
        return strBuf.toString();
    }
}
