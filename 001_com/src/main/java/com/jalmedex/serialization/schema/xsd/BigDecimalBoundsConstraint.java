/*
 * Bounds check for decimal values: text parses through TypeUtils.getBigDecimal, and values are
 * ordered with compareTo, so bounds and parsed values are expected to be BigDecimal.
 */
package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

import java.math.BigDecimal;

import javax.xml.namespace.QName;

public class BigDecimalBoundsConstraint extends NumberBoundsConstraint
{
    public BigDecimalBoundsConstraint(QName type, BigDecimal minValue, BigDecimal maxValue)
    {
        super(type, minValue, maxValue);
    }

    public Class getParsedClass()
    {
        return BigDecimal.class;
    }

    protected Object stepParseValue(String value) throws SchemaException
    {
        try
        {
            return TypeUtils.getBigDecimal(value);
        }
        catch (TypeConversionException tex)
        {
            throw new SchemaException(new ResourceKey("serialization.bounds.bigdecimal.invalid"), new Object[] { value, getType() });
        }
    }

    /**
     * compareTo ignores scale, so 1.0 and 1.00 compare equal, and a value equal to a bound in
     * either form passes the inclusive checks in parseValue.
     */
    public boolean lessThan(Object lhs, Object rhs)
    {
        return ((Comparable) lhs).compareTo(rhs) < 0;
    }

    public boolean lessThanOrEqual(Object lhs, Object rhs)
    {
        return ((Comparable) lhs).compareTo(rhs) <= 0;
    }
}
