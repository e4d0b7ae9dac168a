/*
 * Collects the facets of one simple type as constraint objects and applies them to values in two
 * stages. addFacet looks up a facet name's index in SchemaConstants.facetMap, rejects unknown
 * names and repeated single-use facets, and passes the value to an add method. That method creates
 * the matching constraint on first use and then updates it. Each new constraint is also registered
 * in activeConstraints, with whitespace put at the front, and that array sets the order in which
 * applyUnparsedFacets and applyParsedFacets run. restrict merges a clone of these facets with
 * another set, constraint by constraint, and clone rebuilds the active array in a fixed order.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.constraints.BoundsConstraint;
import com.jalmedex.serialization.schema.constraints.DigitsConstraint;
import com.jalmedex.serialization.schema.constraints.EnumerationConstraint;
import com.jalmedex.serialization.schema.constraints.LengthConstraint;
import com.jalmedex.serialization.schema.constraints.PatternConstraint;
import com.jalmedex.serialization.schema.constraints.WhitespaceConstraint;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.utils.exception.TypeConversionException;
import com.jalmedex.xml.schema.SchemaConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all of the facet information associated with a simpleType.
 */
public class SchemaFacets implements Cloneable {
    // bit masks for the facet indices found in SchemaConstants.facetMap
    public static final long LENGTH = 1L << 39;
    /**
     * Each mask must equal 1L shifted by the facet's index, because addFacet builds its mask the
     * same way and tests it against SINGLE_USE_FACETS and usedFacets.
     */
    public static final long MINLENGTH = 1L << 40;
    public static final long MAXLENGTH = 1L << 41;
    public static final long MININCLUSIVE = 1L << 32;
    public static final long MAXINCLUSIVE = 1L << 34;
    public static final long MINEXCLUSIVE = 1L << 33;
    public static final long MAXEXCLUSIVE = 1L << 35;
    public static final long PATTERN = 1L << 36;
    public static final long ENUMERATION = 1L << 42;
    public static final long WHITESPACE = 1L << 43;
    public static final long FRACTIONDIGITS = 1L << 44;
    public static final long TOTOALDIGITS = 1L << 45;

    public static final long UNPARSED_FACETS =
        WHITESPACE | ENUMERATION | PATTERN | LENGTH | MINLENGTH | MAXLENGTH |
        FRACTIONDIGITS | TOTOALDIGITS;

    public static final long PARSED_FACETS =
        MININCLUSIVE | MAXINCLUSIVE | MINEXCLUSIVE | MAXEXCLUSIVE;

    /**
     * A facet in this set may be given only once per SchemaFacets, so a second minInclusive fails
     * in addFacet; length, minLength and maxLength each have their own bit, so all three may be
     * set even though they share one LengthConstraint.
     */
    public static final long SINGLE_USE_FACETS =
        MININCLUSIVE | MAXINCLUSIVE | MINEXCLUSIVE | MAXEXCLUSIVE |
        LENGTH | MINLENGTH | MAXLENGTH | WHITESPACE |
        FRACTIONDIGITS | TOTOALDIGITS;

    /**
     * Enumeration and pattern may repeat; each further value or pattern is added to the one
     * existing constraint of that kind.
     */
    public static final long MULTI_USE_FACETS = ENUMERATION | PATTERN;

    /**
     * Holds the bits of facets already accepted by addFacet; a bit is set only after the add
     * method returns, so a facet whose value failed to parse is not counted.
     */
    private long usedFacets;

    private WhitespaceConstraint whitespaceConstraint;
    private PatternConstraint patternConstraint;
    private LengthConstraint lengthConstraint;
    private EnumerationConstraint enumerationConstraint;

    private static final Constraint[] NO_CONSTRAINTS = new Constraint[0];
    /**
     * Constraints in the order they run on values; it is replaced by a new array on every change
     * rather than modified, and starts as the shared empty array.
     */
    private Constraint[] activeConstraints =  NO_CONSTRAINTS;

    private BoundsConstraint boundsConstraint;
    private DigitsConstraint digitsConstraint;

    private SchemaSimpleType simpleType;
    /**
     * Becomes true once any added constraint reports requiresParsedValue and is never cleared
     * afterwards.
     */
    private boolean hasParsedFacets;

