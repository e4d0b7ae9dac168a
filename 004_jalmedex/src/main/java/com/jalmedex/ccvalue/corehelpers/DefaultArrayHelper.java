/*
 * Converts Java arrays to ArrayValue representations and back. toRepresentation sizes the
 * provider's ArrayValue to the array length and adds each element in index order, leaving element
 * conversion to addValue. toInstanceValue first makes sure the incoming value is an ArrayValue: an
 * empty simple value becomes an empty array and a single value is wrapped as a one-element array.
 * It then builds an array of the target component type and converts each element with getValueAs.
 */
package com.jalmedex.ccvalue.corehelpers;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.SimpleValue;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.lang.reflect.Array;

/**
 * standard ccvalue helper for serialization and deserialization of
 * arrays of values
 */
public class DefaultArrayHelper
    implements CCValueHelper
{

    // logging and debugging stuff

    public static final String MODULE = "common.ccvalue.corehelpers.DefaultArrayHelper";

    public static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

    protected static final Logger logger = LogControl.getLogger(MODULE);

    // CCValueHelper interface methods

    public CCValue toRepresentation (Object instance,
                                     CCValueProvider provider)
        throws CCValueException
    {
        ArrayValue result;
        if (instance == null) {
            result = provider.getNullValue();
        }
        else {
            result = provider.getArrayValue();
            // CCValueException if not array
            Class cls = instance.getClass();
            if (!cls.isArray()) {
                throw new CCValueException("array helper called with non-array: " + cls.getName());
            }
            // Array.getLength and Array.get also work for primitive arrays, whose elements come
            // back boxed; for example, int[]{1, 2} adds Integer 1 and then Integer 2.
            int size = Array.getLength(instance);
            result.setSize(size);
            for (int i = 0 ; i < size ; i++ ) {
                result.addValue(Array.get(instance, i));
            }
        }
        return result;
    }

    public Object toInstanceValue (Class cls, CCValue ccvalue)
        throws CCValueException
    {
        // Uses the type carried by the value when the caller gives none. Without either, there is
        // no type to build the array from, so the method throws.
        if (cls == null) {
            cls = ccvalue.getJavaType();
        }

        if (cls == null) {
            throw new CCValueException("no type information available");
        }

        if (!cls.isArray()) {
            throw new CCValueException("array helper called for non-array class");
        }

        // Type index 0 is handled as a SimpleValue, as the cast shows, and index 1 is wrapped. Any
        // other index passes through unchanged and must already be an ArrayValue for the cast
        // below.
        switch (ccvalue.getTypeIndex()) {
        case 0:
            SimpleValue simple = (SimpleValue) ccvalue;
            // A non-empty simple value skips the break and falls into the wrapping case; for
            // example, "7" read as int[] gives {7}.
            if ("".equals(simple.getRepresentation())) {
                // empty string - treat as empty array
                ccvalue = CCValueFactory.getArrayValue();
                break;
            }
            // drop through
        case 1:
            // wrap the single value in an array of size 1
            ArrayValue array = CCValueFactory.getArrayValue();
            array.setSize(1);
            array.addRepresentationValue(ccvalue);
            ccvalue = array;
            break;
        }

        ArrayValue arrayV = (ArrayValue) ccvalue;

        int size = arrayV.getSize();
        Class componentType = cls.getComponentType();

        if (DEBUG.isActive()) {
            logger.debug("constructing array: size=" + size + ", componentType=" + componentType.getName());
        }

        // Array.newInstance also builds primitive arrays; for int[] the elements must be values
        // that getValueAs converts for int.
        Object result = Array.newInstance(componentType, size);
        // The representation of an ArrayValue is a CCValue array, and a null slot becomes a null
        // element. For a primitive component type Array.set rejects null with
        // IllegalArgumentException, which the Throwable handler below turns into a
        // CCValueException.
        CCValue[] repArray = (CCValue[])arrayV.getRepresentation();
        try {
            for (int i = 0 ; i < size ; i++ ) {
                Array.set(result,
                          i,
                          repArray[i] == null ? null : repArray[i].getValueAs(componentType));
            }
        }
        catch (CCValueException e) {
            // just pass this on
            throw e;
        }
        catch (Throwable e) {
            throw new CCValueException("failed instantiating array of type " +
                                       componentType.getName() +
                                       ": " +
                                       e.getClass().getName() +
                                       ": " +
                                       e.getMessage());
        }

        return result;
    }

}
