/*
 * Maps an array type to a schema type whose single content element stands for the whole array. The
 * constructor gives the content element an ArrayComplexTypeWrapper field whose get returns the
 * object passed in. serialize hands the value straight to the content element, and deserialize
 * reads it back between enterElement and leaveElement on the XmlReader. canHandleClass also
 * accepts alternateClass, which setJavaType recomputes each time the Java type is set.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.AbstractJavaField;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.TypeUtils;

import javax.xml.namespace.QName;

public class SchemaWrappedArray extends SchemaType {

    private final SchemaElement content;
    /**
     * Holds the class from TypeUtils.getWrapperOrPrimitive when it differs from the declared
     * class, otherwise null.
     */
    private Class alternateClass;

    public SchemaWrappedArray(SchemaRegistry schemaRegistry,
                              QName name, JavaType javaType, SchemaElement content)
            throws SerializationException {
        super(schemaRegistry, name);
        this.content = content;
        setJavaType(javaType);
        try {
            // The declaring type and the field type are the same JavaType, because the wrapped
            // field is the array itself.
            content.setJavaField(new ArrayComplexTypeWrapper(content.getName().getLocalPart(),
                    javaType, javaType));
        } catch (TypesException e) {
            throw new SerializationException(new ResourceKey("serialization.schema.wrapped.setfield"),
                    new Object[]{javaType.getJavaClass(), name, e.getMessage()});
        }
    }

    public void setJavaType(JavaType javaType) {
        super.setJavaType(javaType);
        Class cls = javaType.getJavaClass();
        Class other = TypeUtils.getWrapperOrPrimitive(cls);
        alternateClass = (cls != other? other: null);
    }

    public boolean canHandleClass(Class checkClass) {
        // A class assignable to the alternate class is accepted before the superclass check runs.
        if (alternateClass != null && alternateClass.isAssignableFrom(checkClass)) {
            return true;
        } else {
            return super.canHandleClass(checkClass);
        }
    }

    public void serialize(Object value, CCSerializerOutput output) throws SerializationException {
        if (value == null) {
            // Nothing is written for a null value
            return;
        }

        content.serialize(value, output);
    }

    public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException {
        XmlReader reader = (XmlReader) input;
        // The cast requires input to be an XmlReader; the content element reads inside the entered
        // element and its result is returned as is.
        reader.enterElement();
        Object result = content.deserialize(value, cls, input);
        reader.leaveElement();
        return result;
    }

    public static class ArrayComplexTypeWrapper extends AbstractJavaField {
        private JavaType fieldType;
        protected ArrayComplexTypeWrapper(String name, JavaType declaringType, JavaType fieldType) {
            super(declaringType.getJavaTypeFactory(), name, declaringType.getJavaClass());
            this.fieldType = fieldType;
        }

        public Object get(Object target) throws TypesException {
            // Returning the target itself lets the content element treat the whole array as its
            // field value.
            return target;
        }

        /**
         * Nothing is stored, since deserialize returns the content element's result directly.
         */
        public void set(Object target, Object value) throws TypesException {
            // No op
        }

        public Class getFieldClass() {
            return fieldType.getJavaClass();
        }

        public JavaType getJavaType() throws TypesException {
            return fieldType;
        }
    }
}
