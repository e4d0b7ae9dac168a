/*
 * Reads BigInteger values from schema text by trimming the text and parsing it through TypeUtils;
 * writing is left to the superclass.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.SimpleJavaTypeImpl;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

import java.math.BigInteger;

/**
 * Java type for BigInteger values (xsd:integer and the types derived from it).
 */
public class BigIntegerJavaType extends SimpleJavaTypeImpl {

    public BigIntegerJavaType() {
        super(null, BigInteger.class);
    }

    public Object fromString(String s, Class t) throws TypesException {
        if (s == null) {
            return null;
        }
        try {
            // Trimming removes whitespace around the element text, so " 42 " is parsed as "42".
            return TypeUtils.getBigInteger(s.trim());
        }
        catch (TypeConversionException ex) {
            // A parse failure becomes a TypesException that names the untrimmed input under the
            // biginteger resource key.
            throw new TypesException(
                        new ResourceKey("serialization.types.biginteger.deser"),
                        new Object[] { s });
        }
    }
}
