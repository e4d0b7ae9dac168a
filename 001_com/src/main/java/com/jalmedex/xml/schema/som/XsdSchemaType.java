package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaValidityException;

/**
 * abstract class representing the common ability to have a
 * <em>final</em> attribute.
 *
 * @see Schema
 * @see XsdSimpleType
 * @see XsdComplexType
 */
public abstract class XsdSchemaType extends NamedSchemaDecl
	implements Capabilities.FinalCapable 
{
    /** bitmask of final constraints **/
    private long finalMask = ~0;
    /** bitmask of final constraint mnemonics **/
    private long finalAllMask = 917504L;

    /**
     * construct a new XSD schema type instance.
     *
     * @param schema reference to the root schema object.
     * @param parent the parent object for this new instance.
     */
    protected XsdSchemaType(Schema schema, SchemaDeclBase parent)
    {
        // The schema and parent go to NamedSchemaDecl; the final mask starts at ~0 (-1), meaning
        // "not set".
        super(schema, parent);
    }

    /**
     * set the <i>final</i> attribute of the type.
     *
     * @param finalList the property value.
     */
    public void setFinalList(String finalList) throws SchemaValidityException
    {
	// A null list clears the attribute and is accepted even on a local type; only a non-null list
	// must be on a global type.
	if (finalList == null)
	{
	    // -1 marks "not set", so getFinalMask falls back to the owning schema's mask.
	    finalMask = -1;
	}
	else if (!isGlobal())
	{
	    throw new SchemaValidityException(
				new ResourceKey("xml.schema.som.type.finallocal"),
				new Object[]{ SchemaUtils.getTargetNS(this), getTagName() },
				new BasicLocation(getLocation()));
	}
	else
	{
	    finalMask = SchemaUtils.getTagMaskFromList(finalList, finalAllMask);
	}
	// Any accepted change, including a clear, forces the next validate() to run again; the
	// throwing path leaves the flag alone.
	setValidated(false);
    }

    /**
     * get the bitmask of <i>final</i> attribute values.
     *
     * @return the <i>final</i> attribute value(s).
     */
    public long getFinalMask()
    {
	return ((finalMask == -1) ? getOwningSchema().getFinalMask() : finalMask);
    }

    /**
     * get the list of <i>final</i> attribute values.
     *
     * @return the <i>final</i> attribute value(s).
     */
    public String getFinalList()
    {
	// When unset this lists 0, not the inherited schema default, so it reports only what this type
	// declares itself.
	return SchemaUtils.getListFromTagMask(
				((finalMask == -1) ? 0 : finalMask), finalAllMask);
    }

    /**
     * test to see whether the <i>final</i> property has been set.
     *
     * @return <code>true</code> if the <i>final</i> property has been set;
     * <code>false</code> otherwise.
     */
    public boolean hasFinal()
    {
        return (finalMask != -1);
    }

    /**
     * set the mask of allowable final constraints.
     *
     * @param mask the bitmask of all allowable final constraints.
     */
    protected void setFinalAllMask(long mask)
    {
	finalAllMask = mask;
    }

    /**
     * override <code>toString</code> for more helpful debug information.
     *
     * @return a string description of this object.
     */
    public String toString()
    {
        return new StringBuffer("XsdSchemaType[super=").append(super.toString())
					.append(",final='").append(getFinalList())
					.append("']").toString();
    }
}
