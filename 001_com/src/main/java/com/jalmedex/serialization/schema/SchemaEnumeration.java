/*
 * Maps values of a schema enumeration onto constants of a Java class, and writes and reads them as
 * strings. setEnumerationClass must run first: it records the class, finds its getValue method and
 * builds the map from facet values to constants. serialize and deserialize both rely on that
 * state. serialize calls getValue on the object, formats the result through the simple Java type,
 * applies the unparsed facets and writes the string. deserialize reads a string and applies the
 * same facets, then returns either that string or the matching constant.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.SimpleJavaType;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.som.XsdFacet;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Implements serialization/deserialization of elements which have been defined as being enumerations 
 * in a schema
 */

public class SchemaEnumeration extends SchemaSimpleType {
    private static final long serialVersionUID = -420512924997361025L;

    /**
     * Stays null until setEnumerationClass runs, so before that canHandleClass accepts String and
     * nothing else of a real class.
     */
    private Class enumerationClass;
    private Method getValueMethod;
    /**
     * Keys are facet values exactly as given in the schema, and values are the constant objects
     * taken from the enumeration class.
     */
    private HashMap enumValueToJavaValueMap;

    public SchemaEnumeration(SchemaRegistry registry, QName name) {
        super(registry, name);
    }

    public void setEnumerationClass(List enumFacetList, Class enumerationClass) throws SerializationException {
        this.enumerationClass = enumerationClass;

        // Maps a field name to its constant. Only fields that are public, static and final, and
        // whose declared type is exactly the enumeration class, are added, so a field typed as a
        // subclass or as Object is skipped.
        HashMap javaFieldMap = new HashMap();

        Field[] declaredFields = enumerationClass.getDeclaredFields();

        for (int i=0; i<declaredFields.length; i++) {
            int modifiers = declaredFields[i].getModifiers();
            if ( Modifier.isPublic(modifiers) &&  
                 Modifier.isStatic(modifiers) &&  
                 Modifier.isFinal(modifiers) &&  
                 declaredFields[i].getType() == enumerationClass ) {
                try {
                	// Passing null reads the static value. Any exception thrown while reading it
                	// is wrapped with the field name, the class name and the cause.
                	javaFieldMap.put(declaredFields[i].getName(), declaredFields[i].get(null));
                }
                catch (Exception e) {
                    throw new SerializationException(
                        new ResourceKey("serialization.schema.enum.javaval"),
                            new Object[] {
                                declaredFields[i].getName(),
                                enumerationClass.getName(),
                                e.getMessage()}, e);
                }
            }
        }

        // Only methods declared on the class itself are searched, not inherited ones. The first
        // public method named getValue is kept, whatever its parameters.
        Method[] declaredMethods = enumerationClass.getDeclaredMethods();
        for (int i=0; i<declaredMethods.length; i++) {
            int modifiers = declaredMethods[i].getModifiers();
            if ( Modifier.isPublic(modifiers) &&  
                 declaredMethods[i].getName().equals("getValue") ) {
                getValueMethod = declaredMethods[i];
                break;
            }
        }
        if (getValueMethod == null) {
            throw new SerializationException(new ResourceKey("serialization.schema.enum.jaxenum"),
                                             new Object[] {enumerationClass.getName()});
        }

        enumValueToJavaValueMap = new HashMap();
        // Example: facets "A", "b c", "d-e" with fields A, value1 and value2. "A" matches field A
        // directly. "b c" has no field of that name, so it takes value1 and the counter becomes 2.
        // "d-e" then takes value2. A direct match does not use up a number.
        int alternativeValueIncrement = 1;

        for (int i=0; i<enumFacetList.size(); i++) {
            String enumValue = ((XsdFacet)enumFacetList.get(i)).getValue();
            
            Object javaValue = javaFieldMap.get(enumValue);
            // For an enum facet value X, look up a field named X first. If
            // there is none, look up "valueN", where N starts at 1 and is
            // incremented each time such an alternative lookup succeeds.
            if (javaValue == null) {
            	// field X wasn't found, so look for field "valueN"
            	String alternativeFieldName = "value"+alternativeValueIncrement;
            	javaValue = javaFieldMap.get(alternativeFieldName);
            	if (javaValue == null) {
            		// A facet value that matches neither its own field nor the next valueN stops
            		// the whole setup with an error naming the class and the value.
            		throw new SerializationException(new ResourceKey("serialization.schema.enum.findfield"),
            		                                 new Object[] {enumerationClass.getName(), enumValue});
            	}
            	// successfully found field with alternative name "valueN", now increment N
            	alternativeValueIncrement++;
            }

            // If a facet value appears twice, the later entry replaces the earlier one. The second
            // occurrence may still use up a valueN field.
            enumValueToJavaValueMap.put(enumValue, javaValue);
        }
    }

