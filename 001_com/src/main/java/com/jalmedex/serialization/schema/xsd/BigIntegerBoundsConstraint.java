/*
 * Bounds check for integers of any size. Values parse to BigInteger and are ordered with compareTo
 * rather than the base class's longValue, so values beyond the long range are compared exactly.
 */
package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

import java.math.BigInteger;

import javax.xml.namespace.QName;

public class BigIntegerBoundsConstraint extends NumberBoundsConstraint
{
    public BigIntegerBoundsConstraint(QName type, BigInteger minValue, BigInteger maxValue)
    {
        super(type, minValue, maxValue);
    }

    public Class getParsedClass()
    {
        return BigInteger.class;
    }

    public Object stepParseValue(String value) throws SchemaException
    {
        try
        {
            return TypeUtils.getBigInteger(value);
        }
        catch (TypeConversionException tex)
        {
            throw new SchemaException(new ResourceKey("serialization.bounds.biginteger.invalid"), new Object[] { value, getType() });
        }
    }

    /**
     * Take maxValue 9223372036854775808, one more than Long.MAX_VALUE. Its longValue wraps to
     * Long.MIN_VALUE, while compareTo keeps it above every long.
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
