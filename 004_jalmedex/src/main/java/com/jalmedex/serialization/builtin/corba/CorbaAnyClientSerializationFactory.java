package com.jalmedex.serialization.builtin.corba;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.schema.types.CorbaAny;
import com.jalmedex.xml.schema.types.CorbaTypeCode;

import javax.xml.namespace.QName;

/**
 * Client-side {@link CCSerializer}/{@link CCDeserializer} factory for the
 * {@link com.jalmedex.xml.schema.types.CorbaAny} object.
 * <P>
 * The object is mapped to the jalmedex-corba-types.xsd CORBA.Any XML type,
 * which holds a <CODE>type</CODE> element with the CORBA.TypeCode and a
 * <CODE>value</CODE> element with the contents of the type named by that
 * type code.
 */
public class CorbaAnyClientSerializationFactory extends DefaultSerializableFactory {

	private static final Logger logger = LogControl.getLogger(CorbaAnyClientSerializationFactory.class);

    /**
     * Serialize the Java value into Named Type.
     * @param value  the Java object to serialize.
     * @param output a serializer with which to write the serialization stream.
     */
    public void serialize(Object value, CCSerializerOutput output) throws SerializationException {
    	// A null value or an unhandled class writes nothing and raises no error.
    	if (value != null){
    		Class anyClass = value.getClass();
    		if (canHandleClass(anyClass)) {
    			XmlWriter writer = (XmlWriter)output;
    			// Pull apart the CORBA Any into TypeCode and value.
    			CorbaAny any = (CorbaAny)value;
				// The type element is written before the value element. deserialize reads them in
				// that order, so both must change together.
				serializeAny(any, writer);
    		}	
    	}
    }
    
    /**
     * Based on the user-provided object and the mapped Java class, complete
     * the deserialization of the named type.
     * @param value  the user-provided instance into which the data can be
     * 				deserialized.
     * @param cls    the Java class to deserialize into.
     * @param input  a deserializer used for reading the deserialization stream.
     * @return       the object that has been deserialized.
     */
    public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException {
    	// A supplied instance that is not a CorbaAny fails with a ClassCastException.
    	CorbaAny any = (CorbaAny)value;

    	// If no instance was supplied, we just fill out a brand new CorbaAny instance
    	if ( any == null)
            any = new CorbaAny();
    	Object result = null;
    	// For an unhandled class the result is null and no input is consumed.
    	if (canHandleClass(cls)) {
    		XmlReader reader = (XmlReader)input;
    		// The type code must be read first, because the value's deserializer is chosen from
    		// its type name.
    		CorbaTypeCode typeCode = extractTypeCode(reader);
    		
    		any.setTypeCode(typeCode);
    		
    		QName typeCodeQName = QNameUtils.createQName(typeCode.getTypename());
    		Object anyValue = deserialzeAnyContents(reader, typeCodeQName);
    		any.setValue(anyValue);
    		
    		result = any;
    	}
        return result;
   }
   
   private CorbaTypeCode extractTypeCode(XmlReader reader) throws SerializationException{
		reader.enterElement(CorbaSerializationConstants.QNAME_ANY_MEMBER_TYPE);
		CorbaTypeCode typeCode = (CorbaTypeCode)reader.readObject(null, CorbaTypeCode.class, null);
		reader.leaveElement();
		if (logger.isDebugEnabled()) logger.debug(" fieldValue for CORBA.TypeCode is a " + typeCode.getTypename());
		return typeCode;
	}
	
	
    private Object deserialzeAnyContents(XmlReader reader, QName typeQName) throws SerializationException{
		// read the value as the contents of the anyType
			CCDeserializer deserializer = reader.getDeserializer(null, typeQName);
			reader.enterElement(CorbaSerializationConstants.QNAME_ANY_MEMBER_VALUE);
			Object value = reader.readObject(null, null, deserializer);
			reader.leaveElement();
			return value;
	}
			
	private void serializeAny(CorbaAny any, XmlWriter writer) throws SerializationException {
		// Requires a non-null type code. The serializer for the value is picked from the type
		// code's name, not the value's runtime class.
		QName typeQName = QNameUtils.createQName(any.getTypeCode().getTypename());
		writer.writeElement(CorbaSerializationConstants.QNAME_ANY_MEMBER_TYPE, any.getTypeCode());
		CCSerializer serializer = writer.getSerializer(null, typeQName);
		writer.writeElement(CorbaSerializationConstants.QNAME_ANY_MEMBER_VALUE, any.getValue(), serializer);
	}
}