    protected SchemaFacets(SchemaSimpleType type) {
        // A simple type is required because bounds and digits constraints are created by it.
        Assert.PreCondition(type != null);
        this.simpleType = type;
    }

    public boolean hasParsedFacets() {
        return hasParsedFacets;
    }

    public void addFacet(String name, String value) throws SchemaException {
        // The lookup yields null for names not in the map, for example a misspelled facet, which
        // is reported as unknown.
        Integer key = (Integer)SchemaConstants.facetMap.get(name);
        if (key == null) {
            throw new SchemaException(
                new ResourceKey("serialization.schema.facet.unknown"),
                new Object[] { name }
            );
        }
        // For example, a facet whose index is 40 gives 1L << 40, the same bit as MINLENGTH.
        long facetMask = 1L << key.intValue();
        // Only single-use facets are checked for repeats; enumeration and pattern skip this test.
        if (isSingleUse(facetMask) && isUsed(facetMask)) {
            // it is a property which cannot be set twice
            throw new SchemaException(
                new ResourceKey("serialization.schema.facet.dup"),
                new Object[] { name }
            );
        }

        // looks good, resolve the facet and add it
        switch (key.intValue()) {
        case SchemaConstants.INDEX_LENGTH:
            addLength(value);
            break;
        case SchemaConstants.INDEX_MINLENGTH:
            addMinLength(value);
            break;
        case SchemaConstants.INDEX_MAXLENGTH:
            addMaxLength(value);
            break;
        case SchemaConstants.INDEX_MININCLUSIVE:
            addMinInclusive(value);
            break;
        case SchemaConstants.INDEX_MAXINCLUSIVE:
            addMaxInclusive(value);
            break;
        case SchemaConstants.INDEX_MINEXCLUSIVE:
            addMinExclusive(value);
            break;
        case SchemaConstants.INDEX_MAXEXCLUSIVE:
            addMaxExclusive(value);
            break;
        case SchemaConstants.INDEX_PATTERN:
            addPattern(value);
            break;
        case SchemaConstants.INDEX_ENUMERATION:
            addEnumeration(value);
            break;
        case SchemaConstants.INDEX_WHITESPACE:
            addWhitespace(value);
            break;
        case SchemaConstants.INDEX_FRACTIONDIGITS:
            addFractionDigits(value);
            break;
        case SchemaConstants.INDEX_TOTALDIGITS:
            addTotalDigits(value);
            break;
        }
        // Recorded after the switch, so if the add method throws, the facet stays unused and may
        // be given again.
        usedFacets |= facetMask;
    }

    public boolean hasPattern() {
        return (patternConstraint != null);
    }

    public boolean hasEnumeration() {
        return (enumerationConstraint != null);
    }

    public boolean hasLength() {
        return (lengthConstraint != null);
    }

    public boolean hasWhitespace() {
        return (whitespaceConstraint != null);
    }

    public boolean hasBounds() {
        return (boundsConstraint != null);
    }

    /**
     * The first pattern creates the constraint and registers it once; later patterns only add to
     * that same constraint.
     */
    public void addPattern(String pattern) throws SchemaException {
        if (patternConstraint == null) {
            patternConstraint = createPatternConstraint();
            addActiveConstraint(patternConstraint, false);
        }
        patternConstraint.addPattern(pattern);
    }

    protected PatternConstraint createPatternConstraint() throws SchemaException {
        return new PatternConstraint();
    }

    public void addLength(String length) throws SchemaException {
        // The value is parsed before any constraint is created, so a bad length leaves the facets
        // unchanged.
        int len = parsePositiveInt(length, "length");
        if (lengthConstraint == null) {
            lengthConstraint = createLengthConstraint();
            addActiveConstraint(lengthConstraint, false);
        }
        lengthConstraint.setLength(len);
    }

    public void addMinLength(String minLength) throws SchemaException {
        int len = parsePositiveInt(minLength, "minLength");
        if (lengthConstraint == null) {
            lengthConstraint = createLengthConstraint();
            addActiveConstraint(lengthConstraint, false);
        }
        lengthConstraint.setMinLength(len);
    }

