package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.math.BigInteger;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Implementation of the facets constraints in Schemas.
 * <pre>
 * Synopsis:
 * &lt;<em>Facet-Name</em> value="<em>setVal</em>" {any-attributes}&gt;
 * Content: (annotation?)
 * &lt;/<em>Facet-Name</em>&gt;
 * </pre>
 *
 */
public class XsdFacet
    extends Annotated
    implements Capabilities.FixedCapable, Capabilities.ValueCapable {
  private String name;
  private String value;
  /**
   * Bit position used with the MASK_* constants, taken from SchemaConstants.facetMap for this
   * facet's name.
   */
  private int typeIndex;
  /**
   * Null means the fixed attribute was never set; isFixed() treats that as false.
   */
  private Boolean isFixed;

  /**
   * Content mask for contained XML elements, this mask applies to Annotation.
   */
  public final static long MASK_CONTENT = 0x0008l;//annotation

  /**
   * Mask of the facet type indices whose values must be integers.
   */
  public final static long MASK_INT_CONTENT = 0x33e000000000l;

  /**
   * Mask of the facet type indices whose values must be non-negative
   * integers.
   */
  public final static long MASK_POS_INT_CONTENT = 0x33e000000000l;

  /**
   * C'tor.
   *
   * @param schema SOM Schema
   * @param parent Parent declaration
   * @param name Facet name
   * @param value Facet value
   * @throws SchemaValidityException on schema validation exception
   */
  XsdFacet(Schema schema, SchemaDeclBase parent, String name, String value)
      throws SchemaValidityException {
    super(schema, parent);
    // pre-validate
    Integer ii = (Integer)SchemaConstants.facetMap.get(name);
    // Unknown facet names are rejected before any field is assigned, so a constructed facet always
    // has a typeIndex from facetMap.
    if (ii == null) {
      throw new SchemaValidityException(
          new ResourceKey("xml.schema.som.facet.invalid"),
          new Object[] {
          SchemaUtils.getTargetNS(this), name},
          new BasicLocation(parent.getLocation()));
    }
    this.name = name;
    this.value = value;
    typeIndex = ii.intValue();
  }

  /**
   * Get the facet name.
   *
   * @return String name
   */
  public String getName() {
    return name;
  }

  /**
   * Get the facet's value setting.  Facets with no value set will return
   * <code>null</code>.
   *
   * @return String The facet value or <code>null</code>
   */
  public String getValue() {
    return value;
  }

  /**
   * Set the facet's value.
   *
   * @param value String
   */
  public void setValue(String value)
      throws SchemaValidityException {
    this.value = value;
    // Clearing the validated flag makes the next validate() re-check the new value.
    setValidated(false);
  }

  /**
   * Does this facet have a value.
   *
   * @return Does the value exist.
   */
  public boolean hasValue() {
    return value != null;
  }

  /**
   * Set the value of the <code>fixed</code> attribute.
   *
   * @param fixed String
   */
  public void setFixed(String fixed)
      throws SchemaValidityException {
    try {
      // A string TypeUtils cannot convert leaves isFixed unchanged and is reported as a schema
      // error.
      isFixed = TypeUtils.getBoolean(fixed);
    } catch (TypeConversionException ex) {
      throw new SchemaValidityException(
          new ResourceKey("xml.schema.som.facet.fixed"),
          new Object[] {
          SchemaUtils.getTargetNS(this), fixed},
          new BasicLocation(getLocation()));
    }
    setValidated(false);
  }

  /**
   * Get the value of the <code>isFixed</code> attribute.
   *
   * @return String
   */
  public String getFixed()
      throws SchemaValidityException {
    // An unset fixed attribute reads as "false".
    return isFixed() ? "true" : "false";
  }

  /**
   * Get the value of <code>isFixed</code>
   *
   * @return boolean
   */
  public boolean isFixed() {
    return isFixed != null && isFixed.booleanValue();
  }

  /**
   * Has the <code>fixed</code> attribute been set?
   *
   * @return boolean
   */
  public boolean hasFixed() {
    return false;
  }

  public long getContentAllowMask(boolean isValidation) {
    // One annotation is allowed; once it is present no further content is accepted.
    return hasAnnotation() ? 0 : MASK_CONTENT;
  }

  public long getAttributesAllowMask(boolean isValidation) {
    return super.getAttributesAllowMask(isValidation);
  }

  public void validate()
      throws SchemaValidityException {
    // Setters clear the flag, so this shortcut only skips facets unchanged since they last passed.
    if (isValidated()) {
      return;
    }

    // Every facet must carry a value, whatever its type.
    if (value == null) {
      throw new SchemaValidityException(
          new ResourceKey("xml.schema.som.facet.validate.2"),
          new Object[] {
          SchemaUtils.getTargetNS(this), name},
          new BasicLocation(getLocation()));
    }
    // typeIndex selects one bit, e.g. index 37 gives 1L << 37 = 0x2000000000, which lies inside
    // the mask. Java masks a long shift count to 6 bits, so indices must stay below 64.
    if (((1l << typeIndex) & MASK_POS_INT_CONTENT) != 0) {
      // decimal (pos integers) facets, ensure correct.
      try {
        // The text is parsed as is, so "1.5", "abc" or " 5" with a space fail here.
        BigInteger integr = new BigInteger(value);
        // Identity test: min returns integr itself when integr is the smaller, so a negative value
        // such as "-1" is rejected.
        if (integr.min(BigInteger.ZERO) == integr &&
            ((1l << typeIndex) & MASK_POS_INT_CONTENT) != 0) {
          throw new SchemaValidityException(
              new ResourceKey("xml.schema.som.facet.validate.3"),
              new Object[] {
              SchemaUtils.getTargetNS(this), value, name},
              new BasicLocation(getLocation()));
        }
      } catch (NumberFormatException ex) {
        // Text that is not an integer is reported under its own key, separate from negative
        // numbers.
        throw new SchemaValidityException(
            new ResourceKey("xml.schema.som.facet.validate.4"),
            new Object[] {
            SchemaUtils.getTargetNS(this), value, name},
            new BasicLocation(getLocation()));
      }
    }
    // Reached only when the value passed every check for its facet type.
    setValidated(true);
  }

  /**
   * Index of the facet name to/from the index type.
   */
  public int getTypeIndex() {
    return typeIndex;
  }

  /**
   * Get the facet list of this facet's parent.
   *
   * @return List
   */
  protected java.util.List getPeerList() {
    SchemaDeclBase sdb = getParent();
    // Null when the parent is not FacetCapable.
    return (sdb instanceof Capabilities.FacetCapable) ?
        ( (Capabilities.FacetCapable) sdb).getFacetList() :
        null;
  }

  void nameChanged(int typ, QName oldName, QName newName)
      throws SchemaValidityException {
  }

  void targetNamespaceChanged(String oldTargetNamespace,
                              String newTargetNamespace) {
  }

  public void accept(XsdVisitor visitor) throws SchemaValidityException {
    visitor.visitXsdFacet(this);
  }

  /**
   * Two facets are equal when their name and value match; parent, fixed and annotations are
   * ignored.
   */
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (! (o instanceof XsdFacet)) {
      return false;
    }
    XsdFacet xsdFacet = (XsdFacet) o;
    if (name != null ? ! name.equals(xsdFacet.name) :
        xsdFacet.name != null) {
      return false;
    }
    if (value != null ? ! value.equals(xsdFacet.value) :
        xsdFacet.value != null) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    // Uses the same two fields as equals, so equal facets hash alike.
    int result = name != null ? name.hashCode() : 0;
    result = 29 * result + (value != null ? value.hashCode() : 0);
    return result;
  }

  public String toString() {
    return "XsdFacet[name=" + name + ",value=" + value + "]";
  }

}
