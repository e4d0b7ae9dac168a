package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaValidityException;

import javax.xml.namespace.QName;

/**
 * Base class for references.
 *
 */
public abstract class ReferencableSchemaDecl
        extends NamedSchemaDecl
        implements Capabilities.RefCapable {

    private QName ref;

    protected ReferencableSchemaDecl( Schema schema, SchemaDeclBase parent ) {

	super( schema, parent );
    }

    /**
     * Set the reference property if allowed.
     * Rolls back the change if it is not allowed.
     */
    public void setRef( QName ref ) throws SchemaValidityException {

	// The existing ref is cleared first, so a rejected ref leaves no ref at all; passing null just
	// clears it.
	removeRef();
	if ( ref == null ) {
	    return;
	}

	// A ref is refused on global items and on items that already have a name.
	if ( isGlobal() ) {
	    throw new SchemaValidityException(
		    new ResourceKey(
			    "xml.schema.som.ref.global" ),
		    new Object[] {
			SchemaUtils.getTargetNS( this ),
			ref,
			getTagName() },
		    new BasicLocation( getLocation() ) );
	} else if ( getName() != null ) {
	    throw new SchemaValidityException(
		    new ResourceKey(
			    "xml.schema.som.ref.andname" ),
		    new Object[] {
			SchemaUtils.getTargetNS( this ),
			ref,
			getName(),
			getTagName() },
		    new BasicLocation( getLocation() ) );
	}

	// Because of removeRef above, oldRef is null here, so a failing refChanged rolls back to no
	// ref.
	QName oldRef = this.ref;

	try {
	    this.ref = ref;
	    refChanged();
	    setValidated( false );
	} catch ( SchemaValidityException e ) {

	    this.ref = oldRef;
	    throw e;
	}
    }

    /**
     * Get the ref property
     */
    public QName getRef() {

	return ref;
    }

    /**
     * Remove the ref property
     */
    public void removeRef() throws SchemaValidityException {

	// refChanged runs only when a ref actually existed.
	if ( ref != null ) {
	    ref = null;
	    refChanged();
	    setValidated( false );
	}
    }

    /**
     * Does this schema object have a reference
     */
    public boolean hasRef() {

	return ref != null;
    }

    /**
     * The reference has changed, update type if necessary.
     */
    public void refChanged() throws SchemaValidityException {
    }

    /**
     * Set the name
     */
    public void setName( String name ) throws SchemaValidityException {

	// A name and a ref are mutually exclusive; clearing the name (null) is always allowed.
	if ( name != null && hasRef() ) {
	    throw new SchemaValidityException(
		    new ResourceKey( "xml.schema.som.ref.setname" ),
		    new Object[] {
			SchemaUtils.getTargetNS( this ),
			name,
			getRef(),
			getTagName() },
		    new BasicLocation( getLocation() ) );
	}

	super.setName( name );
    }

    /**
     * Part of the name has changed.
     *
     * @param oldName Old name of the schema item
     * @param newName New name of the schema item
     */
    void nameChanged( int typeIndex, QName oldName, QName newName )
            throws SchemaValidityException {

        // typeIndex is ignored; the ref is rewritten whenever it matches oldName.
        ref = SchemaUtils.changeName( ref, oldName, newName );
    }

    /**
     * The target namespace has changed; update the reference.
     */
    public void targetNamespaceChanged( String oldNS, String newNS ) {

	ref = changeTargetNamespace( ref, oldNS, newNS );
    }

    /**
     * Get the bitmask showing the possible allowed attributes.
     *
     * @param omitSet Does the allowed list omit the attribute set?
     */
    public long getAttributesAllowMask( boolean omitSet ) {

	long result = super.getAttributesAllowMask( omitSet );

	// Global items pass true for both flags of bit 23, whatever their ref.
	result =
	SchemaUtils.setMaskBit(
		result,
		omitSet || isGlobal(),
		hasRef() || isGlobal(),
		23 );

	return result;
    }
}
