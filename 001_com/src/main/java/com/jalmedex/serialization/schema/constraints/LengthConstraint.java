/*
 * Checks the character count of unparsed text against an optional exact length and an optional
 * minimum and maximum, each -1 when unset. applyToUnparsedValue measures the text and delegates to
 * checkLength, which tests the exact length, then the minimum, then the maximum, and stops at the
 * first violation. The failure is rewrapped with a sample of the text. restrict merges another
 * instance's limits, with an exact length displacing the range and the range displacing an exact
 * length.
 */
package com.jalmedex.serialization.schema.constraints;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.Constraint;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.xsd.BuiltinSchemaSimpleType;

public class LengthConstraint implements Constraint, Cloneable {

    /**
     * The setters accept any int with no cross-checks, and any value other than -1 is treated as a
     * limit.
     */
    private int length = -1;
    private int minLength = -1;
    private int maxLength = -1;

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String applyToUnparsedValue(String value) throws SerializationException {
        if (value == null) {
            // Null is measured as an empty string, so it fails any exact length or minimum above
            // zero and is returned as "".
            value = "";
        }
        try {
            checkLength(value.length());
        }
        catch (SerializationException e){
            // The inner exception's message becomes an argument of the outer one, next to a sample
            // of the text from BuiltinSchemaSimpleType.
            throw new SerializationException(new ResourceKey("serialization.length.string"),
                                             new Object[] {BuiltinSchemaSimpleType.getSampleText(value), e.getMessage()});
        }
        return value;
    }

    /**
     * With minLength 2 and maxLength 4, a length of 1 fails the minimum, 5 fails the maximum, and
     * 3 passes all three tests.
     */
    protected void checkLength(int valueLength) throws SerializationException {
        if (length != -1 && valueLength != length) {
            throw new SerializationException(new ResourceKey("serialization.length.violatelength"),
                                             new Object[] {new Integer(valueLength),
                                                           new Integer(length)});
        }
        if (minLength != -1 && valueLength < minLength) {
            throw new SerializationException(new ResourceKey("serialization.length.violateminlength"),
                                             new Object[] {new Integer(valueLength),
                                                           new Integer(minLength)});
        }
        if (maxLength != -1 && valueLength > maxLength) {
            throw new SerializationException(new ResourceKey("serialization.length.violatemaxlength"),
                                             new Object[] {new Integer(valueLength),
                                                           new Integer(maxLength)});
        }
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

    public void restrict(LengthConstraint restriction) throws SchemaException {
        if (restriction == null) return;
        // An exact length replaces everything and clears both range bounds, so checkLength then
        // tests only equality.
        if (restriction.length >= 0) {
            this.length = restriction.length;
            this.minLength = -1;
            this.maxLength = -1;
        } else {
            // Either bound from the restriction clears an exact length held here. A bound the
            // restriction leaves at -1 keeps this instance's value, so a max of 10 here plus a
            // restriction min of 2 gives the range 2 to 10.
            if (restriction.maxLength >= 0) {
                this.length = -1;
                this.maxLength = restriction.maxLength;
            }
            if (restriction.minLength >= 0) {
                this.length = -1;
                this.minLength = restriction.minLength;
            }
        }
    }

    public Object clone() {
        try {
            // The three ints are copied, so the clone's limits are independent.
            return (LengthConstraint) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
