/*
 * Validates unparsed text against XSD-style regular expressions kept as groups of alternatives,
 * and the text must match at least one pattern in every non-empty group. addPattern compiles each
 * pattern into the first group, so patterns added to one instance are alternatives to each other.
 * restrict appends another instance's groups, each of which must then also be satisfied. A pattern
 * that fails to compile is reported as a SchemaException carrying the pattern text.
 */
package com.jalmedex.serialization.schema.constraints;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.Constraint;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.regex.XsdRegex;
import com.jalmedex.serialization.schema.regex.XsdRegexException;
import com.jalmedex.serialization.schema.regex.XsdRegexFactory;
import com.jalmedex.utils.ArrayUtils;

public class PatternConstraint implements Constraint, Cloneable {

    /**
     * One factory, created once for the class, compiles the patterns of every instance.
     */
    private static final XsdRegexFactory factory = XsdRegexFactory.newInstance();
    /**
     * The outer index is a group that must be satisfied, and the inner index holds that group's
     * alternatives.
     */
    private XsdRegex[][] regexs;

    public PatternConstraint() {
        // Implicitly start an empty group of alternatives
        regexs = new XsdRegex[1][];
        regexs[0] = new XsdRegex[0];
    }
    public void addPattern(String pattern) throws SchemaException {
        try {
            XsdRegex regex = factory.createRegex(pattern);
            // The array returned by append replaces group 0, so the other groups are left as they
            // were.
            regexs[0] = (XsdRegex[]) ArrayUtils.append(regexs[0], regex);
        } catch (XsdRegexException e) {
            throw new SchemaException(new ResourceKey("serialization.pattern.invalid"),
                                      new Object[] {pattern, e.getMessage()});
        }
    }

    public String applyToUnparsedValue(String value) throws SerializationException {
        // AND of ORs
        outerLoop: for (int ands = 0; ands < regexs.length; ands++) {
            XsdRegex[] regexAnd = regexs[ands];
            if (regexAnd.length == 0) {
                // A group without alternatives places no requirement on the value.
                continue outerLoop;
            }
            for (int ors = 0; ors < regexAnd.length; ors ++) {
                if (regexAnd[ors].matches(value)) {
                    continue outerLoop;
                }
            }
            // Reached only when no alternative in a non-empty group matched the value.
            throw new SerializationException(new ResourceKey("serialization.pattern.violatematch"),
                                             new Object[] {value});
        }
        return value;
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

    public XsdRegex[] getPatterns() {
        // the first group holds the alternatives added by addPattern
        return regexs[0];
    }

    public XsdRegex[][] getAllPatterns() {
        return regexs;
    }

    public void restrict(PatternConstraint restriction) throws SchemaException {
        if (restriction == null) return;
        XsdRegex[][] others = restriction.getAllPatterns();
        for (int i = 0; i < others.length; i++) {
            // Every group from the restriction becomes a new group here, including an empty one,
            // which applyToUnparsedValue then skips.
            regexs = (XsdRegex[][]) ArrayUtils.append(regexs, others[i]);
        }
    }

    public Object clone() {
        try {
            // The clone gets its own outer regexs array; the groups themselves are shared.
            PatternConstraint copy = (PatternConstraint) super.clone();
            copy.regexs = regexs.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
