package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

/**
 * This is an internal class that implements the XML Schema concept of
 * &lt;simpleContent&gt;. XsdSimpleContent cannot be created directly
 * by a user's application: creation is handled by the complex type
 * through which the simple content is derived. See ContentModel for
 * more discussion.
 */
public class XsdSimpleContent
    extends ContentModel
{
    /**
     * Constructs an instance of a &lt;simpleContent&gt; for the
     * given complex type.
     */
    protected 
    XsdSimpleContent ( Schema schema, SchemaDeclBase parent )
    {
	super (schema, parent);
    }	// ctor

    
    /**
     * Creates a new &lt;extension&gt; for this simple content.
     */
    public Derivation 
    createExtension ()
	throws SchemaValidityException
    {
	// Only one derivation is allowed, so a second call fails whether the first was an extension or
	// a restriction.
	if ( hasDerivation() )
	    throw new SchemaValidityException (
		resources.msg("xml.schema.som.sc.dupderv")
	    );

	// true marks the derivation as an extension; createRestriction passes false.
	setDerivation ( new XsdSimpleDerivation(getOwningSchema(),this,true) );

	return ( getDerivation() );
    }   // createExtension

    /**
     * Creates a new &lt;restriction&gt; for this simple content.
     */
    public Derivation 
    createRestriction ()
	throws SchemaValidityException
    {
	if ( hasDerivation() )
	    throw new SchemaValidityException (
		resources.msg("xml.schema.som.sc.dupderv")
	    );

	setDerivation (
	    new XsdSimpleDerivation (getOwningSchema(), this, false)
	);

	return ( getDerivation() );
    }   // createRestriction

    /**
     * Returns the mask from the superclass unchanged.
     */
    public long 
    getAttributesAllowMask ( boolean omitSet )
    {
	long	result = super.getAttributesAllowMask(omitSet);

	return ( result );
    }	// getAttributesAllowMask

    /**
     * Calls ContentModel.validate().
     */
    public void 
    validate ()
	throws SchemaValidityException
    {
	// Returns early once validated, so the content model is checked again only after the flag is
	// cleared.
	if ( isValidated() )
	    return;

	super.validate();

	// internal structures are valid: all's well

	setValidated (true);
    }	// validate

    /**
     * Returns the object type code for simple content.
     */
    public int
    getTypeIndex ()
    {
	return ( 14 );
    }
}	// XsdSimpleContent
