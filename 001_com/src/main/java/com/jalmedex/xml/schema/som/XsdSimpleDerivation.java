package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.Collections;
import java.util.List;

/**
 * class a derivation for simpleTypes of &lt;simpleContent&gt; elements.
 */
public class XsdSimpleDerivation extends Derivation
	implements Capabilities.FacetCapable,
		Capabilities.SimpleTypeCapable
{
    /** a simple type or restriction derivation can have Facets **/
    private FacetList facetList;

    /**
     * Construct a new derivation object.
     *
     * @param schema reference to the root schema object.
     * @param parent this object's parent.
     * @param isExtension <code>true</code> if an <i>extension</i> element;
     * <code>false</code> if a <i>restriction</i> element.
     */
    protected XsdSimpleDerivation(Schema schema, SchemaDeclBase parent, boolean isExtension)
    {
        super(schema, parent, isExtension);
    }

    /**
     * @see Derivation#getBaseType
     */
    public XsdSchemaType getBaseType()
			throws SchemaValidityException
    {
	XsdSchemaType result = super.getBaseType();
	// With no base type set, the derivation is treated as deriving from anySimpleType.
	if (result == null)
	{
	    result = getOwningSchema().getType(SchemaConstants.TYPE_ANYSIMPLETYPE);
	}
	return result;
    }

    /**
     * create a new facet instance.
     *
     * @param facetName the facet identifier.
     * @param facetVal the facet's value.
     * @return an instance of the new facet object.
     * @throws SchemaValidityException if the facet name or value is invalid.
     */
    public XsdFacet createFacet(String facetName, String facetVal)
		throws SchemaValidityException
    {
	// The facet list is created lazily on first use; until then the getters report an empty,
	// immutable list and a count of zero.
	if (facetList == null)
	{
	    facetList = new FacetList(getOwningSchema(), this);
	}
	return facetList.createFacet(facetName, facetVal);
    }

    /**
     * add a new facet instance to the facet list.
     *
     * @param facet the new facet.
     * @throws SchemaValidityException if the facet was not successfully added.
     */
    public void addFacet(XsdFacet facet)
		throws SchemaValidityException
    {
	// A null facet is ignored rather than rejected.
	if (facet == null)
	{
	    return;
	}
	if (facetList == null)
	{
	    facetList = new FacetList(getOwningSchema(), this);
	}
	facetList.addFacet(facet);
    }

    /**
     * get a list of facets.
     *
     * @return a list of facet objects.
     */
    public List getFacetList()
    {
        return ((facetList == null) ? Collections.EMPTY_LIST : facetList.getFacetList());
    }

    /**
     * remove a facet instance from the set's facet list.
     *
     * @param facet the facet to be removed.
     * @throws SchemaValidityException if the facet was not successfully removed.
     */
    public void removeFacet(XsdFacet facet) 
			throws SchemaValidityException
    {
	if (facetList != null)
	{
	    facetList.removeFacet(facet);
	}
    }

    /**
     * get the number of defined facets.
     *
     * @return the number of facets.
     */
    public int getFacetCount()
    {
        return ((facetList == null) ? 0 : facetList.getFacetCount());
    }

    /**
     * test to see whether one or more enumerated values are defined.
     *
     * @return <code>true</code> if one or more enumerated values are
     * defined; <code>false</code> otherwise.
     */
    public boolean hasEnumeration()
    {
        if (facetList == null)
        {
            return false;
        }
        return (facetList.getEnumerationFacetList().size() > 0);
    }

    /**
     * get a list of enumerated facets.
     *
     * @return a list of enumerated facet objects.
     */
    public List getEnumerationFacetList()
    {
        return ((facetList == null) ? Collections.EMPTY_LIST : facetList.getEnumerationFacetList());
    }

    /**
     * add a new anonymous simpleType instance as the base type of this derivation.
     *
     * @param name the XML Schema name of the new simpleType; must be empty.
     * @return the new simpleType instance.
     * @throws SchemaValidityException if a base type is already set or
     * the name is not empty.
     */
    public XsdSimpleType createSimpleType(String name)
			throws SchemaValidityException
    {
	// The base-type check comes first, so a duplicate base is reported even when a name is also
	// given.
	if (hasBaseType())
	{
	    throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.sd.dupbase"),
				new Object[]{ SchemaUtils.getTargetNS(this), getTagName() },
				new BasicLocation(getLocation()));
	}
	// An inline simpleType base must be anonymous; any non-empty name is refused.
	if (!StringUtils.isNullOrEmpty(name, true))
	{
	    throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.sd.namedbase"),
				new Object[]{ SchemaUtils.getTargetNS(this), getTagName() },
				new BasicLocation(getLocation()));
	}
	XsdSimpleType simpleType = new XsdSimpleType(getOwningSchema(), this, name);
	setBaseType(simpleType);
	return simpleType;
    }

    /**
     * @see XMLSchemaObject#getContentAllowMask
     */
    public long getContentAllowMask(boolean allowChild)
    {
	long result = 0;
	boolean hasAttr = (getAttributeList().size() > 0);
	boolean hasAttrGroup = (getAttributeGroupList().size() > 0);
	boolean hasAttrOrGroup = (hasAttr || hasAttrGroup);
	boolean hasAnyAttr = hasAnyAttribute();
	boolean hasFacets = ((facetList != null) && (facetList.getFacetCount() > 0));

	// For child queries, an anyAttribute closes the content except for bit 2 set below; attributes
	// or groups leave only 3L, shutting off facets and annotation.
	if (allowChild)
	{
	    if (!hasAnyAttr)
	    {
		result |= 3L;
		if (!hasAttrOrGroup)
		{
		    boolean allowAnnotation = !hasAnnotation();
		    if (isRestriction())
		    {
			// Once facets exist, an annotation can no longer be added and the facet list decides
			// which facets may follow.
			if (hasFacets)
			{
			    allowAnnotation = false;
			    long facetMask = ((facetList == null)
						? 70364449210368L
						: facetList.getContentAllowMask(allowChild));
			    result |= facetMask;
			}
			else
			{
			    // As in the non-child branch, 0x10L is offered only when no base type is
			    // set.
			    result |= (hasBaseType() ? 0x3fff00000000L : 0x3fff00000010L);
			}
		    }
		    if (allowAnnotation)
		    {
			result = SchemaUtils.setMaskBit(result, true, hasAnnotation(), 3);
		    }
		}
	    }
	}
	else
	{
	    result |= 3L;
	    result = SchemaUtils.setMaskBit(result, true, hasAnnotation(), 3); 
	    if (isRestriction())
	    {
		if (hasFacets)
		{
		    long facetMask = ((facetList == null)
					? 70364449210368L
					: facetList.getContentAllowMask(allowChild));
		    result |= facetMask;
		}
		else
		{
		    result |= 0x3fff00000000L;
		}
		// Without a base type, 0x10L is added to the listed content.
		if (!hasBaseType())
		{
		    result |= 0x10L;
		}
	    }
	}
	// Bit 2 reflects whether an anyAttribute is present, in both branches.
	result = SchemaUtils.setMaskBit(result, true, hasAnyAttr, 2);
	return result;
    }

    /**
     * validate this derivation; the base type chain must lead to a simpleType.
     */
    public void validate() throws SchemaValidityException
    {
        if (!isValidated())
        {
            super.validate();

	    // The base chain is followed through each complex base's content-model derivation until a
	    // simpleType is reached; any base that is not an XsdSimpleType is cast to XsdComplexType.
	    XsdSchemaType baseType = getBaseType();
	    while ((baseType != null) && !(baseType instanceof XsdSimpleType))
	    {
		XsdComplexType cType = (XsdComplexType) baseType;
		// A complex base without a content model cannot lead to a simpleType, so it fails with the
		// same error as a missing base.
		if (!cType.hasContentModel())
                {
		    throw new SchemaValidityException(
					new ResourceKey("xml.schema.som.sd.validate.1"),
					new Object[]{ SchemaUtils.getTargetNS(this) },
					new BasicLocation(getLocation()));
		}
		baseType = cType.getContentModel().getDerivation().getBaseType();
            }

            if (baseType == null)
            {
                throw new SchemaValidityException(
					new ResourceKey("xml.schema.som.sd.validate.1"),
					new Object[]{ SchemaUtils.getTargetNS(this) },
					new BasicLocation(getLocation()));
            }
	    // Only non-global bases are validated from here.
	    if (!baseType.isGlobal())
	    {
                baseType.validate();
	    }
            // Facets are validated last, after the base chain is known to end in a simpleType.
            if (facetList != null)
            {
                facetList.validate();
            }
            setValidated(true);
        }
    }

    public void accept(XsdVisitor visitor)
			throws SchemaValidityException
    {
        visitor.visitXsdSimpleDerivation(this);
    }
}
