/*
 * Converts between plain values and SimpleValue representations. Serializing stores the instance
 * itself as the representation, except that infinite and NaN Double and Float values become the
 * strings INF, -INF and NaN. Deserializing returns the stored representation unchanged when it
 * already fits the target class, and converts it otherwise. An empty string aimed at a class other
 * than String first tries that class's no-argument constructor, then becomes null for object types
 * or an error for primitives. Any other value goes through TypeUtils.convertValue.
 */
package com.jalmedex.ccvalue.corehelpers;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueHelperRegistry;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.SimpleValue;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.TypeUtils;

/**
 * standard ccvalue helper for serialization and deserialization of
 * a CCValue object to and from a simple value
 */
public class DefaultSimpleHelper
    implements CCValueHelper
{

    // logging and debugging stuff

    public static final String MODULE = "common.ccvalue.corehelpers.DefaultSimpleHelper";

    public static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

    protected static final Logger logger = LogControl.getLogger(MODULE);

    // CCValueHelper interface methods

    public CCValue toRepresentation (Object instance,
                                     CCValueProvider provider)
        throws CCValueException
    {
        CCValue result;
        if (instance == null) {
            result = provider.getNullValue();
        }
        else {
            SimpleValue simple = provider.getSimpleValue();
            Object value = instance;
            Class cls = instance.getClass();
            // The exact class comparison means only Double and Float objects can get the special
            // strings. A finite value such as 1.5 is stored as the Double itself.
            if (cls == (doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass)) {
                double dval = ((Double) instance).doubleValue();
                if (dval == Double.POSITIVE_INFINITY) {
                    value = "INF";
                }
                else if (dval == Double.NEGATIVE_INFINITY) {
                    value = "-INF";
                }
                else if (Double.isNaN(dval)) {
                    // NaN needs isNaN because NaN compares unequal to every value, itself
                    // included.
                    value = "NaN";
                }
            }
            else if (cls == (floatClass == null ? (floatClass = classForName("java.lang.Float")) : floatClass)) {
                float fval = ((Float) instance).floatValue();
                if (fval == Float.POSITIVE_INFINITY) {
                    value = "INF";
                }
                else if (fval == Float.NEGATIVE_INFINITY) {
                    value = "-INF";
                }
                else if (Float.isNaN(fval)) {
                    value = "NaN";
                }
            }
            simple.setRepresentation(value);
            result = simple;
        }
        return result;
    }

    public Object toInstanceValue (Class cls, CCValue ccvalue)
        throws CCValueException
    {
        Object result = ccvalue.getRepresentation();
        // Converts only when both value and class are known and the value is not already an
        // instance of cls. For example, Integer 5 requested as Number is returned as is, while
        // String "5" requested as int.class goes to convertValue.
        if (result != null && cls != null && !cls.isAssignableFrom(result.getClass())) {
            if ("".equals(result) && cls != (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)) {
                // first try to construct a default instance of the
                // expected class, falling back to convertValue.
                // Note: for primative classes this should fail
                try {
                    // Uses the registry tied to the thread's context class loader and removes its
                    // helper entry for cls before calling the no-argument constructor. If
                    // construction throws, the exception is ignored and convertValue handles the
                    // empty string.
                    CCValueHelperRegistry registry = CCValueHelperRegistry.getInstance(Thread.currentThread().getContextClassLoader());
                    registry.unregisterHelper(cls.getName());
                    return cls.newInstance();
                }
                catch (Exception e) { }
            }
            result = convertValue(cls, result);
        }

        return result;
    }

    /**
     * Rules in order: an empty string for a class other than String gives null, or an exception
     * for a primitive; a null class returns the value unchanged. Anything else goes to
     * TypeUtils.convertValue, whose IllegalArgumentException becomes a CCValueException.
     */
    protected Object convertValue(Class cls, Object value)
        throws CCValueException
    {

        // convert the string representation to an object of
        // the given class
        Object result = null;
        if ("".equals(value) && cls != (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)) {
            if (cls.isPrimitive()) {
                throw new CCValueException("attempt to read empty value into non-nullable primitive " + cls.getName());
            }
            else {
                result = null;
            }
        }
        else if (cls == null) {
            result = value;
        }
        else {
            try {
                result = TypeUtils.convertValue(value, cls);
            }
            catch (IllegalArgumentException e) {
                throw new CCValueException("failed to convert value to type: " + cls.getName());
            }
        }

        // Logs only when the debug level is above 9.
        if (DEBUG.getDebugLevel() > 9) {

            logger.debug("convertValue: " +
                         "toClass=" + cls +
                         " fromValue=" + value +
                         " class=" + (value == null ? "null" : value.getClass().getName()) +
                         " : result" +
                         " value=[" + result + "]" +
                         " class=" + (result == null ? "null" : result.getClass().getName())
                         );
        }
        return result;
    }

    /**
     * Lazily loaded Class objects used by the identity comparisons above.
     */
    static Class doubleClass;
    static Class floatClass;
    static Class stringClass;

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
