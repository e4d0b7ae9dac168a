/*
 * Checks the lexical form of decimal text against two optional limits: total digits, and digits
 * after the decimal point, with -1 in either field meaning no limit. The String setters parse
 * their input and pass it to private setters that keep the fraction limit no larger than the total
 * limit. restrict copies another instance's set limits through those same private checks. Only the
 * unparsed text is examined; parsed values pass through unchanged.
 */
package com.jalmedex.serialization.schema.constraints;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.Constraint;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

public class DigitsConstraint implements Constraint, Cloneable {

    /**
     * -1 means unset; the private setters keep fractionDigits no larger than totalDigits whenever
     * both are set.
     */
    private int fractionDigits = -1;
    private int totalDigits = -1;

    public DigitsConstraint() {
    }
    public void setFractionDigits(String value) throws SchemaException {
        try {
            // Text that cannot be converted to an int is reported with the original string, not
            // the conversion error.
            setFractionDigitsInternal(TypeUtils.getint(value));
        } catch (TypeConversionException e) {
            throw new SchemaException(new ResourceKey("serialization.digits.invalidfraction"),
                    new Object[] {value});
        }
    }

    private void setFractionDigitsInternal(int digits) throws SchemaException {
        // The comparison applies only once a total is set, so the fraction may be set first and is
        // then checked when the total arrives.
        if (this.totalDigits != -1 && digits > this.totalDigits) {
            throw new SchemaException(new ResourceKey("serialization.digits.invalidfractiontoobig"),
                                       new Object[] {
                                            new Integer(digits), new Integer(this.totalDigits)
                                       });
        }
        this.fractionDigits = digits;
    }

    public int getFractionDigits() {
        return fractionDigits;
    }

    public void setTotalDigits(String value) throws SchemaException {
        try {
            setTotalDigitsInternal(TypeUtils.getint(value));
        } catch (TypeConversionException e) {
            throw new SchemaException(new ResourceKey("serialization.digits.invalidtotal"),
                    new Object[] {value});
        }
    }

    private void setTotalDigitsInternal(int digits) throws SchemaException {
        // Zero and negative totals are rejected, so -1 can only be the initial unset state here.
        if (digits < 1) {
            throw new SchemaException(new ResourceKey("serialization.digits.invalidtotal"),
                                       new Object[] {new Integer(digits)});
        }
        if (this.fractionDigits != -1 && digits < this.fractionDigits) {
            throw new SchemaException(new ResourceKey("serialization.digits.invalidtotalsmaller"),
                                       new Object[] {
                                            new Integer(digits), new Integer(this.fractionDigits)
                                       });
        }
        this.totalDigits = digits;
    }

    public int getTotalDigits() {
        return this.totalDigits;
    }

    public String applyToUnparsedValue(String value) throws SerializationException {
        // -2 marks that indexOf has not run yet, so the fraction check below can reuse any
        // position found here.
        int decimalPoint = -2;
        int len = value.length();
        // Counting is done only when the raw length exceeds the limit, since text cannot hold more
        // digits than characters. One leading non-digit, taken as a sign, is not counted, nor is a
        // decimal point after the first character. With totalDigits 3, "-12.5" has length 5, drops
        // to 4 for the sign and to 3 for the point, and passes.
        if (this.totalDigits != -1 && this.totalDigits < len) {
            if (!Character.isDigit(value.charAt(0))) {
                len--;
            }
            decimalPoint = value.indexOf('.');
            if (decimalPoint > 0) {
                len--;
            }
            if (len > this.totalDigits) {
                throw new SerializationException(new ResourceKey("serialization.digits.violatetotal"),
                                                  new Object[] {value, new Integer(totalDigits)});
            }
        }
        if (fractionDigits != -1) {
            if (decimalPoint == -2) {
                decimalPoint = value.indexOf('.');
            }
            // Text without a point has no fractional part and passes this check.
            if (decimalPoint >= 0) {
                // Every character after the point counts, so with fractionDigits 2, "1.250" gives
                // 5 - 1 - 1 = 3 and fails.
                int digits = value.length() - decimalPoint - 1;
                if (digits > this.fractionDigits) {
                    throw new SerializationException(new ResourceKey("serialization.digits.violatefraction"),
                                                     new Object[] {value, new Integer(fractionDigits)});
                }
            }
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

    public void restrict(DigitsConstraint restriction) throws SchemaException {
        if (restriction == null) return;
        // The fraction is applied before the total, so each is checked against this instance's
        // current other limit. If the total then fails, the new fraction stays in place.
        if (restriction.fractionDigits >= 0) {
            setFractionDigitsInternal(restriction.fractionDigits);
        }
        if (restriction.totalDigits >= 0) {
            setTotalDigitsInternal(restriction.totalDigits);
        }
    }

    public Object clone() {
        try {
            // super.clone copies both int limits, so the copy's limits are independent of this
            // one.
            return (DigitsConstraint) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
