/*
 * Converts BigDecimal values to and from their schema text. asString writes the plain decimal
 * form, and fromString trims the text and parses it through TypeUtils. Null maps to null in both
 * directions.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.SimpleJavaTypeImpl;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

import java.math.BigDecimal;

/**
 * Java type for BigDecimal values (xsd:decimal), which are written without an exponent.
 */
public class BigDecimalJavaType extends SimpleJavaTypeImpl {

    public BigDecimalJavaType() {
        super(null, BigDecimal.class);
    }

    public String asString(Object value) throws TypesException {
        // toPlainString never writes an exponent, so a value made from "1E+3" comes out as "1000".
        return (value == null) ? null : ((BigDecimal)value).toPlainString();
    }

    public Object fromString(String s, Class t) throws TypesException {
        if (s == null) {
            return null;
        }
        try {
            return TypeUtils.getBigDecimal(s.trim());
        }
        catch (TypeConversionException ex) {
            // The message carries the text as it was received, before trimming.
            throw new TypesException(
                        new ResourceKey("serialization.types.bigdecimal.deser"),
                        new Object[] { s });
        }
    }
}
