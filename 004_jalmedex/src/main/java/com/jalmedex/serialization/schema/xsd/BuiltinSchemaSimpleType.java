/*
 * Built-in XML Schema simple type backed by the system SimpleJavaType for its Java class.
 * Serialization writes the Java type's string form, and deserialization reads one string and
 * converts it back. TypesException from either path is rethrown as SerializationException with its
 * message and cause.
 */
package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.serialization.schema.SchemaSimpleType;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.SimpleJavaType;
import com.jalmedex.serialization.types.TypesException;

import java.util.Map;

import javax.xml.namespace.QName;

public class BuiltinSchemaSimpleType extends SchemaSimpleType
{
	//
	// Private fields
	//
	private final SimpleJavaType simpleJavaType;
	
	public BuiltinSchemaSimpleType(SchemaRegistry registry, QName name, Class objectClass, Map options)
		throws SchemaException, TypesException, SerializationException
	{
		super(registry, name);
		// Runs before the Java type lookup, with the same class and name.
		init(objectClass, name, options);
		// The cast throws ClassCastException if the factory returns a type that is not a
		// SimpleJavaType.
		simpleJavaType = (SimpleJavaType)JavaTypeFactory.getSystemInstance().getJavaType(objectClass);
		setJavaType(simpleJavaType);
	}

	public SimpleJavaType getSimpleJavaType()
	{
		return simpleJavaType;
	}
	
	public void serialize(Object value, CCSerializerOutput output) throws SerializationException
	{
		try {
			String string = simpleJavaType.asString(value);
			output.writeString(string);
		}
		catch (TypesException e) {
			throw new SerializationException(e.getMessage(), e);
		}
	}
	
	public Object deserialize(Object value, Class cls,
							  CCDeserializerInput input)
		throws SerializationException
	{
		try {
			String string = input.readString();
			// A missing string is an error here rather than a null result.
			if (string == null) {
				throw new SerializationException("null value where string expected");
			}
			// cls tells the Java type which class to produce.
			return simpleJavaType.fromString(string, cls);
		}
		catch (TypesException e) {
			throw new SerializationException(e.getMessage(), e);
		}
	}
	
	/**
	 * Left entirely to the backing Java type.
	 */
	public boolean canHandleClass(Class checkClass)
	{
		return simpleJavaType.canHandleClass(checkClass);
	}
}
