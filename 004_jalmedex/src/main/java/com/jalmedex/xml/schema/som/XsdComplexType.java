package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.Collections;
import java.util.List;

/**
 * A complex type schema object.  It is either a declaration has-a content model
 * where the content model is simple content or complex content.
 * <p/>
 * <em>Attribute Methods</em><br>
 * <dl>
 * <dt><b>Attributes<sup>1</sup>:</b></dt><dd>createAttribute, getAttributeList, removeAttribute</dd>
 * <dt><b>Attribute groups<sup>1</sup>:</b></dt><dd>createAttributeGroup, getAttributeGroupList, removeAttributeGroup</dd>
 * <dt><b>Any attribute<sup>1</sup>:</b></dt><dd>createAnyAttribute, getAnyAttribute, hasAnyAttribute, removeAnyAttribute</dd>
 * </dl>
 * <sup>1</sup>Should not be used in an XsdComplexType with a contentModel.
 * <p>
 * <em>Group Methods</em><br>
 * <dl>
 * <dt><b>Group<sup>1</sup>:</b></dt><dd>createGroup, getGroup, hasGroup, removeGroup</dd>
 * <dt><b>Model Group<sup>1</sup>:</b></dt><dd>createModelGroup, getModelGroup, hasModelGroup, removeModelGroup</dd>
 * </dl>
 * <sup>1</sup>Should not be used in an XsdComplexType with a contentModel.<br>
 * <p>
 * <em>Content Model Methods</em><br>
 * <dl>
 * <dt><b>Complex content:</b></dt><dd>createComplexContent</dd>
 * <dt><b>Simple content:</b></dt><dd>createSimpleContent</dd>
 * </dl>
 */
