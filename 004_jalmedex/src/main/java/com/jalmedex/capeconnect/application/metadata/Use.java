/*
 * Type-safe message use limited to ENCODED and LITERAL, which print as "encoded" and "literal".
 */
package com.jalmedex.capeconnect.application.metadata;

import java.util.HashMap;
import java.util.Map;

public class Use {
    public static final Use ENCODED = new Use("encoded");
    public static final Use LITERAL = new Use("literal");
    private static final Map stringToUse;

    static {

        stringToUse = new HashMap();
        stringToUse.put(ENCODED.toString(), ENCODED);
        stringToUse.put(LITERAL.toString(), LITERAL);
    }

    private final String value;

    private Use(String use) {
        value = use;
    }

    /**
     * Returns null for null, unknown or differently cased strings, since HashMap.get matches keys
     * exactly.
     */
    public static Use fromString(String use) {
        return (Use)stringToUse.get(use);
    }

    public String toString() {
        return value;
    }

}
