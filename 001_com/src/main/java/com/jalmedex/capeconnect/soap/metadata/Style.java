/*
 * Style defines two fixed instances, document and rpc, that stand for a style value. It maps a
 * string or a value back to one of them through the shared EnumType lookups, passing its own class
 * and map.
 */
package com.jalmedex.capeconnect.soap.metadata;

import com.jalmedex.utils.types.EnumType;

import java.util.HashMap;
import java.util.Map;

public class Style extends EnumType {

    private Style(String style) {
        super(style);
    }

    /**
     * This map is declared above the constants, so Java's textual static initialization order
     * creates it before DOCUMENT and RPC are built.
     */
    private static final Map VALUE_MAP = new HashMap(3);

    private final static String _DOCUMENT = "document";

    private final static String _RPC = "rpc";

    public static final Style DOCUMENT = new Style(_DOCUMENT);

    public static final Style RPC = new Style(_RPC);

    protected Map getValueMap() {
        return VALUE_MAP;
    }

    public static Style fromString(String style) {
	return (Style)(EnumType.fromString(
	   Style.class, 
	   VALUE_MAP, style));
    }

    public static Style fromValue(Object value) {
	return (Style) (EnumType.fromValue(
	   Style.class, 
	   VALUE_MAP, value));
    }

}
