/*
 * Binds one XSD element to a Java field, writing the field's value as one or more XML elements and
 * reading them back. When maxOccurs is not 1 the field is handled as an array: each item goes
 * through doSerialize or doDeserialize, and the count is then checked against minOccurs and
 * maxOccurs, where -1 skips the upper check. Elements registered through addSubstitutionMember
 * widen the names that isValidName accepts. deserialize uses isValidName to decide how many
 * consecutive sibling elements belong to this particle. Deserialization expects the reader to sit
 * on the candidate element, and it moves the reader forward with nextSibling after each element it
 * consumes.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.resource.ResourceKey;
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
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.utils.exception.TypeConversionException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Deals with XSD elements.
 */

public class SchemaElement extends NamedSchemaParticle {

    /**
     * Members of this element's substitution group, keyed both by element
     * QName and by the Java type of the member's field.
     * <p>
     * This is empty by default; a real map is created when the first member
     * is added.
     */
    private Map substitutionGroups = Collections.EMPTY_MAP;

    public SchemaElement(SchemaRegistry registry, QName name) {
        super(registry, name, 1, 1);
        // A null name fails this precondition. The check can only run after the superclass
        // constructor, because the super call must come first.
        Assert.PreCondition(
            name != null,
            "SchemaElement cannot be created without name");
    }

    /**
     * Adds an element to the substitution group.
     *
     * @param element   The element to be added to the substitution group.
     */
    public void addSubstitutionMember(SchemaElement element)
        throws SchemaException {

        // The shared immutable empty map would reject put, so it is swapped for a private HashMap
        // on the first add. The identity test works because the field only ever holds EMPTY_MAP or
        // this instance's own map.
        if (substitutionGroups == Collections.EMPTY_MAP) {
            substitutionGroups = new HashMap(11);
        }

        // The member's QName is the key that isValidName looks up. A second member with the same
        // name replaces the first.
        substitutionGroups.put(element.getName(), element);

        // A member that has a Java field is also stored under that field's JavaType, so one map
        // mixes QName keys and JavaType keys. A member without a field can be found only by name.
        if (element.getJavaField() != null) {
            try {
                substitutionGroups.put(element.getJavaField()
                                              .getJavaType(),
                                       element);
            } catch (TypesException e) {
                // If the member's Java type cannot be resolved, the error names both the member
                // and this group head, and keeps the TypesException as its cause.
                throw new SchemaException(
                    new ResourceKey(
                        "serialization.schema.element.subgroup.type"),
                    new Object[] {
                        element.getName(),
                        getName()},
                    e);
            }
        }
    }

    /**
     * Returns true for a name the superclass accepts, or for any QName registered as a
     * substitution member. With no members, containsKey on the empty map returns false, so only
     * the superclass answer counts.
     */
    public boolean isValidName(QName elementName) {
        boolean result = super.isValidName(elementName);

        if (!result) {
            result = substitutionGroups.containsKey(elementName);
        }

        return result;
    }

    public void serialize(Object value, CCSerializerOutput output)
                   throws SerializationException {

        XmlWriter writer = (XmlWriter)output;
        int maxOccurs = getMaxOccurs();
        
        // Every maxOccurs other than 1, including -1 and 0, takes the repeated path. On that path
        // value must be an array that ArrayUtils can iterate, and the field's Java type must be an
        // ArrayJavaType.
        if (maxOccurs != 1) {
            int size = 0;
            // A null array counts as zero occurrences, so it is rejected only when minOccurs is
            // above zero.
            if (value != null) {
                JavaType arrayType;
                try {
                    arrayType = getJavaField().getJavaType();
                } catch (TypesException e) {
                    throw new SerializationException(new ResourceKey("serialization.schema.element.ser.arraytype"),
                            new Object[] { getJavaField().getName(), getJavaField().getDeclaringClass().getName(), e.getMessage() },
                            new BasicLocation(getLocation()));
                }

                // The component class of the field's declared array type is passed for every item.
                // For a non-null item, doSerialize still picks the serializer from the item's
                // runtime class.
                Class elementType =
                    ((ArrayJavaType)arrayType).getComponentType()
                                              .getJavaClass();

                for (Iterator iter = ArrayUtils.arrayIterator(value);
                     iter.hasNext(); ) {

                    doSerialize(iter.next(), writer, elementType);
                    size++;
                }
            }
            // The bounds are checked only after every item has been written, so the output already
            // holds the elements when the error is raised. For example, minOccurs 2 with a
            // one-item array writes one element and then throws with size 1.
            if (size < getMinOccurs()) {
                throw new SerializationException(
                    new ResourceKey("serialization.schema.element.ser.minoccurs"),
                    new Object[] {
                        new Integer(size),
                        getName(),
                        getLocation(),
                        new Integer(getMinOccurs())});
            }
            
            // With maxOccurs 3, a four-item array writes four elements and then throws with size
            // 4. With -1 the upper check is skipped.
            if (maxOccurs != -1 && size > maxOccurs) {
                throw new SerializationException(new ResourceKey("serialization.schema.element.ser.maxoccurs"),
                                                 new Object[] { new Integer(size),
                                                                getName(),
                                                                getLocation(),
                                                                new Integer(getMaxOccurs()) });
            }
        } else {
            // A single occurrence is written directly, using the field's declared class.
            doSerialize(value, writer, getJavaField().getFieldClass());
        }
    }