public class XsdComplexType extends XsdSchemaType
    implements Capabilities.SimpleContentCapable, Capabilities.ComplexContentCapable,
               Capabilities.AbstractCapable, Capabilities.BlockCapable, Capabilities.MixedCapable,
               Capabilities.AnyAttributeCapable, Capabilities.AttributeListCapable,
               Capabilities.AttributeGroupListCapable, Capabilities.GroupCapable,
               Capabilities.ModelGroupCapable
{
    /**
     * At most one of contentModel and impliedContent is non-null. The attribute, group and
     * any-attribute methods all work through impliedContent, so they only have an effect while no
     * explicit content model is assigned.
     */
    private ContentModel         contentModel;
    private XsdComplexDerivation impliedContent;
    /**
     * Boolean rather than boolean, so null can record "never set". The is* getters then read
     * false, while the has* methods can tell that apart from an explicit false.
     */
    private Boolean              isMixed;
    private Boolean              isAbstract;
    /**
     * -1 means "block not set". It makes getBlockMask fall back to the owning schema, getBlockList
     * print nothing and hasBlock return false.
     */
    private long                 blockMask = (long)-1;

    /** content mask */
    public static final long MASK_CONTENT = 32527L;

    /** complex content mask */
    public static final long MASK_COMPLEXCONTENT = 196616L;

    /** simple content mask if contentModel==null */
    public static final long CONTENT_SIMPLECONTENT = 196616L;
    /** simple content mask if contentModel==extension and content mode==simple content */
    public static final long CONTENT_EXTENSION_SIMPLECONTENT = 15L;
    /** complex content mask if contentModel==extension and content mode==complex content */
    public static final long CONTENT_EXTENSION_COMPLEXCONTENT = 70364449225739L;
    /** simple content mask if contentModel==restriction and content mode==simple content */
    public static final long CONTENT_RESTRICTION_SIMPLETYPE = 70364449210392L;
    /** simple content mask if contentModel==restriction and content mode==simple content */
    public static final long CONTENT_RESTRICTION_SIMPLECONTENT = 70364449210399L;
    /** complex content mask if contentModel==restriction and content mode==complex content */
    public static final long CONTENT_RESTRICTION_COMPLEXCONTENT = 15375L;

    /**
     * Instantiate a anonymous complex type.
     *
     * @param schema The schema which manages this component.
     * @param parent The parent component to which this component belongs.
     */
    protected XsdComplexType(Schema schema, SchemaDeclBase parent)
        throws SchemaValidityException
    {
        this( schema, parent, null );
    }

    /**
     * Instantiate a named complex type.
     *
     * @param schema The schema which manages this component.
     * @param parent The parent component to which this component belongs.
     * @param name   The name of the component.
     */
    protected XsdComplexType(Schema schema, SchemaDeclBase parent, String name)
        throws SchemaValidityException
    {
        super( schema, parent );
        // The final mask is set before the name, so it is in place when setName and
        // implied-content creation run.
        setFinalAllMask( 196608L );
        setName( name );
        // This must run after super(), because it needs the owning schema. Until it runs,
        // impliedContent is null, and every delegating method would dereference it.
        createImpliedContent();
    }

    /**
     * Set the name of the component.  Only global (direct children of the
     * Schema) types can have names.
     *
     * @param name The name.
     * @throws SchemaValidityException if the name is set on a component parented by another component.
     */
    public void setName( String name ) throws SchemaValidityException
    {
        // Only a non-empty name is rejected on a local type. Null or "" passes, which is what the
        // anonymous constructor relies on.
        if (getParent() != getOwningSchema() && name!=null && !"".equals(name)) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.ct.namelocal"));
        }
        super.setName( name );
    }

    /**
     * @return True if the complex type has simple content.
     */
    public boolean hasSimpleContent()
    {
        // The null check is only a guard; instanceof alone is already false for null. A type with
        // no explicit model reports neither simple nor complex content.
        return contentModel!=null && contentModel instanceof XsdSimpleContent;
    }

    /**
     * @return True if the complex type has complex content.
     */
    public boolean hasComplexContent()
    {
        return contentModel!=null && contentModel instanceof XsdComplexContent;
    }

    /**
     * mixed is a member of complexType and complexContent.
     *
     * @return true if this schema type is mixed.
     */
    public boolean isMixed()
    {
        return isMixed==null? false: isMixed.booleanValue();
    }

    /**
     * Set the mixed flag.
     *
     * @param isMixed  true if this schema type is mixed.
     */
    public void setMixed( boolean isMixed )
    {
        this.isMixed = isMixed? Boolean.TRUE: Boolean.FALSE;
        setValidated( false );
    }

    /**
     * Checks if true, or false were explicitly set (for clients who need to know!)
     * @return Returns true if Mixed was explicitly set.
     */
    public boolean hasMixed()
    {
        return isMixed != null;
    }

    /**
     * abstract is a member of complexType
     *
     * @return true if this schema type is abstract.
     */
    public boolean isAbstract()
    {
        return isAbstract==null? false: isAbstract.booleanValue();
    }

    /**
     * Set the abstract flag.
     *
     * @param isAbstract true if this schema type is abstract.
     * @throws SchemaValidityException if this type is not global.
     */
    public void setAbstract( boolean isAbstract ) throws SchemaValidityException
    {
        // Any explicit value is rejected on a local type, even false, so a local type never
        // reports hasAbstract.
        if (getParent() != getOwningSchema()) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.ct.abstractlocal"));
        }
        this.isAbstract = isAbstract? Boolean.TRUE: Boolean.FALSE;
        setValidated( false );
    }

    /**
     * Checks if true, or false were explicitly set (for clients who need to know!)
     * @return Returns true if Abstract was explicitly set.
     */
    public boolean hasAbstract()
    {
        return isAbstract != null;
    }

    /**
     * Set the list of types that can't change this component.  This can only be set on
     * a global type definition.  It can contain #all, extension or restriction. The
     * String passed is in schema format: {extension|restriction}+, #all, orEmpty
     *<pre>localBlock::= {extension|restriction}+
     *       block::= #all or (+ : {extension|restriction})</pre>
     *
     * @param items A space delimited String made of the following values:
     *               (extension|restriction)+ or #all. If the string is empty then no
     *               values are allowed, if the string is null the default list is used.
     * @throws SchemaValidityException If the list is set on a type that is not global.
     */
    public void setBlockList( String items ) throws SchemaValidityException
    {
        // Null is tested first, so resetting to the default never throws, even on a local type.
        if (items == null)
        {
            // Back to the unset sentinel; getBlockMask will again defer to the schema.
            blockMask = (long)-1;
        }
        else if (isGlobal())
        {
            blockMask = SchemaUtils.getTagMaskFromList( items, -9223372036854579200L );
        }
        else
        {
            throw new SchemaValidityException(resources.msg("xml.schema.som.ct.blocklocal"));
        }
        setValidated( false );
    }

    /**
     * Return the bitmask corresponding to the block list:  #all, extension, restriction.
     *
     * @return The block mask, or the owning schema's block mask if none was set.
     */
    public long getBlockMask()
    {
        return blockMask==(long)-1? getOwningSchema().getBlockMask(): blockMask;
    }

    /**
     * Convert the bitmask to a string for schema output.
     *
     * @return A string made of the space delimited values:
     *          (extension | restriction)+ or '#all' or an empty string if the mask is 0.
     */
    public String getBlockList()
    {
        // An unset block maps to mask 0, so the schema-level default is inherited without being
        // written out as this type's own list.
        return SchemaUtils.getListFromTagMask(
                        (blockMask==(long)-1)? 0: blockMask,
                        -9223372036854579200L );
    }

    /**
     * Checks if block was explicitly set (for clients who need to know!)
     * @return Returns true if Block was explicitly set.
     */
    public boolean hasBlock()
    {
        return blockMask != (long)-1;
    }

    /**
     * Replace the implied content with a fresh complex content restriction.
     */
    void createImpliedContent() throws SchemaValidityException
    {
        // The wrapping complex content is used only to build the restriction and is not kept.
        // Calling this again discards any attributes and groups held by the previous implied
        // content.
        XsdComplexContent content = new XsdComplexContent( getOwningSchema(), this );
        impliedContent = (XsdComplexDerivation)content.createRestriction();
    }

    /**
     * Retrieve the implied content model.  This is the internal content model used when
     * there isn't an explicitly set model.
     *
     * @return The implied complex derivation.
     */
    public XsdComplexDerivation getImpliedContent()
    {
        XsdComplexDerivation result = null;
        if (contentModel==null) {
            result = impliedContent;
        }
        return result;
    }

    /**
     * Get the assigned content model.  Most likely a complex content.
     *
     * @return The explicitly set content model or null.
     */
    public ContentModel getContentModel()
    {
        return contentModel;
    }

    /**
     * Remove the explicitly assigned content model.
     *
     * @throws SchemaValidityException
     */
    public void removeContentModel() throws SchemaValidityException
    {
        if (contentModel!=null)
        {
            // Detach the old model before dropping it, so it no longer points back at this type.
            contentModel.setParent( null );
            contentModel = null;
            // The restored implied content is always empty. Attributes and groups that existed
            // before a content model was assigned do not come back.
            createImpliedContent();
        }
    }

    public boolean hasContentModel()
    {
        return contentModel!=null;
    }

    /**
     * Assign a SimpleContent instance to the type.
     *
     * @return The newly assigned SimpleContent.
     * @throws SchemaValidityException if simple content is not allowed.
     */
    public XsdSimpleContent createSimpleContent()
        throws SchemaValidityException
    {
        // The check runs before any state changes, so a rejected call leaves the type as it was.
        checkContentAllowed( 14 );
        contentModel = new XsdSimpleContent( getOwningSchema(), this );
        // Assigning an explicit model throws away everything added through the implied content.
        // After this, attribute and group getters report empty.
        impliedContent = null;
        return (XsdSimpleContent)contentModel;
    }

    /**
     * Assign a ComplexContent instance to the type.
     *
     * @return The newly assigned ComplexContent.
     * @throws SchemaValidityException if complex content is not allowed.
     */
    public XsdComplexContent createComplexContent()
        throws SchemaValidityException
    {
        checkContentAllowed( 8 );
        contentModel = new XsdComplexContent( getOwningSchema(), this );
        impliedContent = null;
        return (XsdComplexContent)contentModel;
    }

    /**
     * Assign an any attribute instance to the complex type.
     *
     * @return The newly assigned AnyAttribute.
     * @throws SchemaValidityException If an any attribute is not allowed.
     */
    public XsdAnyAttribute createAnyAttribute()
        throws SchemaValidityException
    {
        checkContentAllowed( 2 );
        XsdAnyAttribute result = impliedContent.createAnyAttribute();
        // Stored in the implied restriction but reparented here, so the new child's parent is the
        // complex type, not the derivation.
        result.setParent( this );
        return result;
    }

    /**
     * Retrieve the explicitly assigned anyAttribute instance.
     *
     * @return The anyAttribute instance or null.
     */
    public XsdAnyAttribute getAnyAttribute()
    {
        // Tested before impliedContent is touched, because impliedContent is null whenever a
        // content model is set.
        return hasContentModel()? null: impliedContent.getAnyAttribute();
    }

    /**
     * Does this type include an anyAttribute?
     *
     * @return true if an anyAttribute was explicitly assigned.
     */
    public boolean hasAnyAttribute()
    {
        return hasContentModel()? false: impliedContent.hasAnyAttribute();
    }

    /**
     * Remove the anyAttribute from the type.
     *
     * @throws SchemaValidityException
     */
    public void removeAnyAttribute() throws SchemaValidityException
    {
        // No-op while an explicit content model is assigned.
        if (impliedContent!=null) {
            impliedContent.removeAnyAttribute();
        }
    }

    /**
     * Create a new attribute for a complex type.
     *
     * @param name The name of the new attribute.
     * @return The newly created attribute.
     * @throws SchemaValidityException If an attribute is not allowed or cannot be created.
     */
    public XsdAttribute createAttribute( String name )
        throws SchemaValidityException
    {
        checkContentAllowed( 0 );
        XsdAttribute result = impliedContent.createAttribute( name );
        result.setParent( this );
        return result;
    }

    /**
     * Provide a list of attributes used in the type.
     *
     * @return A list of attributes.
     */
    public List getAttributeList()
    {
        return hasContentModel()?
            Collections.EMPTY_LIST: impliedContent.getAttributeList();
    }

    /**
     * Remove an attribute from the type.
     *
     * @param attribute attribute to remove
     * @throws SchemaValidityException
     */
    public void removeAttribute( XsdAttribute attribute )
        throws SchemaValidityException
    {
        if (impliedContent!=null) {
            impliedContent.removeAttribute( attribute );
        }
    }

    /**
     * Create an attribute group reference for the type.
     *
     * @param name The name of the group.
     * @return The reference to the newly created attribute group.
     * @throws SchemaValidityException If an attribute group is not allowed or cannot be created.
     */
    public XsdAttributeGroup createAttributeGroup( String name )
        throws SchemaValidityException
    {
        checkContentAllowed( 1 );
        XsdAttributeGroup result = impliedContent.createAttributeGroup( name );
        result.setParent( this );
        return result;
    }

    /**
     * @return List of attribute groups.
     */
    public List getAttributeGroupList()
    {
        return hasContentModel()?
            Collections.EMPTY_LIST: impliedContent.getAttributeGroupList();
    }

    /**
     * Remove the attribute group from the type.
     *
     * @param group The attribute group.
     * @throws SchemaValidityException
     */
    public void removeAttributeGroup( XsdAttributeGroup group )
        throws SchemaValidityException
    {
        if (impliedContent!=null) {
            impliedContent.removeAttributeGroup( group );
        }
    }

    /**
     * Create a new model group for the type.
     *
     * @param groupType The type index of the model group.
     * @return The newly created model group.
     * @throws SchemaValidityException if the model group is not allowed or cannot be created.
     */
    public XsdModelGroup createModelGroup( int groupType )
        throws SchemaValidityException
    {
        // The group type number is passed as is to checkContentAllowed, which the other create
        // methods call with fixed numbers.
        checkContentAllowed( groupType );
        XsdModelGroup result = impliedContent.createModelGroup( groupType );
        result.setParent( this );
        return result;
    }

    /**
     * @return The explicitly assigned model group or null.
     */
    public XsdModelGroup getModelGroup()
    {
        return hasContentModel()? null: impliedContent.getModelGroup();
    }

    /**
     * Does the type have a model group assigned?
     *
     * @return True if a model group was explicitly assigned.
     */
    public boolean hasModelGroup()
    {
        return hasContentModel()? false: impliedContent.hasModelGroup();
    }

    /**
     * Remove the model group from the type.
     *
     * @throws SchemaValidityException
     */
    public void removeModelGroup() throws SchemaValidityException
    {
        if (impliedContent!=null) {
            impliedContent.removeModelGroup();
        }
    }

    /**
     * Create a group reference for an XsdComplexType.
     *
     * @param name The name of the group.
     * @return The newly created group.
     * @throws SchemaValidityException If a group is not allowed or cannot be created.
     */
    public XsdGroup createGroup( String name )
        throws SchemaValidityException
    {
        checkContentAllowed( 10 );
        XsdGroup result = impliedContent.createGroup( name );
        result.setParent( this );
        return result;
    }

    /**
     * @return <code>null</code> or the group assigned.
     */
    public XsdGroup getGroup()
        throws SchemaValidityException
    {
        return hasContentModel()? null: impliedContent.getGroup();
    }

    /**
     * Remove the existing Group reference.
     *
     * @throws SchemaValidityException
     */
    public void removeGroup()
        throws SchemaValidityException
    {
        if (impliedContent!=null) {
            impliedContent.removeGroup();
        }
    }

    /**
     * @return True if a group reference is assigned.
     */
    public boolean hasGroup()
    {
        return hasContentModel()? false: impliedContent.hasGroup();
    }

    /**
     * Get the allowed attributes mask for the cached values in the instance.
     *
     * @param omitSet passed on to SchemaUtils.setMaskBit for each attribute bit.
     * @return A bit mask of allowed attributes.
     */
    public long getAttributesAllowMask(boolean omitSet)
    {
        long result = super.getAttributesAllowMask(omitSet);
        // mixed may appear on any complex type; abstract, block and final are only offered on a
        // global one.
        result = SchemaUtils.setMaskBit(result,
                omitSet,
                hasMixed(),
                16);
        boolean isGlobal = isGlobal();
        if (isGlobal)
        {
            result = SchemaUtils.setMaskBit(result,
                    omitSet,
                    hasAbstract(),
                    1);
            result = SchemaUtils.setMaskBit(result,
                    omitSet,
                    hasBlock(),
                    4);
            result = SchemaUtils.setMaskBit(result,
                    omitSet,
                    hasFinal(),
                    8);
        }
        else
        {
            // Local types additionally lose bit 0x20000 of the inherited mask.
            result = result &~ 0x20000L;
        }
        return result;
    }

    /**
     * Get the allowed content mask for the cached values in the instance.
     *
     * @param applyOrder true if the content is ordered or unordered.  If a component
     *                   does not have it's content reordered, it should apply the
     *                   given order to its children.
     * @return A bit mask of requested children.
     */
    public long getContentAllowMask(boolean applyOrder)
    {
        // Example: no content model, empty implied content, no annotation, applyOrder false gives
        // 8 | 0x4100 | impliedAllowMask, that is 0x4108 plus whatever the implied content allows.
        long result = 8L;
        boolean hasContent = hasContentModel();
        long impliedContentMask = 0;
        if (!hasContent) {
            impliedContentMask = impliedContent.getContentMask();
            long impliedAllowMask = impliedContent.getContentAllowMask( applyOrder );
            // An empty implied content adds its allowed children to the extra bits. Once it holds
            // content, only its own allow mask is used.
            if (impliedContentMask==0) {
                result |= 0x4100L
                        | impliedAllowMask;
            } else {
                result = impliedAllowMask;
                if (hasAnnotation()) {
                    result &= ~8L;
                }
            }
        }
        // Bit 8 is cleared once an annotation exists, or when ordering is applied and the type
        // already has content.
        if (hasAnnotation() || (applyOrder && (hasContent || impliedContentMask!=0)) ) {
            result &= ~8L;
        }
        return result;
    }

    public int getTypeIndex()
    {
        return 5;
    }

    /**
     * Validate the complex type.
     *
     * @throws SchemaValidityException
     *
     */
    public void validate()
        throws SchemaValidityException
    {
        // Every setter here calls setValidated(false), so changing mixed, abstract or block forces
        // a re-check on the next call.
        if (!isValidated()) {
            SchemaUtils.validateList( getAnnotationList() );
            // Only the active model is validated; impliedContent is null when a content model is
            // set.
            if (hasContentModel()) {
                contentModel.validate();
            } else {
                impliedContent.validate();
            }
        }
    }

    /**
     * Return a list of component peers if the given component is a Schema
     * collection level (global) component.
     *
     * @return List of components.
     */
    protected List getPeerList()
    {
        SchemaDeclBase parent = getParent();
        // Only global types have peers, namely the schema's type list. Local types return null.
        if (parent instanceof Schema) {
            return ((Schema)parent).getTypeList();
        }
        return null;
    }

    // Object overrides ------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return new StringBuffer()
                .append("XsdComplexType[super=")
                .append(super.toString())
                .append(", contentModelt=")
                .append(contentModel)
                .append(", mixed=")
                .append(isMixed)
                .append(", abstract=")
                .append(isAbstract)
                .append(", final='")
                .append(getFinalList())
                .append("', block='")
                .append(getBlockList())
                .append("]")
                .toString();
    }

}
