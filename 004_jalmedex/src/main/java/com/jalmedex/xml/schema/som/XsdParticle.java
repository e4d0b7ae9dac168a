/*
 * Base for particles: holds minOccurs and maxOccurs and remembers the defaults each subclass
 * passes in, so hasMinOccurs and hasMaxOccurs report only values that differ from them. The bounds
 * can be changed only on non-global particles, and -1 in maxOccurs stands for unbounded. validate
 * checks the bounds but does not mark the object validated; subclasses here do that after calling
 * it.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

public abstract class XsdParticle
    extends ReferencableSchemaDecl
    implements Capabilities.BoundsCapable
{
  protected XsdParticle(Schema owningSchema, SchemaDeclBase parent, int defaultMinOccurs, int defaultMaxOccurs)
  {
    super(owningSchema, parent);

    this.minOccurs = defaultMinOccurs;
    this.defaultMin = defaultMinOccurs;
    this.maxOccurs = defaultMaxOccurs;
    this.defaultMax = defaultMaxOccurs;
  }

  public int getMinOccurs()
  {
    return this.minOccurs;
  }

  public void setMinOccurs(int minOccurs) throws SchemaValidityException
  {
    // Global declarations refuse occurrence bounds; the message names the location, else the name,
    // else the empty string.
    if (isGlobal()) {
      throw new SchemaValidityException(resources.msg("xml.schema.som.particle.occurs",
          getLocation() == null ? (getName() == null ? "" : getName().toString()) : getLocation()));
    }

    this.minOccurs = minOccurs;
    setValidated(false);
  }

  public int getMaxOccurs()
  {
    return this.maxOccurs;
  }

  public void setMaxOccurs(int maxOccurs) throws SchemaValidityException
  {
    if (isGlobal()) {
      throw new SchemaValidityException(resources.msg("xml.schema.som.particle.occurs",
          getLocation() == null ? (getName() == null ? "" : getName().toString()) : getLocation()));
    }

    this.maxOccurs = maxOccurs;
    setValidated(false);
  }

  public boolean hasMinOccurs()
  {
    // A value equal to the default counts as unset, so minOccurs 1 on a group built with default 1
    // reports false.
    return this.minOccurs != this.defaultMin;
  }

  public boolean hasMaxOccurs()
  {
    return this.maxOccurs != this.defaultMax;
  }

  public NamedSchemaDecl resolveReference() throws SchemaValidityException
  {
    // Particles resolve no reference at this level, so the call always throws.
    throw new SchemaValidityException(resources.msg("xml.schema.som.particle.ref"));
  }

  protected List getPeerList()
  {
    List pl = null;
    SchemaDeclBase p = getParent();
    if (p instanceof Capabilities.ParticleListCapable) {
      pl = ((Capabilities.ParticleListCapable)p).getParticleList();
    }
    return pl;
  }

  public long getAttributesAllowMask(boolean applyOrder)
  {
    long am = super.getAttributesAllowMask(applyOrder);
    am = SchemaUtils.setMaskBit(am, applyOrder, hasMinOccurs(), 14);
    am = SchemaUtils.setMaskBit(am, applyOrder, hasMaxOccurs(), 15);

    return am;
  }

  public void validate() throws SchemaValidityException {
    if (!isValidated()) {
      super.validate();

      // An unbounded maximum (-1) accepts any minimum; otherwise minOccurs 2 with maxOccurs 1
      // throws.
      if (this.maxOccurs != -1) {
        if (this.minOccurs > this.maxOccurs) {
          throw new SchemaValidityException(resources.msg("xml.schema.som.particle.validate.1"));
        }
      }
    }
  }

  public String toString()
  {
    String maxOccurs = getMaxOccurs() == -1 ? "unbounded" : String.valueOf(getMaxOccurs());
    return "XsdParticle[super=" + super.toString() + ", minOccurs='" + getMinOccurs() + "', maxOccurs='" + maxOccurs + "']";
  }

  // -- Attributes

  private int defaultMin;
  private int defaultMax;
  private int maxOccurs;
  private int minOccurs;
}
