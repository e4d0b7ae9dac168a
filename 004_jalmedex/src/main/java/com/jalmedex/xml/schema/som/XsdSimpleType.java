package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

/**
 * This implements the XML Schema concept of &lt;simpleType&gt;.
 */
public class XsdSimpleType
    extends XsdSchemaType
    implements	Capabilities.ListCapable, 
		Capabilities.UnionCapable, 
		Capabilities.RestrictionCapable
{
    private XsdUnion		unionDecl;
    private XsdList		listDecl;
    private Derivation		restriction;

    /**
     * Equals 0xe0008: the 0xe0000 bits offered to a type with no content plus the annotation bit
     * 8.
     */
    public static final long	CONTENT_SIMPLETYPE = 917512L;

    /**
     * Constructs a simple type for the given owner, with a default
     * final mask (i.e. without an explicit "final" component and "{final}").
     */
    protected
    XsdSimpleType ( Schema schema, SchemaDeclBase parent )
    {
 	// 917504 is 0xe0000, the same restriction, list and union bits that getContentAllowMask offers
 	// while the type has no content.
 	super(schema,parent);
    
	// restriction, list and union
	setFinalAllMask ( 917504L );
    }	// ctor(2)

    /**
     * Constructs the item and sets its item type (i.e. name).
     */
    protected
    XsdSimpleType ( Schema schema, SchemaDeclBase parent, String name )
	throws SchemaValidityException
    {
	super (schema, parent);
	setName (name);
	// Same default final mask as the two-argument constructor.
	setFinalAllMask ( 917504L );
    }	// ctor(3)

    //
    // Capabilities.UnionCapable
    //

    public boolean hasUnion() {return ( unionDecl != null );}

    public XsdUnion
    createUnion ()
	throws SchemaValidityException
    {
	// Union, list and restriction are mutually exclusive; a second union gets its own duplicate
	// message before the general check.
	if ( unionDecl != null )
	    throw new SchemaValidityException (
		resources.msg("xml.schema.som.st.dupunion")
	    );

	if ( hasUnion() || hasList() || hasDerivation() )
	    throw new SchemaValidityException (
		resources.msg("xml.schema.som.st.unionplus")
	    );

	unionDecl = new XsdUnion(getOwningSchema(),this);

	return ( unionDecl );
    }   // createUnion(1)

    /**
     * Returns the union in this simpleType if defined.
     */
    public XsdUnion	getUnion() { return ( unionDecl ); }

    /**
     * Permits the removal of a union from this simple type.
     */
    public void
    removeUnion ()
	throws SchemaValidityException
    {
	unionDecl = (XsdUnion) SchemaUtils.removeComponent(this,unionDecl);
    }	// removeUnion

    //
    // Capabilities.ListCapable
    //

    public boolean hasList() { return ( listDecl != null ); }

    /**
     * Creates a new list declaration
     * @throws	SchemaValidityException if this SimpleType already has
     *		a list, a union or a restriction.
     */
    public XsdList
    createList()
	throws SchemaValidityException
    {
	// Checks run in this order, so a type that already has a list reports the duplicate rather
	// than a conflict.
	if ( hasList() )
	     throw new SchemaValidityException (
		 resources.msg("xml.schema.som.st.duplist")
	     );

	if ( hasUnion() )
	     throw new SchemaValidityException (
		 resources.msg("xml.schema.som.st.listunion")
	     );

	if ( hasDerivation() )
	     throw new SchemaValidityException (
		 resources.msg("xml.schema.som.st.listrestriction")
	     );

	listDecl = new XsdList(getOwningSchema(),this);

	return ( listDecl );
    }   // createList(0)

    public XsdList	getList() { return ( listDecl ); }

    public void
    removeList ()
	throws SchemaValidityException
    {
	listDecl = (XsdList) SchemaUtils.removeComponent(this,listDecl);
    }	// removeList

    //
    // Capabilities.RestrictionCapable
    //

    /**
     * Creates a restriction for this simpleType.
     */
    public Derivation
    createRestriction()
	throws SchemaValidityException
    {
	if ( hasList() )
	     throw new SchemaValidityException (
		 resources.msg("xml.schema.som.st.restrictlist")
	     );

	if ( hasUnion() )
	     throw new SchemaValidityException (
		 resources.msg("xml.schema.som.st.unionlist")
	     );

	if ( hasDerivation() )
	     throw new SchemaValidityException (
		 resources.msg("xml.schema.som.st.duprestrict")
	     );

	/*
	 * We don't support attribute addition for the restriction:
	 * so override the attribute creators to throw an exception.
	 */
	restriction = new XsdSimpleDerivation ( getOwningSchema(), this, false ) {
	    public XsdAttribute createAttribute ( String name )
		throws SchemaValidityException
	    {
		throw new SchemaValidityException (
		    resources.msg("xml.schema.som.st.restrictattrib")
		);
	    }	// createAttribute

	    public XsdAnyAttribute createAnyAttribute ()
		throws SchemaValidityException 
	    {
		throw new SchemaValidityException (
		    resources.msg("xml.schema.som.st.anyattrib")
		);
	    }	// createAnyAttribute
	    public XsdAttributeGroup createAttributeGroup ( String name )
		throws SchemaValidityException 
	    {
		throw new SchemaValidityException (
		    resources.msg("xml.schema.som.st.attrgr")
		);
	    }	// createAttributeGroup

	};	// restriction

	return ( restriction );
    }   // createRestriction(0)

    /**
     * The only derivation ever stored is the one from createRestriction, so it is always a
     * restriction.
     */
    public Derivation getDerivation() { return ( restriction ); }
    public boolean hasDerivation() { return ( restriction != null );}

    /**
     * Permits the removal of a derivation from this simple type.
     */
    public void
    removeDerivation()
	throws SchemaValidityException
    {
	restriction = (Derivation) SchemaUtils.removeComponent(this,restriction);
    }   // removeDerivation


    /**
     * Returns a mask with the bits overlayed from
     * {@link XsdSchemaType#getAttributesAllowMask getAttributesAllowMask()},
     * plus the final attribute bit.
     */
    public long 
    getAttributesAllowMask ( boolean omitSet )
    {
	long	result = super.getAttributesAllowMask(omitSet);

	// Bit 8 tracks the final attribute.
	result = SchemaUtils.setMaskBit (
	    result, omitSet, hasFinal(), 8
	);

	// non-global types drop bit 0x20000
	if ( ! isGlobal() )
	    result &= ~0x20000L;

	return ( result );
    }	// getAttributesAllowMask

    /**
     * Returns the mask of content allowed in this simple type.
     */
    public long 
    getContentAllowMask ( boolean applyOrder )
    {
	long	result = 0L;

	// if we have content (i.e. either a union, a list,
	// or a restriction), an annotation is only allowed without
	// ordering. this is invariant for all three possible
	// type declarations.

	boolean	hasContent = hasDerivation() || hasUnion() || hasList();

	// Example: a type with no union, list, restriction or annotation gets 8 | 0xe0000 = 0xe0008,
	// equal to CONTENT_SIMPLETYPE; in ordered mode an annotation is no longer offered once content
	// exists.
	if ( ! hasAnnotation() )
	    if ( ! applyOrder || ! hasContent )
	    result |= 8L;

	if ( ! hasContent )
	    result |= 0xe0000L;

	return ( result );
    }	// getContentAllowMask

    /**
     * Validates the restriction, list or union of this type.
     */
    public void 
    validate ()
	throws SchemaValidityException
    {
	if ( isValidated() )
	    return;

	// The type's own checks run first, so they fail before its content is examined.
	super.validate();

        // Exactly one of the three is expected; they are tried in this order and the first one
        // present is validated.
        if ( hasDerivation() )
        {
	    restriction.validate();
	    // The restriction falls back to anySimpleType, so this is null only if that lookup fails.
	    XsdSchemaType	baseType = restriction.getBaseType();

	    // a base type with type index 5 is rejected
	    if ( baseType != null )
	    {
		if ( baseType.getTypeIndex() == 5 )
		{
		    throw new SchemaValidityException (
			resources.msg("xml.schema.som.st.validate.2")
		    );
		}
            }	// baseType is not null
	}	// derivation declared
        else if ( hasList() )
        {
	    listDecl.validate();
        }	// has list
        else if ( hasUnion() )
        {
	    unionDecl.validate();
        }	// has union
	else
	{
	    // Either list, union, or restriction must be set: throw ex.
	    //
	
	    throw new SchemaValidityException (
		resources.msg("xml.schema.som.st.validate.1")
	    );
	}	// none declared

	// internal structures are valid: all's well

	setValidated (true);
    }	// validate

    /**
     * Returns the type code for a simple type.
     */
    public int
    getTypeIndex()
    {
	return ( 4 );
    }   // getTypeIndex

    /**
     * Useful for debugging: displays a subtree of this element.
     */
    public String 
    toString()
    {
	return (
	    "XsdSimpleType[" +
		"super=" + super.toString() +
		( hasUnion() ? ", union=" + unionDecl : "" ) +
		( hasList() ? ", list=" + listDecl : "" ) +
		( hasDerivation() ? ", restriction=" + restriction : "" ) +
	    "]"
	);
    }	// toString

    /**
     * Return an alternative list to check for uniqueness of a type's name.
     *
     * @return	list of types to be checked for uniqueness; 
     *		null bypasses the test.
     */
    protected List
    getPeerList()
    {
	SchemaDeclBase	parent = getParent();

	// An anonymous union member is checked for a name clash only against the union's anonymous
	// types, a global type against the schema's type list; any other parent gets null, which skips
	// the check.
	if ( parent instanceof XsdUnion )
	    return ( ((XsdUnion)parent).getSimpleTypes() );

	if ( parent instanceof Schema )
	    return ( ((Schema)parent).getTypeList() );

	return ( null );
    }   // getPeerList
}	// XsdSimpleType
