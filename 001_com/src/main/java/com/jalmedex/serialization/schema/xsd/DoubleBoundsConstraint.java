/*
 * Bounds check for floating-point values. Text parses through TypeUtils.getDouble and comparisons
 * use doubleValue, while getParsedClass still reports Number from the base class.
 */
package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

import javax.xml.namespace.QName;

public class DoubleBoundsConstraint extends NumberBoundsConstraint
{
    public DoubleBoundsConstraint(QName type, Double minValue, Double maxValue)
    {
        super(type, minValue, maxValue);
    }

    protected Object stepParseValue(String value) throws SchemaException
    {
        try
        {
            return TypeUtils.getDouble(value);
        }
        catch (TypeConversionException tex)
        {
            throw new SchemaException(new ResourceKey("serialization.xsd.invaliddouble"), new Object[] { value });
        }
    }

    /**
     * This override matters for fractions. With maxValue 2, the value 2.5 would pass a longValue
     * test, since 2 < 2 is false, but it fails here because 2 < 2.5.
     */
    public boolean lessThan(Object lhs, Object rhs)
    {
        return ((Number) lhs).doubleValue() < ((Number) rhs).doubleValue();
    }

    public boolean lessThanOrEqual(Object lhs, Object rhs)
    {
        return ((Number) lhs).doubleValue() <= ((Number) rhs).doubleValue();
    }
}
