package com.jalmedex.capeconnect.wsdl.generator.model.impl;

import com.jalmedex.capeconnect.corba.idl.parser.typedefs.AttributeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.OperationDef;
import com.jalmedex.capeconnect.wsdl.generator.args.ArgumentRetriever;
import com.jalmedex.capeconnect.wsdl.generator.config.CorbaComponent;
import com.jalmedex.capeconnect.wsdl.generator.model.Operation;
import com.jalmedex.capeconnect.wsdl.generator.model.PortType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;

import java.lang.reflect.Method;

/**
 * Implementation of a Message.
 */
public class InputMessageImpl extends AbstractMessageImpl {
	

	/**
	 * Constructs a Message using the argument types of a Method
	 */
	public InputMessageImpl( NamesSet names, Operation op, Method m, DataTypeFactory types, ArgumentRetriever argumentRetriever ) {
		this( names, null, op, m, types, argumentRetriever );
	}
	/**
	 * Constructs a Message using the argument types of a Method
	 */
	public InputMessageImpl( NamesSet names, PortType porttype, Operation op, Method m, DataTypeFactory types, ArgumentRetriever argumentRetriever ) {
		// Static helpers supply the arguments because the superclass constructor must run first.
		// The name comes from the port type, operation and method, part names from the argument
		// retriever, and part types from the method's parameter types.
		super( InputMessageImpl.getName( porttype, op, m ), names, InputMessageImpl.getNames( m, argumentRetriever ), InputMessageImpl.getTypes( m, types ) );
	}
	
	/**
	 * Constructs a Message using an operations parameters
	 */
	public InputMessageImpl( OperationDef op, String opName, NamesSet names, String targetNamespace, CorbaComponent comp ) {
		// Part names and types both come from CorbaMessageHelper, with the same flag passed to
		// each.
		super( opName, names, CorbaMessageHelper.getPartNames( op, true ), CorbaMessageHelper.getTypeNames( op, targetNamespace, true, comp ) );
	}
	/**
	 * Constructs a Message using an attributes accessor or mutator
	 */
	public InputMessageImpl( AttributeDef attr, String opName, NamesSet names, String targetNamespace, boolean setter, CorbaComponent comp ) {
		// The setter flag is passed to both helpers, so names and types describe the same accessor
		// or mutator.
		super( opName, names, CorbaMessageHelper.getPartNames( attr, true, setter ), CorbaMessageHelper.getTypeNames( attr, targetNamespace, true, setter, comp ) );
	}
	
	protected static DataType[] getTypes( Method m, DataTypeFactory types ) {
		// Types follow the order of Method.getParameterTypes.
		return getTypes( m.getParameterTypes(), types );
	}
}
