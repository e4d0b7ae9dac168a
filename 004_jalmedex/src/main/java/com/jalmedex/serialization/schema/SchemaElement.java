package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.ArrayBuilder;
import com.jalmedex.serialization.types.ArrayJavaType;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.assertion.Assert;

import java.util.Iterator;

import javax.xml.namespace.QName;

/**
 * Schema representation of an element, with arrays
 * handled by repetition and minOccurs/maxOccurs.<br>
 */
public class SchemaElement extends NamedSchemaParticle {
    /**
     * Create a new schema element.
     *
     * @param registry the parent registry component
     * @param name the name of the element.
     * @throws SchemaException if a schema error is detected 
     */
    public SchemaElement(SchemaRegistry registry, QName name) throws SchemaException {    
        // Occurrence starts at exactly one. The name check can only follow the super call, which
        // Java requires first.
        super(registry, name, 1, 1);
        Assert.PreCondition(name != null, "SchemaElement cannot be created without name");
        this.name = name;           
    }    
    /**
     * Implement particle write. Note that elements can have duplicates - 
     *  this is the most common situation for simple collections.
     * 
     * @throws SerializationException if anything goes wrong
     */
    public void serialize(Object value, CCSerializerOutput output) throws SerializationException {
        final XmlWriter writer = (XmlWriter)output;
            
        // Handle possible array
		if(maxOccurs != 1) {
            // Any maxOccurs other than 1 means the field holds an array. A null value counts as
            // zero items, so it fails whenever minOccurs is above zero.
            int size = 0;            
            if(value != null) {                        
                try {
                    JavaType arrayType = javaField.getJavaType();
                    // With maxOccurs other than 1, the field's type must be an ArrayJavaType.
                    final Class elementType = 
                        ((ArrayJavaType)arrayType).getComponentType().getJavaClass();
                    for(Iterator iter = ArrayUtils.arrayIterator(value); iter.hasNext();) {
                        Object anEntry = iter.next();
                        doSerialize(anEntry, writer, elementType);
                        ++size;
                    }
                }
                catch(TypesException e) {
                    throw new SerializationException(e.getMessage(), e);
                }                
            }
            // Check valid number of items
            if(size < minOccurs) {
                throw new SerializationException(
                    resources.msg("serialization.schema.element.ser.minoccurs",
                        name, new Integer(minOccurs), new Integer(size)));    
            }
            // -1 means unbounded. The counts are checked only after writing, so maxOccurs 3 with 4
            // entries writes all 4 and then throws.
            if(maxOccurs != -1 && size > maxOccurs) {
                throw new SerializationException(
                    resources.msg("serialization.schema.element.ser.maxoccurs",
                        name, new Integer(maxOccurs), new Integer(size)));
            }
        }
        else {
            // Simple write
            doSerialize(value, writer, javaField.getFieldClass());
        }        
    }    
    /**
     * Internal serialize single value
     * 
     * @param value the value to write
     * @param writer the XML writer 
     * @param javaType the Java class type of the item being written
     * @throws SerializationException
     */
    protected void doSerialize(Object value, XmlWriter writer, Class javaType) throws SerializationException {
        CCSerializer serializer;
        
        // Null checks
        if(value == null) {
            // Null not permitted if not nillable or optional
            if(!nillable && !isOptional()) {
                // Null fails when the element is neither nillable nor optional. An optional
                // element writes nothing for null, even if it is nillable.
                throw new SerializationException(
                    resources.msg("serialization.schema.element.ser.nil", 
                    name));
            }            
            // Null -> no value and no particle written
            if(isOptional()) return;            
            // Reached only when the element is nillable and required. The element is written with
            // a null value and no serializer.
            serializer = null;            
        } 
        else {
            // Lookup serializer  
            serializer = getSerializer(writer, value.getClass());
        }
        
        // Write out the object 
        writer.writeElement(instanceName, value, serializer);
    }
    /**
     * Implement particle read - reads a single element, or the repeated
     *  elements of an array.
     */
    public Object deserialize(Object value, Class componentType, CCDeserializerInput cdi) throws SerializationException {    	
        // Sanity check that we match occurrence
        if(maxOccurs == 0) {
            // maxOccurs 0 means the element may never occur, so being asked to read it is an
            // error.
            throw new SerializationException(resources.msg("serialization.schema.element.deser.wrong", this.name));
        }
        final XmlReader reader = (XmlReader)cdi;
        try {                
            // Handle any array
            if(maxOccurs != 1) {
                ArrayJavaType arrayType = (ArrayJavaType)javaField.getJavaType();
                JavaType compType = arrayType.getComponentType();
                Class compClass = compType.getJavaClass();
                
                int size = 0;
                ArrayBuilder builder = arrayType.getArrayBuilder(maxOccurs, false, componentType);
                // Consecutive siblings are read while their names match. Reading stops at the
                // first other name or at the last sibling.
                while(isValidName(reader.getElementName())) {
                    size = builder.addItem(doDeserialize(value, reader, compClass));
                    // If this is last element then break
                    if(reader.nextSibling() == null) {
                        break;
                    }
                }
                // Check valid number of items
                if(maxOccurs != -1 && size > maxOccurs) {
                    throw new SerializationException(
                        resources.msg("serialization.schema.element.deser.maxoccurs",
                            new Integer(size), this.name, new Integer(maxOccurs)));
                }
                // No matching element at all gives size 0, which fails when minOccurs is 1 or
                // more.
                if(size < minOccurs) {
                    throw new SerializationException(
                        resources.msg("serialization.schema.element.deser.minoccurs",
                            new Integer(size), this.name, new Integer(minOccurs)));
                }
                return builder.getValue();
            }
            else {
                // Is this valid element
                if(!isValidName(reader.getElementName())) {
                    // A missing optional element returns null without advancing the reader.
                    if(isOptional()) return null;                    
                    throw new SerializationException(
                        resources.msg("serialization.schema.element.unexpectedelement",
                        instanceName, reader.getElementName()));
                }
                // Read value and nudge a nextSibling
                Object result = doDeserialize(value, reader, javaField.getFieldClass());                
                // The reader moves past the consumed element, so the next particle starts at the
                // following sibling.
                reader.nextSibling();
                return result;
            }
        }
        catch(TypesException e) {
            throw new SerializationException(e.getMessage(), e);
        }
    }
    /**
     * Deserialize an individual occurrence
     * 
     * @param value the top level object value
     * @param reader the deserialization reader
     * @param javaType the Java type of the item's type  
     * @return Object the value read 
     * @throws SerializationException if anything goes wrong
     */
    protected Object doDeserialize(Object value, XmlReader reader, Class javaType) throws SerializationException {
        // Check for nil - must lookup if not
        if(reader.isNil()) {
            // Nil is checked before any type lookup. Nil on a non-nillable element is an error.
            if(nillable) return null;
            throw new SerializationException(
                resources.msg("serialization.schema.element.deser.nillable", name));            
        }
        
        // Look up the deserializer for the xsi:type and Java type
        QName xsiType = reader.getXsiType();
        // The deserializer is chosen from the element's xsi:type together with the expected Java
        // class.
        CCDeserializer deserializer = getDeserializer(reader, xsiType, javaType);
        // Read the object's value
        return reader.readObject(null, javaType, deserializer); 
    }
}
