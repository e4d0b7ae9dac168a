/*
 * Models anyType as a mixed, non-abstract complex type with an empty sequence, bound to
 * java.lang.Object and then made read-only. Serialization delegates to whichever serializer the
 * writer finds for the value's runtime class, deserialize returns null, and the type reports that
 * it handles no class or XML type.
 */
package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.SchemaComplexType;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.serialization.schema.SchemaSequence;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.xml.schema.SchemaConstants;

import javax.xml.namespace.QName;

public class SchemaAnyType extends SchemaComplexType
{
	public SchemaAnyType(SchemaRegistry registry) throws SchemaException, TypesException, SerializationException
	{
		super(registry, SchemaConstants.TYPE_ANYTYPE);
		setMixed(true);
		setAbstract(false);
		setComponent(new SchemaSequence(registry));
		// Bound to java.lang.Object.
		setJavaType(JavaTypeFactory.getSystemInstance()
					.getJavaType(Object.class));
		setReadOnly();
	}
	
	public void serialize(Object value, CCSerializerOutput output) throws SerializationException
	{
		// Output must be an XmlWriter; the cast comes before the null check, so a wrong output
		// type fails even for null values.
		XmlWriter writer = (XmlWriter)output;
		// A null value writes nothing.
		if (value == null) {
			return;
		}
		CCSerializer serializer = writer.getSerializer(value.getClass(), null);
		// Rejecting this type itself stops endless recursion when the lookup for the value's class
		// resolves back to anyType.
		if (serializer == null || serializer == this) {
			throw new SerializationException(new ResourceKey("serialization.anytype.serialize"),
											 new Object[] {value.getClass().getName()});
		}
		serializer.serialize(value, output);
	}

	public Object deserialize(Object value, Class cls, CCDeserializerInput in) throws SerializationException
	{
		// Returns null for any input, ignoring value, cls and in.
		return null;
	}

	public boolean canHandleClass(Class checkClass)
	{
		return false;
	}

	public boolean canHandleXmlType(QName xmlType)
	{
		return false;
	}
}
