/*
 * Maps Boolean values to schema text and back. Reading hands non-null text to TypeUtils unchanged,
 * and a null string goes to the superclass instead.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.SimpleJavaTypeImpl;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

/**
 * Java type for Boolean values in their schema string form: written as "true" or "false", read
 * from "true", "false", "1" or "0".
 */
public class BooleanJavaType extends SimpleJavaTypeImpl {

    public BooleanJavaType() {
        super(null, Boolean.class);
    }

    public String asString(Object value) throws TypesException {
        if (value == null) {
            return null;
        }
        // Output is always one of the two lowercase literals, never "1" or "0", even when the
        // value was read from a digit.
        return ((Boolean)value).booleanValue() ? "true" : "false";
    }

    public Object fromString(String s, Class t) throws TypesException {
        if (s == null) {
            return super.fromString(s, t);
        }
        try {
            // Unlike the BigDecimal and BigInteger types, the text is not trimmed here, so
            // surrounding whitespace reaches TypeUtils.getBoolean as it is.
            return TypeUtils.getBoolean(s);
        }
        catch (TypeConversionException ex) {
            throw new TypesException(
                        new ResourceKey("serialization.types.boolean.deser"),
                        new Object[] { s });
        }
    }
}
