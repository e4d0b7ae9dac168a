package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

/**
 * Implements the XML Schema &lt;unique&gt; element.
 */
public class XsdUnique
    extends UniqueConstraintBase
{
    public static final long	CONTENT_UNIQUE = 50331656L;

    /**
     * Constructs a unique constraint for the given Uniques collection,
     * with the given name.
     */
    protected
    XsdUnique ( Schema schema, Capabilities.UniqueListCapable parent, String name )
	throws SchemaValidityException
    {
	super (schema,parent,name);
    }	// ctor

    public void 
    validate ()
	throws SchemaValidityException
    {
	if ( isValidated() )
	    return;

	// All checks come from UniqueConstraintBase; this class only caches the result.
	super.validate();

	setValidated (true);
    }	// validate

    /**
     * Returns the object type code for a unique constraint.
     */
    public int
    getTypeIndex ()
    {
	return ( 20 );
    }	// getTypeIndex

    /**
     * Returns the parent's unique list for the name clash check,
     * or null if the parent has none.
     */
    protected List
    getPeerList ()
    {
	SchemaDeclBase	zparent = getParent();

	// A parent that is not UniqueListCapable gives null, which skips the name clash check.
	return ( 
	    zparent instanceof Capabilities.UniqueListCapable ?
	    ((Capabilities.UniqueListCapable)zparent).getUniqueList() : null
	);
    }	// getPeerList
}	// XsdUnique
