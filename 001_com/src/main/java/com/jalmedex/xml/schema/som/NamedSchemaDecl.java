package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.utils.XmlUtils;

import javax.xml.namespace.QName;

/**
 * The basic named schema declaration object.
 *
 */
public abstract class NamedSchemaDecl
        extends Annotated
        implements Capabilities.NameCapable {

    private String name;

    protected NamedSchemaDecl( Schema schema, SchemaDeclBase parent ) {

	super( schema, parent );
    }

    /**
     * Set the name of the element
     */
    public void setName( String name ) throws SchemaValidityException {

	// Null is accepted and clears the name. A non-null name must be an NCName, so "a:b" is
	// rejected for its colon.
	if ( name != null && ! XmlUtils.isValidNCName( name ) ) {
	    throw new SchemaValidityException(
		    new ResourceKey(
			    "xml.schema.som.named.invalid" ),
		    new Object[] {
			SchemaUtils.getTargetNS( this ),
			name,
			getTagName() },
		    new BasicLocation( getLocation() ) );
	}

	// The root schema is told only when a global item goes from one name to another. It is called
	// before the field changes, so the old name is still visible through getName().
	if ( isGlobal() && this.name != null && name != null ) {
	    getOwningSchema().getRootSchema().nameChanged( this, name );
	}

	this.name = name;
	setValidated( false );
    }

    /**
     * Get QName
     */
    public QName getName() {

	// A new QName is built on each call from the current target namespace, so it follows namespace
	// changes.
	return ( name == null ) ?
		null : new QName( getTargetNamespaceUri(), name );
    }

    /**
     * Get the local name
     */
    public String getLocalName() throws SchemaValidityException {

	return name;
    }

    /**
     * Does the element have a name attribute
     */
    public boolean hasName() {

	return name != null;
    }

    /**
     * Get the bitmask showing the possible allowed attributes.
     *
     * @param omitSet Does the allowed list omit the attribute set?
     */
    public long getAttributesAllowMask( boolean omitSet ) {

	long result = super.getAttributesAllowMask( omitSet );

	// Attribute bit 17 follows whether a name is present.
	result = SchemaUtils.setMaskBit(
		result, omitSet, hasName(), 17 );
	return result;
    }

    /**
     * Print out the namedSchemaDecl
     */
    public String toString() {

	return new StringBuffer()
	.append( "NamedSchemaDecl[super=" )
	.append( super.toString() )
	.append( ", name='" )
	.append( name )
	.append( "]" )
	.toString();
    }
}
