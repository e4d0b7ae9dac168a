/*
 * Converts between an XML list value, which is one string of space-separated items, and Java
 * arrays of the member type. setListMemberType has to be called before any array work, since it
 * stores the SimpleJavaType that turns each item to and from text. serialize joins the items with
 * single spaces. deserialize either returns the read string itself or splits it on whitespace into
 * an array of the requested component class.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.SimpleJavaType;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.BasicLocation;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

/**
 * Represents an xsd:list.
 */
public class SchemaList extends SchemaSimpleType {
    private static final long serialVersionUID = 7241563895815269917L;

    private SchemaSimpleType listMemberType;
    private SimpleJavaType componentJavaType;

    public SchemaList(SchemaRegistry registry, QName xmlType) {
        super(registry, xmlType);
    }

    /**
     * The member type's Java type must be a SimpleJavaType or the cast throws ClassCastException;
     * both fields stay null until this is called.
     */
    public void setListMemberType(SchemaSimpleType type) {
        this.listMemberType = type;
        this.componentJavaType = (SimpleJavaType)listMemberType.getJavaType();
    }

    public SchemaSimpleType getListMemberType() {
        return listMemberType;
    }

    public void serialize(Object value, CCSerializerOutput out)
        throws SerializationException
    {
        // FIXME: Need to apply facets to this value
        // FIXME (particularly enumeration...)

        // nothing is written for a null value
        if (value == null) {
            return;
        }

        // are we writing a String?
        if (value instanceof String) {
            // an illegal list value but we accept anyway
            out.writeString((String)value);
            return;
        }

        // support collections as an array
        if (value instanceof Collection) {
            // A Collection is turned into an Object array, so the items are written in the order
            // its toArray gives.
            value = ((Collection)value).toArray();
        }

        // lets make sure that we have a java array
        if (!value.getClass().isArray()) {
            // Any value other than a String, a Collection or an array is rejected here.
            throw new SerializationException(
                new ResourceKey("serialization.schema.list.unsupported.write"),
                new Object[] {
                    value.getClass().getName(),
                    this.getXmlType(),
                    this.getLocation()
                }
            );
        }

        // write the array out
        StringBuffer listValue = new StringBuffer();
        try {
            // Each item is followed by a space and the trailing one is trimmed, for example items
            // 1, 2, 3 give "1 2 3 " and then "1 2 3"; an empty array writes an empty string.
            for (int i=0; i<Array.getLength(value); i++) {
                listValue.append(componentJavaType.asString(Array.get(value, i)));
                listValue.append(" ");
            }
            out.writeString(listValue.toString().trim());
        } catch (Exception e) {
            // Any failure while converting items, including a componentJavaType not yet set, is
            // reported with the value's class.
            throw new SerializationException(
                new ResourceKey("serialization.schema.list.serializefailed"),
                new Object[] {
                    this.getXmlType(),
                    this.getLocation(),
                    value.getClass().getName(),
                },
                e
            );
        }
    }

    public Object deserialize(Object init, Class expected, CCDeserializerInput in)
        throws SerializationException
    {
        String value = in.readString();

        // if no java class specified then use the built in type if possible
        if (expected == null) {
            // With no expected class, the class of this type's own Java type decides the result.
            expected = getJavaType().getJavaClass();
        }

        // if the user wants a string then that's what they've got
        if (expected == String.class) {
            // The read string is returned untouched, with no splitting.
            return value;
        }

        // then check for arrays
        if (expected.isArray()) {
            try {
                Class componentClass = expected.getComponentType();
                // StringTokenizer splits on spaces, tabs, newlines, carriage returns and form
                // feeds and drops empty tokens, so "a  b" gives two items and an empty string
                // gives a zero-length array.
                StringTokenizer st = new StringTokenizer(value);
                int count = st.countTokens();

                Object result = Array.newInstance(componentClass, count);
                for (int i = 0; i < count; ++i) {
                    String token = st.nextToken();
                    // Each token is converted by the member's Java type to the array's component
                    // class.
                    Object element = componentJavaType.fromString(token, componentClass);
                    Array.set(result, i, element);
                }
                return result;
            } catch (Exception e) {
            	throw new SerializationException(
                    new ResourceKey("serialization.schema.list.deserializefailed"),
                    new Object[] {
                        this.getXmlType(),
                        this.getLocation(),
                        this.getJavaClass().getName(),
                    },
                    new BasicLocation(((XmlReader)in).getLocation())
                );
            }
        } // else DIE!!


        // Reached for expected classes that are neither String nor an array type.
        throw new SerializationException(
            new ResourceKey("serialization.schema.list.unsupported.read"),
            new Object[] {
                expected.getName(),
                this.getXmlType(),
                this.getLocation()
            }
        );
    }

    /**
     * Only arrays and String are reported as handled, although serialize also accepts Collections.
     */
    public boolean canHandleClass(Class cls) {
        if (cls.isArray()) {
            return true;
        } else if (cls == String.class) {
            return true;
        } else {
            return false;
        }
    }
}
