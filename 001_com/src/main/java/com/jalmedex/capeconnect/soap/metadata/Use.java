/*
 * Use defines two fixed instances, encoded and literal, that stand for a use value. It maps a
 * string or a value back to one of them through the shared EnumType lookups, passing its own class
 * and map.
 */
package com.jalmedex.capeconnect.soap.metadata;

import com.jalmedex.utils.types.EnumType;

import java.util.HashMap;
import java.util.Map;

public class Use extends EnumType {

    private Use(String use) {
        super(use);
    }

    /**
     * This map is declared above the constants, so static initialization creates it before ENCODED
     * and LITERAL are built.
     */
    private static final Map VALUE_MAP = new HashMap(3);

    private final static String _ENCODED = "encoded";

    private final static String _LITERAL = "literal";

    public static final Use ENCODED = new Use(_ENCODED);

    public static final Use LITERAL = new Use(_LITERAL);

    protected Map getValueMap() {
        return VALUE_MAP;
    }

    public static Use fromString(String style) {
	return (Use)(EnumType.fromString(
	   Use.class, 
	   VALUE_MAP, style));
    }

    public static Use fromValue(Object value) {
	return (Use) (EnumType.fromValue(
	   Use.class, 
	   VALUE_MAP, value));
    }

}
