/*
 * Converts Double values to and from text for serialization. Infinities and NaN are written as the
 * tokens INF, -INF and NaN, and parsing is left to TypeUtils.getDouble.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.SimpleJavaTypeImpl;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

public class DoubleJavaType extends SimpleJavaTypeImpl {

    public DoubleJavaType() {
        super(null, Double.class);
    }

    public String asString(Object value) throws TypesException {
        Double val = (Double)value;
        String serialised;
        // Infinite and NaN values are checked before toString, which would otherwise give
        // Infinity, -Infinity or NaN. The sign chooses between -INF and INF.
        if (val.isInfinite()) {
            serialised = (val.doubleValue() < 0) ? "-INF" : "INF";
        }
        else if (val.isNaN()) {
            serialised = "NaN";
        }
        else {
            serialised = value.toString();
        }
        return serialised;
    }

    public Object fromString(String s, Class t) throws TypesException {
        try {
            return TypeUtils.getDouble(s);
        }
        catch (TypeConversionException ex) {
            throw new TypesException(
                        new ResourceKey("serialization.types.double.deser"),
                        new Object[] { s });
        }
    }
}
