/*
 * Applies XML whitespace handling to unparsed text, using the behaviour chosen by name: collapse,
 * preserve or replace. A static map, filled once when the class loads, pairs each name with a
 * helper that carries its own name and rewrites a string. Each constraint holds one helper, and
 * restrict may swap it for the restriction's helper. Parsed values pass through unchanged.
 */
package com.jalmedex.serialization.schema.constraints;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.Constraint;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.xml.utils.XmlUtils;

import java.util.HashMap;
import java.util.Map;

public class WhitespaceConstraint implements Constraint, Cloneable {

    public static final String COLLAPSE = "collapse";
    public static final String PRESERVE = "preserve";
    public static final String REPLACE = "replace";

    /**
     * Filled by the static block at the end of the class; the three helpers are shared by all
     * instances and hold no per-instance state.
     */
    private static final Map helpers = new HashMap(5);
    private WhitespaceHelper helper;

    public WhitespaceConstraint(String whitespaceBehaviour) throws SchemaException {
        // Lookup is by exact name, so an unknown or differently cased name such as "Collapse"
        // finds no helper and is rejected.
        helper = (WhitespaceHelper) helpers.get(whitespaceBehaviour);
        if (helper == null) {
            throw new SchemaException(new ResourceKey("serialization.whitespace.invalid"),
                                       new Object[] {whitespaceBehaviour});
        }
    }

    public String getWhitespace() {
        return helper.getWhitespace();
    }

    public String applyToUnparsedValue(String value) throws SerializationException {
        if (value == null) {
            // Null is returned as null, whereas LengthConstraint treats null as an empty string.
            return null;
        }
        return helper.apply(value);
    }

    public Object applyToParsedValue(Object value) throws SerializationException {
        return value;
    }

    public boolean requiresParsedValue() {
        return false;
    }

    public Class getParsedClass() {
        return String.class;
    }

    public void restrict(WhitespaceConstraint restriction) throws SchemaException {
        if (restriction == null) return;
        // A collapse behaviour may not be loosened.
        if (COLLAPSE.equals(getWhitespace()) && !COLLAPSE.equals(restriction.getWhitespace())) {
            throw new SchemaException(new ResourceKey("serialization.whitespace.restrict"),
                                       new Object[] {restriction.getWhitespace()});
        }
        // Any pairing that passes the check above, such as preserve restricted to collapse,
        // replaces this instance's helper with the restriction's.
        if (restriction.helper != null) {
            this.helper = restriction.helper;
        }
    }

    public Object clone() {
        try {
            // The clone shares the same helper, which is one of the three shared instances.
            return (WhitespaceConstraint) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    private static abstract class WhitespaceHelper {
        /**
         * This is the name returned by getWhitespace, which restrict compares against COLLAPSE.
         */
        private String whiteSpace;

        WhitespaceHelper(String ws) {
            whiteSpace = ws;
        }

        String getWhitespace() {
            return whiteSpace;
        }

        abstract String apply(String value);
    }

    static {
        // The collapse and replace helpers defer to XmlUtils, and the preserve helper returns its
        // input unchanged.
        helpers.put(COLLAPSE, new WhitespaceHelper(COLLAPSE) {
            public String apply(String value) {
                return XmlUtils.collapseWhitespace(value);
            }
        });
        helpers.put(PRESERVE, new WhitespaceHelper(PRESERVE) {
            public String apply(String value) {
                return value;
            }
        });
        helpers.put(REPLACE, new WhitespaceHelper(REPLACE) {
            public String apply(String value) {
                return XmlUtils.replaceWhitespace(value);
            }
        });
    }
}
