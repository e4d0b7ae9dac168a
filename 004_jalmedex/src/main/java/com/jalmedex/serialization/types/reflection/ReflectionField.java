/*
 * Wraps one reflected field so the serializer can read and write it on target objects. The
 * constructor stores the field and, for non-public fields, calls setAccessible first, so get and
 * set can reach it later. Both get and set call Field.get or Field.set and wrap any exception in a
 * TypesException with a localized message naming the field.
 */
package com.jalmedex.serialization.types.reflection;

import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.AbstractJavaField;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.assertion.Assert;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ReflectPermission;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class ReflectionField extends AbstractJavaField
{
    /**
     * The bundle is keyed by the JavaTypeFactory class. javaTypeFactoryClass has no initializer,
     * so it is still null here, and this line loads and caches it.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(ReflectionField.javaTypeFactoryClass == null ? (ReflectionField.javaTypeFactoryClass = classForName("com.jalmedex.serialization.types.JavaTypeFactory"))
                                                                                                   : ReflectionField.javaTypeFactoryClass
    );

    /** The reflected field */
   private Field field;
   
   public ReflectionField(JavaTypeFactory factory, Class declaringType, Field field) throws TypesException
   {
        super(factory, field.getName(), declaringType);

        Assert.PreCondition(field != null, "cannot create ReflectionField with null Field value");
        this.field = field;
        
        // Non-public fields must be made accessible for reflective get/set.
        
        if (!Modifier.isPublic(field.getModifiers()))
        {
            // A SecurityException from the permission check passes through unwrapped, while a
            // failure inside the privileged action becomes a TypesException.
            setAccessible(field, true);
        }
   }

    /**
     * @see com.jalmedex.serialization.types.JavaField#getFieldClass()
     */
    public Class getFieldClass()
    {
        return field.getType();
    }

    /**
     * @see com.jalmedex.serialization.types.JavaField#get(Object)
     */
    public Object get(Object target) throws TypesException
    {
    	try
    	{
    		return field.get(target);
    	}
    	catch (Exception e)
    	{
    		// A null target on an instance field makes Field.get throw, and the message then shows
    		// "(null)" in place of a class name.
    		throw new TypesException(resources.msg("serialization.types.reflect.getfield", getName(), target == null ? "(null)" : target.getClass().getName()), e);
    	}
    }
    
    /**
     * set the field represented by this object in the specified instance to the specified 
     * value.
     * 
     * @throws TypesException if the field cannot be set
     */
    public void set(Object target, Object value) throws TypesException
    {
    	try
    	{
    	    field.set(target, value);
    	}
    	catch (Exception e)
    	{
    		// The message gives both the declared field type and the value's class, so a mismatch
    		// such as a String set on an int field shows both names.
    		throw new TypesException(resources.msg("serialization.types.reflect.setfield", getName(), getFieldClass().getName(), value == null ? "(null)" : value.getClass().getName()), e);
    	}
    }

    /**
     * set the accessible flag for the specified java.lang.reflect.Field object
     */
    public static void setAccessible(final Field field, final boolean accessible) throws TypesException
    {
        // The calling code must itself hold the permission to suppress access checks.
        SecurityManager sm = System.getSecurityManager();
        if (sm != null)
        {
            // The check runs before doPrivileged because the privileged block runs with this
            // class's own permissions, not the caller's.
            sm.checkPermission(new ReflectPermission("suppressAccessChecks"));
        }
        try
        {
            AccessController.doPrivileged(new PrivilegedExceptionAction()
            {
                public Object run() throws Exception
                {
                    field.setAccessible(accessible);
                    return null;
                }
            });
        }
        catch (PrivilegedActionException x)
        {
            // Unwraps the checked exception thrown by run so that it is kept as the cause.
            Exception e = x.getException();
            throw new TypesException(resources.msg("serialization.types.reflect.access", field.getName(), field.getDeclaringClass()), e);
        }
    }
    static Class javaTypeFactoryClass;

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so it can run inside a
     * static field initializer.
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
