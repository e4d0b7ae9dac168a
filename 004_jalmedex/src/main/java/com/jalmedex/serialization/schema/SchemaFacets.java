package com.jalmedex.serialization.schema;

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
import com.jalmedex.xml.schema.SchemaConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of constraints (facets) that are imposed on a simple type. There are many standard
 * facet types defined in the XML Schema specification - length, minimum value, maximum value,
 * regular expression pattern, etc. Each is imposed on a simple type by creating a restriction
 * on the base type. SchemaFacets is a collection or set of all the constraints (facets) specified
 * on a simple type.
 * <p>
 * Some constraints are applied to the unparsed string value, others to the parsed
 * instance value.
 * <p>
 * SchemaFacets is cloneable, to support restriction.
 *
 */
public class SchemaFacets implements Cloneable
{

  /**
   * Facet activated by the length attribute
   */
  public static final long LENGTH                = 0x0000008000000000L;

  /**
   * Each mask is 1L shifted by the facet's index as addFacet computes it: index 40 gives
   * 0x0000010000000000.
   */
  public static final long MINLENGTH             = 0x0000010000000000L;

  public static final long MAXLENGTH             = 0x0000020000000000L;

  public static final long MININCLUSIVE          = 0x0000000100000000L;

  public static final long MAXINCLUSIVE          = 0x0000000400000000L;

  public static final long MINEXCLUSIVE          = 0x0000000200000000L;

  public static final long MAXEXCLUSIVE          = 0x0000000800000000L;

  public static final long PATTERN               = 0x0000001000000000L;

  public static final long ENUMERATION           = 0x0000040000000000L;

  public static final long WHITESPACE            = 0x0000080000000000L;

  public static final long FRACTIONDIGITS        = 0x0000100000000000L;

  public static final long TOTOALDIGITS          = 0x0000200000000000L;

  /**
   * The four bound facets, bits 32 to 35, form PARSED_FACETS; every other facet bit is in
   * UNPARSED_FACETS.
   */
  public static final long UNPARSED_FACETS       = 0x00003F9000000000L;

  public static final long PARSED_FACETS         = 0x0000000F00000000L;

  // facets that may only appear once in a simple restriction
  public static final long SINGLE_USE_FACETS     = 0x00003B8F00000000L;

  // facets that may appear more than once in a simple restriction
  public static final long MULTI_USE_FACETS      = 0x0000041000000000L;

  /**
   * Identifiers for each constraint that has been set on a facets set. Each constraint is
   * only used if it is encountered, and this variable records which constraint were used.
   * Each facet is given a bit field using masks like those above. A facet is "used" if its
   * bit is set.
   */
  private long usedFacets;

  private WhitespaceConstraint whitespaceConstraint;

  private PatternConstraint patternConstraint;

  private LengthConstraint lengthConstraint;

  private EnumerationConstraint enumerationConstraint;

  /**
   * The list of constraints that are actively to be applied to a value of this type.
   */
  private static final Constraint[] NO_CONSTRAINTS = new Constraint[0];
  /**
   * Order matters: applyUnparsedFacets runs these front to back, feeding each result into the
   * next.
   */
  private Constraint[] activeConstraints = NO_CONSTRAINTS;

  private BoundsConstraint boundsConstraint;

  private DigitsConstraint digitsConstraint;

  /**
   * Simple type that these facets belong to; it creates the type-specific bounds
   * and digits constraints.
   */
  private SchemaSimpleType simpleType;

  /**
   * True if any active constraint requires a parsed value.
   */
  private boolean hasParsedFacets;

  /**
   * Bounds and digits constraints are created through simpleType, so it must not be null.
   */
  protected SchemaFacets (SchemaSimpleType simpleType)
  {
    Assert.PreCondition(simpleType != null);
    this.simpleType = simpleType;
  }

  /**
   * Only ever switched on by addActiveConstraint and never cleared; clones keep the original's
   * value.
   */
  public boolean hasParsedFacets ()
  {
    return hasParsedFacets;
  }