    public void addMaxLength(String maxLength) throws SchemaException {
        int len = parsePositiveInt(maxLength, "maxLength");
        if (lengthConstraint == null) {
            lengthConstraint = createLengthConstraint();
            addActiveConstraint(lengthConstraint, false);
        }
        lengthConstraint.setMaxLength(len);
    }

    protected LengthConstraint createLengthConstraint() throws SchemaException {
        // no need to pass simpletype info as the lengths
        // are already parsed and ready for compare
        return new LengthConstraint();
    }

    /**
     * All four bound facets share one BoundsConstraint, which is created and registered by
     * whichever of them comes first.
     */
    public void addMinInclusive(String minInclusive) throws SchemaException {
        if (boundsConstraint == null) {
            boundsConstraint = createBoundsConstraint();
            addActiveConstraint(boundsConstraint, false);
        }
        boundsConstraint.setMinInclusive(minInclusive);
    }

    public void addMaxInclusive(String maxInclusive) throws SchemaException {
        if (boundsConstraint == null) {
            boundsConstraint = createBoundsConstraint();
            addActiveConstraint(boundsConstraint, false);
        }
        boundsConstraint.setMaxInclusive(maxInclusive);
    }

    public void addMinExclusive(String minExclusive) throws SchemaException {
        if (boundsConstraint == null) {
            boundsConstraint = createBoundsConstraint();
            addActiveConstraint(boundsConstraint, false);
        }
        boundsConstraint.setMinExclusive(minExclusive);
    }

    public void addMaxExclusive(String maxExclusive) throws SchemaException {
        if (boundsConstraint == null) {
            boundsConstraint = createBoundsConstraint();
            addActiveConstraint(boundsConstraint, false);
        }
        boundsConstraint.setMaxExclusive(maxExclusive);
    }

    /**
     * Construction is delegated to the owning simple type, so the kind of bounds constraint
     * depends on that type; being protected, this hook may also be overridden.
     */
    protected BoundsConstraint createBoundsConstraint() throws SchemaException {
        return simpleType.createBoundsConstraint();
    }

    /**
     * Unlike the other add methods, this creates a new constraint on each call and inserts it at
     * index 0, so whitespace handling runs ahead of the constraints already registered and of
     * those appended later.
     */
    public void addWhitespace(String whitespace) throws SchemaException {
        whitespaceConstraint = createWhitespaceConstraint(whitespace);
        addActiveConstraint(whitespaceConstraint, true);
    }

    protected WhitespaceConstraint createWhitespaceConstraint(String behaviour) throws SchemaException {
        return new WhitespaceConstraint(behaviour);
    }

    /**
     * Each value is added to a single EnumerationConstraint created on the first call.
     */
    public void addEnumeration(String enumeration) throws SchemaException {
        if (enumerationConstraint == null) {
            enumerationConstraint = createEnumerationConstraint();
            addActiveConstraint(enumerationConstraint, false);
        }
        enumerationConstraint.addValue(enumeration);
    }

    protected EnumerationConstraint createEnumerationConstraint() throws SchemaException {
        return new EnumerationConstraint();
    }

    /**
     * totalDigits and fractionDigits share one DigitsConstraint, built by the simple type on first
     * use.
     */
    public void addTotalDigits(String totalDigits) throws SchemaException {
        if (digitsConstraint == null) {
            digitsConstraint = createDigitsConstraint();
            addActiveConstraint(digitsConstraint, false);
        }
        digitsConstraint.setTotalDigits(totalDigits);
    }

    public void addFractionDigits(String fractionDigits) throws SchemaException {
        if (digitsConstraint == null) {
            digitsConstraint = createDigitsConstraint();
            addActiveConstraint(digitsConstraint, false);
        }
        digitsConstraint.setFractionDigits(fractionDigits);
    }

    protected DigitsConstraint createDigitsConstraint() throws SchemaException {
        return simpleType.createDigitsConstraint();
    }


    /**
     * Applies any unparsed value constraints to the given string
     * value, returning the processed value.
     */
    public String applyUnparsedFacets(String value) throws SerializationException {
        // Runs every active constraint in array order, each receiving the previous one's output;
        // with no constraints the value is returned as given.
        if (activeConstraints.length > 0) {
            for (int i=0; i<activeConstraints.length; i++) {
                value = activeConstraints[i].applyToUnparsedValue(value);
            }
        }
        return value;
    }


