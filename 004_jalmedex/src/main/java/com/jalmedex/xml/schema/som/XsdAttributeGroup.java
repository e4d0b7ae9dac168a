package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wrapper for objects representing a &lt;attributeGroup&gt; in an XML
 * Schema.
 */
public class XsdAttributeGroup extends ReferencableSchemaDecl implements Capabilities.AttributeListCapable, Capabilities.AttributeGroupListCapable, Capabilities.AnyAttributeCapable {
    // Element lists ---------------------------------------------------------

    /** Attribute list. */
    private List attributeList = Collections.EMPTY_LIST;

    /** Attribute group list. */
    private List attributeGroupList = Collections.EMPTY_LIST;

    /** AnyAttribute definition, if one exists. */
    private XsdAnyAttribute anyAttribute;

    //--------------------------------------------------------------------------
    // Constructor/initialization methods
    //--------------------------------------------------------------------------

    /**
     * Creates a new instance, does not set name.
     */
    protected XsdAttributeGroup(Schema schema,
                                Capabilities.AttributeGroupListCapable parent) {
        // The parent must also be a SchemaDeclBase, or the cast throws ClassCastException.
        super(schema, (SchemaDeclBase) parent);
    }

    /**
     * Creates a new instance.
     */
    protected XsdAttributeGroup(Schema schema,
                                Capabilities.AttributeGroupListCapable parent,
                                String name)
      throws SchemaValidityException {
        super(schema, (SchemaDeclBase) parent);

        // A null or empty name is not passed on, so an unnamed local group never reaches the
        // local-name check in setName.
        if (name != null && !"".equals(name)) {
            setName(name);
        }
    }

