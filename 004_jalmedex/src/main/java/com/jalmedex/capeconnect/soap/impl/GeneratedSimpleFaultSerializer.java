/*
 * Converts a fault Throwable whose data sits in one instance field to and from XML, writing only
 * that field's value. Serializing reads the field and writes it with a serializer picked for the
 * value's runtime class and the configured XML type, or writes nil when the field is null.
 * Deserializing builds the throwable with its no-arg constructor, reads one value of that XML type
 * and stores it in the field. Both directions use findField to locate the field.
 */
package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializable;
import com.jalmedex.serialization.types.ComplexJavaType;
import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.xml.XmlWriter;

import java.lang.reflect.Modifier;

import javax.xml.namespace.QName;

class GeneratedSimpleFaultSerializer extends DefaultSerializable {
	/**
	 * Creates a new GeneratedSimpleFaultSerializer instance.
	 *
	 * @param faultClass the class the serializer will handle
	 * @param wrapper the XML type used for the fault's single field
	 */
	public GeneratedSimpleFaultSerializer(Class faultClass, QName wrapper) {
		init(faultClass, wrapper, null);
	}

	public void serialize(Object obj, CCSerializerOutput out) throws SerializationException {
		try {
			JavaField field = findField(obj.getClass());

			// From here obj holds the field's value, not the fault object, so the following lines
			// work on the value.
			obj = field.get(obj);
			if(obj == null) {
				((XmlWriter)out).writeNil(null);
			}
			else {
				// The serializer depends on the value's runtime class as well as the configured
				// XML type.
				CCSerializer ser = out.getSerializer(obj.getClass(), getXmlType());
				out.writeObject(obj, ser);
			}
		}
		catch(TypesException ex) {
			throw new SerializationException("failed to set fault field in class " + obj.getClass(), ex);
		}	// try-catch
	}	// serialize

	public Object deserialize(Object obj, Class type, CCDeserializerInput in) throws SerializationException {
		Class clz = getJavaClass();
		Throwable ret = null;

		try {
			// The fault class needs an accessible no-arg constructor; any failure becomes a
			// SerializationException without the original cause.
			ret = (Throwable)clz.newInstance();
		}
		catch(Exception ex) {
			throw new SerializationException("failed to create instance of Throwable class '" + clz.getName() + "' for fault");
		}	//try-catch

		JavaField field = findField(clz);

		try {
			// The deserializer is looked up only by the configured XML type.
			CCDeserializer deser = in.getDeserializer(null, getXmlType());
			field.set(ret, in.readObject(null, null, deser));
		}
		catch(TypesException ex) {
			throw new SerializationException("failed to set field for fault in class " + clz.getName(), ex);
		}	// try-catch

		return ret;
	}	// deserialize

	private JavaField findField(Class clz) throws SerializationException {
		try {
			JavaTypeFactory factory = JavaTypeFactory.newInstance();

			JavaType type = factory.getJavaType(clz, JavaTypeFactory.EXTRACTOR_REFLECTION);

			// The cast assumes the reflection extractor describes the fault class as a complex
			// type.
			JavaField[] fields = ((ComplexJavaType)type).getFields();

			JavaField field = null;
			// Inherited fields, such as those declared by Throwable, are skipped; if the class
			// declares a static serialVersionUID and then an instance field detail, detail is
			// chosen.
			for(int i = 0; i < fields.length; i++) {
				Class declaringClz = fields[i].getDeclaringClass();

				// take the first field declared by the class itself, provided
				// that field is not static
				boolean fieldIsStatic = declaringClz == clz && isStaticField(clz, fields[i].getName());
				if(declaringClz == clz && !fieldIsStatic) {
					field = fields[i];
					break;
				}	// if
			}	// for

			if(field == null)
				throw new SerializationException("failed to find single instance field for fault class " + clz.getName());

			return field;
		}
		catch(TypesException ex) {
			throw new SerializationException("failed to get java type information for class " + clz.getName(), ex);
		}	// try-catch
	}	// findField

	/**
	 * Returns true only for a static field declared by clz itself; a missing field counts as not
	 * static.
	 */
	private static boolean isStaticField(Class clz, String name) {
		try {
			return Modifier.isStatic(clz.getDeclaredField(name).getModifiers());
		}
		catch(NoSuchFieldException ex) {
			return false;
		}	// try-catch
	}	// isStaticField
}	// GeneratedSimpleFaultSerializer
