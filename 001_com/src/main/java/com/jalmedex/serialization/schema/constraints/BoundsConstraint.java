/*
 * Checks parsed values against XML Schema style minimum and maximum bounds, inclusive or
 * exclusive, leaving comparison and parsing to subclasses through lessThan, lessThanOrEqual and
 * parseValue. The public setters parse a string and pass it to private internal setters. restrict
 * also uses those setters to layer a derived type's bounds onto this constraint.
 * applyToParsedValue skips all checks until some bound has been set.
 */
package com.jalmedex.serialization.schema.constraints;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.Constraint;
import com.jalmedex.serialization.schema.SchemaException;

public abstract class BoundsConstraint implements Constraint, Cloneable {

    private Object minInclusive;
    private Object maxInclusive;
    private Object minExclusive;
    private Object maxExclusive;
    /**
     * Every internal setter sets this flag, so applyToParsedValue can return early when no bound
     * exists.
     */
    private boolean hasAnyConstraints;

    public void setMinInclusive(String value) throws SchemaException {
        setMinInclusiveInternal(parseValue(value));
    }

    private void setMinInclusiveInternal(Object value) throws SchemaException {
        // A new min may not be looser than the existing min
        if (minInclusive != null && lessThan(value, minInclusive)) {
            // For example, with an existing minInclusive of 5, a new value of 3 makes lessThan(3,
            // 5) true and is rejected, while 7 replaces it.
            throw new SchemaException(new ResourceKey("serialization.bounds.invalidmininclusive"),
                                      new Object[] {value, minInclusive});
        }
        this.minInclusive = value;
        hasAnyConstraints = true;
    }

    public Object getMinInclusive() {
        return minInclusive;
    }

    public void setMinExclusive(String value) throws SchemaException {
        setMinExclusiveInternal(parseValue(value));
    }

    private void setMinExclusiveInternal(Object value) throws SchemaException {
        this.minExclusive = value;
        hasAnyConstraints = true;
    }

    public Object getMinExclusive() {
        return minExclusive;
    }

    public void setMaxInclusive(String value) throws SchemaException {
        setMaxInclusiveInternal(parseValue(value));
    }

    private void setMaxInclusiveInternal(Object value) throws SchemaException {
        this.maxInclusive = value;
        hasAnyConstraints = true;
    }

    public Object getMaxInclusive() {
        return maxInclusive;
    }

    public void setMaxExclusive(String value) throws SchemaException {
        setMaxExclusiveInternal(parseValue(value));
    }

    private void setMaxExclusiveInternal(Object value) throws SchemaException {
        this.maxExclusive = value;
        hasAnyConstraints = true;
    }

    public Object getMaxExclusive() {
        return maxExclusive;
    }

    public Object applyToParsedValue(Object value) throws SerializationException {
        if (!hasAnyConstraints) {
            return value;
        }
        // Checks run in the order min inclusive, min exclusive, max inclusive, max exclusive, and
        // the first failure is thrown.
        if (minInclusive != null && lessThan(value, minInclusive)) {
            throw new SerializationException(new ResourceKey("serialization.bounds.violatemininclusive"),
                                             new Object[] {value, minInclusive});
        }
        // Exclusive bounds use lessThanOrEqual, so with minExclusive 0 the value 0 fails, while
        // with minInclusive 0 it passes.
        if (minExclusive != null && lessThanOrEqual(value, minExclusive)) {
            throw new SerializationException(new ResourceKey("serialization.bounds.violateminexclusive"),
                                             new Object[] {value, minExclusive});
        }
        // For max bounds the arguments are swapped: with maxInclusive 10, lessThan(10, 10) is
        // false so 10 passes, and lessThan(10, 11) rejects 11.
        if (maxInclusive != null && lessThan(maxInclusive, value)) {
            throw new SerializationException(new ResourceKey("serialization.bounds.violatemaxinclusive"),
                                             new Object[] {value, maxInclusive});
        }
        if (maxExclusive != null && lessThanOrEqual(maxExclusive, value)) {
            throw new SerializationException(new ResourceKey("serialization.bounds.violatemaxexclusive"),
                                             new Object[] {value, maxExclusive});
        }

        return value;
    }

    public String applyToUnparsedValue(String value) throws SerializationException {
        // bounds are only checked on the parsed value
        return value;
    }

    /**
     * Returns true because the checks compare parsed objects; applyToUnparsedValue leaves the text
     * as it is.
     */
    public boolean requiresParsedValue() {
        return true;
    }

    // === Implemented by subclass ===

    public abstract boolean lessThan(Object a, Object b);

    public abstract boolean lessThanOrEqual(Object a, Object b);

    public abstract Object parseValue(String value) throws SchemaException;

    /**
     * Object.clone copies fields shallowly, so the copy shares the bound objects; because the
     * class is Cloneable, Object.clone does not reach the catch branch.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * On each side an inclusive bound in the restriction is preferred over an exclusive one, so a
     * restriction carrying both passes only its inclusive value; a null restriction changes
     * nothing.
     */
    public void restrict(BoundsConstraint restriction) throws SchemaException {
        if (restriction == null) return;
        if (restriction.minInclusive != null) {
            setMinInclusiveInternal(restriction.minInclusive);
        } else if (restriction.minExclusive != null) {
            setMinExclusiveInternal(restriction.minExclusive);
        }
        if (restriction.maxInclusive != null) {
            setMaxInclusiveInternal(restriction.maxInclusive);
        } else if (restriction.maxExclusive != null) {
            setMaxExclusiveInternal(restriction.maxExclusive);
        }
    }
}
