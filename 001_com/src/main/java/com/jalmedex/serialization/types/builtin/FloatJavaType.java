/*
 * Converts Float values to and from text for serialization. Infinities and NaN are written as INF,
 * -INF and NaN, and parsing is delegated to TypeUtils.getFloat.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.SimpleJavaTypeImpl;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

public class FloatJavaType extends SimpleJavaTypeImpl {
    
    public FloatJavaType() {
        super(null, Float.class);
    }
    
    public String asString(Object value) throws TypesException {
        Float val = (Float)value;
        String serialised;
        // Infinite and NaN values are checked before toString, which would otherwise give
        // Infinity, -Infinity or NaN. The sign chooses between -INF and INF.
        if (val.isInfinite()) {
            serialised = (val.floatValue() < 0) ? "-INF" : "INF";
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
            return TypeUtils.getFloat(s);
        }
        catch (TypeConversionException ex) {
            throw new TypesException(
                        new ResourceKey("serialization.types.double.deser"),
                        new Object[] { s });
        }
    }
    
}
