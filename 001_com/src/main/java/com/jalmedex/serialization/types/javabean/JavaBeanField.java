package com.jalmedex.serialization.types.javabean;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.AbstractJavaField;
import com.jalmedex.utils.TypeUtils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * A JavaBean property.
 * 
 */
public class JavaBeanField extends AbstractJavaField
{
    
    /**
     * The get method
     */
    private final Method readMethod;
    
    /**
     * The set method
     */
    private final Method writeMethod;

    /**
     * The PropertyDescriptor
     */
    private final PropertyDescriptor pd;
    
    /**
     * Pre-allocated storage for set method args. All access
     * to this must be synchronized because of the
     * potential for concurrency problems.
     */
    private final Object[] setArgs = new Object[1];



    /**
     * Constructor
     * @param factory the parent factory for this field
     * @param declaringType the class to which this field belongs
     * @param pd the PropertyDescriptor for the field
     */
    protected JavaBeanField (JavaTypeFactory factory, Class declaringType,
            PropertyDescriptor pd) 
    {
        // The bean property name becomes this field's name, so a field and a property with the
        // same name report the same name.
        super (factory, pd.getName (), declaringType);
        // The read and write methods may each be null. get and set check for this and throw a
        // TypesException instead of failing inside Method.invoke.
        this.readMethod = pd.getReadMethod ();
        this.writeMethod = pd.getWriteMethod ();
        this.pd = pd;
    }


    /**
     * Return the type of this field
     * @return the type of this field
     */
    public Class getFieldClass ()
    {
        return pd.getPropertyType ();
    }


    /**
     * Get the value of this field from the specified object
     * @param obj the object from which to extract the value of
     *      this field
     * @return the value of this field
     * @exception TypesException if an error occurs reading the field value
     */
    public Object get (Object obj) throws TypesException
    {
        // With no read method the property is write-only, so it is reported under the "writeonly"
        // key.
        if (readMethod == null) {
            throw new TypesException (
                    new ResourceKey ("serialization.types.beanfield.writeonly"),
                    new Object[] {getName(), getDeclaringClass().getName()});
        }
        try {
            return readMethod.invoke (obj, TypeUtils.EMPTY_OBJECT_ARRAY);
        } catch (Exception ex) {
            throw new TypesException (
                    new ResourceKey ("serialization.types.beanfield.read"),
                    new Object[] {
                        getName(),
                        getDeclaringClass().getName(), ex.getMessage()}, ex);
        }
    }
    
    
    /**
     * Set the value of this field in the specified object
     * @param obj the object on which to set the value of
     *      this field
     * @param value the value to set 
     * @exception TypesException if an error occurs setting the field value
     */
    public void set (Object obj, Object value) throws TypesException
    {
        // With no write method the property is read-only, so it is reported under the "readonly"
        // key.
        if (writeMethod == null) {
            throw new TypesException (
                    new ResourceKey ("serialization.types.beanfield.readonly"),
                    new Object[] {getName(), getDeclaringClass().getName()});
        }
        try {
            // setArgs is shared by every caller of this instance. The lock covers both storing the
            // value and the invoke, so another thread cannot replace the argument before the
            // setter reads it. Concurrent sets on this field are serialized, even for different
            // target objects.
            synchronized (setArgs) {
                // A null value is passed straight to the setter. For a primitive parameter,
                // Method.invoke then throws IllegalArgumentException, which is wrapped below.
                setArgs[0] = value;
                writeMethod.invoke (obj, setArgs);
            }
        } catch (Exception ex) {
            throw new TypesException (
                    new ResourceKey ("serialization.types.beanfield.write"),
                    new Object[] {
                        getName(),
                        getDeclaringClass().getName(), ex.getMessage()}, ex);
        }
    }
    

}
