package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

/**
 * Base class for the XML Schema particles (such as &lt;xs:element&gt;,
 * &lt;xs:group&gt;, &lt;xs:any&gt; and model groups), which carry the
 * <em>minOccurs</em> and <em>maxOccurs</em> bounds of their occurrence
 * within a containing model group.
 * 
 * @see XsdAny
 * @see XsdElement
 * @see XsdGroup
 * @see XsdModelGroup
 */
public abstract class XsdParticle extends ReferencableSchemaDecl
	implements Capabilities.BoundsCapable {

	/**
	 * Defaults are fixed at construction; "set" means differing from them, so assigning the
	 * default value explicitly reads as unset.
	 */
	private int defaultMin; // these will be defined when the particle is defined
	private int defaultMax;
	private int maxOccurs;
	private int minOccurs;
	
	protected XsdParticle(Schema owningSchema, SchemaDeclBase parent,
			int defaultMinOccurs,
			int defaultMaxOccurs) {
		super(owningSchema, parent);
		this.minOccurs = defaultMinOccurs;
		this.defaultMin = this.minOccurs;
		this.maxOccurs = defaultMaxOccurs;
		this.defaultMax = this.maxOccurs;
	}

	// PARTICLE INTERFACE =========================================================
	
	/**
	 * The minimum number of times this partilce can occur before it is valid.
	 * If this item is <em>not</em> set, the default given at construction is
	 * returned.
	 */
	public int getMinOccurs() {
		return minOccurs;
	}

	/**
	 * Defines the minimum number of times this member of the containing model
	 * group can occur before it is valid.
	 *
	 * @throws SchemaValidityException if this particle is global.
	 */
	public void setMinOccurs(int min)
	throws SchemaValidityException {
		// Occurrence bounds belong to a particle inside a model group, so a global particle
		// refuses them.
		if (isGlobal()) {
			throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.particle.occurs"),
				new Object[] {SchemaUtils.getTargetNS(this), getTagName()},
				new BasicLocation(getLocation()));
		}
		this.minOccurs = min;
		setValidated(false);
	}
	
	/**
	 * The maximum number of times this partilce can occur before it is valid.
	 * If this item is <em>not</em> set, the default given at construction is
	 * returned. A value of <code>-1</code> stands for "unbounded".
	 */
	public int getMaxOccurs() {
		return maxOccurs;
	}

	/**
	 * Defines the maximum number of times this partilce can occur before it is
	 * valid. A value of <code>-1</code> stands for "unbounded".
	 *
	 * @throws SchemaValidityException if this particle is global.
	 */
	public void setMaxOccurs(int max)
	throws SchemaValidityException {
		if (isGlobal()) {
			throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.particle.occurs"),
				new Object[] {SchemaUtils.getTargetNS(this), getTagName()},
				new BasicLocation(getLocation()));
		}
		this.maxOccurs = max;
		setValidated(false);
	}
	
	/**
	 * Tests whether the <em>minOccurs</em> attribute differs from its default.
	 *
	 * @return <code>true</code> is minOccurs attribute is set; otherwise 
	 * <code>false</code>
	 */
	public boolean hasMinOccurs() {
		return (minOccurs != defaultMin);
	}

	/**
	 * Tests whether the <em>maxOccurs</em> attribute differs from its default.
	 *
	 * @return <code>true</code> is maxOccurus attribute is set; otherwise 
	 * <code>false</code>
	 */
	public boolean hasMaxOccurs() {
		return (maxOccurs !=  defaultMax);
	}

	/**
	 * Removes the minOccurs value by setting it to the default.  Afterwards
	 * {@link #hasMinOccurs} will return <code>false</code>.
	 */
	public void removeMinOccurs()
	throws SchemaValidityException {
		minOccurs = defaultMin;
		setValidated(false);
	}

	/**
	 * Removes the maxOccurs value by setting it to the default.  Afterwards
	 * {@link #hasMaxOccurs} will return <code>false</code>.
	 */
	public void removeMaxOccurs()
	throws SchemaValidityException {
		maxOccurs = defaultMax;
		setValidated(false);
	}

	/**
	 * Null when the parent holds no particle list.
	 */
	protected List getPeerList() {
		SchemaDeclBase parent = getParent();
		return (parent instanceof Capabilities.ParticleListCapable ?
			((Capabilities.ParticleListCapable)parent).getParticleList() :
			null);
	}

	public long getAttributesAllowMask(boolean sortOrder) {
		long mask = super.getAttributesAllowMask(sortOrder);
		// Bits 14 and 15 are driven only by values that differ from the defaults.
		mask = SchemaUtils.setMaskBit(mask, sortOrder, hasMinOccurs(), 14);
		mask = SchemaUtils.setMaskBit(mask, sortOrder, hasMaxOccurs(), 15);
		return mask;
	}

	public void validate()
	throws SchemaValidityException {
		// This method never marks the particle validated; subclasses such as XsdModelGroup set the
		// flag after their own checks.
		if (isValidated()) {
			return;
		}

		super.validate();
		
		// A maxOccurs of -1 (unbounded) skips the comparison: min 5 with max -1 passes, min 3 with
		// max 2 fails.
		if (maxOccurs != -1 && minOccurs > maxOccurs) {
			String max = (maxOccurs == -1
				? "unbounded" 
				: Integer.toString(maxOccurs));
			throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.particle.validate.1"),
				new Object[] {SchemaUtils.getTargetNS(this),
					String.valueOf(minOccurs), max},
				new BasicLocation(getLocation()));
		}
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// The local name shadows the field; -1 is printed as "unbounded".
		String maxOccurs = (getMaxOccurs() == -1 
			? "unbounded" 
			: String.valueOf(getMaxOccurs()));
		sb.append("XsdParticle[super=")
			.append(super.toString())
			.append(", minOccurs='")
			.append(getMinOccurs())
			.append("', maxOccurs='")
			.append(maxOccurs)
			.append("']");
		return sb.toString();
	}
}
