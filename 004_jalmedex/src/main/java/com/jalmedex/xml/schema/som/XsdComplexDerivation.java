package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

/**
 * Wrapper class for objects representing a &lt;complexType&gt; derivation,
 *  &lt;extension&gt; or &lt;restriction&gt;.
 */
public class XsdComplexDerivation extends Derivation implements Capabilities.GroupCapable, Capabilities.ModelGroupCapable {
    /** Model group container. */
    private XsdModelGroup modelGroup;

    /** Group container. */
    private XsdGroup group;

    //--------------------------------------------------------------------------
    // Constructor/initialization methods
    //--------------------------------------------------------------------------

    /**
     * Creates a new instance.
     */
    protected XsdComplexDerivation(Schema schema,
                                   SchemaDeclBase parent,
                                   boolean isExtension) {
        super(schema, parent, isExtension);
    }

    //--------------------------------------------------------------------------
    // Property methods
    //--------------------------------------------------------------------------

    // Overrides

    /**
     * Return the base type.  If no base type specified, the anyType is
     * returned.
     */
    public XsdSchemaType getBaseType()
      throws SchemaValidityException {
        XsdSchemaType baseType = super.getBaseType();
        // A missing base falls back to the schema's anyType.
        if (baseType == null) {
            baseType = getOwningSchema()
              .getType(SchemaConstants.TYPE_ANYTYPE);
        }
        return baseType;
    }

    // Model group capable methods -------------------------------------------

    /**
     * Create an XsdModelGroup container.
     *
     * @param groupType Group type
     * @return XsdModelGroup object, if successfully set.  Only one of a
     * modelGroup or a group can be specified.
     */
    public XsdModelGroup createModelGroup(int groupType)
      throws SchemaValidityException {
        // modelGroup and group are mutually exclusive, and each may be created at most once.
        if (modelGroup != null) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.cd.dupcontent"));
        }
        if (group != null) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.cd.dupgroup"));
        }

        modelGroup = new XsdModelGroup(getOwningSchema(), this, groupType);
        return modelGroup;
    }

    /**
     * Get the model group container.  Returns null if no model group has been
     * set.
     */
    public XsdModelGroup getModelGroup() {
        return modelGroup;
    }

    /**
     * Remove the model group container.
     *
     * @throws SchemaValidityException
     */
    public void removeModelGroup()
      throws SchemaValidityException {
        modelGroup = (XsdModelGroup) SchemaUtils.removeComponent(this,
                modelGroup);
    }

    /**
     * Has the model group container been set?
     *
     * @return True if set.
     */
    public boolean hasModelGroup() {
        return (modelGroup != null);
    }

    // Group capable methods

    /**
     * Create an XsdGroup.
     */
    public XsdGroup createGroup(String groupName)
      throws SchemaValidityException {
        // This is the reverse side of the exclusivity checked in createModelGroup.
        if (group != null) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.cd.dupgroup"));
        }
        if (modelGroup != null) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.cd.dupgroup"));
        }

        group = new XsdGroup(getOwningSchema(), this, groupName);
        return group;
    }

    /**
     * Get the group.
     */
    public XsdGroup getGroup()
      throws SchemaValidityException {
        return group;
    }

    /**
     * Remove the group.
     *
     * @throws SchemaValidityException
     */
    public void removeGroup()
      throws SchemaValidityException {
        group = (XsdGroup) SchemaUtils.removeComponent(this, group);
    }

    /**
     * Has a group been set?
     *
     * @return True if set.
     */
    public boolean hasGroup() {
        return (group != null);
    }

    //--------------------------------------------------------------------------
    // Derivation implementation methods
    //--------------------------------------------------------------------------

    public long getContentAllowMask(boolean applyOrder) {
        long mask = 0;

        // A group and a model group count alike as the content particle.
        boolean hasModelGroup = (hasGroup() || hasModelGroup());
        boolean hasAttribute =(getAttributeList().size() > 0);
        boolean hasAttributeGroup =(getAttributeGroupList().size() > 0);
        boolean hasAttributeOrGroup = (hasAttribute || hasAttributeGroup);
        boolean hasAnyAttribute = (hasAnyAttribute());

        //handle order if applied
        if (applyOrder) {
            //once an anyAttribute is set, nothing before it in order may be added
            if (!hasAnyAttribute) {
                // Without an anyAttribute, bits 0-1 (mask 3) are allowed. The model group bits
                // 0x3c00 (bits 10-13) are allowed only while no particle or attribute exists, and
                // bit 3 only while no annotation exists either.
                mask |= 3L;
                if (!hasModelGroup && !hasAttributeOrGroup) {
                    mask |= 0x3c00L;
                    if (!hasAnnotation())
                        mask |= 8L;
                }
            }
            // Bits 0-1 are set only without an anyAttribute, as long as no particle, attribute
            // or attribute group exists.
            if (!hasAnyAttribute && !hasModelGroup && !hasAttribute && !hasAttributeGroup) {
                mask |= 3L;
            }
        }
        else { //order not applied
            mask = SchemaUtils.setMaskBit(mask,true,hasAnnotation(),3);
            mask |= 3L;
            // Without order, the particle bits stay open only while no group or model group
            // exists.
            if (!hasModelGroup)
                mask |=  0x3c00L;
        }

        //never require an order
        mask = SchemaUtils.setMaskBit(mask,true,hasAnyAttribute,2);

        return mask;
    }

    /**
     * Validate.
     */
    public void validate()
      throws SchemaValidityException {
        if (!isValidated()) {
            super.validate();
            // Only one of the model group or the group is validated, since they are exclusive.
            if (hasModelGroup()) {
                getModelGroup().validate();
            }
            else if (hasGroup()) {
                getGroup().validate();
            }
            if (hasAnyAttribute()) {
                getAnyAttribute().validate();
            }
            setValidated(true);
        }
    }

    //--------------------------------------------------------------------------
    // Object methods
    //--------------------------------------------------------------------------

    /**
     * Get a bit mask depicting which content per element is allowed.
     */
    long getContentMask() {
        // Present content uses the same bit layout as getContentAllowMask: annotation 8, group
        // 0x400, model group 0x3800 (bits 11-13), attributes 1, attribute groups 2, anyAttribute
        // 4.
        long mask = 0;

        if (hasAnnotation())
          mask |= 8L;
        if (hasGroup())
          mask |= 0x400L;
        if (hasModelGroup())
          mask |= 0x3800L;
        if (getAttributeList().size() > 0)
          mask |= 1L;
        if (getAttributeGroupList().size() > 0)
          mask |= 2L;
        if (hasAnyAttribute())
          mask |= 4L;
        return mask;
    }

}