    /**
     * Applies all of the parsed value constraints to the given value.
     */
    public Object applyParsedFacets(Object value)
        throws SerializationException
    {
        if (activeConstraints.length > 0) {
            // cachedValue keeps the last conversion so that several constraints needing the same
            // class convert only once; for example, with a value of class A and two constraints
            // both needing class B, the first converts to B and caches it, and the second finds
            // either the new value or the cache already assignable.
            Object cachedValue = value;

            for (int i=0; i<activeConstraints.length; i++) {
                Constraint current = activeConstraints[i];

                // Constraints that work only on the unparsed string are skipped here.
                if (current.requiresParsedValue()) {
                    Class cls = current.getParsedClass();

                    // now test if the value can be used without conversion
                    Object currentValue = cachedValue;
                    // value holds the output of the previous parsed constraint, so if it already
                    // fits it is used directly without conversion.
                    if (cls.isAssignableFrom(value.getClass())) {
                        currentValue = value; // we have a match!!
                    } else if (!cls.isAssignableFrom(currentValue.getClass())) {
                        // value and cached value are not of the same
                        // type :-( then we must convert and cache
                        try {
                            // Conversion always starts from the latest value, and its result
                            // replaces the cache for the constraints that follow.
                            currentValue = cachedValue = TypeUtils.convertValue(value, cls);
                        } catch (TypeConversionException e) {
                            // A failed conversion is reported with both the value's class and the
                            // class the constraint needs.
                            throw new SerializationException(
                                new ResourceKey("serialization.schema.facet.parsed"),
                                new Object[] { value.getClass().getName(), cls.getName() },
                                e
                            );
                        }
                    }

                    // Now do the apply
                    value = current.applyToParsedValue(currentValue);
                }
            }
        }
        // The result is the output of the last constraint that needed a parsed value, or the input
        // unchanged if none did.
        return value;
    }

    private boolean isSingleUse(long facetKey) {
        return (SINGLE_USE_FACETS & facetKey) != 0;
    }

    private boolean isUsed(long facetKey) {
        return (usedFacets & facetKey) != 0;
    }

    /**
     * Accepts zero and above; a negative number and text that TypeUtils.getint cannot read end in
     * the same exception, so "-1" and "abc" both fail while "0" returns 0.
     */
    private int parsePositiveInt(String string, String facetName)
        throws SchemaException
    {
        try {
            int len = TypeUtils.getint(string);
            if (len >= 0) {
                return len;
            }
        }
        catch (TypeConversionException e) {
        }
        // not a positive integer so throw
        throw new SchemaException(
            new ResourceKey("serialization.schema.facet.positiveint"),
            new Object[] { facetName, facetName }
        );
    }

    /**
     * A null restriction returns this very object, not a copy; otherwise this object is left
     * unchanged and a merged clone is returned.
     */
    public SchemaFacets restrict(SchemaFacets restriction) throws SchemaException {
        if (restriction == null) {
            return this;
        }

        // Cloning first gives the result its own copies of this object's constraints, so narrowing
        // them does not alter this object.
        SchemaFacets result = (SchemaFacets)this.clone();
        applyRestriction(result, restriction);
        return result;
    }

