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
 * Implementation of the port type system model based on the
 * information from an corba interface class.
 * 
 */
public class CorbaComponentPortTypeImpl extends PortTypeImpl {

	private CorbaComponent component;
	private Config _config;
	private SymTab _symTab;
    
    /**
     * The port type name goes through a fresh CorbaNamesSet, so it is not checked against other
     * port types. It is named by the fully qualified interface name.
     */
    public CorbaComponentPortTypeImpl(Config config, CorbaComponent component, InterfaceDef iface, NamesSet messageNames) {
        super(new CorbaNamesSet(),  CorbaMessageHelper.getFQN(iface), iface.name());
        
        this.component = component;
        _config = config;
        String interfaceName = CorbaMessageHelper.getFQN(iface);
        
        ArrayList theOps = new ArrayList();
        ArrayList ifaces = new ArrayList();

        /**
         * collect the ops of all ancestors and of this iface.
         */
        findOperations(iface, interfaceName, messageNames, theOps, false, config.getProperties().generateOnewayOperations(), ifaces);
        // The visited list is only needed while operations are collected.
        ifaces.clear();

        // Ancestor operations come first, depth-first, followed by this interface's own.
        setOperations(theOps);
    }

	public CorbaComponent getComponent() {
		return component;
	}
    
    /**
     * Recursive walk that appends ancestor operations before the ones declared here. inherited is
     * true for every ancestor level.
     */
    private void findOperations(InterfaceDef iface, String interfaceName, NamesSet messageNames, ArrayList theOps, boolean inherited, boolean oneways, ArrayList ifaces) {

        int numOps;

        if (iface._operations == null)
            numOps = 0;
        else
            numOps = iface._operations.size();

        if (iface._attributes != null)
            numOps+=iface._attributes.size();

        // An interface declaring neither operations nor attributes, and with no ancestors,
        // returns here.
        if (numOps == 0 && iface._ancestors == null)
            return;

        int i = 0;

        if( iface._ancestors != null) {

            SymTab table = component.getSymbolTable();

            for (Iterator it = iface._ancestors.iterator(); it.hasNext();) {

                String inter = (String) it.next();

                // Each ancestor name must resolve in the component symbol table to an
                // InterfaceDef. Otherwise the lookup or the cast below throws.
                Symbol sym = table.searchScopes(inter);

                InterfaceDef idef = (InterfaceDef) sym.defn;

                /**
                 * The ifaces is a list containing all interfaces
                 * visited. Used to stop double-visiting.
                 * this is to cope with a weird case where we have 
                 * interfaces which are implemented by both ancestor and
                 * child.
                 */
                if (ifaces.contains(CorbaMessageHelper.getFQN(idef)))
                    continue;

                // The interface is marked before recursing, so an interface reached along two
                // paths is visited only once.
                ifaces.add(CorbaMessageHelper.getFQN(idef));

                // Operations found below this level are flagged as inherited.
                findOperations(idef, CorbaMessageHelper.getFQN(idef), messageNames, theOps, true, oneways, ifaces);
            }
        }


        Iterator it = null;
        String portName;

// retrieve its operations

        _symTab = iface.scope();

        portName = _config.getName();
        portName = getName();

        // _symTab was set to this interface's scope above, after the ancestor recursion that
        // overwrites it. createFaultMessages resolves raised exception names through it.
        if (iface._operations != null) {
            it = iface._operations.iterator();
            while (it.hasNext()) {
                OperationDef op = (OperationDef) it.next();
                // Message naming uses the qualified name, e.g. the interface FQN followed by
                // ".add". This keeps inherited operations from different interfaces apart.
                String opName = new StringBuffer().append(interfaceName).append(".").append(op.name()).toString();
                createOperation(op, opName, theOps, messageNames, portName, inherited, oneways);
            }
        }

        // attributes become getter (and setter) operations
        if (iface._attributes != null) {
            it = iface._attributes.iterator();
            while (it.hasNext()) {
                AttributeDef attr = (AttributeDef) it.next();
                createOperationFromAttr(attr, interfaceName, theOps, messageNames, portName, inherited, oneways);
            }
        }

    }

    /**
     * Creates an operation for an OperationDef and adds it to the list.
     * @param op the operation def
     * @param opName the operation name
     */
    private void createOperation(OperationDef op, String opName, ArrayList ops, NamesSet messageNames, String portTypeName, boolean inherited, boolean oneways) {

        // The operation itself carries only the short name. The qualified opName feeds the message
        // names.
        Operation oper = new OperationImpl(
            op.name(),              // the operation's short name
            messageNames,           // the set of message names
            oneways,                // are one-ways allowed?
            portTypeName,
            createInputMessage(op, opName, messageNames),   // the input message
            createOutputMessage(op, opName, messageNames),  // the output message
            createFaultMessages(op, opName, messageNames)   // the fault messages
        );
        ((OperationImpl) oper).hasUniqueMessages(!(inherited));
        ((OperationImpl) oper).setParameterOrder(getParameterOrder(op));
        // Inherited operations are flagged with hasUniqueMessages false.
        ops.add(oper);
    }

