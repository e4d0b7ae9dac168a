package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * SOM class representing a Complex Type.
 * <p>
 * Wraps an actual schema &lt;xsd:complexType&gt; element.
 * Provides access to
 * <ul>
 * <li>information specific to complex types:
 * 		block, mixed, abstract</li>
 * <li>content model (complex or simple)</li>
 * <li>implied content models</li>
 * </ul>
 * to fully describe a complex type.
 *
 */
public class XsdComplexType 
	extends XsdSchemaType 
	implements Capabilities.SimpleContentCapable, Capabilities.ComplexContentCapable, 
		Capabilities.AbstractCapable, Capabilities.BlockCapable, 
		Capabilities.MixedCapable,
		Capabilities.AnyAttributeCapable, Capabilities.AttributeListCapable, Capabilities.AttributeGroupListCapable,
		Capabilities.GroupCapable, Capabilities.ModelGroupCapable 
{
	/**
	 * Exactly one of contentModel and impliedContent is expected to be non-null: an explicit
	 * simple or complex content model, or else the implied derivation.
	 */
	private ContentModel contentModel;
	private XsdComplexDerivation impliedContent;
	/**
	 * Null means the attribute was never specified, which hasMixed and hasAbstract report
	 * separately from the value; isMixed and isAbstract read null as false.
	 */
	private Boolean isMixed;
	private Boolean isAbstract;
	/**
	 * The value -1 means no block attribute was given, and getBlockMask then falls back to the
	 * owning schema's block mask.
	 */
	private long blockMask;

	public static final long MASK_CONTENT = 32527L;
	public static final long MASK_COMPLEXCONTENT = 196616L;
	public static final long CONTENT_SIMPLECONTENT = 196616L;
	public static final long CONTENT_EXTENSION_SIMPLECONTENT = 15L;
	public static final long CONTENT_EXTENSION_COMPLEXCONTENT = 70364449225739L;
	public static final long CONTENT_RESTRICTION_SIMPLETYPE = 70364449210392L;
	public static final long CONTENT_RESTRICTION_SIMPLECONTENT = 70364449210399L;
	public static final long CONTENT_RESTRICTION_COMPLEXCONTENT = 15375L;
	
	/**
	 * Creates a global or local complex type.
	 * 
	 * @param schema owning schema 
	 * @param parent parent SOM object 
	 * @exception SchemaValidityException if creation is invalid
	 */
	protected XsdComplexType(Schema schema, SchemaDeclBase parent)
		throws SchemaValidityException
	{
		this(schema, parent, null);
	}

	/**
	 * Creates a global or local complex type.
	 * 
	 * @param schema owning schema 
	 * @param parent parent SOM object 
	 * @param name name of element
	 * @exception SchemaValidityException if creation is invalid
	 */
	protected XsdComplexType(Schema schema, SchemaDeclBase parent, String name)
		throws SchemaValidityException
	{
		super(schema, parent);
		this.blockMask = -1;
		setFinalAllMask(SchemaConstants.MASK_FINAL_COMPLEXTYPE_ALL);
		// setName calls isGlobal, so it must run after the super constructor has recorded the
		// parent; a local type given a non-empty name fails here.
		setName(name);
		// The implied content is created last, so the attribute, group and model group methods
		// have something to delegate to even before any content is defined.
		createImpliedContent();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setName(String name)
		throws SchemaValidityException
	{
		// Only global types may carry a name; a local type accepts a null or empty name.
		if (!isGlobal() && !StringUtils.isNullOrEmpty(name, false)) {
			throw new SchemaValidityException(new ResourceKey("xml.schema.som.complextype.namelocal"), 
				new Object[] {SchemaUtils.getTargetNS(this), name}, new BasicLocation(getLocation()));
		}
		super.setName(name);
	}

	/**
	 * Gets whether this complex type has simple content.
	 * 
	 * @return true if simple content, false otherwise (complex)
	 */
	public boolean hasSimpleContent()
	{
		return (contentModel != null && contentModel instanceof XsdSimpleContent);
	}
	
	/**
	 * Gets whether this complex type has a complex content model.
	 * 
	 * @return true if complex content, false otherwise (simple)
	 */
	public boolean hasComplexContent()
	{
		return (contentModel != null && contentModel instanceof XsdComplexContent);
	}
	
	/**
	 * Gets whether text is allowed between child elements.
	 * 
	 * @return true if mixed, false otherwise
	 */
	public boolean isMixed()
	{
		return (isMixed == null ? false : isMixed.booleanValue());
	}
	
	/**
	 * Sets whether text is allowed between child elements.
	 * 
	 * @param isMixed true if mixed, false otherwise
	 */
	public void setMixed(boolean isMixed)
	{
		this.isMixed = (isMixed ? Boolean.TRUE : Boolean.FALSE);
		// Any change to a flag clears the validated state, so the next validate call checks the
		// type again.
		setValidated(false);
	}
	
	/**
	 * Gets whether the mixed flag has been set.
	 * 
	 * @return true if set, false otherwise
	 */
	public boolean hasMixed()
	{
		return (isMixed != null);
	}
	
	/**
	 * Gets whether this local or global complex type
	 * is marked as abstract - that it cannot be used
	 * to validate element instance content.
	 * 
	 * @return true if abstract, false if schema instance validation allowed
	 */
	public boolean isAbstract()
	{
		return (isAbstract == null ? false : isAbstract.booleanValue());
	}
	
	/**
	 * Marks this global complex type as abstract -
	 * it cannot be used to validate element instance content.
	 * 
	 * @param isAbstract true if abstract, false otherwise
	 * @exception SchemaValidityException if complex type is not global
	 */
	public void setAbstract(boolean isAbstract)
		throws SchemaValidityException
	{
		// Only global types may be abstract; a local type is rejected before the flag changes.
		if (!isGlobal()) {
			throw new SchemaValidityException(new ResourceKey("xml.schema.som.complextype.abstractlocal"), 
				new Object[] {SchemaUtils.getTargetNS(this), String.valueOf(isAbstract)}, new BasicLocation(getLocation()));
		}
		this.isAbstract = (isAbstract ? Boolean.TRUE : Boolean.FALSE);
		setValidated(false);
	}

	/**
	 * Removes the abstract flag.
	 */
	public void removeAbstract()
		throws SchemaValidityException
	{
		isAbstract = null;
		setValidated(false);
	}

	/**
	 * Gets whether the abstract flag has been set.
	 * 
	 * @return true if set, false otherwise
	 */
	public boolean hasAbstract()
	{
		return (isAbstract != null);
	}
	
	/**
	 * Sets the block mask for this global complex type
	 * from a comma separated list of derivation tags to block.
	 * A null list resets the block mask.
	 * 
	 * @param list list of derivation tags to block
	 * @exception SchemaValidityException if complex type is local, or mask is invalid
	 */
	public void setBlockList(String list)
		throws SchemaValidityException
	{
		// A null list resets the mask to the unset value, and this is allowed for local types too;
		// only a non-null list is checked for isGlobal.
		if (list == null) {
			blockMask = -1;
		}
		else {
			if (!isGlobal()) {
				throw new SchemaValidityException(new ResourceKey("xml.schema.som.complextype.blocklocal"), 
					new Object[] {SchemaUtils.getTargetNS(this), list}, new BasicLocation(getLocation()));
			}
			try {
				// A list with an unknown tag makes the parser throw; the error is rethrown with
				// this type's namespace and location, and the parser's message is kept as an
				// argument.
				blockMask = SchemaUtils.getTagMaskFromList(list, SchemaConstants.MASK_BLOCK_ALL);
			}
			catch (SchemaValidityException e) {
				throw new SchemaValidityException(new ResourceKey("xml.schema.som.complextype.invalidblock"), 
					new Object[] {SchemaUtils.getTargetNS(this), list, e.getMessage()}, new BasicLocation(getLocation()));
			}
		}
		setValidated(false);
	}
	
	/**
	 * Gets the derivation mask defined for this complex type,
	 * or the owning schema's block mask if none is set.
	 * 
	 * @return bitmask of tags to block
	 */
	public long getBlockMask()
	{
		// An unset block mask falls back to the schema-wide value.
		return (blockMask == -1 ? getOwningSchema().getBlockMask() : blockMask);
	}

	/**
	 * Gets the derivation mask defined for this complex type
	 * as a comma separated list of tags.
	 * 
	 * @return comma separated list of tags to block
	 */
	public String getBlockList()
	{
		// An unset mask is listed as mask 0, not the schema default, so the list shows only what
		// this type sets itself.
		return SchemaUtils.getListFromTagMask((blockMask == -1 ? 0 : blockMask), SchemaConstants.MASK_BLOCK_ALL);
	}
	
	/**
	 * Gets whether the block flag has been set.
	 * 
	 * @return true if set, false otherwise
	 */
	public boolean hasBlock()
	{
		return (blockMask != -1);
	}

	/**
	 * Creates the implicit complex content model
	 * used to describe the content of a complex type that has
	 * no explicit simple or complex content model.
	 * 
	 * @exception SchemaValidityException if content model creation is invalid
	 */
	void createImpliedContent()
		throws SchemaValidityException
	{
		// The complex content wrapper and the derivation point at each other; the derivation is
		// linked into the wrapper below.
		XsdComplexContent content = new XsdComplexContent(getOwningSchema(), this);
		impliedContent = new XsdComplexDerivation(getOwningSchema(), content, false) {
			// Reports the owning complex type's location and tag name; the base type is anyType
			public String getLocation()
			{
				return XsdComplexType.this.getLocation();
			}
			public String getTagName()
			{
				return XsdComplexType.this.getTagName();
			}
			public XsdSchemaType getBaseType()
			{
				return getOwningSchema().getType(SchemaConstants.TYPE_ANYTYPE);
			}
		};
		content.setDerivation(impliedContent);
	}
	
	/**
	 * Gets the implicit derived complex content model.
	 * 
	 * @return derived complex content model object, or null if
	 * 		this complex type has an explicit simple or complex content model.
	 */
	public XsdComplexDerivation getImpliedContent()
	{
		XsdComplexDerivation result = null;
		// The implied content is hidden while an explicit content model exists.
		if (contentModel == null) {
			result = impliedContent;
		}
		return result;
	}
	
	/**
	 * Gets the content model for this complex type,
	 * either a <code>XsdSimpleContent</code> or
	 * a <code>XsdComplexContent</code>.
	 * <p>
	 * Returns null if no explicit content model is defined;
	 * the content is then described by the implied content model.
	 * 
	 * @return content model, or null if none defined
	 */
	public ContentModel getContentModel()
	{
		return contentModel;
	}	
	
	/**
	 * Sets the content model for this complex type
	 * to be either simple or complex.
	 * <p>
	 * If null, the content model is deleted.
	 * 
	 * @param contentModel content model, or null
	 * @exception SchemaValidityException if content model cannot be set
	 */
	public void setContentModel(ContentModel contentModel)
		throws SchemaValidityException
	{
		// removeContentModel always leaves a fresh, empty implied content, so any attributes or
		// groups set through this type are dropped, even when the argument is null.
		removeContentModel();
		if (contentModel == null) {
			return;
		}
		// The check runs after the removal, so a rejected model leaves the type with an empty
		// implied content and no explicit model.
		checkContentAllowed(contentModel.getTypeIndex());
			
		// Once an explicit model is set, the implied derivation is detached and dropped, keeping
		// only one of the two fields non-null.
		if (impliedContent != null) {
			impliedContent.setParent(null);
			impliedContent = null;
		}
		this.contentModel = contentModel;
		this.contentModel.setParent(this);
	}
	/**
	 * Removes the simple or complex content model
	 * and replaces it with an implicit derived type.
	 * 
	 * @exception SchemaValidityException
	 */
	public void removeContentModel()
		throws SchemaValidityException
	{
		// Whichever of the two fields is set gets detached; both branches end with a new implied
		// content.
		if (contentModel != null) {
			contentModel.setParent(null);
			contentModel = null;
		}
		else {
			impliedContent.setParent(null);
			impliedContent = null;
		}
		createImpliedContent();
	}
	
	/**
	 * Gets whether this complex type has an explicit
	 * simple or complex content model.
	 * 
	 * @return true if set, false otherwise
	 */
	public boolean hasContentModel()
	{
		return (contentModel != null);
	}
	
	/**
	 * Creates a simple content model for this complex type 
	 * to which character data can be added.
	 * 
	 * @return content model
	 * @exception SchemaValidityException if not allowed to be added
	 */
	public XsdSimpleContent createSimpleContent()
		throws SchemaValidityException
	{
		// checkContentAllowed takes the same kind of type index that content objects return from
		// getTypeIndex, as setContentModel shows.
		checkContentAllowed(14);
		contentModel = new XsdSimpleContent(getOwningSchema(), this);
		impliedContent = null;
		return (XsdSimpleContent)contentModel;
	}
	
	/**
	 * Creates a complex content model for this complex type
	 * to which element content can be added.
	 * 
	 * @return content model
	 * @exception SchemaValidityException if not allowed to be added
	 */
	public XsdComplexContent createComplexContent()
		throws SchemaValidityException
	{
		checkContentAllowed(8);
		contentModel = new XsdComplexContent(getOwningSchema(), this);
		impliedContent = null;
		return (XsdComplexContent)contentModel;
	}
	
	/**
	 * Creates an <code>XsdAnyAttribute</code>,
	 * but does not add it to the complex type.
	 * 
	 * @return attribute
	 * @exception SchemaValidityException if attribute list cannot be changed
	 * @see #setAnyAttribute
	 */
	public XsdAnyAttribute createAnyAttribute()
		throws SchemaValidityException
	{
		checkContentAllowed(2);
		XsdAnyAttribute result = impliedContent.createAnyAttribute();
		// The created object is parented to this complex type, not to the implied derivation, even
		// though it has not been added yet.
		result.setParent(this);
		return result;
	}
	
	/**
	 * Sets an <code>XsdAnyAttribute</code> for this
	 * complex type.
	 * 
	 * @param anyAttribute any attribute, or null to remove it
	 * @exception SchemaValidityException if attribute cannot be added
	 */
	public void setAnyAttribute(XsdAnyAttribute anyAttribute)
		throws SchemaValidityException
	{
		// Any existing any attribute is removed first; a null argument only removes it.
		removeAnyAttribute();
		if (anyAttribute != null) {
			checkContentAllowed(2);
			impliedContent.setAnyAttribute(anyAttribute);
			if (anyAttribute != null) {
				anyAttribute.setParent(this);
			}
		}
	}
	
	/**
	 * Gets the any attribute set for this complex type.
	 * 
	 * @return any attribute, or null if none
	 */
	public XsdAnyAttribute getAnyAttribute()
	{
		// While an explicit content model exists, the delegating getters report nothing: null,
		// false or an empty list.
		return (hasContentModel() ? null : impliedContent.getAnyAttribute());
	}

	/**
	 * Gets whether an any attribute is defined for 
	 * this complex type.
	 * 
	 * @return true if defined, false otherwise
	 */
	public boolean hasAnyAttribute()
	{
		return (hasContentModel() ? false : impliedContent.hasAnyAttribute());
	}

	/**
	 * Removes this complex type's existing any attribute.
	 * 
	 * @exception SchemaValidityException
	 */
	public void removeAnyAttribute()
		throws SchemaValidityException
	{
		if (impliedContent != null) {
			impliedContent.removeAnyAttribute();
		}
	}

	/**
	 * Adds an attribute to the end of the attribute list.
	 * 
	 * @param attribute 
	 * @see #addAttribute(XsdAttribute, int)
	 * @exception SchemaValidityException if attribute cannot be added
	 */
	public void addAttribute(XsdAttribute attribute)
		throws SchemaValidityException
	{
		// Integer.MAX_VALUE as the index appends to the end of the list.
		addAttribute(attribute, Integer.MAX_VALUE);
	}

	/**
	 * Adds an attribute to the specified position in the attribute list.
	 * 
	 * @param attribute the attribute
	 * @see #addAttribute(XsdAttribute)
	 * @exception SchemaValidityException if attribute cannot be added
	 */
	public void addAttribute(XsdAttribute attribute, int index)
		throws SchemaValidityException
	{
		checkContentAllowed(0);
		impliedContent.addAttribute(attribute, index);
		// After the derivation stores the attribute, its parent is set back to this complex type.
		attribute.setParent(this);
	}

	/**
	 * Creates an <code>XsdAttribute</code>,
	 * but does not add it to the complex type.
	 * <p>
	 * To add the attribute, call <code>addAttribute</code>.
	 * 
	 * @param name name of attribute
	 * @return attribute
	 * @exception SchemaValidityException if attribute list cannot be changed
	 * @see #addAttribute(XsdAttribute)
	 */
	public XsdAttribute createAttribute(String name)
		throws SchemaValidityException
	{
		checkContentAllowed(0);
		XsdAttribute result = impliedContent.createAttribute(name);
		result.setParent(this);
		return result;
	}

	/**
	 * Gets the list of attributes associated with this complex type.
	 * 
	 * @return list of attributes, or an empty list if there is an explicit content model
	 */
	public java.util.List getAttributeList()
	{
		// Collections.EMPTY_LIST is immutable, so callers must not add to the list returned in the
		// explicit-model case.
		return (hasContentModel() ? Collections.EMPTY_LIST : impliedContent.getAttributeList());
	}
	
	/**
	 * Removes an attribute from this complex type.
	 * 
	 * @param attribute
	 * @exception SchemaValidityException
	 */
	public void removeAttribute(XsdAttribute attribute)
		throws SchemaValidityException
	{
		if (impliedContent != null) {
			impliedContent.removeAttribute(attribute);
		}
	}

	/**
	 * Adds an attribute group reference to the end of the attribute group
	 * reference list.
	 * 
	 * @param group 
	 * @see #addAttributeGroup(XsdAttributeGroup, int)
	 * @exception SchemaValidityException if attribute cannot be added
	 */
	public void addAttributeGroup(XsdAttributeGroup group)
		throws SchemaValidityException
	{
		addAttributeGroup(group, Integer.MAX_VALUE);
	}

	/**
	 * Adds an attribute group reference to the specified position
	 * in the attribute group reference list.
	 * 
	 * @param group
	 * @param index 
	 * @see #addAttributeGroup(XsdAttributeGroup)
	 * @exception SchemaValidityException if attribute cannot be added
	 */
	public void addAttributeGroup(XsdAttributeGroup group, int index)
		throws SchemaValidityException
	{
		checkContentAllowed(1);
		impliedContent.addAttributeGroup(group, index);
		group.setParent(this);
	}
	
	/**
	 * Creates an <code>XsdAttributeGroup</code>,
	 * but does not add it to the complex type.
	 * <p>
	 * To add the attribute group, call <code>addAttributeGroup</code>.
	 * 
	 * @param ref unexpanded name of global group reference
	 * @return attribute group
	 * @exception SchemaValidityException if attribute group cannot be added
	 * @see #addAttributeGroup(XsdAttributeGroup)
	 */
	public XsdAttributeGroup createAttributeGroup(String ref)
		throws SchemaValidityException
	{
		checkContentAllowed(1);
		XsdAttributeGroup result = impliedContent.createAttributeGroup(ref);
		result.setParent(this);
		return result;
	}

	/**
	 * Gets the list of attribute group references associated with this complex type.
	 * 
	 * @return list of attribute groups, or an empty list if there is an explicit content model
	 */
	public java.util.List getAttributeGroupList()
	{
		return (hasContentModel() ? Collections.EMPTY_LIST : impliedContent.getAttributeGroupList());
	}

	/**
	 * Removes an attribute group reference from the attribute group list.
	 * 
	 * @param group the attribute group
	 * @exception SchemaValidityException
	 */
	public void removeAttributeGroup(XsdAttributeGroup group)
		throws SchemaValidityException
	{
		if (impliedContent != null) {
			impliedContent.removeAttributeGroup(group);
		}
	}

	/**
	 * Sets the <code>XsdModelGroup</code> of ordered elements
	 * used to derive this complex type.
	 * 
	 * @param modelGroup sequence, choice, or all
	 * @exception SchemaValidityException if model group cannot be added
	 */
	public void setModelGroup(XsdModelGroup modelGroup)
		throws SchemaValidityException
	{
		// The current model group is removed before the new one is checked, so a rejected group
		// leaves none in place.
		removeModelGroup();
		checkContentAllowed(modelGroup.getTypeIndex());
		impliedContent.setModelGroup(modelGroup);
		modelGroup.setParent(this);
	}
	
	/**
	 * Creates an implicit <code>XsdModelGroup</code> to be
	 * used as the content model for an element,
	 * choice, or sequence group.
	 * <p>
	 * To add the model group, call <code>setModelGroup</code>.
	 * 
	 * @param modelGroupType type of model group (element, choice, sequence)
	 * @return model group
	 * @exception SchemaValidityException if attribute list cannot be changed
	 * @see #setModelGroup(XsdModelGroup)
	 */
	public XsdModelGroup createModelGroup(int modelGroupType)
		throws SchemaValidityException
	{
		checkContentAllowed(modelGroupType);
		XsdModelGroup result = impliedContent.createModelGroup(modelGroupType);
		result.setParent(this);
		return result;
	}

	/**
	 * Gets the <code>XsdModelGroup</code> of ordered elements
	 * used to derive this complex type.
	 *
	 * @return modelGroup sequence, choice, or all, or null if none
	 */
	public XsdModelGroup getModelGroup()
	{
		return (hasContentModel() ? null : impliedContent.getModelGroup());
	}
	
	/**
	 * Gets whether this complex type has an XsdModelGroup content model.
	 * 
	 * @return true if has model group, false otherwise
	 */
	public boolean hasModelGroup()
	{
		return (hasContentModel() ? false : impliedContent.hasModelGroup());
	}
	
	/**
	 * Removes the <code>XsdModelGroup</code> of ordered elements
	 * used to derive this complex type.
	 *
	 * @exception SchemaValidityException
	 */
	public void removeModelGroup()
		throws SchemaValidityException
	{
		if (impliedContent != null) {
			impliedContent.removeModelGroup();
			// Removing a model group clears the validated state, but only when an implied content
			// exists.
			setValidated(false);
		}
	}

	/**
	 * Creates an implicit group reference for attaching to
	 * this complex type's implied content model.
	 * <p>
	 * To add the group, call <code>setGroup</code>.
	 * 
	 * @param ref unresolved name of the group model reference
	 * @return model group reference
	 * @exception SchemaValidityException if model group cannot be added to content list
	 */
	public XsdGroup createGroup(String ref)
		throws SchemaValidityException
	{
		checkContentAllowed(10);
		XsdGroup result = impliedContent.createGroup(ref);
		result.setParent(this);
		return result;
	}

	/**
	 * Sets the <code>XsdGroup</code> reference
	 * used to derive this complex type.
	 * 
	 * @param group
	 * @exception SchemaValidityException if group cannot be added
	 */
	public void setGroup(XsdGroup group)
		throws SchemaValidityException
	{
		removeGroup();
		checkContentAllowed(group.getTypeIndex());
		impliedContent.setGroup(group);
		group.setParent(this);
	}
	
	/**
	 * Gets the <code>XsdGroup</code> of ordered elements
	 * used to derive this complex type.
	 *
	 * @return group sequence, choice, or all, or null if none
	 * @exception SchemaValidityException
	 */
	public XsdGroup getGroup()
		throws SchemaValidityException
	{
		return (hasContentModel() ? null : impliedContent.getGroup());
	}
	
	/**
	 * Removes the <code>XsdGroup</code> of model groups
	 * used to derive this complex type.
	 *
	 * @exception SchemaValidityException
	 */
	public void removeGroup()
		throws SchemaValidityException
	{
		if (impliedContent != null) {
			impliedContent.removeGroup();
		}
	}
	
	/**
	 * Gets whether this complex type has a group reference content model.
	 * 
	 * @return true if has group reference, false otherwise
	 */
	public boolean hasGroup()
	{
		return (hasContentModel() ? false : impliedContent.hasGroup());
	}
	
	/**
	 * {@inheritDoc}
	 */
	public long getAttributesAllowMask(boolean isRefElement)
	{
		long result = super.getAttributesAllowMask(isRefElement);
		// The mixed bit applies to every complex type; the abstract, block and final bits are
		// considered only for global types, matching the checks in setAbstract and setBlockList.
		result = SchemaUtils.setMaskBit(result, isRefElement, hasMixed(), 16);
		boolean isGlobal = isGlobal();
		if (isGlobal) {
			result = SchemaUtils.setMaskBit(result, isRefElement, hasAbstract(), 1);
			result = SchemaUtils.setMaskBit(result, isRefElement, hasBlock(), 4);
			result = SchemaUtils.setMaskBit(result, isRefElement, hasFinal(), 8);
		}
		else {
			// For a local type, this bit is always cleared from the mask inherited from the
			// superclass.
			result = (result & ~0x20000L);
		}
		return result;
	}

	/** 
	 * {@inheritDoc}
	 */
	public long getContentAllowMask(boolean isRefElement)
	{
		long result = 8L;
		boolean hasContent = hasContentModel();
		long impliedContentMask = 0;
		if (!hasContent) {
			// Without an explicit model, the implied derivation's own content mask decides the
			// result: when it is empty, its allow mask is merged with the defaults here; otherwise
			// its allow mask replaces them.
			impliedContentMask = impliedContent.getContentMask();
			long impliedAllowMask = impliedContent.getContentAllowMask(isRefElement);
			if (impliedContentMask == 0) {
				result |= (0x4100L | impliedAllowMask);
			}
			else {
				result = impliedAllowMask;
				if (hasAnnotation()) {
					result = result & ~8L;
				}
			}
		}
		// An annotation, or a reference element with any content, always clears the starting bit.
		if (hasAnnotation() || (isRefElement && (hasContent || impliedContentMask != 0))) {
			result = (result & ~8L);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getTypeIndex()
	{
		return SchemaConstants.INDEX_COMPLEXTYPE;
	}

	/**
	 * {@inheritDoc}
	 */
	public void validate()
		throws SchemaValidityException
	{
		// Already validated types are skipped; annotations are checked before the active content
		// model.
		if (!isValidated()) {
			SchemaUtils.validateList(getAnnotationList());
			if (hasContentModel()) {
				contentModel.validate();
			}
			else {
				impliedContent.validate();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	void nameChanged(int typeId, QName oldName, QName newName)
		throws SchemaValidityException
	{
		// Both fields are checked because only one of them is set at a time.
		if (contentModel != null) {
			contentModel.nameChanged(typeId, oldName, newName);
		}
		if (impliedContent != null) {
			impliedContent.nameChanged(typeId, oldName, newName);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void targetNamespaceChanged(String oldNamespace, String newNamespace)
	{
		changeTargetNamespace(contentModel, oldNamespace, newNamespace);
		changeTargetNamespace(impliedContent, oldNamespace, newNamespace);
	}

	/**
	 * {@inheritDoc}
	 */
	protected List getPeerList()
	{
		SchemaDeclBase parent = getParent();
		// Only a type whose parent is the schema has peers in the schema's type list; for a local
		// type this returns null.
		if (parent instanceof Schema) {
			return ((Schema)parent).getTypeList();
		}
		return null;
	}

	/**
	 * Processes this <code>XsdComplexType</code>
	 * using the supplied visitor.
	 * 
	 * @param visitor the visitor to use to process this complexType
	 * @exception SchemaValidityException
	 */
	public void accept(XsdVisitor visitor)
		throws SchemaValidityException
	{
		visitor.visitXsdComplexType(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String toString()
	{
		return (new StringBuffer())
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
