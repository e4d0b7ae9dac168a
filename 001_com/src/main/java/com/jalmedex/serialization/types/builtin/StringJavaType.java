package com.jalmedex.serialization.types.builtin;

import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.SimpleJavaTypeImpl;

/**
 * Java type for String values, also used for the classes of the string-derived schema types
 * (Name, NCName, token, ...), which are built from the string by their String constructor.
 */
public class StringJavaType extends SimpleJavaTypeImpl {

    public StringJavaType() {
        super(null, String.class);
    }

    public String asString(Object value) throws TypesException {
        return (value == null) ? null : value.toString();
    }

    /**
     * A null class or String gives the string itself; any other class is built by the superclass
     * through its String constructor.
     */
    public Object fromString(String s, Class t) throws TypesException {
        if (t == null || t == String.class) {
            return s;
        }
        return super.fromString(s, t);
    }
}
