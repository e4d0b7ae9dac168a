/*
 * Converts objects implementing Choice to and from a single CCValue whose name is the choice's
 * discriminator. Serializing reads the discriminator, calls the matching no-argument getter found
 * by getBeanMethod, and builds the value through CCValueFactory under that name. A null instance
 * or a null discriminator gives the provider's null value instead. Deserializing constructs the
 * target class with the inherited constructInstance, reads the property name from the
 * representation's name, converts the value to the setter's parameter type and calls that setter.
 * A failure at any of these steps is reported as a CCValueException.
 */
package com.jalmedex.ccvalue.corehelpers;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.xml.schema.types.Choice;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ChoiceHelper
    extends JavaBeanHelper
{
    private static final Class[] NO_PARAMS = new Class[0];

    private static final String DESCRIMINATOR_METHOD_NAME = "getDescriminator";

    public CCValue toRepresentation(Object instance, CCValueProvider provider)
        throws CCValueException
    {
        CCValue result = null;
        if (instance == null) {
            result = provider.getNullValue();
        }
        else {
            Class valueClass = instance.getClass();

            // A non-null instance must implement Choice; the null case is already handled above.
            if (!(instance instanceof Choice)) {
                throw new CCValueException("Choice helper called for non-choice class '" + valueClass.getName() + "'");
            }

            Choice choice = (Choice) instance;

            String descr = choice.getDiscriminator();
            if (descr == null) {
                result = provider.getNullValue();
            }
            else {
                // The getter name is "get" followed by the discriminator exactly as stored; for
                // example, discriminator "Amount" finds getAmount.
                Method getMethod = getBeanMethod(descr, valueClass, true);
                if (getMethod != null) {
                    try {
                        Object choiceValue = getMethod.invoke(instance, NO_PARAMS);
                        // The discriminator becomes the name of the produced CCValue, and
                        // toInstanceValue later reads it back as the property to set.
                        result = CCValueFactory.getCCValue(descr,
                                                           choiceValue,
                                                           provider);
                    }
                    catch (Exception e) {
                        throw new CCValueException("failed to get property '" + descr + "' from class " + valueClass.getName() + " while serializing as choice: " + e.getClass().getName() + ": " + e.getMessage());
                    }
                }
                else {
                    throw new CCValueException("serializing class " + valueClass.getName() + " as choice but did not find property " + descr);
                }
            }
        }

        return result;
    }

    public Object toInstanceValue(Class cls,
                                  CCValue representation)
        throws CCValueException
    {
        if (cls == null) {
            // Falls back to the Java type recorded in the representation when the caller gives no
            // class.
            cls = representation.getJavaType();
        }
        // choiceClass caches the Class object for Choice, which is loaded on first use.
        if (!(choiceClass == null ? choiceClass = classForName("com.jalmedex.xml.schema.types.Choice") : choiceClass ).isAssignableFrom(cls)) {
            throw new CCValueException("deserializing a Choice into a class not implementing the Choice interface is not currently supported: class=" + cls.getName() );
        }

        // Uses the no-argument constructor when the class has one, otherwise the first public
        // constructor that accepts the zero, false and null defaults.
        Choice choice = (Choice) constructInstance(cls);
        if (choice == null) {
            throw new CCValueException("failed to construct instance of class " + cls.getName());
        }

        String descr = representation.getName();
        if (descr == null) {
            throw new CCValueException("Choice element instance must have a name");
        }

        // Looks for "set" plus the name taking exactly one parameter. If the setter is overloaded,
        // the first public, non-static match in getMethods order is used.
        Method writeMethod = getBeanMethod(descr, cls, false);
        if (writeMethod == null) {
            throw new CCValueException("failed to find write method for property " + descr + " while deserializing Choice into class " + cls.getName());
        }

        // The single parameter type of the setter drives the conversion, so getValueAs yields the
        // argument that invoke needs.
        Class type = writeMethod.getParameterTypes()[0];
        Object[] args = new Object[1];
        args[0] = representation.getValueAs(type);
        try {
            writeMethod.invoke(choice, args);
        }
        catch (Exception e) {
            throw new CCValueException("failed to write property '" + descr + "' to choice class '" + choice.getClass().getName() + "' using method '" + writeMethod.getName() + "': " + e.getClass().getName() + ": " + e.getMessage());
        }

        return choice;
    }


    /**
     * Searches only public methods, inherited ones included, for the prefix plus the name with 0
     * parameters for reading or 1 for writing. It stops at the first match and returns null when
     * nothing matches.
     */
    protected Method getBeanMethod(String name, Class cls, boolean readMethod)
        throws CCValueException
    {
        Method result = null;

        int expectArgs = readMethod ? 0 : 1;
        String accessor = readMethod ? "get" : "set";
        
        String methodName = accessor + name;
        Method[] methods = cls.getMethods();
        if (methods != null) {
            for (int i = 0 ; result == null && i < methods.length ; i++ ) {
                Method method = methods[i];
                String currentName = method.getName();
                if (methodName.equals(currentName) &&
                    !Modifier.isStatic(method.getModifiers())) {
                    
                    Class[] paramTypes = method.getParameterTypes();
                    if ((paramTypes != null || expectArgs == 0) &&
                        (paramTypes == null || paramTypes.length == expectArgs)) {
                        result = method;
                    }
                }
            }
        }
        return result;
    }

    static Class choiceClass;

    /**
     * Same lookup as the base class's classForName; this static method hides that one within this
     * class.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
