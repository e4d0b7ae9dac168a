/*
 * Builds the response message of a WSDL operation, naming it after the operation plus "Response"
 * and handing part names and part types to AbstractMessageImpl. It can be built from three
 * sources: a reflected Java method together with its already built input message, a CORBA
 * operation definition, or a CORBA attribute used as a getter or setter. On the Java path,
 * getNames and getTypes walk the same order, so the two arrays stay index-aligned: first an
 * optional return part, then each holder parameter in argument order.
 */
package com.jalmedex.capeconnect.wsdl.generator.model.impl;

import com.jalmedex.capeconnect.corba.idl.parser.typedefs.AttributeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.OperationDef;
import com.jalmedex.capeconnect.wsdl.generator.config.CorbaComponent;
import com.jalmedex.capeconnect.wsdl.generator.model.Message;
import com.jalmedex.capeconnect.wsdl.generator.model.Operation;
import com.jalmedex.capeconnect.wsdl.generator.model.PortType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.HolderDataTypeIdentifier;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class OutputMessageImpl extends AbstractMessageImpl
{
	private final static String RESPONSE_SUFFIX      = "Response";
	private final static String RETURN_PART_NAME     = "return";
	
	/**
	 * The input message must already exist, because its parts supply the names and types of holder
	 * parameters, which are echoed back as output parts. A null input leaves only the return part.
	 */
	public OutputMessageImpl(NamesSet names, PortType porttype, Operation operation, Method method, DataTypeFactory factory, Message input)
	{
		super(
			getName(porttype, operation, method) + RESPONSE_SUFFIX,
			names,
			getNames(method, input),
			getTypes(method, factory, input)
		);
	}
	
	public OutputMessageImpl(OperationDef op, String opName, NamesSet names, String targetNS, CorbaComponent comp)
	{
		super(
			opName + RESPONSE_SUFFIX,
			names,
			CorbaMessageHelper.getPartNames(op, false),
			CorbaMessageHelper.getTypeNames(op, targetNS, false, comp)
		);
	}
	
	public OutputMessageImpl(AttributeDef attr, String opName, NamesSet names, String targetNS, boolean setter, CorbaComponent comp)
	{
		super(
			opName + RESPONSE_SUFFIX,
			names,
			CorbaMessageHelper.getPartNames(attr, false, setter),
			CorbaMessageHelper.getTypeNames(attr, targetNS, false, setter, comp)
		);
	}
	
	private static String[] getNames(Method method, Message input)
	{
		final List nameList = new ArrayList();
		
		// Example: for int f(String a, XHolder b) with input parts a and b, the result is return,
		// b. A void method with no holder arguments yields an empty array.
		if(method.getReturnType() != void.class)
			nameList.add(RETURN_PART_NAME);
		
		if(input != null)
		{
			Class[] args = method.getParameterTypes();
			String[] inputNames = input.getPartNames();
			
			// Parts are matched to parameters by position, so a count mismatch is rejected rather
			// than pairing the wrong part with a holder.
			if(args.length != inputNames.length)
				throw new IllegalArgumentException("Input part types do not match method arguments");
			
			for(int i = 0; i < args.length; ++i)
				if(HolderDataTypeIdentifier.isJavaTypeHolder(args[i]))
					nameList.add(inputNames[i]);
		}
		
		final String[] names = new String[nameList.size()];
		for(int i = 0; i < names.length; ++i)
			names[i] = (String) nameList.get(i);
		
		return names;
	}
	
	private static DataType[] getTypes(Method method, DataTypeFactory factory, Message input)
	{
		final List typeList = new ArrayList();
		
		if(method.getReturnType() != void.class)
			typeList.add(factory.getTypeByClass(method.getReturnType()));
		
		if(input != null)
		{
			Class[] args = method.getParameterTypes();
			DataType[] inputTypes = input.getDataTypes();
			
			if(args.length != inputTypes.length)
				throw new IllegalArgumentException("Input part types do not match method arguments");
			
			for(int i = 0; i < args.length; ++i)
				if(HolderDataTypeIdentifier.isJavaTypeHolder(args[i]))
					typeList.add(inputTypes[i]);
		}
		
		final DataType[] types = new DataType[typeList.size()];
		for(int i = 0; i < types.length; ++i)
			types[i] = (DataType) typeList.get(i);
		
		return types;
	}	
}
