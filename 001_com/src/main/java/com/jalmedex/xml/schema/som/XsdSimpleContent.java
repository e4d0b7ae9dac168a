package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

/**
 * simpleContent class to describe an XSD &lt;simpleContent&gt; element.
 */
public class XsdSimpleContent extends ContentModel
{
    /**
     * Construct a new &lt;simpleContent&gt; element.
     *
     * @param schema reference to the root schema object.
     * @param parent this object's parent.
     */
    protected XsdSimpleContent(Schema schema, SchemaDeclBase parent)
    {
        super(schema, parent);
    }

    /**
     * create a simple derivation of type <i>extension</i>.
     *
     * @return the new derivation object.
     * @throws SchemaValidityException if this simpleContent already has a derivation set.
     */
    public Derivation createExtension()
			throws SchemaValidityException
    {
	// Only one derivation per simpleContent; the error names the kind being added and the tag of
	// the existing one.
	if (hasDerivation())
	{
	    throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.simplecontent.dupderv"),
				new Object[]{ SchemaUtils.getTargetNS(this), "extension", getDerivation().getTagName() },
				new BasicLocation(getLocation()));
	}
	XsdSimpleDerivation derivation = new XsdSimpleDerivation(getOwningSchema(), this, true);
	setDerivation(derivation);
	// Returns what setDerivation stored rather than the local, so an override of setDerivation
	// decides the result.
	return getDerivation();
    }

    /**
     * create a simple derivation of type <i>restriction</i>.
     *
     * @return the new derivation object.
     * @throws SchemaValidityException if this simpleContent already has a derivation set.
     */
    public Derivation createRestriction()
			throws SchemaValidityException
    {
	// Same single-derivation rule as createExtension; false below makes the new derivation a
	// restriction.
	if (hasDerivation())
	{
	    throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.simplecontent.dupderv"),
				new Object[]{ SchemaUtils.getTargetNS(this), "restriction", getDerivation().getTagName() },
				new BasicLocation(getLocation()));
	}
	XsdSimpleDerivation derivation = new XsdSimpleDerivation(getOwningSchema(), this, false);
	setDerivation(derivation);
	return getDerivation();
    }

    public long getAttributesAllowMask(boolean includeName)
    {
	return super.getAttributesAllowMask(includeName);
    }

    public void validate() throws SchemaValidityException
    {
	if (!isValidated())
	{
	    // If the content model check throws, the validated flag stays false and the next call
	    // retries.
	    super.validate();
	    setValidated(true);
	}
    }

    public int getTypeIndex()
    {
	return SchemaConstants.INDEX_SIMPLECONTENT;
    }

    public void accept(XsdVisitor visitor)
			throws SchemaValidityException
    {
	visitor.visitXsdSimpleContent(this);
    }
}
