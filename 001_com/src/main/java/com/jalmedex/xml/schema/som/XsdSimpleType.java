package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Class to represent an XSD simpleType definition (in <em>SOM</em>).  A
 * {@link Schema} instance may have an aggregation of simpleType definitions.
 */
public class XsdSimpleType extends XsdSchemaType
	implements Capabilities.ListCapable,
		Capabilities.UnionCapable,
		Capabilities.RestrictionCapable
{

    /**
     * implementation of a simple type restriction - overriden to remove
     * 'attribute', 'attributeGroup', and 'anyAttribute' additions.
     */
    private static class SimpleTypeRestriction extends XsdSimpleDerivation
    {
	/**
	 * setDerivation on XsdSimpleType rejects any derivation that is not this class.
	 */
	public SimpleTypeRestriction(Schema schema, XsdSimpleType parent)
	{
	    super(schema, parent, false);		// a restriction, not an extension
	}

	/**
	 * A simpleType restriction cannot carry attributes; each attribute entry point throws, naming
	 * the rejected kind.
	 */
	public void addAttribute(XsdAttribute attr, int index)
			throws SchemaValidityException
	{
	    throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.simpletype.restrict"),
				new Object[]{ SchemaUtils.getTargetNS(this), "attribute" },
				new BasicLocation(getLocation()));
	}

	public XsdAttribute createAttribute(String attrName)
			throws SchemaValidityException
	{
	    throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.simpletype.restrict"),
				new Object[]{ SchemaUtils.getTargetNS(this), "attribute" },
				new BasicLocation(getLocation()));
	}

	public XsdAnyAttribute createAnyAttribute()
			throws SchemaValidityException
	{
	    throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.simpletype.restrict"),
				new Object[]{ SchemaUtils.getTargetNS(this), "anyAttribute" },
				new BasicLocation(getLocation()));
	}

	public XsdAttributeGroup createAttributeGroup(String groupName)
			throws SchemaValidityException
	{
	    throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.simpletype.restrict"),
				new Object[]{ SchemaUtils.getTargetNS(this), "attributeGroup" },
				new BasicLocation(getLocation()));
	}
    }

    /** this type's <code>&lt;union&gt;</code> derivation value **/
    private XsdUnion unionDecl;
    /** this type's <code>&lt;list&gt;</code> derivation value **/
    private XsdList listDecl;
    /** this type's <code>&lt;restriction&gt;</code> derivation value **/
    private Derivation restriction;

    /** 
     * bit mask of allowable contents 
     **/
    public static final long CONTENT_SIMPLETYPE = 917512L;

    /**
     * construct a new unnamed <code>XsdSimpleType</code> instance.
     * <p>This constructor would be called as a new <em>simpleType</em>
     * element is encountered during parsing of the &lt;xsd:element&gt;
     * element.</p>
     * @param schema reference to the root schema object.
     * @param parent the parent object for this new instance.
     */
    protected XsdSimpleType(Schema schema, SchemaDeclBase parent)
    {
        super(schema, parent);
	// MASK_FINAL_SIMPLETYPE_ALL is 0xe0000, the same bits getContentAllowMask offers as content
	// while no role is set.
	setFinalAllMask(SchemaConstants.MASK_FINAL_SIMPLETYPE_ALL);
    }

    /**
     * construct a new <code>XsdSimpleType</code> instance.
     * <p>This constructor would be called as a new <em>simpleType</em>
     * element is encountered during parsing of the &lt;xsd:element&gt;
     * element.</p>
     * @param schema reference to the root schema object.
     * @param parent the parent object for this new instance.
     * @param typeName the name of the new type.
     */
    protected XsdSimpleType(Schema schema, SchemaDeclBase parent, String typeName)
			throws SchemaValidityException
    {
        super(schema, parent);
	// setName may throw, in which case the instance is never returned.
	setName(typeName);
	setFinalAllMask(SchemaConstants.MASK_FINAL_SIMPLETYPE_ALL);
    }

    /* union role methods... */

    /**
     * test to see if this simpleType has a union value.
     *
     * @return <code>true</code> if a union value is set;
     * <code>false</code> otherwise.
     */
    public boolean hasUnion()
    {
	return (unionDecl != null);
    }

    /**
     * create a new union instance and set it as the simpleType's value.
     *
     * @return the new union object.
     * @throws SchemaValidityException if this object already has a value set.
     */
    public XsdUnion createUnion()
			throws SchemaValidityException
    {
	// Union, list and restriction are mutually exclusive; the error names the role being added and
	// the one already set, checked in union, list, restriction order.
	if (hasUnion() || hasList() || hasDerivation())
	{
	    throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.simpletype.plus"),
				new Object[]{ SchemaUtils.getTargetNS(this), "union",
					(hasUnion()
						? "union"
						: (hasList() ? "list" : getDerivation().getTagName())) },
				new BasicLocation(getLocation()));
	}
	// Assigned directly rather than through setUnion; the union is constructed with this type as
	// parent.
	unionDecl = new XsdUnion(getOwningSchema(), this);
	return unionDecl;
    }

    /**
     * set a union instance.  If this simpleType has other role values,
     * these values will be cleared.
     *
     * @param union the new union value.
     * @throws SchemaValidityException if a current value cannot be removed.
     */
    public void setUnion(XsdUnion union) throws SchemaValidityException
    {
	// All three roles are cleared first, so passing null leaves the type with no role at all; if a
	// removal throws, the roles after it stay in place.
	removeUnion();
	removeList();
	removeDerivation();
	unionDecl = union;
	if (union != null)
	{
	    // The incoming union is reparented to this type.
	    union.setParent(this);
	}
    }

    /**
     * get this simpleType's union value.
     *
     * @return the <code>union</code> value of this simpleType.
     */
    public XsdUnion getUnion()
    {
	return unionDecl;
    }

    /**
     * remove this simpleType's union value.
     *
     * @throws SchemaValidityException if the union cannot be removed.
     */
    public void removeUnion() throws SchemaValidityException
    {
	// The field takes whatever removeComponent returns.
	unionDecl = (XsdUnion) SchemaUtils.removeComponent(this, unionDecl);
    }

    /* list role methods ... */

    /**
     * test to see if this simpleType has a list role.
     */
    public boolean hasList()
    {
	return (listDecl != null);
    }

    /**
     * create a new <i>list</i> instance.
     *
     * @return the new <i>list</i> instance.
     * @throws SchemaValidityException if this object already has a value set.
     */
    public XsdList createList()
		throws SchemaValidityException
    {
	if (hasUnion() || hasList() || hasDerivation())
	{
	    throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.simpletype.plus"),
				new Object[]{ SchemaUtils.getTargetNS(this), "list",
					(hasUnion()
						? "union"
						: (hasList() ? "list" : getDerivation().getTagName())) },
				new BasicLocation(getLocation()));
	}
	// Unlike createUnion, this goes through setList, which clears the (already empty) roles and
	// reparents the list.
	XsdList listDecl = new XsdList(getOwningSchema(), this);
	setList(listDecl);
	return listDecl;
    }

    /**
     * set a list instance.  If this simpleType has other role values,
     * these values will be cleared.
     *
     * @param listDecl the new list value.
     * @throws SchemaValidityException if a current value cannot be removed.
     */
    public void setList(XsdList listDecl)
		throws SchemaValidityException
    {
	// Same clearing as setUnion, in list, union, restriction order.
	removeList();
	removeUnion();
	removeDerivation();
	this.listDecl = listDecl;
	if (listDecl != null)
	{
	    listDecl.setParent(this);
	}
    }

    /**
     * get this simpleType's list value.
     *
     * @return the <code>list</code> value of this simpleType.
     */
    public XsdList getList()
    {
	return listDecl;
    }

    /**
     * remove this simpleType's list value.
     *
     * @throws SchemaValidityException if the list cannot be removed.
     */
    public void removeList() throws SchemaValidityException
    {
	listDecl = (XsdList) SchemaUtils.removeComponent(this, listDecl);
    }

    /* derivation role methods ... */

    /**
     * create a <i>simpleDerivation</i> instance of type <code>restriction</code>
     *
     * @return the derivation - a restriction - value set for this
     * <i>simpleType</i>.
     * @throws SchemaValidityException if this <i>simpleType</i> already
     * has a union, list or restriction value set.
     */
    public Derivation createRestriction()
		throws SchemaValidityException
    {
	if (hasUnion() || hasList() || hasDerivation())
	{
	    throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.simpletype.plus"),
				new Object[]{ SchemaUtils.getTargetNS(this), "restriction",
					(hasUnion()
						? "union"
						: (hasList() ? "list" : getDerivation().getTagName())) },
				new BasicLocation(getLocation()));
	}
	// Assigned directly; setDerivation is not used here.
	restriction = new SimpleTypeRestriction(getOwningSchema(), this);
	return restriction;
    }

    /**
     * check a <i>derivation</i> instance; only simpleType restrictions
     * are accepted.
     *
     * @param derived the derivation value.
     * @throws SchemaValidityException if <code>derived</code> is not
     * a simpleType restriction.
     */
    public void setDerivation(Derivation derived)
		throws SchemaValidityException
    {
	if (!(derived instanceof SimpleTypeRestriction))
	{
	    throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.simpletype.setderivation"),
				new Object[]{ SchemaUtils.getTargetNS(this) },
				new BasicLocation(getLocation()));
	}

    }

    /**
     * get the value of this <i>simpleType</i>'s <code>restriction</code> role.
     *
     * @return the <i>simpleType restriction</i> value set for this
     * <i>simpleType</i>
     */
    public Derivation getDerivation()
    {
	return restriction;
    }

    /**
     * test to see if this <i>simpleType</i>
     * has a <code>restriction</code> role value set.
     *
     * @return <code>true</code> if a <i>simpleType's</i> <i>restriction</i>
     * value has been set; <code>false</code> otherwise.
     */
    public boolean hasDerivation()
    {
	return (restriction != null);
    }

    /**
     * remove the value of the <i>restriction</i> role for this <i>simpleType</i>.
     *
     * @throws SchemaValidityException if the restriction cannot be removed.
     */
    public void removeDerivation() throws SchemaValidityException
    {
	restriction = (Derivation) SchemaUtils.removeComponent(this, restriction);
    }

    /* generic methods... */

    /**
     * take any action needed because an object's type name has changed.
     *
     * @param typeIndex the type index of the object whose name has changed.
     * @param oldName the old QName of the object.
     * @param newName the new QName of the object.
     */
    void nameChanged(int typeIndex, QName oldName, QName newName)
				throws SchemaValidityException
    {
	// Each set role is told of the rename after the common processing in the superclass.
	super.nameChanged(typeIndex, oldName, newName);	// allow XsdSchemaType to process name change

	// process simpleType role values
	if (unionDecl != null)
	{
	    unionDecl.nameChanged(typeIndex, oldName, newName);
	}
	if (listDecl != null)
	{
	    listDecl.nameChanged(typeIndex, oldName, newName);
	}
	if (restriction != null)
	{
	    restriction.nameChanged(typeIndex, oldName, newName);
	}
    }

    /**
     * change the target namespace of this object.
     *
     * @param oldTargetNS the prior target namespace value.
     * @param newTargetNS the incoming new target namespace value.
     */
    public void targetNamespaceChanged(String oldTargetNS, String newTargetNS)
    {
	super.targetNamespaceChanged(oldTargetNS, newTargetNS);
	changeTargetNamespace(unionDecl, oldTargetNS, newTargetNS);
	changeTargetNamespace(listDecl, oldTargetNS, newTargetNS);
	// Called for all three roles, whether set or not.
	changeTargetNamespace(restriction, oldTargetNS, newTargetNS);
    }

    /**
     * @see XMLSchemaObject#getAttributesAllowMask
     */
    public long getAttributesAllowMask(boolean forSet)
    {
	long result = super.getAttributesAllowMask(forSet);

	result = SchemaUtils.setMaskBit(result, forSet, hasFinal(), 8);

	// only global simpleTypes can have a 'final' attribute value set
	if (!isGlobal())
	{
	    // This matches setFinalList, which throws for a non-global type.
	    result &= ~0x20000L;
	}
	return result;
    }

    /**
     * @see XMLSchemaObject#getContentAllowMask
     */
    public long getContentAllowMask(boolean allowChild)
    {
	long result = 0;
	boolean hasOneType = (hasDerivation() || hasUnion() || hasList());

	// The annotation bit 8L is offered only while none exists and, for child queries, only before
	// any role is set, so it must come first.
	if (hasAnnotation() || (allowChild && hasOneType))
	{
	    result |= 0L;
	}
	else
	{
	    result |= 8L;
	}
	// The role bits 0xe0000L are offered only while no role is set, so at most one role can be
	// added; CONTENT_SIMPLETYPE, 917512L (0xe0008), is these plus the annotation bit.
	if (!hasOneType)
	{
	    result |= 0xe0000L;
	}
	return result;
    }

    /**
     * validate this simpleType definition.
     * <h4>Summary</h4>
     * <ol>
     * <li>If <code>isValidated</code> returns <code>true</code>, do nothing</li>
     * <li>Call <code>XsdSchemaType#validate</code></li>
     * <li>Execute any <code>validate</code> processing for the derivation</li>
     * <li>Call <code>setValidated(true)</code></li>
     * </ol>
     */
    public void validate()
		throws SchemaValidityException
    {
        if (!isValidated())
        {
            super.validate();		// validate (common to simpleType and complexType)

	    // Only one role is expected; if several were set, only the first in restriction, list,
	    // union order is validated.
	    if (hasDerivation())
	    {
                restriction.validate();
	    }
	    else if (hasList())
	    {
		listDecl.validate();
	    }
	    else if (hasUnion())
	    {
		unionDecl.validate();
	    }
            setValidated(true);
        }
    }

    /**
     * get the XSD type index value.
     *
     * @return the simpleType type index.
     */
    public int getTypeIndex()
    {
        return SchemaConstants.INDEX_SIMPLETYPE;
    }

    /**
     * override <code>toString</code> for more helpful debug information.
     *
     * @return a string description of this object.
     */
    public String toString()
    {
        // Roles that are not set are left out of the text.
        return new StringBuffer("XsdSimpleType[super=").append(super.toString())
						.append(hasUnion() ? (new StringBuffer(", union=").append(unionDecl).toString()) : "")
						.append(hasList() ? (new StringBuffer(", list=").append(listDecl).toString()) : "")
						.append(hasDerivation() ? (new StringBuffer(", restriction=").append(restriction).toString()) : "")
						.append("]").toString();
    }

    /**
     * get the collection of peers of this object in its parent.
     *
     * @return the simpleTypes of a parent <i>union</i>, the type list of a
     * parent schema, or <code>null</code> for any other parent.
     */
    protected List getPeerList()
    {
	// Peers are the sibling simpleTypes of a union or the schema's type list; any other parent
	// yields null, which callers must handle.
	SchemaDeclBase parent = getParent();
	if (parent instanceof XsdUnion)
	{
	    return ((XsdUnion) parent).getSimpleTypes();
	}
	if (parent instanceof Schema)
	{
	    return ((Schema) parent).getTypeList();
	}
	return null;
    }

    /**
     * @see SchemaDeclBase#accept
     */
    public void accept(XsdVisitor visitor)
			throws SchemaValidityException
    {
        visitor.visitXsdSimpleType(this);
    }
}
