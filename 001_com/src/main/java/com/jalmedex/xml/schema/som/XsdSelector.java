package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

/**
 * XSD selector - used in a {@link UniqueConstraintBase} construct.
 *
 * @see XsdKey
 * @see XsdKeyRef
 * @see XsdUnique
 */
public class XsdSelector extends Annotated
	implements Capabilities.XPathCapable
{
    /** the XPath expression string **/
    private String xpathExpr;

    /**
     * construct a new selector.
     * <p>This constructor would be called as a new <em>selector</em>
     * element is encountered during parsing of the &lt;xsd:key&gt;,
     * &lt;xsd:keyref&gt; or &lt;xsd:unique&gt; element.</p>
     * @param schema reference to the root schema object.
     * @param parent the owning unique constraint.
     * @param xpath the XPath expression of the selector.
     */
    protected XsdSelector(Schema schema, UniqueConstraintBase parent, String xpath)
					throws SchemaValidityException
    {
        super(schema, parent);
	// Going through setXPath means construction fails with a SchemaValidityException for a null or
	// empty expression.
	setXPath(xpath);
    }

    /**
     * @see Capabilities.XPathCapable#setXPath
     */
    public void setXPath(String newXPath) throws SchemaValidityException
    {
	// A rejected value leaves the previous expression in place.
	if (StringUtils.isNullOrEmpty(newXPath, true))
	{
	    throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.selector.xpathnull"),
				new Object[]{ SchemaUtils.getTargetNS(this) },
				new BasicLocation(getLocation()));
	}
	xpathExpr = newXPath;
	setValidated(false);
    }

    /**
     * @see Capabilities.XPathCapable#getXPath
     */
    public String getXPath()
    {
	return xpathExpr;
    }

    /**
     * @see Capabilities.XPathCapable#hasXPath
     */
    public boolean hasXPath()
    {
	return (xpathExpr != null);
    }

    /**
     * @see XMLSchemaObject#getAttributesAllowMask
     */
    public long getAttributesAllowMask(boolean forSet)
    {
	long result = super.getAttributesAllowMask(forSet);

	result = SchemaUtils.setMaskBit(result, forSet, hasXPath(), 31);
	return result;
    }

    /**
     * @see XMLSchemaObject#getContentAllowMask
     */
    public long getContentAllowMask(boolean allowChild)
    {
	// Once an annotation is present no further child is allowed; before that only the 8L bit is
	// offered.
	return (hasAnnotation() ? 0L : 8L);
    }

    /**
     * @see SchemaDeclBase#validate
     */
    public void validate() throws SchemaValidityException
    {
	if (!isValidated())
	{
	    // Annotations are validated before the XPath check, so their errors surface first; either
	    // failure leaves the selector unvalidated.
	    SchemaUtils.validateList(getAnnotationList());
	    if (!hasXPath())
	    {
		throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.selector.xpathnull"),
				new Object[]{ SchemaUtils.getTargetNS(this) },
				new BasicLocation(getLocation()));
	    }
	    setValidated(true);
	}
    }

    public int getTypeIndex()
    {
        return SchemaConstants.INDEX_SELECTOR;
    }

    public void accept(XsdVisitor visitor)
			throws SchemaValidityException
    {
        visitor.visitXsdSelector(this);
    }
}
