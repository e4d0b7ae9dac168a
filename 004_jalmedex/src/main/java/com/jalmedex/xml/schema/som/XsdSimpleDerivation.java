package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.Collections;
import java.util.List;

/**
 * Implements the XML Schema &lt;restriction&gt; and &lt;extension&gt;
 * elements for a simpleContent or simpleType element.
 */
public class XsdSimpleDerivation
    extends Derivation
    implements Capabilities.FacetCapable, Capabilities.SimpleTypeCapable
{
    /**
     * The facet list. This list is null by default: in createFacet()
     * we lazily allocate it the first time we need it.
     */
    private FacetList	facetList;

    /**
     * Creates a new restriction or extension with the given parent.
     */
    protected
    XsdSimpleDerivation ( Schema schema, SchemaDeclBase parent, boolean isExtension )
    {
	super (schema, parent, isExtension);
    }	// ctor(3)

    //
    // Derivation overrides
    //

    /**
     * Returns the base type for this derivation.
     * If the base type is not set, the anySimpleType is returned.
     */
    public XsdSchemaType 
    getBaseType ()
	throws SchemaValidityException
    {
	// With no base set, anySimpleType is returned instead, so callers see a base type unless that
	// schema lookup itself yields null.
	XsdSchemaType	result = super.getBaseType();

	if ( result == null )
	    result = getOwningSchema().getType(SchemaConstants.TYPE_ANYSIMPLETYPE);

	return ( result );
    }	// getBaseType

    //
    // Capabilities.FacetCapable
    //

    /**
     * Creates and adds a facet to this simple derivation with the given name
     * and value. 
     */
    public XsdFacet 
    createFacet ( String name, String value )
	throws SchemaValidityException
    {
	// Allocated on first use; until then the getters below report an empty list and a count of
	// zero.
	if ( facetList == null )
	    facetList = new FacetList (getOwningSchema(), this);

	return ( facetList.createFacet(name,value) );
    }	// createFacet

    public List 
    getFacetList ()
    {
	// EMPTY_LIST is the shared immutable list, so callers must not add to the result.
	return ( facetList == null 
	         ? Collections.EMPTY_LIST : facetList.getFacetList());
    }	// getFacetList

    /**
     * Permits the removal of a facet from this simple derivation.
     */
    public void
    removeFacet ( XsdFacet facet )
	throws SchemaValidityException
    {
	// Removing from a derivation that has no facets does nothing.
	if ( facetList != null )
	    facetList.removeFacet(facet);
    }	// removeFacet

    public int 
    getFacetCount ()
    {
	return ( facetList == null ? 0 : facetList.getFacetCount() );
    }	// getFacetCount

    public boolean 
    hasEnumeration ()
    {
	if ( facetList == null )
	    return ( false );

	return (
	    facetList.getEnumerationFacetList().size() > 0
	);
    }	// hasEnumeration

    /**
     * Returns the list of all the &lt;enumeration&gt; facets.
     */
    public List 
    getEnumerationFacetList ()
    {
	return ( facetList == null ? Collections.EMPTY_LIST :
	         facetList.getEnumerationFacetList() );
    }	// getEnumerationFacetList

    //
    // Capabilities.SimpleTypeCapable
    //

    /**
     * Overrides {@link Derivation} implementation, so that a simple type
     * cannot be added if a base type has already been added.
     *
     * @param	name	the name of the type to be created.
     */
    public XsdSimpleType
    createSimpleType ( String name )
	throws SchemaValidityException
    {
	// A local simple type becomes the base type, so it cannot be added once a base type is set.
	if ( hasBaseType() )
	     throw new SchemaValidityException (
	         resources.msg("xml.schema.som.sd.dupbase")
	     );

	XsdSimpleType	simple = new XsdSimpleType (getOwningSchema(), this, name);

	// The new type is both a child and the base type of this derivation.
	setBaseType (simple);

	return ( simple );
    }	// createSimpleType

    /**
     * Returns the mask of content allowed in this derivation.
     */
    public long 
    getContentAllowMask ( boolean applyOrder )
    {
	long	result = 0L;
	boolean	hasAttributeList = getAttributeList().size() > 0;
	boolean hasAttributeGroupList = getAttributeGroupList().size() > 0;
	boolean hasAttributeOrGroupList = hasAttributeList || hasAttributeGroupList;
	boolean hasWildcardAttribute = hasAnyAttribute();
	boolean hasFacetList = facetList != null && facetList.getFacetCount() > 0;

	// In ordered mode each child kind closes off the kinds before it: once an anyAttribute is
	// present none of the bits below are set, and once an attribute or attribute group is present
	// no facet, local type or annotation is offered.
	if ( applyOrder )
	{
	    if ( ! hasWildcardAttribute )
	    {
		result |= 3L;	
		if ( ! hasAttributeOrGroupList )
		{
		    boolean	doAnnotation = !hasAnnotation();

		    if ( isRestriction() )
		    {
			// Without facets yet, every facet bit stays open, and the local type bit 0x10 too
			// while no base type is set; once facets exist the facet list narrows the set.
			if ( hasFacetList )
			{
			    // Facets follow the annotation, so once one exists the annotation is no longer
			    // offered.
			    doAnnotation = false;

			    long mask = 
				facetList == null 
				    ? 0x3fff00000000L
				    : facetList.getContentAllowMask(applyOrder);

			    result |= mask;
			}
			else
			    // all facets plus a local simple base type, unless a base type is set
			    result |= ( hasBaseType() ? 0x3fff00000000L : 0x3fff00000010L );
		    }

		    // bit 3: annotation
		    if ( doAnnotation )
			result = SchemaUtils.setMaskBit ( 
			    result, true, hasAnnotation(), 3
			);
		}
	    }
        }
        else	// unordered processing
	{
	    // Unordered mode ignores what is already present, apart from the annotation and wildcard
	    // bits and the local type bit, which is offered only while no base type is set.
	    result |= 3L;
	    result = SchemaUtils.setMaskBit ( 
		result, true, hasAnnotation(), 3
	    );

	    if ( isRestriction() )
	    {
		if ( hasFacetList )
		{
		    long mask = 
		        facetList == null 
			    ? 0x3fff00000000L 
			    : facetList.getContentAllowMask(applyOrder);

		    result |= mask;
		}
		else
		    result |= 0x3fff00000000L;
	    
                if ( ! hasBaseType() )
		    result |= 0x10L;
            }
	}

	// Bit 2 tracks the anyAttribute wildcard in both modes.
	result = SchemaUtils.setMaskBit ( 
	    result, true, hasWildcardAttribute, 2
	);

	return ( result );
    }	// getContentAllowMask

    /**
     * Calls Derivation.validate().
     */
    public void 
    validate ()
	throws SchemaValidityException
    {
	if ( isValidated() )
	    return;

	super.validate();

	// Check the base type. If it exists, we must have either a simpleType
	// or a complexType with simpleContent. Unwind the whole complex content
	// chain.

	XsdSchemaType	base = getBaseType();

	// Walks down through complex bases; each must have a content model, and the walk stops at the
	// first simple type. Example: restricting complex type A, which extends simple type B, ends at
	// B.
	while ( base != null && ! (base instanceof XsdSimpleType) ) 
	{
	    // If the chain of base XsdComplexTypes
	    // doesn't terminate on a simpleContent, then we have invalid content
	    // model: throw ex.

	    XsdComplexType	ct = (XsdComplexType) base;

	    if ( ! ct.hasContentModel() )
		throw new SchemaValidityException (
		    resources.msg("xml.schema.som.sd.validate.1")
		);

	    base = ct.getContentModel().getDerivation().getBaseType();
        }

	// Reached when the chain ends in a null base, so a derivation without a simple root fails.
	if ( base == null )
	    throw new SchemaValidityException (
		resources.msg("xml.schema.som.sd.validate.1")
	    );

	// If the base type is a complex type with simple content
	// or a simple type, then we're good here.

	setValidated (true);
    }	// validate
    
}	// XsdSimpleDerivation
