/*
 * Converts Character values to and from text. asString yields one character, and fromString passes
 * non-null text untrimmed to TypeUtils.getCharacter, leaving null to the superclass.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.SimpleJavaTypeImpl;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

/**
 * Java type for Character values, written as a one character string.
 */
public class CharJavaType extends SimpleJavaTypeImpl {

    public CharJavaType() {
        super(null, Character.class);
    }

    public String asString(Object value) throws TypesException {
        // String.valueOf of the char gives a one-character string, so 'x' becomes "x".
        return (value == null) ? null : String.valueOf(((Character)value).charValue());
    }

    public Object fromString(String s, Class t) throws TypesException {
        if (s == null) {
            return super.fromString(s, t);
        }
        try {
            return TypeUtils.getCharacter(s);
        }
        catch (TypeConversionException ex) {
            // A failure from TypeUtils becomes a TypesException that names the text received.
            throw new TypesException(
                        new ResourceKey("serialization.types.char.deser"),
                        new Object[] { s });
        }
    }
}
