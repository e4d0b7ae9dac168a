package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

/**
 * Implements the XML Schema &lt;selector&gt; element.
 */
public class XsdSelector
    extends Annotated
    implements Capabilities.XPathCapable
{
    /**
     * The restricted xpath expression for the selector.
     */
    private String xpathExpr;

    /**
     * Constructs an instance of a &lt;selector&gt; with the given parent
     * and xpath.
     */
    protected
    XsdSelector ( Schema schema, UniqueConstraintBase parent, String xpath )
	throws SchemaValidityException
    {
	// The xpath goes through setXPath, so a null or blank value makes construction fail and a
	// selector never exists without an expression.
	super(schema,parent);
	setXPath (xpath);
    }	// ctor

    /**
     * Sets the restricted xpathExpr expression for the selector.
     */
    public void
    setXPath ( String xpath )
	throws SchemaValidityException
    {
	// A value of only whitespace is rejected, but an accepted value is stored untrimmed.
	if ( xpath == null || "".equals(xpath.trim()) )
	    throw new SchemaValidityException (
		resources.msg("xml.schema.som.selector.xpathnull")
	    );

	xpathExpr = xpath;
	// A new expression has to be checked again on the next validate().
	setValidated (false);
    }	// setXPath

    /**
     * Returns the restricted xpath expression for this selector. Precondition:
     * hasXPath() == true.
     */
    public String
    getXPath () 
    {
	// The field is set only through setXPath, so this is never null once the object is
	// constructed.
	return ( xpathExpr );
    }	// getXPath

    public boolean
    hasXPath () 
    {
	return ( xpathExpr != null );
    }	// hasXPath

    //
    // Capabilities.AttributesAllowed
    //

    /**
     * Returns a mask with the bits overlayed from
     * {@link Annotated#getAttributesAllowMask getAttributesAllowMask()},
     * plus the xpath attribute bit.
     */
    public long 
    getAttributesAllowMask ( boolean omitSet )
    {
	long	result = super.getAttributesAllowMask(omitSet);

	// bit 31: xpath attribute
	result = SchemaUtils.setMaskBit (
	    result, omitSet, hasXPath(), 31
	);

	return ( result );
    }	// getAttributesAllowMask

    //
    // Capabilities.ContentAllowed
    //

    /**
     * Returns the annotation bit unless
     * {@link Annotated#hasAnnotation hasAnnotation()} is true.
     */
    public long 
    getContentAllowMask ( boolean applyOrder )
    {
	// 8L is the annotation bit (bit 3); it is withdrawn once an annotation exists.
	return ( hasAnnotation() ? 0L : 8L );
    }	// getContentAllowMask

    public void 
    validate ()
	throws SchemaValidityException
    {
	if ( isValidated() )
	    return;

	// Annotations are validated before the xpath check, so an annotation error is reported first.
	SchemaUtils.validateList(getAnnotationList());

	if ( ! hasXPath() )
	    throw new SchemaValidityException (
		resources.msg("xml.schema.som.selector.xpath")
	    );

	setValidated (true);
    }	// validate

    /**
     * Returns the object type code for a selector.
     */
    public int
    getTypeIndex ()
    {
	return ( 24 );
    }
}	// XsdSelector