    /**
     * A name cannot be set on a local attribute group.
     *
     * @param name Name value
     * @throws SchemaValidityException
     */
    public void setName(String name)
      throws SchemaValidityException {
        // Only non-blank names are rejected on local groups. Null or whitespace-only names go
        // through to super.
        if (name != null && !"".equals(name.trim()) && !isGlobal()) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.attrgr.namelocal"));
        }
        super.setName(name);
    }


    /**
     * Helper for api users - don't need the inner factory method
     *
     * @param attrName
     * @return the created attribute object
     * @throws SchemaValidityException
     */
    public XsdAttribute createAttribute(String attrName)
            throws SchemaValidityException {
        // Lists start as the shared immutable EMPTY_LIST and are swapped for an ArrayList on first
        // add. Adding to EMPTY_LIST would throw UnsupportedOperationException.
        if (attributeList == Collections.EMPTY_LIST)
            attributeList = new ArrayList();
        // The attribute is created with this group as parent before it joins the list.
        XsdAttribute attr = new XsdAttribute(getOwningSchema(), this, attrName);
        attributeList.add(attr);
        return attr;
    }

    /**
     * Get the attribute list.
     *
     * @return list or empty array
     */
    public List getAttributeList() {
        return SchemaUtils.getReadOnlyList(attributeList);
    }

    /**
     * Remove an attribute
     *
     * @param  attribute           thr attribute to be removed
     * @throws SchemaValidityException
     */
    public void removeAttribute(XsdAttribute attribute)
      throws SchemaValidityException {
        SchemaUtils.removeComponent(attribute, attributeList);
    }

    /**
     * Return the attribute group list.
     *
     * @return List object contained collection of XsdAttributeGroup objects
     */
    public List getAttributeGroupList() {
        return SchemaUtils.getReadOnlyList(attributeGroupList);
    }

    /**
     * Helper for api users - don't need the inner factory method
     *
     * @param groupName
     * @return the created attribute group object
     * @throws SchemaValidityException
     */
    public XsdAttributeGroup createAttributeGroup(String groupName)
            throws SchemaValidityException {
        // Nested attribute groups are local, so only a null or blank name is accepted. Any real
        // name throws.
        if (groupName == null || "".equals(groupName.trim())) {
            XsdAttributeGroup attrGroup = new XsdAttributeGroup(
                    getOwningSchema(), this, groupName);
            // The same lazy swap from EMPTY_LIST applies before the first add.
            if (attributeGroupList == Collections.EMPTY_LIST) {
                attributeGroupList = new ArrayList();
            }
            attributeGroupList.add(attrGroup);
            return attrGroup;
        } else
        throw new SchemaValidityException(
                resources.msg("xml.schema.som.attrgr.namelocal"));
    }

    /**
     * Remove an attribute group
     *
     * @param  attributeGroup      the attribute group to be removed
     * @throws SchemaValidityException
     */
    public void removeAttributeGroup(XsdAttributeGroup attributeGroup)
      throws SchemaValidityException {
        SchemaUtils.removeComponent(attributeGroup, attributeGroupList);
    }

     public NamedSchemaDecl resolveReference()
      throws SchemaValidityException {
        if (!hasRef()) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.attrgr.nullref", getName()));
        }
        // The ref is looked up by QName in the owning schema. A missing target is an error, never
        // a null return.
        XsdAttributeGroup ref = getOwningSchema().getAttributeGroup(getRef());
        if (ref == null) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.attrgr.resolveref", getRef()));
        }
        return ref;
    }

    /**
     * Create an anyAttribute.  Throws an exception if one is already defined
     * for this group.
     *
     * @throws SchemaValidityException
     * @return the created XsdAnyAttribute instance
     */
    public XsdAnyAttribute createAnyAttribute()
      throws SchemaValidityException {
        // At most one anyAttribute is allowed per group.
        if (anyAttribute != null) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.attrgr.dupanyattr"));
        }

        anyAttribute = new XsdAnyAttribute(getOwningSchema(), this);
        return anyAttribute;
    }

    /**
     * Return the anyAttribute, or null if not present.
     */
    public XsdAnyAttribute getAnyAttribute() {
        return anyAttribute;
    }

    /**
     * Remove the anyAttribute.
     *
     * @throws SchemaValidityException
     */
    public void removeAnyAttribute()
      throws SchemaValidityException {
        anyAttribute = (XsdAnyAttribute) SchemaUtils.removeComponent(this,
                anyAttribute);
    }

    /**
     * Return whether an anyAttribute is specified.
     *
     * @return True if anyAttribute specified.
     */
    public boolean hasAnyAttribute() {
        return (anyAttribute != null);
    }

    //--------------------------------------------------------------------------
    // Object methods
    //--------------------------------------------------------------------------

    protected List getPeerList() {
        SchemaDeclBase parent = getParent();
        if (parent instanceof Capabilities.AttributeGroupListCapable) {
            return ((Capabilities.AttributeGroupListCapable) parent).getAttributeGroupList();
        }
        return null;
    }

    /**
     * Get the mask of the attributes that can be set/removed.
     *
     * @param omitSet  Whether we wish to defeat the checking.
     */
    public long getAttributesAllowMask(boolean omitSet) {
        long mask = super.getAttributesAllowMask(omitSet);
        if (isGlobal())
            mask &= ~0x800000L;
        else
            mask &=  ~0x20000L;
        return mask;
    }

    /**
     * Get the mask of the content that can be set/removed.
     *
     * @param applyOrder   Whether we need to take model group order into
     *                     account.
     */
    public long getContentAllowMask(boolean applyOrder) {
        // Starts from all content bits (MASK_CONTENT = 15, binary 1111, bits 0-3) and removes
        // those no longer allowed.
        long mask = MASK_CONTENT;
        boolean hasAttributes = (getAttributeList().size() > 0);
        boolean hasAttributeGroups = (getAttributeGroupList().size() > 0);
        boolean hasAnyAttribute = (getAnyAttribute() != null);

        mask = SchemaUtils.unsetMaskBit(mask, true, hasAnnotation(),
                                        3);

        if (applyOrder) {
            // With order applied, bit 3 is also cleared once any attribute, attribute group or
            // anyAttribute exists. An anyAttribute additionally clears bits 0 and 1.
            mask = SchemaUtils.unsetMaskBit(mask, true, (hasAttributes || hasAttributeGroups ||
                                            hasAnyAttribute), 3);
            mask = SchemaUtils.unsetMaskBit(mask, true, hasAnyAttribute, 0);
            mask = SchemaUtils.unsetMaskBit(mask, true, hasAnyAttribute, 1);
        }

        return mask;
    }

    /**
     * Validate.
     * <pre>
     * - global attribute groups must have a name.
     * - local attribute groups cannot have a name, and the ref must be set
     * </pre>
     */
    public void validate()
      throws SchemaValidityException {
        if (!isValidated()) {
            super.validate();
            // Global groups need a name. Local groups need a ref.
            if (isGlobal()) {
                if (!hasName())
                  throw new SchemaValidityException(
                    resources.msg("xml.schema.som.attrgr.toplevelname"));
            }
            else if (!hasRef()) {
                throw new SchemaValidityException(resources.msg("xml.schema.som.attrgr.localref"));
            }
        }
    }

    /**
     * Return 1
     */
    public int getTypeIndex() {
        return 1;
    }

    public String toString() {
        return new StringBuffer()
          .append("XsdAttributeGroup[super=")
          .append(super.toString())
          .append(", attributeList=")
          .append(attributeList)
          .append(", attributeGroupList=")
          .append(attributeGroupList)
          .append("]")
          .toString();
    }

    /* Mask of the allowed content names */
    public static final long MASK_CONTENT = 15L;
}
