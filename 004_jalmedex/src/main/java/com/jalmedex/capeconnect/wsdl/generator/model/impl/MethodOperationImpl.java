package com.jalmedex.capeconnect.wsdl.generator.model.impl;

import com.jalmedex.capeconnect.wsdl.generator.args.ArgumentRetriever;
import com.jalmedex.capeconnect.wsdl.generator.model.Message;
import com.jalmedex.capeconnect.wsdl.generator.model.PortType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Basic implementation of Operation. 
 * <p>
 * An operation is constructed from a Java Method and has an input and an output Message. These messages contain all the Parts that will be generated
 * in the WSDL document and this Operation's PortType.
 * <p> 
 */
public class MethodOperationImpl extends OperationImpl {
	

	/**
	 * Assigned only after the messages are built, so create*Message overrides called from the
	 * constructor must use their method parameter.
	 */
	final Method method;

	/**
	 * Constructs an Operation from the given Method
	 * 
	 * @param names The java to WSDL name mappings to use
	 * @param messageNames The names used for the WSDL messages
	 * @param method The Method this Operation represents
	 * @param factory The factory used for creating DataTypes
	 * @param argumentRetriever Used to retrieve the argument names
	 * @param allowOneways If the operation may be oneway
	 */
	public MethodOperationImpl( NamesSet names, NamesSet messageNames, Method method, DataTypeFactory factory, ArgumentRetriever argumentRetriever, boolean allowOneways ) {
		this( names, null, messageNames, method, factory, argumentRetriever, allowOneways );
	}

	/**
	 * Constructs an Operation from the given Method
	 * 
	 * @param names The java to WSDL name mappings to use
	 * @param porttype The PortType this Operation belongs to, may be null
	 * @param messageNames The names used for the WSDL messages
	 * @param method The Method this Operation represents
	 * @param factory The factory used for creating DataTypes
	 * @param argumentRetriever Used to retrieve the argument names
	 * @param allowOneways If the operation may be oneway
	 */
	public MethodOperationImpl( NamesSet names, PortType porttype, NamesSet messageNames, Method method, DataTypeFactory factory, ArgumentRetriever argumentRetriever, boolean allowOneways ) {
		// The operation name may get a numeric suffix from names; the raw method name is kept as
		// the component name.
		super( method.getName(), names, allowOneways );
		
		// Input is built first because the output message is given it.
		Message input = createInputMessage( porttype, messageNames, method, factory, argumentRetriever );
		setInputMessage( input );
		setOutputMessage( createOutputMessage( porttype, messageNames, method, factory, input ) );
		// Faults are set last; whether the operation is oneway depends on both output and faults.
		setFaultMessages( createFaultMessages( porttype, method, factory ) );
		this.method = method;
	}
	
	public Method getMethod() {
		return method;
	}
	
	/**
	 * Creates the InputMessage for this operation
	 */
	protected Message createInputMessage( PortType porttype, NamesSet names, Method method, DataTypeFactory factory, ArgumentRetriever argumentRetriever ) {
		return new InputMessageImpl( names, porttype, this, method, factory, argumentRetriever );
	}
	/**
	 * Creates the OutputMessage for this operation
	 */
	protected Message createOutputMessage( PortType porttype, NamesSet names, Method method, DataTypeFactory factory, Message input ) {
		return new OutputMessageImpl( names, porttype, this, method, factory, input );
	}
	/**
	 * Creates the Faults for this operation
	 */
	protected Message[] createFaultMessages( PortType porttype, Method method, DataTypeFactory factory ) {
		Class[] exceptions = method.getExceptionTypes();
		List messages = new ArrayList( exceptions.length );
		// loop over them and skip the excluded classes
		for ( int i = 0; i < exceptions.length; i++ ) {
			// Filtering here avoids the IllegalArgumentException FaultMessageImpl throws for
			// excluded classes.
			if ( !FaultMessageImpl.isExcludedClass( exceptions[i] ) ) {
				messages.add( createFaultMessage( porttype, exceptions[i], factory ) );
			}
		}
		
		// Keeps the declared order of the exceptions; the array is empty when none remain.
		Message[] faults = new Message[messages.size()];
		messages.toArray( faults );
		return faults;
	}
	
	protected Message createFaultMessage( PortType porttype, Class ex, DataTypeFactory factory ) {
		return new FaultMessageImpl( porttype, ex, factory );
	}
	
}
