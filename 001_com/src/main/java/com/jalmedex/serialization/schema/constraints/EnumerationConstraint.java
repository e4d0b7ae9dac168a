/*
 * Accepts an unparsed value only if it equals one of the allowed strings gathered through
 * addValue. restrict replaces the allowed set with the restriction's set rather than merging the
 * two, and parsed values pass through unchanged.
 */
package com.jalmedex.serialization.schema.constraints;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.Constraint;
import com.jalmedex.serialization.schema.SchemaException;

import java.util.HashSet;
import java.util.Set;

public class EnumerationConstraint implements Constraint, Cloneable {

    private Set enumerationValues;

    public EnumerationConstraint() {
        // The set starts empty, and until a value is added applyToUnparsedValue rejects every
        // input.
        enumerationValues = new HashSet(11);
    }

    public void addValue(String value) {
        enumerationValues.add(value);
    }

    public String applyToUnparsedValue(String value) throws SerializationException {
        if (!enumerationValues.contains(value)) {
            // The message lists the allowed values using the set's toString.
            throw new SerializationException(new ResourceKey("serialization.enum.violatevalue"),
                                             new Object[] {value, enumerationValues.toString()});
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

    public void restrict(EnumerationConstraint restriction) throws SchemaException {
        if (restriction == null) return;
        if (restriction.enumerationValues == null) return;
        // The set object itself is taken over, so later addValue calls on either instance change
        // both.
        this.enumerationValues = restriction.enumerationValues;
    }

    public Object clone() {
        try {
            // Object.clone copies the field reference, so the copy shares the same set of values.
            return (EnumerationConstraint) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