    /**
     * For each kind of constraint the restriction holds: if the base has none, the restriction's
     * own instance, not a copy, is stored in the base and registered; otherwise the base's
     * constraint is narrowed through its restrict method.
     */
    private void applyRestriction(SchemaFacets base, SchemaFacets restriction)
        throws SchemaException
    {
        if (restriction.boundsConstraint != null) {
            if (base.boundsConstraint == null) {
                base.boundsConstraint = restriction.boundsConstraint;
                base.addActiveConstraint(base.boundsConstraint, false);
            } else {
                base.boundsConstraint.restrict(restriction.boundsConstraint);
            }
        }
        if (restriction.digitsConstraint != null) {
            if (base.digitsConstraint == null) {
                base.digitsConstraint = restriction.digitsConstraint;
                base.addActiveConstraint(base.digitsConstraint, false);
            } else {
                base.digitsConstraint.restrict(restriction.digitsConstraint);
            }
        }
        if (restriction.patternConstraint != null) {
            if (base.patternConstraint == null) {
                base.patternConstraint = restriction.patternConstraint;
                base.addActiveConstraint(base.patternConstraint, false);
            } else {
                base.patternConstraint.restrict(restriction.patternConstraint);
            }
        }
        if (restriction.enumerationConstraint != null) {
            if (base.enumerationConstraint == null) {
                base.enumerationConstraint = restriction.enumerationConstraint;
                base.addActiveConstraint(base.enumerationConstraint, false);
            } else {
                base.enumerationConstraint.restrict(restriction.enumerationConstraint);
            }
        }
        if (restriction.lengthConstraint != null) {
            if (base.lengthConstraint == null) {
                base.lengthConstraint = restriction.lengthConstraint;
                base.addActiveConstraint(base.lengthConstraint, false);
            } else {
                base.lengthConstraint.restrict(restriction.lengthConstraint);
            }
        }
        if (restriction.whitespaceConstraint != null) {
            if (base.whitespaceConstraint == null) {
                base.whitespaceConstraint = restriction.whitespaceConstraint;
                // Whitespace goes to the front here as well, matching addWhitespace.
                base.addActiveConstraint(base.whitespaceConstraint, true);
            } else {
                base.whitespaceConstraint.restrict(restriction.whitespaceConstraint);
            }
        }
    }

    /**
     * After a rebuild the order is fixed as whitespace, bounds, digits, enumeration, length,
     * pattern, whatever order the constraints were first added in.
     */
    private void rehashActive() {
        // rebuild the active list from the constraints currently held
        List list = new ArrayList(6);
        if (whitespaceConstraint != null) {
            list.add(whitespaceConstraint);
        }
        if (boundsConstraint != null) {
            list.add(boundsConstraint);
        }
        if (digitsConstraint != null) {
            list.add(digitsConstraint);
        }
        if (enumerationConstraint != null) {
            list.add(enumerationConstraint);
        }
        if (lengthConstraint != null) {
            list.add(lengthConstraint);
        }
        if (patternConstraint != null) {
            list.add(patternConstraint);
        }
        // The typed array allows the cast to Constraint[].
        activeConstraints = (Constraint[])ArrayUtils.listToArray(list, Constraint.class);

    }

    /**
     * Copies the facets with a fresh copy of each constraint, while usedFacets, hasParsedFacets
     * and the simpleType reference are carried over as they are by super.clone.
     */
    public Object clone() {
        // note method doesn't complain about clone not being supported
        // and it would be a bug if an exception is ever thrown
        try {
            // super.clone leaves activeConstraints pointing at the original array and its
            // constraints, which the steps below replace.
            SchemaFacets clone = (SchemaFacets)super.clone();

            clone.boundsConstraint = (boundsConstraint == null ? null : (BoundsConstraint)boundsConstraint.clone());
            clone.digitsConstraint = (digitsConstraint == null ? null : (DigitsConstraint)digitsConstraint.clone());
            clone.enumerationConstraint = (enumerationConstraint == null ? null : (EnumerationConstraint)enumerationConstraint.clone());
            clone.lengthConstraint = (lengthConstraint == null ? null : (LengthConstraint)lengthConstraint.clone());
            clone.patternConstraint = (patternConstraint == null ? null : (PatternConstraint)patternConstraint.clone());
            clone.whitespaceConstraint = (whitespaceConstraint == null ? null : (WhitespaceConstraint)whitespaceConstraint.clone());

            // Rebuilding points the active array at the copied constraints, in rehashActive's
            // fixed order; this can differ from this object's order, for example a pattern added
            // before bounds here runs after bounds in the clone.
            clone.rehashActive();

            return clone;
        } catch (Exception e) {
            // will never happen
            return null;
        }
    }

    /**
     * The array is replaced rather than changed in place, and hasParsedFacets is raised when the
     * new constraint needs a parsed value.
     */
    private void addActiveConstraint(Constraint constraint, boolean atStart) {
        if (atStart) {
            activeConstraints = (Constraint[])ArrayUtils.insert(activeConstraints, constraint, 0);
        } else {
            activeConstraints = (Constraint[])ArrayUtils.append(activeConstraints, constraint);
        }

        hasParsedFacets = hasParsedFacets || constraint.requiresParsedValue();
    }

}