  // ----------------------------------------------------------------------
  // Public API methods for each of the constraints.
  // ----------------------------------------------------------------------

  public void addFacet (String name, String value)
    throws SchemaException
  {
    // Names not in SchemaConstants.facetMap are rejected before any state changes.
    Integer index = (Integer)SchemaConstants.facetMap.get(name);
    if (index == null)
      throw new SchemaException ("invalid facet '" + name + "'");

    // check for illegal/reused single-use facets
    long mask = 1L << index.intValue();
    // Pattern and enumeration bits are not in SINGLE_USE_FACETS, so only they may repeat; a second
    // length, whitespace or the same bound fails here.
    if (isSingleUse(mask) && isUsed(mask))
      throw new SchemaException ("facet '" + name + "' may only appear once in a simple restriction");

    // do the right thing
    switch (index.intValue())
    {
      case 32: addMinInclusive  (value); break;
      case 33: addMinExclusive  (value); break;
      case 34: addMaxInclusive  (value); break;
      case 35: addMaxExclusive  (value); break;
      case 36: addPattern       (value); break;

      case 39: addLength        (value); break;
      case 40: addMinLength     (value); break;
      case 41: addMaxLength     (value); break;

      case 42: addEnumeration   (value); break;

      case 43: addWhitespace    (value); break;

      case 44: addFractionDigits(value); break;
      case 45: addTotalDigits   (value); break;
    }

    // indicate that this facet has been used
    usedFacets |= mask;
  }

  public boolean hasPattern ()     { return patternConstraint     != null; }
  public boolean hasEnumeration () { return enumerationConstraint != null; }
  public boolean hasLength ()      { return lengthConstraint      != null; }
  public boolean hasWhitespace ()  { return whitespaceConstraint  != null; }
  public boolean hasBounds ()      { return boundsConstraint      != null; }

  public void addPattern (String pattern)
    throws SchemaException
  {
    // The constraint is created and activated once; later patterns are added to the same object.
    if (patternConstraint == null)
    {
      patternConstraint = createPatternConstraint ();
      addActiveConstraint(patternConstraint, false);
    }

    patternConstraint.addPattern(pattern);
  }

  protected PatternConstraint createPatternConstraint ()
    throws SchemaException
  {
    return new PatternConstraint();
  }

  public void addLength (String length)
    throws SchemaException
  {
    // Parsed before the constraint is created, so an invalid value leaves the facet set unchanged.
    int len = parsePositiveInt(length, "length");

    // create the constraint if it doesn't already exist
    if (lengthConstraint == null)
    {
      // length, minLength and maxLength share one LengthConstraint and one slot in the active
      // list.
      lengthConstraint = createLengthConstraint();
      addActiveConstraint(lengthConstraint, false);
    }

    lengthConstraint.setLength(len);
  }

  public void addMinLength (String minLength)
    throws SchemaException
  {
    int len = parsePositiveInt(minLength, "minLength");

    // create the constraint if it doesn't already exist
    if (lengthConstraint == null)
    {
      lengthConstraint = createLengthConstraint();
      addActiveConstraint(lengthConstraint, false);
    }

    lengthConstraint.setMinLength(len);
  }

  public void addMaxLength (String maxLength)
    throws SchemaException
  {
    int len = parsePositiveInt(maxLength, "maxLength");

    // create the constraint if it doesn't already exist
    if (lengthConstraint == null)
    {
      lengthConstraint = createLengthConstraint();
      addActiveConstraint(lengthConstraint, false);
    }

    lengthConstraint.setMaxLength(len);
  }

  protected LengthConstraint createLengthConstraint ()
   throws SchemaException
  {
    return new LengthConstraint();
  }

