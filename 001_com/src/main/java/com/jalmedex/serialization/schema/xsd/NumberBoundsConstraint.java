/*
 * Checks that a number parsed from text lies within optional inclusive bounds. parseValue calls
 * the overridable stepParseValue to convert the text, then compares the result with minValue and
 * maxValue through lessThan. Subclasses swap in their own parsing and ordering, while this base
 * class parses as long and compares by longValue.
 */
package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.constraints.BoundsConstraint;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.utils.exception.TypeConversionException;

import javax.xml.namespace.QName;

public class NumberBoundsConstraint extends BoundsConstraint
{
    private QName type;
    private Object maxValue;
    private Object minValue;

    /**
     * type must be non-null; either bound may be null to leave that side open.
     */
    public NumberBoundsConstraint(QName type, Object minValue, Object maxValue)
    {
        Assert.PreCondition(type != null);

        this.type= type;

        this.minValue = minValue;
        this.maxValue= maxValue;
    }

    public Class getParsedClass()
    {
        return Number.class;
    }

    public QName getType()
    {
        return type;
    }

    public Object parseValue(String value) throws SchemaException
    {
        Object result = stepParseValue(value);

        // Both bounds are inclusive. With minValue 0 and maxValue 10, "-1" fails because
        // lessThan(-1, 0) holds, while "10" passes because lessThan(10, 10) is false. An open side
        // appears as INF or -INF in the message.
        if (minValue != null && lessThan(result, minValue))
        {
            throw new SchemaException(new ResourceKey("serialization.xsd.violatebounds"), new Object[] { value, type, minValue, maxValue == null ? "INF" : maxValue });
        }
        if (maxValue != null && lessThan(maxValue, result))
        {
            throw new SchemaException(new ResourceKey("serialization.xsd.violatebounds"), new Object[] { value, type, minValue == null ? "-INF" : minValue, maxValue });
        }

        return result;
    }

    protected Object stepParseValue(String value) throws SchemaException
    {
        try
        {
            return TypeUtils.getLong(value);
        }
        catch (TypeConversionException tex)
        {
            throw new SchemaException(new ResourceKey("serialization.xsd.invalidlong"), new Object[] { type, value });
        }
    }

    public boolean lessThan(Object lhs, Object rhs)
    {
        return ((Number) lhs).longValue() < ((Number) rhs).longValue();
    }

    public boolean lessThanOrEqual(Object lhs, Object rhs)
    {
        return ((Number) lhs).longValue() <= ((Number) rhs).longValue();
    }
}