    /**
     * Creates an operation for an AttributeDef (creates two operations it if
     * isn't readonly).
     * @param attr the attribute def
     * @param interfaceName the interface name
     */
    private void createOperationFromAttr(AttributeDef attr, String interfaceName, ArrayList ops, NamesSet messageNames,  String portTypeName, boolean inherited, boolean oneways) {
        Operation oper = null;

        // An attribute named size gives the operation get_attribute_size. Its messages use the
        // interface-qualified form of that name.
        String opName = new StringBuffer().append(interfaceName).append(".").append("get_attribute_").append(attr.name()).toString();
        oper = new OperationImpl(
            new StringBuffer().append("get_attribute_").append(attr.name()).toString(),              // the operation's short name
            messageNames,           // the set of message names
            oneways,                // are one-ways allowed?
            portTypeName,
            createInputMessage(attr, opName, messageNames, false),   // the input message (as get)
            createOutputMessage(attr, opName, messageNames, false),  // the output message (as get)
            new FaultMessageImpl[0]   // the fault messages
        );
        ((OperationImpl) oper).hasUniqueMessages(!(inherited));
        ((OperationImpl) oper).setParameterOrder("target");
        ops.add(oper);

        // Only writable attributes get a setter, with parameter order "target value".
        if (!attr.readonly()) {
            String setOpName = new StringBuffer().append(interfaceName).append(".").append("set_attribute_").append(attr.name()).toString();
            oper = new OperationImpl(
                new StringBuffer().append("set_attribute_").append(attr.name()).toString(),  // the operation's short name
                messageNames,           // the set of message names
                oneways,                // are one-ways allowed?
                portTypeName,
                createInputMessage(attr, setOpName, messageNames, true),      // the input message (as set)
                createOutputMessage(attr, setOpName, messageNames, true),     // the output message (as set)
                new FaultMessageImpl[0]   // the fault messages
            );
            ((OperationImpl) oper).hasUniqueMessages(!(inherited));
            ((OperationImpl) oper).setParameterOrder("target value");
            ops.add(oper);
        }
    }

    /**
     * Copies the list into an array in the same order for the array form of setOperations.
     */
    private void setOperations(ArrayList theOps) {
        int numOps = theOps.size();
        Operation[] ops = new Operation[numOps];
        for (int i = 0; i < numOps; i++)
            ops[i] = (Operation) theOps.get(i);
        setOperations(ops);
    }

    private Message createInputMessage(OperationDef op, String opName, NamesSet messageNames) {
        return new InputMessageImpl(op, opName, messageNames, _config.getSchemaNamespace(), component);
    }

    private Message createInputMessage(AttributeDef attr, String opName, NamesSet messageNames, boolean setter) {
        return new InputMessageImpl(attr, opName, messageNames, _config.getSchemaNamespace(), setter, component);
    }

    private Message createOutputMessage(OperationDef op, String opName, NamesSet messageNames) {
        return new OutputMessageImpl(op, opName, messageNames, _config.getSchemaNamespace(), component);
    }

    private Message createOutputMessage(AttributeDef attr, String opName, NamesSet messageNames, boolean setter) {
        return new OutputMessageImpl(attr, opName, messageNames, _config.getSchemaNamespace(), setter, component);
    }

    /**
     * Retrieves the OperationDef raises list and returns FaultMessageImpl
     * object array.
     * @param op the op def
     * @return array of FaultMessageImpl objects
     */
    private Message[] createFaultMessages(OperationDef op, String opName, NamesSet messageNames) {

        // Null raises gives an empty array, not null.
        if (op._raises == null)
            return new Message[0];

        Message[] msgs = new Message[op._raises.size()];
        int i = 0;
        Iterator it = op._raises.iterator();
        component.getSymbolTable();
        String fqExName;
        while (it.hasNext()) {
            // fully qualify each raised exception name within the interface scope
            fqExName = CorbaMessageHelper.fqnToWsdlFQN(_symTab.fullyQualifiedName((String) it.next()));
            // Each fault message is named by the WSDL form of the exception name. The name is also
            // given a "_exception." prefix.
            msgs[i++] = new FaultMessageImpl(fqExName, new StringBuffer().append("_exception.").append(fqExName).toString(),
                                                                                                _config.getSchemaNamespace());
        }

        return msgs;

    }


    /**
     * Retrieves list of params from OperationDef and returns a string containing 
     * space-separated input message parts in order (used for parameterOrder attribute
     * of the wsdl portType operation). If there are no inputs, returns "target".
     * @param op the operation (String)
     * @return string containing parameters in order
     */
    private String getParameterOrder(OperationDef op) {
        // No parameter list gives just "target". A non-null list is expected to hold at least one
        // parameter.
        if (op._params == null)
            return "target";

        StringBuffer strBuf = new StringBuffer();
        strBuf.append("target ");

        int numParams = op._params.size();

        for (int i = 0; i < numParams-1; i++) {
            strBuf.append(new StringBuffer().append(((ParamDef) (op._params.get(i))).name()).append(" ").toString());
        }
        // The last name is added without a trailing space. For example, parameters a and b give
        // "target a b".
        strBuf.append(((ParamDef) (op._params.get(numParams-1))).name());
        
        // Return the string
        return strBuf.toString();
    }
}
