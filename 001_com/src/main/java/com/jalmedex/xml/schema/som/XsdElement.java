/*
 * Models an XML Schema element declaration as a mutable component of a schema object model. Most
 * setters check co-occurrence rules when called (abstract and final only on global elements, form
 * only on local ones, nillable against fixed, ref against type) and clear the validated flag,
 * which validate sets again once references resolve. Unset values fall back to the owning schema:
 * block and final through a -1 sentinel, form through the schema default, and the type through
 * ref, named type, substitution group head and finally anyType. Identity constraints are kept in
 * one shared ordered list and in one list per kind, and rename or namespace events rewrite the
 * stored QNames and pass on to the anonymous type.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

public class XsdElement extends XsdParticle implements Capabilities.AbstractCapable,
                Capabilities.BlockCapable,
                Capabilities.DefaultCapable,
                Capabilities.FinalCapable,
                Capabilities.FixedCapable,
                Capabilities.FormCapable,
                Capabilities.NillableCapable,
                Capabilities.SubstitutionGroupCapable,
                Capabilities.ComplexTypeCapable,
                Capabilities.KeyListCapable,
                Capabilities.KeyRefListCapable,
                Capabilities.SimpleTypeCapable,
                Capabilities.TypeCapable,
                Capabilities.UniqueListCapable
{
	/**
	 * Null means the attribute was never given, which hasAbstract reports separately from an
	 * explicit false; isNillable and qualifiedForm use the same three-state pattern.
	 */
	private Boolean isAbstract;
	/**
	 * -1 marks "not set on this element"; getFinalMask then falls back to the owning schema's
	 * mask, while getFinalList reports an empty list.
	 */
	private long finalMask = -1L;
	private long blockMask = -1L;
	private Uses uses;
	private Boolean isNillable;
	private QName substitutionGroup;
	private Boolean qualifiedForm;
	/**
	 * The setters keep at most one of anonType and typeName set: an unnamed type object goes here,
	 * and a named type is kept only as its QName in typeName and looked up on each getType call.
	 */
	private XsdSchemaType anonType;
	private QName typeName;
	/**
	 * Holds keys, keyrefs and uniques together in their declared order, while the three lists
	 * below hold each kind separately and always in append order.
	 */
	private List identityOrder = new ArrayList();
	/**
	 * These start as the shared immutable empty list and are swapped for a fresh ArrayList on the
	 * first add; the add methods test for that state with ==, so they must not be given any other
	 * empty list.
	 */
	private List keyList = Collections.EMPTY_LIST;
    private List uniqueList = Collections.EMPTY_LIST;
    private List keyRefList = Collections.EMPTY_LIST;

	private static final long finalAllMask = SchemaConstants.MASK_FINAL_ELEMENT_ALL;

	/**
	 * The mask of child components allowed in the content of an xsd:element.
	 */
	public final static long MASK_CONTENT = 7340088L;

	protected XsdElement (Schema owner, SchemaDeclBase parent) {
		super(owner, parent, 1, 1);
	}

	/**
	 * Unlike the other constructor, this one names the element immediately, so it can throw if
	 * setName rejects the name.
	 */
	protected XsdElement(Schema owner, SchemaDeclBase parent, String aName) throws SchemaValidityException
	{
		super(owner, parent, 1, 1);
		setName(aName);
	}

	public boolean isAbstract() {
		return isAbstract != null && isAbstract.booleanValue();
	}

	/**
	 * Only a global element may be abstract; a local one is rejected before any state changes.
	 */
	public void setAbstract(boolean value) throws SchemaValidityException
	{
		if (!isGlobal()) {
			throw new SchemaValidityException(
				new ResourceKey(
					"xml.schema.som.element.abstractlocal"),
					new Object[] {SchemaUtils.getTargetNS(this), String.valueOf(value)},
					new BasicLocation(this.getLocation()));
		}
		isAbstract = value ? Boolean.TRUE : Boolean.FALSE;
		setValidated(false);
	}

	public void removeAbstract() throws SchemaValidityException {
		isAbstract = null;
	}

	public boolean hasAbstract() {
		return isAbstract != null;
	}

	public void setBlockList(String list) throws SchemaValidityException
	{
		// A null list brings back the sentinel so the schema-level block default applies again;
		// otherwise the tokens are turned into bits allowed by the block-all mask.
		if (list == null)
			blockMask = -1L;
		else
			blockMask = SchemaUtils.getTagMaskFromList(list, SchemaConstants.MASK_BLOCK_ALL);
		setValidated(false);
	}

	public long getBlockMask() {
		return (blockMask == -1L ? getOwningSchema().getBlockMask() : blockMask);
	}

	public String getBlockList() {
		// When unset, the list is built from 0, so it is empty even though getBlockMask returns
		// the schema default; this keeps explicit and inherited values apart.
		return SchemaUtils.getListFromTagMask(blockMask == -1L ? 0 : blockMask,
				SchemaConstants.MASK_BLOCK_ALL);
	}

	public boolean hasBlock() {
		return blockMask != -1L;
	}

	public void setFinalList(String aValue) throws SchemaValidityException
	{
		// A blank or null value clears the setting, and that is allowed on local elements too; the
		// global-only check below applies only when a value is actually given.
		if (StringUtils.isNullOrEmpty(aValue, true)) {
			finalMask = -1L;
		} else {
			if (!isGlobal()) {
				throw new SchemaValidityException(
						new ResourceKey(
								"xml.schema.som.element.finallocal"),
								new Object[] {SchemaUtils.getTargetNS(this), aValue},
								new BasicLocation(this.getLocation()));
			}
	    	try {
				finalMask = SchemaUtils.getTagMaskFromList(aValue, finalAllMask);
	    	} catch (SchemaValidityException sve) {
	    		// The parse error is replaced by one that names this element's namespace and the
	    		// rejected text, so the original exception is not passed on.
	    		throw new SchemaValidityException(
	    				new ResourceKey(
	    						"xml.schema.som.element.finalinvalid"),
	    						new Object[] {SchemaUtils.getTargetNS(this), aValue},
	    						new BasicLocation(this.getLocation()));
			}
		}
		setValidated(false);
	}

	public long getFinalMask() {
		return (finalMask == -1L ? getOwningSchema().getFinalMask() : finalMask);
	}

	public String getFinalList() {
		return SchemaUtils.getListFromTagMask(finalMask == -1L ? 0 : finalMask, finalAllMask);
	}

	public boolean hasFinal() {
		return finalMask != -1L;
	}

	public void setNillable(boolean value) throws SchemaValidityException
	{
		// Nillable true and a fixed value cannot both be set; setFixed checks the same pair from
		// the other side, so whichever is set second is the one refused.
		if (hasFixed() && value) {
			throw new SchemaValidityException(
				new ResourceKey(
					"xml.schema.som.element.nilfixed"),
					new Object[] {SchemaUtils.getTargetNS(this), String.valueOf(value), getFixed()},
					new BasicLocation(this.getLocation()));
		}
		isNillable = value ? Boolean.TRUE : Boolean.FALSE;
		setValidated(false);
	}

	public boolean isNillable() {
		return isNillable != null && isNillable.booleanValue();
	}

	public boolean hasNillable() {
		return isNillable != null;
	}

	public void setSubstitutionGroup(QName aName) throws SchemaValidityException
	{
		substitutionGroup = aName;
		setValidated(false);
	}

	/**
	 * Returns null both when no group is set and when the owning schema has no element with that
	 * name; validate is what turns the second case into an error.
	 */
	public XsdElement getSubstitutionGroupElement() throws SchemaValidityException {
		if (substitutionGroup == null)
			return null;
		return getOwningSchema().getElement(substitutionGroup);
	}

	public QName getSubstitutionGroup() {
		return substitutionGroup;
	}

	public boolean hasSubstitutionGroup() {
		return substitutionGroup != null;
	}

	//
	// ---- support FormCapable
	//
	public void setForm(String aValue) throws SchemaValidityException {
		// A blank value clears the explicit form so getFormQualified falls back to the schema's
		// elementFormDefault.
		if (StringUtils.isNullOrEmpty(aValue, true)) {
			qualifiedForm = null;
			setValidated(false);
			return;
		}
		if ("unqualified".equals(aValue)) {
			setFormQualified(false);
		} else if ("qualified".equals(aValue)) {
			setFormQualified(true);
		} else {
			throw new SchemaValidityException(
				new ResourceKey(
					"xml.schema.som.element.formvalue"),
					new Object[] {SchemaUtils.getTargetNS(this), aValue},
					new BasicLocation(this.getLocation()));
		}
	}

	/**
	 * Refuses global elements, so setForm with a real value on a global element also throws.
	 */
	public void setFormQualified(boolean value) throws SchemaValidityException
	{
		if (isGlobal()) {
			throw new SchemaValidityException(
				new ResourceKey(
					"xml.schema.som.element.formtoplevel"),
					new Object[] {SchemaUtils.getTargetNS(this), String.valueOf(value)},
					new BasicLocation(this.getLocation()));
		}
		this.qualifiedForm = value ? Boolean.TRUE : Boolean.FALSE;
		setValidated(false);
	}

	public boolean getFormQualified() {
		// Global and referencing elements always report qualified; only a local declaration reads
		// its own form and then the schema default, e.g. a local element with no form in a schema
		// whose elementFormDefault is unqualified gives false.
		if (isGlobal() || hasRef()) {
			return true;
		}
		if (qualifiedForm != null) {
			return qualifiedForm.booleanValue();
		}
		return getOwningSchema().getElementFormDefault();
	}

	public boolean hasForm() {
		return qualifiedForm != null;
	}

	//
	// ---- support for DefaultCapable
	//
	public String getDefault() throws SchemaValidityException
	{
		// Default and fixed values live in the lazily created Uses object, so even these getters
		// create it on first use.
		return getUses().getDefault();
	}

	public void setDefault(String value) throws SchemaValidityException
	{
		getUses().setDefault(value);
		setValidated(false);
	}

	public boolean hasDefault() {
		return getUses().getDefault() != null;
	}

	//
	// ---- support for FixedCapable
	//

	public String getFixed() throws SchemaValidityException
	{
		return getUses().getFixed();
	}

	public void setFixed(String value) throws SchemaValidityException
	{
		// Only a non-null fixed value is checked against nillable, so setFixed(null) can always
		// clear the value.
		if (value != null && isNillable()) {
			throw new SchemaValidityException(
				new ResourceKey(
					"xml.schema.som.element.fixednil"),
					new Object[] {SchemaUtils.getTargetNS(this), value},
					new BasicLocation(this.getLocation()));
		}
		getUses().setFixed(value);
		setValidated(false);
	}

	public boolean hasFixed() {
		return getUses().getFixed() != null;
	}

	//
	// ---- support for ComplexTypeCapable
	//
	public XsdComplexType createComplexType(String aName) throws SchemaValidityException
	{
		// An inline type of an element must be anonymous, and an element that uses ref cannot
		// carry a type, so both cases are refused before the current type is touched.
		if (!StringUtils.isNullOrEmpty(aName, true)) {
			// throw exception
			throw new SchemaValidityException(
					new ResourceKey(
						"xml.schema.som.element.localname"),
						new Object[] {SchemaUtils.getTargetNS(this), aName},
						new BasicLocation(this.getLocation()));
		}
		if (this.hasRef()) {
			// throw exception
			throw new SchemaValidityException(
					new ResourceKey(
						"xml.schema.som.element.refandtype"),
						new Object[] {SchemaUtils.getTargetNS(this), "complexType", this.getRef()},
						new BasicLocation(this.getLocation()));
		}
		// Any earlier named or anonymous type is dropped first, which also marks the element
		// unvalidated; the new anonymous type gets this element as parent.
		removeType();
		anonType = new XsdComplexType(getOwningSchema(), this, null);
		return (XsdComplexType)anonType;
	}


	//
	// ---- support for SimpleTypeCapable
	//
	public XsdSimpleType createSimpleType(String aName) throws SchemaValidityException
	{
		// Same rules as createComplexType: no name and no ref allowed, and the existing type is
		// replaced.
		if (!StringUtils.isNullOrEmpty(aName, true)) {
			// throw exception
			throw new SchemaValidityException(
					new ResourceKey(
						"xml.schema.som.element.localcomplexname"),
						new Object[] {SchemaUtils.getTargetNS(this), aName},
						new BasicLocation(this.getLocation()));
		}
		if (this.hasRef()) {
			// throw exception
			throw new SchemaValidityException(
					new ResourceKey(
						"xml.schema.som.element.refandtype"),
						new Object[] {SchemaUtils.getTargetNS(this), "simpleType", this.getRef()},
						new BasicLocation(this.getLocation()));
		}
		removeType();
		anonType = new XsdSimpleType(getOwningSchema(), this, null);
		return (XsdSimpleType)anonType;
	}

	//
	// ---- support for TypeCapable
	//

	public XsdSchemaType getType() throws SchemaValidityException
	{
		// Resolution order is the anonymous type, then the referenced element's type, then the
		// named type looked up in the schema, then the substitution group head's type. A ref that
		// cannot be resolved throws from resolveReference instead of falling through.
		XsdSchemaType result = anonType;
		if (result == null) {
			// try ref
			if (hasRef()) {
				result = ((XsdElement)resolveReference()).getType();
			} else if (typeName != null) {
				result = getOwningSchema().getType(typeName);
			} else if (substitutionGroup != null) {
				// fall back to the type of the substitution group head
				XsdElement head = getOwningSchema().getElement(substitutionGroup);
				if (head != null) {
					result = head.getType();
				}
			}
		}
		// A named type that cannot be found is an error, but an element with no type information
		// at all, e.g. no type, ref or substitution group, gets xs:anyType.
		if (result == null) {
			if (typeName != null) {
				throw new SchemaValidityException(
					new ResourceKey(
						"xml.schema.som.element.typeresolve"),
						new Object[] {getOwningSchema().getTargetNamespaceUri(), typeName, getName()},
						new BasicLocation(getLocation()));
			}
			// default to xs:anyType
			result = getOwningSchema().getType(SchemaConstants.TYPE_ANYTYPE);
		}
		return result;
	}

	public QName getTypeName()
	{
		// With an anonymous type present this returns null, so callers cannot tell the named and
		// inline cases apart by typeName alone.
		return (anonType == null)? typeName : null;
	}

	public void setType(QName aName) throws SchemaValidityException
	{
		// Clearing the type with null is allowed even on a ref element; only setting a name is
		// refused.
		if (aName != null &&  hasRef()) {
			// throw exception
			throw new SchemaValidityException(
					new ResourceKey(
						"xml.schema.som.element.typeref"),
						new Object[] {SchemaUtils.getTargetNS(this), aName, this.getRef()},
						new BasicLocation(this.getLocation()));
		}
		// removeType clears both fields and the validated flag before the new name is stored.
		removeType();
		typeName = aName;
	}

	public void setType(XsdSchemaType aType) throws SchemaValidityException
	{
		if (aType == null)
		{
			removeType();
			return;
		}
		if (hasRef()) {
			// throw exception
			throw new SchemaValidityException(
					new ResourceKey(
						"xml.schema.som.element.typeref"),
						new Object[] {SchemaUtils.getTargetNS(this), aType.getName() == null ? "(anon)" : aType.getName().toString(), this.getRef()},
						new BasicLocation(this.getLocation()));
		}
		removeType();
		// A named type object is kept only by its QName, so later lookups go through the schema;
		// only an unnamed type is held directly as anonType.
		typeName = aType.getName();
		if (typeName == null) {
			anonType = aType;
		}
	}

	// allow changes in the underlying type to notify the element
    public void typeAdded(XsdSchemaType type) {
    }

    public void typeRemoved(XsdSchemaType type) {
    }

	/**
	 * Only an inline (non-global) anonymous type is detached as a child component; a global type
	 * object is merely forgotten.
	 */
	public void removeType() throws SchemaValidityException
	{
		if (anonType != null && !anonType.isGlobal()) {
			SchemaUtils.removeComponent(this, anonType);
		}
		anonType = null;
		typeName = null;
		setValidated(false);
	}

	public boolean hasType() {
		return anonType != null || typeName != null;
	}

	//
	// ---- support for RefCapable
	//
	public NamedSchemaDecl resolveReference() throws SchemaValidityException
	{
		// early exit
		if (!hasRef()) {
			// An element without ref stands for itself, so callers can always use the result as
			// the effective declaration.
			return this;
		}
		XsdElement result = getOwningSchema().getElement(getRef());
		if (result == null) {
			// throw ex
			throw new SchemaValidityException(
					new ResourceKey(
						"xml.schema.som.element.resolveref"),
						new Object[] {SchemaUtils.getTargetNS(this), getRef()},
						new BasicLocation(this.getLocation()));
		}
		return result;
	}

	//
	// ---- support for identity constraints
	//
	public XsdKeyRef createKeyRef(String aName) throws SchemaValidityException {
		XsdKeyRef keyRef = new XsdKeyRef(getOwningSchema(), this, aName);
		// Integer.MAX_VALUE is never below the list size, so created constraints always go to the
		// end of the shared order.
		addKeyRef(keyRef, Integer.MAX_VALUE);
		return keyRef;
	}

	public void addKeyRef(XsdKeyRef keyRef) throws SchemaValidityException {
		addKeyRef(keyRef, Integer.MAX_VALUE);
	}

	public void addKeyRef(XsdKeyRef keyRef, int index) throws SchemaValidityException {
		if (keyRef == null) return;

		// An index that is negative or not below the current size appends; e.g. with two
		// constraints, index 5 appends as third, while index 1 inserts between them. The per-kind
		// list below always appends regardless of index.
		if (index < 0 ||  index >= identityOrder.size()) {
			identityOrder.add(keyRef);
		} else {
			identityOrder.add(index, keyRef);
		}

		if (keyRefList == Collections.EMPTY_LIST) {
			keyRefList = new ArrayList();
		}
		keyRefList.add(keyRef);
	}

	public void removeKeyRef(XsdKeyRef keyRef) throws SchemaValidityException {
		identityOrder.remove(keyRef);
		// The shared order and the keyref list are both updated, so removal must go through this
		// method to keep them matching.
		SchemaUtils.removeComponent(keyRef, keyRefList);
	}

	public List getKeyRefList() {return SchemaUtils.getReadOnlyList(keyRefList);}

	public XsdKey createKey(String aName) throws SchemaValidityException {
		XsdKey key = new XsdKey(getOwningSchema(), this, aName);
		addKey(key, Integer.MAX_VALUE);
		return key;
	}

	public void addKey(XsdKey key) throws SchemaValidityException {
		addKey(key, Integer.MAX_VALUE);
	}

	public void addKey(XsdKey key, int index) throws SchemaValidityException {
		if (key == null) return;

		// Same placement rule as addKeyRef: out-of-range or negative indexes append to the shared
		// order.
		if (index < 0 || index >= identityOrder.size()) {
			identityOrder.add(key);
		} else {
			identityOrder.add(index, key);
		}

		if (keyList == Collections.EMPTY_LIST) {
			keyList = new ArrayList();
		}
		keyList.add(key);
	}

	public List getKeyList() {return SchemaUtils.getReadOnlyList(keyList);}

	public void removeKey(XsdKey key) throws SchemaValidityException {
		identityOrder.remove(key);
		SchemaUtils.removeComponent(key, keyList);
	}

	public XsdUnique createUnique(String aName) throws SchemaValidityException {
		XsdUnique unique = new XsdUnique(getOwningSchema(), this, aName);
		addUnique(unique, Integer.MAX_VALUE);
		return unique;
	}

	public void addUnique(XsdUnique unique) throws SchemaValidityException {
		addUnique(unique, Integer.MAX_VALUE);
	}

	public void addUnique(XsdUnique unique, int index) throws SchemaValidityException {
		if (unique == null) return;

		// Same placement rule as the other add methods, with the unique list always appended.
		if (index < 0 || index >= identityOrder.size()) {
			identityOrder.add(unique);
		} else {
			identityOrder.add(index, unique);
		}

		if (uniqueList == Collections.EMPTY_LIST) {
			uniqueList = new ArrayList();
		}
		uniqueList.add(unique);
	}

	public List getUniqueList() {return SchemaUtils.getReadOnlyList(uniqueList);}

	public void removeUnique(XsdUnique unique) throws SchemaValidityException {
		identityOrder.remove(unique);
		SchemaUtils.removeComponent(unique, uniqueList);
    }

	//
	// ---- support for maintaining QName integrity
	//
	void nameChanged(int componentMask, QName oldName, QName newName)
		throws SchemaValidityException
	{
		// The inherited handling runs first, then this element's own QName references are
		// rewritten, and finally the event goes on to the anonymous type so references nested
		// inside it follow the rename too.
		super.nameChanged(componentMask, oldName, newName);
		// a named type was renamed
		if (componentMask == 5 || componentMask == 4) {
			typeName = SchemaUtils.changeName(typeName, oldName, newName);
		}
		// an element was renamed
		if (componentMask == 9) {
			substitutionGroup = SchemaUtils.changeName(substitutionGroup, oldName, newName);
		}
		if (anonType != null) {
			anonType.nameChanged(componentMask, oldName, newName);
		}
	}

	//
	// ---- support for maintaining namespace integrity
	//
	public void targetNamespaceChanged(String oldNamespaceUri, String newNamespaceUri)
	{
		super.targetNamespaceChanged(oldNamespaceUri, newNamespaceUri);
		// Both stored QNames are moved from the old to the new namespace, and the anonymous type
		// is told so its own references follow.
		typeName = changeTargetNamespace(typeName, oldNamespaceUri, newNamespaceUri);
		substitutionGroup = changeTargetNamespace(substitutionGroup, oldNamespaceUri, newNamespaceUri);
		changeTargetNamespace(anonType, oldNamespaceUri, newNamespaceUri);
	}

	//
	// ---- support for maintaining legal order & multiplicity of child components
	//
	public long getAttributesAllowMask(boolean strict)
	{
		// from particle
		long result = super.getAttributesAllowMask(strict);
		// Each setMaskBit call takes the strict flag and whether the matching value is present;
		// the bit numbers are used as given.
		result = SchemaUtils.setMaskBit(result, strict, hasBlock(), 4);
		result = SchemaUtils.setMaskBit(result, strict, hasDefault(), 6);
		result = SchemaUtils.setMaskBit(result, strict, hasType(), 28);
		if (isGlobal())
		{
			// allow abstract only at top-level
			result = SchemaUtils.setMaskBit(result, strict, hasAbstract(), 1);
			// allow final only at top-level
			result = SchemaUtils.setMaskBit(result, strict, hasFinal(), 8);
			// allow substitutionGroup only at top-level
			result = SchemaUtils.setMaskBit(result, strict, hasSubstitutionGroup(), 26);

			// Global declarations also have the bits in 0x80c000 cleared, and local ones the bit
			// in 0x20000, after their branch-specific bits are set.
			result &= ~0x80c000L;
		} else {
			// allow form only at local level
			result = SchemaUtils.setMaskBit(result, strict, hasForm(), 10);

			result &= ~0x20000L;
		}
		// fixed can co-occur with nillable
		result = SchemaUtils.setMaskBit(result, strict, hasFixed() || isNillable(), 9);
		// nillable can co-occur with fixed
		result = SchemaUtils.setMaskBit(result, strict, hasNillable() || hasFixed(), 19);

		return result;
	}

	public long getContentAllowMask(boolean applyOrder) {
		// Worked case: MASK_CONTENT is 7340088 (0x700038); with an anonymous type, no annotation
		// and applyOrder false, the first test fails and the second clears 0x30, giving 0x700008.
		long mask = XsdElement.MASK_CONTENT; //default
		boolean ann = hasAnnotation();
		boolean ct = anonType != null;
		// Any identity constraint at all counts here; the lists are read through their read-only
		// views.
		boolean ics = getUniqueList().size() > 0
				|| getKeyList().size() > 0
				|| getKeyRefList().size() > 0;
		//apply occurrence
		if (ann || (applyOrder && (ics || ct))) {
			mask &= ~8L;
		}
		// Java binds && before ||, so an anonymous type clears these bits even when applyOrder is
		// false; only the identity constraint case depends on applyOrder.
		if (applyOrder && ics || ct) {
			mask &= ~0x30L;
		}

		return mask;
	}

	//
	// ---- support for SchemaValidated
	//
	public void validate() throws SchemaValidityException
	{
		// Only unvalidated elements are checked; every setter that clears the flag forces a full
		// recheck here, and a throw leaves the flag false so the next call tries again.
		if (!isValidated()) {
			super.validate();

			// The type is resolved before the ref checks, so a missing referenced element or
			// missing named type fails here first.
			XsdSchemaType type = getType();
			if (hasRef()) {
				if (hasType()) {
					// cannot have "ref" and "type" on an element
					throw new SchemaValidityException(
						new ResourceKey(
							"xml.schema.som.element.validate.1"),
							new Object[] {SchemaUtils.getTargetNS(this)},
							new BasicLocation(this.getLocation()));
				}
			} else { // element with ref should be validated when resolving given ref
				// Global types are validated on their own; only a type owned by this element is
				// validated through it.
				if (!type.isGlobal()) {
					type.validate();
				}
			}

			if (hasRef()) {
				resolveReference();
			}

			if (hasSubstitutionGroup()) {
				if (!isGlobal()) {
					// cannot have "substitutionGroup" on a local element
					throw new SchemaValidityException(
						new ResourceKey(
							"xml.schema.som.element.sglocal"),
							new Object[] {SchemaUtils.getTargetNS(this), substitutionGroup},
							new BasicLocation(this.getLocation()));
				}
				// The substitution group head must exist in the owning schema; getType only used
				// it when found, so this is where a missing head is reported.
				if (getOwningSchema().getElement(getSubstitutionGroup()) == null) {
					throw new SchemaValidityException(
						new ResourceKey(
							"xml.schema.som.element.invalidsubgrp"),
							new Object[] {SchemaUtils.getTargetNS(this), getSubstitutionGroup()},
							new BasicLocation(this.getLocation()));
				}
			}
			setValidated(true);
		}
	}

	//
	// ---- support for ordering rules of child components
	//
	public int getTypeIndex() {
		return SchemaConstants.INDEX_ELEMENT;
	}

	/**
	 * Siblings come from the parent's element list when the parent keeps one; otherwise the
	 * inherited lookup is used.
	 */
	protected List getPeerList() {
		SchemaDeclBase parentDecl = getParent();
		if (parentDecl instanceof Capabilities.ElementListCapable) {
			return ((Capabilities.ElementListCapable)parentDecl).getElementList();
		}
		return super.getPeerList();
	}

	//
	// ---- support for visitor
	//
	public void accept(XsdVisitor visitor) throws SchemaValidityException {
		visitor.visitXsdElement(this);
	}

	/**
	 * Synchronized so that two threads asking at once share one Uses object.
	 */
	synchronized Uses getUses() {
		if (uses == null) {
			uses = new Uses(this);
		}
		return uses;
	}

	public String toString () {
		final StringBuffer buf = new StringBuffer("XsdElement");
		buf.append('[').append("super=").append(super.toString());
		buf.append(", abstract=").append(isAbstract);
		// The final and block lists print empty when only the schema default applies, and getUses
		// creates the Uses object if it does not yet exist.
		buf.append(", final='").append(getFinalList()).append('\'');
		buf.append(", block='").append(getBlockList()).append('\'');
		buf.append(", uses=").append(getUses()).append('\'');
		buf.append(", nillable=").append(isNillable);
		buf.append(", qualified=").append(qualifiedForm);
		// Prints "anon" whenever typeName is null, including when no type was set at all.
		buf.append(", type=").append(typeName == null ? "anon" : typeName.toString());
		buf.append(", substitutionGroup=").append(substitutionGroup);
		buf.append(']');
		return buf.toString();
	}
}
