/*
 * Parses Integer values from schema text through TypeUtils.getInteger, leaving writing and null
 * input to the superclass.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.SimpleJavaTypeImpl;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

/**
 * Java type for Integer values in their schema string form.
 */
public class IntJavaType extends SimpleJavaTypeImpl {

    public IntJavaType() {
        super(null, Integer.class);
    }

    public Object fromString(String s, Class t) throws TypesException {
        if (s == null) {
            return super.fromString(s, t);
        }
        try {
            // The text is not trimmed, so any surrounding whitespace reaches the parser.
            return TypeUtils.getInteger(s);
        }
        catch (TypeConversionException ex) {
            // A conversion failure is reported as a TypesException carrying the input text.
            throw new TypesException(
                        new ResourceKey("serialization.types.int.deser"),
                        new Object[] { s });
        }
    }
}
