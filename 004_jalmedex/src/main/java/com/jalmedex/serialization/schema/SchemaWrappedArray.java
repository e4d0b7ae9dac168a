package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.AbstractJavaField;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.TypeUtils;

import javax.xml.namespace.QName;

/**
 * This class represents a Schema Type that is implemented as an Java
 * Array wrapped in a class. A Schema wrapped array type has a single
 * <code>SchemaElement</code> representing the value of the wrapper.
 */
public class SchemaWrappedArray extends SchemaType
{
    /**
     * Its Java field is an ArrayComplexTypeWrapper that returns the target itself, so this element
     * reads and writes the wrapper object directly.
     */
    private final SchemaElement content;
    
    // when the schema types are ints and the java type is an Integer
    // this field contains java.lang.Integer.TYPE - the int class which can be 
    // assigned to Integer
    private Class alternateClass; 
    
    
    /**
     * Constructs a wrapped array.
     * Need to pass SchemaElement here rather than just deriving it because 
     * we can get called before the name and local elements are populated
     * from a SchemaParticle.
     * @param registry      The <code>SchemaRegistry</code> containing this type.
     * @param name          The QName of the type.
     * @param wrapperType   The <code>JavaType</code> of the array wrapper
     * @param content       The <code>SchemaElement</code> representing the value of 
     *                      the array wrapper.
     * @throws  SchemaException If there is a duplicate name
     * @throws  SerializationException If the array type cannot be set.
     */
    public SchemaWrappedArray(SchemaRegistry registry, QName name, 
        JavaType wrapperType, SchemaElement content)
    throws SchemaException, SerializationException
    {
        super(registry, name);
        this.content = content;
        // Goes through the override below, which also computes alternateClass for canHandleClass.
        setJavaType(wrapperType);
        
        try { 
            // calculate the Java Field to be read from the contents
            content.setJavaField(new ArrayComplexTypeWrapper(content.getName().getLocalPart(),
                wrapperType, wrapperType));
        }
        catch (TypesException x) {
            // Wrapped so the constructor only has to declare schema and serialization exceptions.
            throw new SerializationException(x.getMessage(), x);
        }
    }

    /**
     * Method setJavaType.
     * @param javaType
     */
    public void setJavaType(JavaType javaType)
    {
        super.setJavaType(javaType);
        Class cls = javaType.getJavaClass();
        Class otherClass = TypeUtils.getWrapperOrPrimitive(cls);
        // Null when the lookup returns cls unchanged, meaning there is no primitive or wrapper
        // counterpart. For Integer it holds int.
        alternateClass = (cls == otherClass) ? null : otherClass;
    }
    /**
     * Method canHandleClass.
     * @param checkClass
     * @return boolean
     */
    public boolean canHandleClass(Class checkClass)
    {
        // Accepts the primitive or wrapper counterpart as well as whatever the superclass accepts.
        return (alternateClass != null && alternateClass.isAssignableFrom(checkClass))
            || super.canHandleClass(checkClass);
    }

    /**
     * Retrieve the array from the content class
     * @param value The object containing the array.
     * @param output The output stream.
     *
     * @see SchemaType#serialize(Object, CCSerializerOutput)
     */
    public void serialize(Object value, CCSerializerOutput output)
    throws SerializationException
    {
        // A null value writes nothing.
        if (value == null) {
            return;
        }
        else {
            content.serialize(value, output);
        }    
    }

    /**
     * Wrap the array content in a wrapper instance.
     *
     * @param value The array to return.
     * @param cls The class of the array.
     * @param input The input stream.
     *
     * @see SchemaType#deserialize(Object, Class, CCDeserializerInput)
     */
    public Object deserialize(Object value, Class cls, CCDeserializerInput input)
    throws SerializationException
    {
        XmlReader reader = (XmlReader)input;

        // represents the element that contains the object and begins the object.
        reader.enterElement();

        // Must run between enterElement and leaveElement so the reader is positioned inside the
        // wrapper element.
        Object result = content.deserialize(value, cls, input);

        // Contained element is finished.  Advance to the next element in the 
        // stream to ensure that any extra fields in the model are skipped.
        reader.leaveElement();

        return result;
    }

    /**
     * The field for a SchemaWrappedArray. The only thing interesting about this
     * class is that it specifies that the value is always itself.
     */
    public static class ArrayComplexTypeWrapper extends AbstractJavaField
    {
        private JavaType fieldType;

        protected ArrayComplexTypeWrapper(String name, JavaType declaringType, JavaType fieldType)
        {
            super(declaringType.getJavaTypeFactory(), name, declaringType.getJavaClass());
            this.fieldType = fieldType;
        }

        public Object get(Object target) throws TypesException
        {
            // Returns the wrapper itself as the field value, so the content element serializes the
            // whole wrapper.
            return target;
        }

        /**
         * Nothing to assign, because the field value is always the target itself.
         */
        public void set(Object target, Object value) throws TypesException
        {
            // silently ignore the set
        }

        public Class getFieldClass()
        {
            // Both type arguments are the wrapper type when built by SchemaWrappedArray, so this
            // is the wrapper class.
            return this.fieldType.getJavaClass();
        }

        public JavaType getJavaType() throws TypesException
        {
            return fieldType;
        }
    }
}
