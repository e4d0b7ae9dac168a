package com.jalmedex.serialization.types.javabean;

import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.AbstractJavaField;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class JavaBeanField extends AbstractJavaField
{
    /**
     * The resource bundle is keyed on the JavaTypeFactory class. That class is loaded by name once
     * and cached in javaTypeFactoryClass. If it is missing, class initialisation fails with
     * NoClassDefFoundError.
     */
    private static final I18NHelper resources =
        I18NHelper.getInstance(JavaBeanField.javaTypeFactoryClass == null ?
        (JavaBeanField.javaTypeFactoryClass = classForName("com.jalmedex.serialization.types.JavaTypeFactory"))
        : JavaBeanField.javaTypeFactoryClass
    );
    
    /**
     * Either accessor may be null, since the descriptor allows it. get and set check for null
     * before use instead of the constructor rejecting the property.
     */
    private final Method readMethod;
    private final Method writeMethod;
    private final PropertyDescriptor pd;
    private final Object[] setArgs = new Object[1];
    
    /**
     * Create a new JavaBeanField representing the bean property described by the specified PropertyDescriptor.
     * 
     * @param factory JavaTypeFactory for which this JavaField was created
     * @param declaringType the class to which this field belongs
     * @param pd the PropertyDescriptor from which to create this field
     */
    protected JavaBeanField(JavaTypeFactory factory, Class declaringType, PropertyDescriptor pd) throws TypesException
    {
        super(factory, pd.getName(), declaringType);
        
        this.readMethod = pd.getReadMethod();
        this.writeMethod = pd.getWriteMethod();
        this.pd = pd;
    }
    
    /**
     * @see com.jalmedex.serialization.types.JavaField#getFieldClass()
     */
    public Class getFieldClass()
    {
        return pd.getPropertyType();
    }
    
    /**
     * @see com.jalmedex.serialization.types.JavaField#get(Object)
     */
    public Object get(Object target) throws TypesException
    {
        if (readMethod == null)
        {
            // With no read method the property is write-only, so this is reported as a
            // TypesException rather than failing on a null Method.
            throw new TypesException(resources.msg("serialization.types.property.writeonly", getName(), getDeclaringClass().getName()));
        }

        try
        {
            // Any failure, including a null target or an exception thrown by the getter, is
            // wrapped with its cause.
            return readMethod.invoke(target, TypeUtils.EMPTY_OBJECT_ARRAY);
        }
        catch (Exception e)
        {
            throw new TypesException(resources.msg("serialization.types.property.field", getName(), getDeclaringClass().getName()), e);
        }
    }
    
    /**
     * set the field represented by this object in the specified instance to the specified 
     * value.
     * 
     * @throws TypesException if the field is read-only
     */
    public void set(Object target, Object value) throws TypesException
    {
        if (writeMethod == null)
        {
            // The message names the class declaring the getter when there is one, otherwise the
            // declaring type.
            throw new TypesException(resources.msg("serialization.types.property.readonly", getName(),
                readMethod == null ? getDeclaringClass().getName() : readMethod.getDeclaringClass().getName()));
        }

        try
        {
            // A single argument array is reused for every call, so access to it is synchronized.

            synchronized (setArgs)
            {
                setArgs[0] = value;
                // The setter runs while the lock is held, so sets through the same JavaBeanField
                // are serialised even for different targets.
                writeMethod.invoke(target, setArgs);
            }
        }
        catch (Exception e)
        {
            throw new TypesException(resources.msg("serialization.types.property.set", getName(), getDeclaringClass().getName()), e);
        }
    }
    static Class javaTypeFactoryClass;

    /**
     * Converts the checked ClassNotFoundException into an error so it can be used inside static
     * initialisers.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException x)
        {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