    /**
     * A null value is an error unless the element is nillable or optional. If the element is
     * optional, nothing is written, even when it is also nillable. If it is nillable and not
     * optional, writeElement is called with a null value and a null serializer.
     */
    protected void doSerialize(Object value, XmlWriter writer, Class javaType)
                        throws SerializationException {

        CCSerializer serializer;

        if (value == null) {
            if (!isNillable() && !isOptional()) {
                throw new SerializationException(
                    new ResourceKey("serialization.schema.element.ser.nil"),
                    new Object[] {
                        getName(),
                        getLocation()});
            } else if (isOptional()) {
                return;
            }
            serializer = null;
        } else {
            serializer = getSerializer(
                             writer,
                             value.getClass());
        }

        writer.writeElement(getInstanceName(), value, serializer);
    }

    /**
     * javaClass goes only to the array builder. value is passed unchanged to doDeserialize for
     * every item.
     */
    public Object deserialize(Object value, Class javaClass, CCDeserializerInput input)
                       throws SerializationException {

        XmlReader reader = (XmlReader)input;
        Object result;

        int maxOccurs = getMaxOccurs();
        // If this is a disabled element, just ignore it
        if (maxOccurs == 0) {
            // The reader is not advanced, so the current element stays in place for whatever is
            // read next.
            return null;
        }

        try {
            if (maxOccurs != 1) {
                int size;
                ArrayJavaType arrayType =
                    (ArrayJavaType)getJavaField().getJavaType();
                JavaType compType = arrayType.getComponentType();
                Class compClass = compType.getJavaClass();
                // The builder gets maxOccurs and the target class. The number that addItem returns
                // is taken as the running item count.
                ArrayBuilder builder =
                    arrayType.getArrayBuilder(
                        maxOccurs,
                        false,
                        javaClass);

                // Consumes consecutive siblings for as long as each name matches this element or a
                // substitution member. For example, siblings a, a, b read for element a give two
                // items, and the reader is left on b. If nextSibling returns null, the reader
                // stays on the last element consumed.
                for (size = 0; isValidName(reader.getElementName()); ) {
                    size = builder.addItem(
                               doDeserialize(
                                   value,
                                   reader,
                                   compClass));

                    if (reader.nextSibling() == null) {
                        break;
                    }
                }

                // Surplus matching siblings have already been read into the builder before this
                // check throws.
                if (maxOccurs != -1 && size > maxOccurs) {
                    throw new SerializationException(
                        new ResourceKey("serialization.schema.element.deser.maxoccurs"),
                        new Object[] {
                            new Integer(size),
                            getName(),
                            getLocation(),
                            new Integer(getMaxOccurs())},
                        new BasicLocation(reader.getLocation()));
                }

                if (size < getMinOccurs()) {
                    throw new SerializationException(
                        new ResourceKey("serialization.schema.element.deser.minoccurs"),
                        new Object[] {
                            new Integer(size),
                            getName(),
                            getLocation(),
                            new Integer(getMinOccurs())},
                        new BasicLocation(reader.getLocation()));
                }

                result = builder.getValue();
            } else {
                // If the element is optional and the name does not match, the result is null and
                // the reader is not advanced, so the element is left for the next particle.
                if (!isValidName(reader.getElementName())) {
                    if (isOptional()) {
                        result = null;
                    } else {
                        throw new SerializationException(
                            new ResourceKey("serialization.schema.element.unexpectedelement"),
                                new Object[] {
                                    getInstanceName(),
                                    reader.getElementName()
                                },
                        new BasicLocation(reader.getLocation()));
                    }
                } else {
                    result = doDeserialize(value, reader, getJavaField()
                                                             .getFieldClass());
                    // The reader moves past the element only after it has been read successfully.
                    reader.nextSibling();
                }
            }
        } catch (SerializationException e) {
            // A SerializationException passes through unchanged. Any other exception, such as a
            // ClassCastException when the field type is not an ArrayJavaType, is wrapped with the
            // field and class names and the reader location.
            throw e;
        } catch (Exception e) { // Anything else
            throw new SerializationException(
                new ResourceKey("serialization.schema.element.deser.field"),
                new Object[] {getJavaField().getName(),
                              getJavaField().getDeclaringClass().getName(), e.getMessage()},
                e, new BasicLocation(reader.getLocation()));
        }

        return result;
    }

    /**
     * A nil element gives null only when the element is nillable. Otherwise the deserializer is
     * chosen from the xsi:type and the target class. Primitive targets skip the assignability
     * check, because a boxed result is never assignable to a primitive class. Example: for target
     * Long, an Integer result fails isAssignableFrom, so TypeUtils.convertValue is tried, and a
     * failure reports both class names.
     */
    protected Object doDeserialize(Object value, XmlReader reader, Class type)
                            throws SerializationException {

        Object result;

        if (reader.isNil()) {
            if (!isNillable()) {
                throw new SerializationException(
                    new ResourceKey("serialization.schema.element.deser.nil"),
                        new Object[] {
                            getName(),
                            getLocation()},
                            new BasicLocation (reader.getLocation()));
            } else {
                result = null;
            }
        } else {
            QName xsiType = reader.getXsiType();
            CCDeserializer deserializer = getDeserializer(reader, xsiType, type);

            result = reader.readObject(null, type, deserializer);

            if (type != null && result != null && !type.isPrimitive()
                         && !type.isAssignableFrom(result.getClass())) {
                try {
                    result = TypeUtils.convertValue(result, type);
                } catch (TypeConversionException e) {
                    throw new SerializationException(
                        new ResourceKey("serialization.schema.element.wrongtype"),
                        new Object[] {type.getName(),
                                      result.getClass().getName()});
                }
            }
        }

        return result;
    }
}