  public void addMinInclusive (String minInclusive)
    throws SchemaException
  {
    // All four bound facets share one BoundsConstraint, whose kind is chosen by the owning simple
    // type.
    if (boundsConstraint == null)
    {
      boundsConstraint = createBoundsConstraint();
      addActiveConstraint(boundsConstraint, false);
    }
    boundsConstraint.setMinInclusive(minInclusive);
  }

  public void addMaxInclusive (String maxInclusive)
    throws SchemaException
  {
    if (boundsConstraint == null)
    {
      boundsConstraint = createBoundsConstraint();
      addActiveConstraint(boundsConstraint, false);
    }
    boundsConstraint.setMaxInclusive(maxInclusive);
  }

  public void addMinExclusive (String minExclusive)
    throws SchemaException
  {
    if (boundsConstraint == null)
    {
      boundsConstraint = createBoundsConstraint();
      addActiveConstraint(boundsConstraint, false);
    }
    boundsConstraint.setMinExclusive(minExclusive);
  }

  public void addMaxExclusive (String maxExclusive)
    throws SchemaException
  {
    if (boundsConstraint == null)
    {
      boundsConstraint = createBoundsConstraint();
      addActiveConstraint(boundsConstraint, false);
    }
    boundsConstraint.setMaxExclusive(maxExclusive);
  }

  protected BoundsConstraint createBoundsConstraint ()
    throws SchemaException
  {
    return simpleType.createBoundsConstraint();
  }

  public void addWhitespace(String whitespace)
    throws SchemaException
  {
    // Inserted at the front so it handles the raw text before any other constraint in
    // applyUnparsedFacets.
    whitespaceConstraint = createWhitespaceConstraint(whitespace);
    addActiveConstraint(whitespaceConstraint, true);
  }

  protected WhitespaceConstraint createWhitespaceConstraint (String behaviour)
    throws SchemaException
  {
    return new WhitespaceConstraint(behaviour);
  }

  public void addEnumeration (String enumeration)
    throws SchemaException
  {
    if (enumerationConstraint == null)
    {
      enumerationConstraint = createEnumerationConstraint();
      addActiveConstraint(enumerationConstraint, false);
    }

    enumerationConstraint.addValue(enumeration);
  }

  protected EnumerationConstraint createEnumerationConstraint ()
    throws SchemaException
  {
    return new EnumerationConstraint();
  }

  public void addTotalDigits (String totalDigits)
    throws SchemaException
  {
    // totalDigits and fractionDigits share one DigitsConstraint, created by the owning simple
    // type.
    if (digitsConstraint == null)
    {
      digitsConstraint = createDigitsConstraint();
      addActiveConstraint(digitsConstraint, false);
    }

    digitsConstraint.setTotalDigits(totalDigits);
  }

  public void addFractionDigits (String fractionDigits)
    throws SchemaException
  {
    if (digitsConstraint == null)
    {
      digitsConstraint = createDigitsConstraint();
      addActiveConstraint(digitsConstraint, false);
    }

    digitsConstraint.setFractionDigits(fractionDigits);
  }

  protected DigitsConstraint createDigitsConstraint ()
    throws SchemaException
  {
    return simpleType.createDigitsConstraint();
  }

  // ----------------------------------------------------------------------
  // Delegate methods.
  // ----------------------------------------------------------------------

  /**
   * Applies each of the active constraints in order to a free text string
   * that has been read from the input and returns the resulting value.
   */
  public String applyUnparsedFacets (String value)
    throws SerializationException
  {
    // With no active constraints the input is returned unchanged.
    if (activeConstraints.length > 0)
      for (int i = 0; i < activeConstraints.length; ++i)
        value = activeConstraints[i].applyToUnparsedValue(value);
    return value;
  }

