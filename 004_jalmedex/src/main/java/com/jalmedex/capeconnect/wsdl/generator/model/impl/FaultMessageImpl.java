/*
 * Builds WSDL fault messages either from a Java exception class, whose single part type comes from
 * the DataTypeFactory, or from a CORBA fault name with one part called "exception". The
 * class-based path first checks the class with ExceptionDataTypeIdentifier and rejects matches
 * with an IllegalArgumentException, then names the message after the type's schema name.
 */
package com.jalmedex.capeconnect.wsdl.generator.model.impl;

import com.jalmedex.capeconnect.wsdl.generator.model.PortType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.ExceptionDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.CorbaDataType;

/**
 * Implementation of a Fault Message.
 */
public class FaultMessageImpl extends AbstractMessageImpl {
	

	/** 
	 * Constructs a FaultMessage.
	 */
	public FaultMessageImpl( Class c, DataTypeFactory factory ) {
		this( null, c, factory );
	}
	
	/**
	 * Constructs a FaultMessage. Excluded exception classes are rejected
	 * with an IllegalArgumentException.
	 */
	public FaultMessageImpl( PortType porttype, Class c, DataTypeFactory factory ) {
		super( FaultMessageImpl.getFaultName( porttype, c, factory ), null, null, getTypes( new Class[]{ c }, factory ) );
	}
	
	/**
	 * The message is named after opName, while faultName is used only as the name of the CORBA
	 * part type.
	 */
	public FaultMessageImpl( String faultName, String opName, String targetNamespace ) {
		super( opName, null, new String[]{ "exception" }, new DataType[]{ new CorbaDataType( targetNamespace, faultName, null, false ) } );
	}
	
	private static String getFaultName( PortType porttype, Class ex, DataTypeFactory types ) {
		if ( isExcludedClass( ex ) ) {
			throw new IllegalArgumentException( ex + " should not be exposed as a message" );
		}
		String name = types.getTypeByClass( ex ).getSchemaName();
		// Example: port type "Bank" and schema name "Overdrawn" give "BankOverdrawn"; with a null
		// port type the name is just "Overdrawn".
		return ( porttype == null ) ? name : porttype.getName() + name ;
	}	
	
	static boolean isExcludedClass( Class cls ) {
		return ExceptionDataTypeIdentifier.isExceptionClass( cls );
	}
	
}