    public void serialize(Object value, CCSerializerOutput output)
         throws SerializationException {

        // A null is rejected rather than written as empty. Any missing XML type or Java class is
        // shown as "(none)" in the message.
        if (value == null) {
            throw new SerializationException(new ResourceKey("serialization.schema.enum.nullvalue"),
                                             new Object[] {
                                                getXmlType() == null ? "(none)" : getXmlType().toString(),
                                                getLocation(),
                                                getJavaClass() == null ? "(none)" : getJavaClass().getName()
                                             });
        }

        Object fieldValue;

        try {
        	// A null argument array means getValue is called with no arguments. An exception
        	// thrown inside getValue arrives wrapped in InvocationTargetException. An object that
        	// is not an instance of the class declaring the method causes an unchecked
        	// IllegalArgumentException.
        	fieldValue = getValueMethod.invoke(value, (java.lang.Object[])null);
        }
        catch (IllegalAccessException e) {
            throw new SerializationException(new ResourceKey("serialization.schema.enum.illegalaccess"),
                                             new Object[] {
                                                 getXmlType() == null ? "(none)" : getXmlType().toString(),
                                                 getLocation(),
                                                 value.getClass().getName(),
                                                 e.getMessage()
                                             });
        }
        catch (InvocationTargetException e) {
            throw new SerializationException(new ResourceKey("serialization.schema.enum.invocationtarget"),
                                             new Object[] {
                                                 value.getClass().getName(),
                                                 getXmlType() == null ? "(none)" : getXmlType().toString(),
                                                 getLocation(),
                                                 e.getMessage()
                                             });
        }

        String enumValue;

        try {
            // The cast needs the registered Java type to be a SimpleJavaType, so any other type
            // fails with an unchecked ClassCastException.
            enumValue = ((SimpleJavaType) getJavaType()).asString(fieldValue);
        }
        catch (TypesException e) {
            throw new SerializationException(new ResourceKey("serialization.schema.enum.asstring"),
                                             new Object[] {
                                                 fieldValue.getClass().getName(),
                                                 e.getMessage()
                                             });
        }
        // Facets are applied after formatting, so the written text is the processed form, not the
        // raw result of getValue.
        enumValue = getFacets().applyUnparsedFacets(enumValue);
        output.writeString(enumValue);
    }

    public Object deserialize(Object value, Class cls, CCDeserializerInput input)
                       throws SerializationException {

        String enumValue = input.readString();
        // The lookup below matches only when this processed string equals a schema facet value
        // exactly.
        enumValue = getFacets().applyUnparsedFacets(enumValue);

        // A String target receives the lexical value after facets are applied. Any other target receives the mapped
        // constant, or null for a value that is not in the facets.
        if (cls == String.class) {
            return enumValue;
        }

        // cls is not checked against the enumeration class, so any target class other than String
        // receives the mapped constant.
        return enumValueToJavaValueMap.get(enumValue);
    }

    /**
     * Only an exact class match counts, so subclasses of the enumeration class and other
     * CharSequence types are not accepted.
     */
    public boolean canHandleClass(Class checkClass) {
       return checkClass == String.class
               || checkClass == enumerationClass;
    }

}
