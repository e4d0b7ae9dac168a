/*
 * Maps plain values to and from SimpleValue representations. Serialising stores the object itself,
 * except that infinite and NaN Double or Float values become the strings "INF", "-INF" and "NaN".
 * Deserialising returns the stored representation as is when it already fits the requested class.
 * Otherwise it converts it through TypeUtils, with an empty string handled first.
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
import com.jalmedex.utils.exception.TypeConversionException;

public class DefaultSimpleHelper implements CCValueHelper {

    public CCValue toRepresentation(Object inval, CCValueProvider provider) 
                                    throws CCValueException {
        CCValue result;
        if (inval == null) result = provider.getNullValue();
        else {
            SimpleValue simple = provider.getSimpleValue();
            Object value = inval;
            Class inType = inval.getClass();
            // Only the exact boxed classes are checked, and finite values keep their numeric
            // object: Double 2.5 is stored as is, while Double.POSITIVE_INFINITY is stored as
            // "INF".
            if (inType == Double.class) {
                double dval = ((Double) inval).doubleValue();
                if (dval == Double.POSITIVE_INFINITY) value = "INF";
                else if (dval == Double.NEGATIVE_INFINITY) value = "-INF";
                else if (Double.isNaN(dval)) value = "NaN";
            }
            else if (inType == Float.class) {
                float fval = ((Float) inval).floatValue();
                if (fval == Float.POSITIVE_INFINITY) value = "INF";
                else if (fval == Float.NEGATIVE_INFINITY) value = "-INF";
                else if (Float.isNaN(fval)) value = "NaN";
            }
            simple.setRepresentation(value);
            result = simple;
        }
        return result;
    }

    public Object toInstanceValue(Class javaClass, CCValue value)
                                    throws CCValueException {
        Object result = value.getRepresentation();
        // Conversion runs only when there is a value, a target class and a type mismatch; a null
        // representation or null class returns the representation unchanged.
        if ((result != null) && (javaClass != null) &&
                (! javaClass.isAssignableFrom(result.getClass()))) {
            // The helper for this class name is removed from the context class loader's registry
            // before the no-arg constructor is tried, so the removal stands even when construction
            // fails. Failures are swallowed and control falls through to convertValue: for
            // int.class newInstance throws, and convertValue then rejects the empty value as a
            // primitive.
            if ("".equals(result) && (javaClass != String.class)) {
                // empty value for a non-String target: unregister this helper
                // and try the target's no-arg constructor instead
                try {
                    CCValueHelperRegistry registry = CCValueHelperRegistry.getInstance(Thread.currentThread().getContextClassLoader());
                    registry.unregisterHelper(javaClass.getName());
                    return javaClass.newInstance();
                }
                catch (Exception ignore) {}
            }
            // not assignable to desired class - convert
            result = convertValue(javaClass, result);
        }
        return result;
    }
    
    protected Object convertValue(Class toClass, Object fromValue) throws CCValueException {
        Object value = null;
        // Empty strings become null for reference types and throw for primitives: "" to Integer
        // gives null, "" to int throws.
        if ("".equals(fromValue) && (toClass != String.class)) {
            if (toClass.isPrimitive()) {
                // an empty value can't be represented in a primitive, throw an exception
                throw new CCValueException("attempt to read empty value into non-nullable primitive " + toClass.getName());
            }
            else value = null;
        }
        else if (toClass == null) value = fromValue;
        else {
            try {
                value = TypeUtils.convertValue(fromValue, toClass);
            }
            catch (TypeConversionException invalidProb) {
                // Only the target type name is reported; the TypeConversionException is not
                // chained.
                throw new CCValueException("failed to convert value to type: " + toClass.getName());
            }
        }
        // Tracing is written only when this module's debug level exceeds 9.
        if (DEBUG.getDebugLevel() > 9) {
            logger.debug("convertValue: toClass=" + toClass + " fromValue=" + fromValue + " class=" +
                         (fromValue == null ? "null" : fromValue.getClass().getName()) + " : result" +
                         " value=[" + value + "]" + " class=" +
                         (value == null ? "null" : value.getClass().getName()));
        }
        return value;
    }
    
    /**
     * Key under which this helper's debug flag and logger are looked up.
     */
    public static final String MODULE = "common.ccvalue.corehelpers.DefaultSimpleHelper";
    public static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    protected static final Logger logger = LogControl.getLogger(MODULE);
}