  /**
   * Applies only constraints that require parsed values, in active-list order; value must be
   * non-null whenever any does, since its class is inspected.
   */
  public Object applyParsedFacets (Object value)
    throws SerializationException
  {
    if (activeConstraints.length > 0)
    {
      // The last value converted for a constraint; reused when a later constraint
      // needs a value of the same class.
      Object cachedValue = value;

      // Example: value of class A; a constraint needing A gets value directly, one needing B gets
      // a converted copy that is cached, and a later B constraint reuses that copy.
      for (int i = 0; i < activeConstraints.length; ++i)
      {
        // Get each constraint.
        Constraint current = activeConstraints[i];

        // Only constraints that work on parsed values are applied here.
        if (current.requiresParsedValue())
        {
          // The correct class of the value e.g. Number/Double
          Class cls = current.getParsedClass();

          // For applying the correct facet for the correct value.
          Object currentValue = cachedValue;

          // If the value already has the required class, use it directly.
          if (cls.isAssignableFrom(value.getClass()))
            currentValue = value;
          // Otherwise, if the cached value doesn't have the required class either,
          // convert the value and cache the result.
          else if (!cls.isAssignableFrom(currentValue.getClass()))
            currentValue = cachedValue = TypeUtils.convertValue(value, cls);

          // Apply the facet to the value of the correct type and reassign it back to value.
          value = current.applyToParsedValue(currentValue);
        }
      }
    }
    return value;
  }

  private boolean isSingleUse (long constraintMask)
  {
    return (((SINGLE_USE_FACETS & constraintMask) != 0));
  }

  private boolean isUsed (long constraintMask)
  {
    return (((usedFacets & constraintMask) != 0));
  }

  /**
   * Zero is accepted; negative and unparsable strings raise the same SchemaException naming the
   * facet.
   */
  private int parsePositiveInt (String string, String facetName)
    throws SchemaException
  {
    // try to parse the value
    try
    {
      int result = TypeUtils.getint(string);

      if (result >= 0)
        return result;
    }
    catch (IllegalArgumentException e) {}

    // if we get here then parsing the value failed
    throw new SchemaException ("invalid value (" + string + ") for facet '" + facetName + "'");
  }


  // ----------------------------------------------------------------------
  // Applying restrictions to create subtypes
  // ----------------------------------------------------------------------

  /**
   * Creates a new facet set that applies the given set of restrictions to
   * this facet set. Attempts to apply restrictions that are not compatible
   * with the constraints that have already been set cause a schema exception
   * to be thrown.
   */
  public SchemaFacets restrict (SchemaFacets restriction)
    throws SchemaException
  {
    // A null restriction returns this same instance, not a copy.
    if (restriction == null)
      return this;

    // The clone is deep, so restricting it never alters this facet set.
    SchemaFacets result = (SchemaFacets)clone();
    applyRestriction(result, restriction);
    return result;
  }

  /**
   * Applies the facets in the "restriction" set to the base
   */
  private void applyRestriction (SchemaFacets base, SchemaFacets restriction)
    throws SchemaException
  {
    // Where the base lacks a constraint, the restriction's own object is shared, not copied;
    // otherwise the base's copy is narrowed in place.
    if (restriction.boundsConstraint != null)
    {
      if (base.boundsConstraint == null) {
        base.boundsConstraint = restriction.boundsConstraint;
        base.addActiveConstraint(base.boundsConstraint, false);
      } else {
        base.boundsConstraint.restrict(restriction.boundsConstraint);
      }
    }

    if (restriction.digitsConstraint != null)
    {
      if (base.digitsConstraint == null) {
        base.digitsConstraint = restriction.digitsConstraint;
        base.addActiveConstraint(base.digitsConstraint, false);
      } else {
        base.digitsConstraint.restrict(restriction.digitsConstraint);
      }
    }
    if (restriction.patternConstraint != null)
    {
      if (base.patternConstraint == null) {
        base.patternConstraint = restriction.patternConstraint;
        base.addActiveConstraint(base.patternConstraint, false);
      } else {
        base.patternConstraint.restrict(restriction.patternConstraint);
      }
    }

    if (restriction.enumerationConstraint != null)
    {
      if (base.enumerationConstraint == null) {
        base.enumerationConstraint = restriction.enumerationConstraint;
        base.addActiveConstraint(base.enumerationConstraint, false);
      } else {
        base.enumerationConstraint.restrict(restriction.enumerationConstraint);
      }
    }

    if (restriction.lengthConstraint != null)
    {
      if (base.lengthConstraint == null) {
        base.lengthConstraint = restriction.lengthConstraint;
        base.addActiveConstraint(base.lengthConstraint, false);
      } else {
        base.lengthConstraint.restrict(restriction.lengthConstraint);
      }
    }

    if (restriction.whitespaceConstraint != null)
    {
      if (base.whitespaceConstraint == null) {
        base.whitespaceConstraint = restriction.whitespaceConstraint;
        base.addActiveConstraint(base.whitespaceConstraint, true);
      } else {
        base.whitespaceConstraint.restrict(restriction.whitespaceConstraint);
      }
    }

  }

