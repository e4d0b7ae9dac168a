package com.jalmedex.serialization.types.reflection;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.AbstractJavaField;
import com.jalmedex.utils.assertion.Assert;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ReflectPermission;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * A JavaField backed by a reflection Field.
 */
public class ReflectionField extends AbstractJavaField
{
    

    // ---------------------------------------------------------------------
    // Member data
    // ---------------------------------------------------------------------
    
    
    /**
     * The underlying field in the native class
     */
    private Field field;
    
    
    
    /**
     * Construct based on the specified reflection field
     * @param factory the factory that created this Field
     * @param declaringType the Class in which the field occurs
     * @param field the Field this JavaField wraps
     * @exception TypesException if an error occurs creating the 
     *      Field wrapper
     */
    public ReflectionField (JavaTypeFactory factory, Class declaringType,
            Field field)
        throws TypesException
    {
        super (factory, field.getName (), declaringType);
        Assert.PreCondition (field != null,
                "cannot create ReflectionField with null Field value");
        // The wrapped field is fixed at construction and never reassigned.
        this.field = field;
        // A non-public field is made accessible once here, so later get and set calls avoid
        // IllegalAccessException on it. A public field needs no such call.
        if (!Modifier.isPublic (field.getModifiers ())) {
            setAccessible (field, true);
        }
    }



    /**
     * Return the type of this field
     * @return the type of this field
     */
    public Class getFieldClass ()
    {
        return field.getType ();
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
        try {
            // IllegalArgumentException means obj is not an instance of the declaring class. The
            // message names obj's class, or "(null)".
            return field.get (obj);
        } catch (IllegalArgumentException ex) {
            throw new TypesException(
                    new ResourceKey ("serialization.types.reflection.get.wrongtype"),
                    new Object[] {
                        getName (),
                        ((obj == null) ? "(null)"
                                    : obj.getClass ().getName ()) },
                                    ex);
        } catch (IllegalAccessException ex) {
            throw new TypesException (
                    new ResourceKey ("serialization.types.reflection.get.access"),
                    new Object[] { getName (),
                        ((obj == null) ? "(null)"
                                     : obj.getClass ().getName ())},
                                    ex);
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
        try {
            // Field.set unwraps boxed values for primitive fields. A null or wrongly typed value
            // throws IllegalArgumentException, which is reported by the second catch.
            field.set (obj, value);
        } catch (IllegalAccessException ex) {
            throw new TypesException (
                    new ResourceKey ("serialization.types.reflection.set.access"),
                    new Object[] { getName (), getFieldClass ().getName (),
                        ((value == null) ? "(null)"
                                    : value.getClass ().getName ()) },
                                    ex);
        } catch (Exception ex) {
            // This covers IllegalArgumentException and other runtime failures. The message
            // includes the exception text but no cause is attached.
            throw new TypesException (
                    new ResourceKey ("serialization.types.reflection.set.error"),
                    new Object[] { getName (), getFieldClass ().getName (),
                            ((value == null) ? "(null)"
                                    : value.getClass ().getName ()), ex.getMessage ()});
        }
    }
    

    /**
     * Set the specified field to be accessible, inside an
     * AccessController privileged block.
     * @param field the field to set as accessible
     * @param value <code>true</code> if field is to be set
     *      as accessible
     * @exception TypesException if an error occurs
     */
    public static void setAccessible (final Field field,
            final boolean value)
        throws TypesException
    {
        // The calling code must itself hold the permission to suppress access checks.
        SecurityManager sm = System.getSecurityManager ();
        if (sm != null) {
            sm.checkPermission (new ReflectPermission ("suppressAccessChecks"));
        }
        try {
            // doPrivileged makes a security manager check the permission against this class's
            // protection domain rather than its callers'.
            AccessController.doPrivileged (
                new PrivilegedExceptionAction () {
                    public Object run () throws Exception
                    {
                        field.setAccessible (value);
                        return null;
                    }
                }
            );
        } catch (PrivilegedActionException ex) {
            Exception ex2 = ex.getException ();
            // A TypesException from run is rethrown as is. Any other checked exception is wrapped
            // with the field and declaring class.
            if (ex2 instanceof TypesException) {
                throw (TypesException) ex2;
            }
            throw new TypesException (
                    new ResourceKey ("serialization.types.reflection.accessible"),
                    new Object[] {
                            field.getName(), field.getDeclaringClass ()
                        },
                        ex2);
        }
    }
    
}
