/*
 * Converts values of a text-valued schema type to and from strings through a SimpleJavaType,
 * applying facets on the way. A derived type takes its built-in Java type from its base when
 * setBaseType is called, and its facets are created lazily by the base type. Output applies parsed
 * facets to the value, converts the value to text, applies unparsed facets to the text and writes
 * it. Input runs the same steps in reverse and registers the result with the XmlReader. A system
 * property read at class load lets empty text become null or zero for non-String types.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.constraints.BoundsConstraint;
import com.jalmedex.serialization.schema.constraints.DigitsConstraint;
import com.jalmedex.serialization.types.SimpleJavaType;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.xml.XmlReader;

import javax.xml.namespace.QName;

public class SchemaSimpleType extends SchemaType {
    private static final String PROP_STRING_IS_NIL = "cc.emptystringnil";
    private SchemaSimpleType baseType;
    private SimpleJavaType builtInType;
    private SchemaFacets facets;
    /**
     * Set once at class load from the cc.emptystringnil system property; it is false unless the
     * property equals "true", ignoring case.
     */
    private static boolean emptyStringIsNil;
    static Class stringClass;

    public SchemaSimpleType(SchemaRegistry registry, QName name) throws SchemaException {
        super(registry, name);
    }

    /**
     * Facets are created on the first call and cached. A derived type asks its base to create
     * them, so they are built for the base type. After setFacets, the supplied instance is
     * returned as is.
     */
    public SchemaFacets getFacets() {
        if (this.facets == null) {
            if (this.baseType != null) {
                this.facets = this.baseType.createFacets();
            } else {
                this.facets = this.createFacets();
            }
        }

        return this.facets;
    }

    public SchemaFacets createFacets() {
        return new SchemaFacets(this);
    }

    public void setFacets(SchemaFacets facets) {
        this.facets = facets;
    }

    public SchemaSimpleType getBaseType() {
        return this.baseType;
    }

    /**
     * The built-in type is the base's own built-in type, or the base's javaType cast to
     * SimpleJavaType when it has none, so a chain of derivations ends at the root's type. Passing
     * null clears baseType but keeps any earlier builtInType and javaType.
     */
    public void setBaseType(SchemaSimpleType baseType) {
        this.baseType = baseType;
        if (baseType != null) {
            this.builtInType = baseType.getBuiltInType() != null ? baseType.getBuiltInType() : (SimpleJavaType) baseType.javaType;
            this.javaType = this.builtInType;
        }

    }

    public SimpleJavaType getBuiltInType() {
        return this.builtInType;
    }

    /**
     * A null value writes nothing. Parsed facets are applied only when present, while unparsed
     * facets are always applied to the text.
     */
    public void serialize(Object value, CCSerializerOutput output) throws SerializationException {
        if (value != null) {
            try {
                SimpleJavaType simpleJavaType = (SimpleJavaType) this.javaType;
                SchemaFacets facets = this.getFacets();
                if (facets.hasParsedFacets()) {
                    facets.applyParsedFacets(value);
                }

                String text = simpleJavaType.asString(value);
                text = facets.applyUnparsedFacets(text);
                output.writeString(text);
            } catch (TypesException e) {
                throw new SerializationException(e.getMessage(), e);
            }
        }

    }

    /**
     * Unparsed facets act on the raw text before parsing and parsed facets act on the result
     * afterwards. Only a successful result is registered with the reader, so input must be an
     * XmlReader.
     */
    public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException {
        String text = input.readString();
        Object result = null;

        try {
            SchemaFacets facets = this.getFacets();
            text = facets.applyUnparsedFacets(text);
            result = ((SimpleJavaType) this.javaType).fromString(text, cls);
            facets.applyParsedFacets(result);
            ((XmlReader) input).registerValue(result);
        } catch (TypesException e) {
            // Fallback applies when emptyStringIsNil is set, the type is not String and the text
            // is empty. Primitives take the parse of "0", so an int becomes 0; other types become
            // null. If parsing "0" fails, the original exception is rethrown. A fallback result is
            // not registered with the reader.
            TypesException failure = e;
            // The String class is looked up once and cached in stringClass.
            if (emptyStringIsNil && this.javaType.getJavaClass() != (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) && "".equals(text)) {
                if (this.javaType.getJavaClass().isPrimitive()) {
                    try {
                        result = ((SimpleJavaType) this.javaType).fromString("0", cls);
                        failure = null;
                    } catch (Exception ex) {
                    }
                } else {
                    result = null;
                    failure = null;
                }
            }

            if (failure != null) {
                throw new SerializationException(failure.getMessage(), failure);
            }
        }

        return result;
    }

    public boolean canHandleClass(Class checkClass) {
        return ((SimpleJavaType) this.javaType).canHandleClass(checkClass);
    }

    /**
     * Delegates along the base chain. A root type returns a constraint that never reports
     * less-than, parses everything to null and passes values through unchanged.
     */
    public BoundsConstraint createBoundsConstraint() throws SchemaException {
        if (this.baseType != null) {
            return this.baseType.createBoundsConstraint();
        } else {
            return new BoundsConstraint() {
                public boolean lessThan(Object lhs, Object rhs) {
                    return false;
                }

                public boolean lessThanOrEqual(Object lhs, Object rhs) {
                    return false;
                }

                public Object parseValue(String value) throws SchemaException {
                    return null;
                }

                public Class getParsedClass() {
                    return null;
                }

                public Object applyToParsedValue(Object value) throws SerializationException {
                    return value;
                }

                public String applyToUnparsedValue(String value) throws SerializationException {
                    return value;
                }
            };
        }
    }

    /**
     * Digits constraints come only from the base chain; a root type throws a SchemaException
     * naming this type.
     */
    public DigitsConstraint createDigitsConstraint() throws SchemaException {
        if (this.baseType != null) {
            return this.baseType.createDigitsConstraint();
        } else {
            throw new SchemaException("digits facets not supported by " + this.getName());
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // Any exception from reading the property, such as a SecurityException, leaves the feature
        // off.
        try {
            emptyStringIsNil = Boolean.getBoolean(PROP_STRING_IS_NIL);
        } catch (Exception e) {
            emptyStringIsNil = false;
        }

    }
}
