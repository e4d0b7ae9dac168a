package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import javax.xml.namespace.QName;

/**
 * Provides access to &lt;xs:list&gt; compontents. See
 * {@link XsdVisitor#visitXsdList(XsdList)}.
 * 
 * @see XsdSimpleType
 */
public class XsdList extends Annotated
	implements Capabilities.SimpleTypeCapable {

	/**
	 * Exactly one of itemTypeName and anonItemType is set, or neither; each setter clears the
	 * other, so hasItemType and getItemType never see both.
	 */
	private QName itemTypeName;
	private XsdSimpleType anonItemType;

	/** Allow mask for the content of &lt;xsd:list&gt;. */
	public static final long MASK_CONTENT = 24L;

	// CONSTRUCTOR ================================================================

	protected XsdList(Schema owning, XsdSimpleType parent) {
		super(owning, parent);
	}

	// LIST INTERFACE =============================================================

	/**
	 * Checks whether this list has a defined <em>itemType</em> or an anonymous
	 * type definition to be used as its item type.
	 *
	 * @return <code>true</code> if either an item type name or an anaonymous
	 * item type is set, otherwise <code>false</code>
	 */
	public boolean hasItemType() {
		return itemTypeName != null || anonItemType != null;
	}

	/**
	 * Sets the name of the type to use as the <em>itemType</em> for this list.
	 * The type name must reference a simple type (either builtin or in
	 * a schema). Any anonymous item type is discarded.
	 *
	 * @param itemTypeName the name of the schema type to use as the item type
	 *
	 * @see #setItemType(XsdSimpleType)
	 */
	public void setItemTypeName(QName itemTypeName)
	throws SchemaValidityException {
		this.itemTypeName = itemTypeName;
		// Dropping the anonymous type keeps the two item type fields exclusive; a null name
		// therefore leaves no item type at all.
		anonItemType = null;
		setValidated(false);
	}

	/**
	 * Retrieves the QName assigned to the <code>itemType</code> attribute of
	 * this element. This is not a resolved reference. If not set, or if the
	 * item type is anonymous, <code>null</code> is returned.
	 */
	public QName getItemTypeName() {
		return itemTypeName;
	}

	/**
	 * Sets the item type of this list to another <code>simpleType</code>. If
	 * <em>type</em> has a name, only that name is kept as the
	 * {@link #itemTypeName}; otherwise <em>type</em> is kept as the anonymous
	 * item type.
	 *
	 * @param type <code>simpleType</code> to use as the
	 * <em>itemType</em>, or <code>null</code> to clear it.
	 *
	 * @see #createSimpleType
	 */
	public void setItemType(XsdSimpleType type)
	throws SchemaValidityException {
		if (type == null) {
			itemTypeName = null;
		}
		else {
			// A named simple type is kept only by its QName, so getItemType resolves it again
			// through the owning schema rather than returning this object.
			itemTypeName = type.getName();
		}

		// A null type clears both fields; an unnamed type is kept as the anonymous item type.
		anonItemType = (itemTypeName == null ? type : null);
		setValidated(false);
	}

	/**
	 * Retrieves the <code>simpleType</code> assigned to
	 * <em>itemType</em>. If not set, <code>null</code> value is returned.
	 *
	 * @see #getItemTypeName()
	 *
	 * @throws SchemaValidityException if the item type name cannot be
	 * resolved or does not name a simple type.
	 */
	public XsdSimpleType getItemType()
	throws SchemaValidityException {
		// The anonymous type takes precedence; a name is resolved on every call, with nothing
		// cached.
		if (anonItemType != null) {
			return anonItemType;
		}

		if (itemTypeName != null) {
			XsdSchemaType result = getOwningSchema().getType(itemTypeName);
			if (result == null) {
				throw new SchemaValidityException(
					new ResourceKey("xml.schema.som.list.itemresolve"),
					new Object[] {itemTypeName},
					new BasicLocation(getLocation()));
			}
			if (!(result instanceof XsdSimpleType)) {
				throw new SchemaValidityException(
					new ResourceKey("xml.schema.som.list.simpletype"),
					new Object[] {itemTypeName},
					new BasicLocation(getLocation()));
			}
			return (XsdSimpleType)result;
		}

		return null;
	}

	// SIMPLE TYPE CAPABLE ========================================================

	/**
	 * Creates an anonymous <code>simpleType</code> and uses it as the
	 * <code>itemType</code> of this <code>list</code>, replacing any previous
	 * item type.
	 *
	 * @param dummyName anonymous simpleTypes do not have names.  However, to
	 * support the Capabilities interface this argument is used but is
	 * discarded internally.
	 *
	 * @return a created <code>simpleType</code> assigned to the
	 * <code>itemType</code> on <code>list</code>
	 *
	 * @see #getItemType
	 */
	public XsdSimpleType createSimpleType(String dummyName)
	throws SchemaValidityException {
		// The argument is ignored; the type is built with a null name so it stays anonymous, and
		// the name is cleared to keep the fields exclusive.
		anonItemType = new XsdSimpleType(getOwningSchema(), this, null);
		itemTypeName = null;
		return anonItemType;
	}

	/**
	 * Implements <code>SchemaDecl</code>.
	 */
	void nameChanged(int parentTypeId, QName oldQName, QName newQName)
	throws SchemaValidityException {
		super.nameChanged(parentTypeId, oldQName, newQName);
		// The item type name is rewritten only when parentTypeId is 4 or 5; any rename is still
		// passed down to an anonymous item type.
		if (parentTypeId == 5 || parentTypeId == 4) {
			itemTypeName = SchemaUtils.changeName(itemTypeName, oldQName,
				newQName);
		}
		if (anonItemType != null) {
			anonItemType.nameChanged(parentTypeId, oldQName, newQName);
		}
	}

	/**
	 *
	 * Implements <code>SchemaDecl</code>.
	 */
	public void targetNamespaceChanged(String oldNS, String newNS) {
		super.targetNamespaceChanged(oldNS, newNS);
		// Both item type forms follow the namespace change, the name by reassignment and the
		// anonymous type in place.
		itemTypeName = changeTargetNamespace(itemTypeName, oldNS, newNS);
		changeTargetNamespace(anonItemType, oldNS, newNS);
	}

	/**
	 * Implements <code>SchemaDecl</code>.
	 */
	public long getAttributesAllowMask(boolean sortOrder) {
		long mask = super.getAttributesAllowMask(sortOrder);
		// Attribute bit 13 follows hasItemType, whether the type is named or anonymous.
		mask = SchemaUtils.setMaskBit(mask, sortOrder, hasItemType(), 13);
		return mask;
	}

	/**
	 * Implements <code>SchemaDecl</code>.
	 */
	public long getContentAllowMask(boolean sortOrder) {
		// Bit 8 admits an annotation and bit 0x10 an inline simpleType; together they make
		// MASK_CONTENT, 24. With no annotation and no item type the result is 24; once an item
		// type is set it is 8 outside sort order and 0 in it.
		long mask = 0L;
		
		boolean itemSet = hasItemType();
		
		// an annotation must come before the item type, so in sort order
		// mode it is only allowed while no item type is set
		if (!hasAnnotation() && (!sortOrder || !hasItemType())) {
			mask |= 8L;
		}

		// an inline simple type is only allowed while no item type is set
		if (!itemSet) {
			mask |= 0x10L;
		}
		
		return mask;
	}

	/**
	 * Implements <code>SchemaDecl</code>.
	 */
	public void validate()
	throws SchemaValidityException {
		// setItemTypeName clears this flag, so a new item type name forces a fresh validation.
		if (isValidated()) {
			return;
		}
		
		SchemaUtils.validateList(getAnnotationList());
		
		// Throws if a name fails to resolve or names a non-simple type; null means neither form is
		// set.
		XsdSimpleType base = getItemType();
		if (base == null) {
			throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.list.listitem"),
				new BasicLocation(getLocation()));
		}
		
		// The item type is validated before this list is marked valid, so a failure leaves the
		// list unvalidated.
		base.validate();
		
		setValidated(true);
	}
	
	/**
	 * Implements <code>SchemaDecl</code>.
	 */
	public int getTypeIndex() {
		return SchemaConstants.INDEX_LIST;
	}

	/**
	 * Implements <code>SchemaDecl</code>.
	 */
	public void accept(XsdVisitor visitor)
	throws SchemaValidityException {
		visitor.visitXsdList(this);
	}

	/**
	 * Implements <code>SchemaDecl</code>.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("XsdList[super=")
			.append(super.toString())
			.append(", itemType=")
			.append(itemTypeName)
			.append("]");
		return sb.toString();
	}
}