  /**
   * Re-generates the values of the active constraints after an operation
   * that may have caused an existing constraint to be replaced with one
   * of the same type.
   */
  private void rehashActive ()
  {
    // Rebuilds the active list from the fields so it refers to the cloned constraints, in the
    // fixed order whitespace, bounds, digits, enumeration, length, pattern.
    List list = new ArrayList(6);
    if (boundsConstraint != null)
      list.add(boundsConstraint);
    if (digitsConstraint != null)
      list.add(digitsConstraint);
    if (enumerationConstraint != null)
      list.add(enumerationConstraint);
    if (lengthConstraint != null)
      list.add(lengthConstraint);
    if (patternConstraint != null)
      list.add(patternConstraint);
    if (whitespaceConstraint != null)
      list.add(0, whitespaceConstraint);

    // constraintClass is looked up once and then reused.
    activeConstraints = (Constraint[])ArrayUtils.listToArray(list, constraintClass == null ? (constraintClass = classForName("com.jalmedex.serialization.schema.Constraint")) : constraintClass);
  }

  /**
   * Creates a deep clone of this facet set.
   */
  public Object clone ()
  {
    try
    {
      // super.clone copies usedFacets, hasParsedFacets and the simpleType reference as they are;
      // the constraints are replaced below.
      SchemaFacets result = (SchemaFacets)super.clone();

      // clone the existing constraints
      result.boundsConstraint     = boundsConstraint     == null ? null : (BoundsConstraint) boundsConstraint.clone();
      result.digitsConstraint     = digitsConstraint     == null ? null : (DigitsConstraint) digitsConstraint.clone();
      result.enumerationConstraint= enumerationConstraint== null ? null : (EnumerationConstraint)enumerationConstraint.clone();
      result.lengthConstraint     = lengthConstraint     == null ? null : (LengthConstraint) lengthConstraint.clone();
      result.patternConstraint    = patternConstraint    == null ? null : (PatternConstraint) patternConstraint.clone();
      result.whitespaceConstraint = whitespaceConstraint == null ? null : (WhitespaceConstraint)whitespaceConstraint.clone();

      // replace the cloned constraints in the active list
      result.rehashActive();

      return result;
    }
    catch (Exception e) { return null; }
  }

  /**
   * first puts the constraint at the head of the list, otherwise at the tail.
   */
  private void addActiveConstraint(Constraint constraint, boolean first)
  {
     if(first)
       this.activeConstraints = (Constraint[])ArrayUtils.insert(activeConstraints, constraint, 0);
     else
       this.activeConstraints = (Constraint[])ArrayUtils.append(activeConstraints, constraint);

     hasParsedFacets = hasParsedFacets || constraint.requiresParsedValue();
  }

  // ----------------------------------------------------------------------
  // statics
  // ----------------------------------------------------------------------

  static Class constraintClass;

  /**
   * Turns the checked exception into an error so callers need not declare it.
   */
  static Class classForName (String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch(ClassNotFoundException cnfe)
    {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

}
