package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * SchemaDeclBase is the base class for all Schema Object Model objects.
 *
 */
public abstract class SchemaDeclBase
        implements Capabilities.OtherNSAttributesCapable,
                Capabilities.IdCapable,
                Capabilities.ParentCapable,
                Capabilities.LocationCapable,
                XsdVisitable,
                Serializable {

    /**
     * The containing schema object
     */
    private Schema ownerSchema;

    /**
     * Schemas all have an id
     */
    private String id;

    /**
     * schema have a parent.
     */
    private SchemaDeclBase parent;

    /**
     * Unknown namespace attributes.
     */
    private Map otherNamespaceAttributes = Collections.EMPTY_MAP;

    /**
     * Whether this object has been validated
     */
    private boolean isValidated;

    /**
     * Create a new instance of the schema base object.
     *
     * @param schema A reference to the containing schema object
     * @param parent The parent node of this node.
     */
    protected SchemaDeclBase( Schema schema, SchemaDeclBase parent ) {

        super();

        // setParent marks the object not validated and notifies the parent chain, so the owner
        // must be set before that.
        setOwningSchema( schema );
        setParent( parent );
    }

    /**
     * Get the type index for this object
     */
    public abstract int getTypeIndex();

    /**
     * Set the id.
     */
    public void setId( String id ) {

        this.id = id;
    }

    /**
     * Get the id
     */
    public String getId() {

        return id;
    }

    /**
     * Has the id
     */
    public boolean hasId() {

        return id != null;
    }

    /**
     * Add an other namespace item to the list.
     *
     * @param name the QName of the Attribute to add
     * @param value the value of the Attribute to add
     */
    public void addOtherNSAttribute( QName name, String value )
            throws SchemaValidityException {

        // The map is created before the namespace check, so a rejected attribute still leaves an
        // empty HashMap behind.
        if ( otherNamespaceAttributes == Collections.EMPTY_MAP ) {
            otherNamespaceAttributes = new HashMap();
        }

        // cannot add a schema attribute to the non-schema attributes
        if ( getOwningSchema().getSchemaNamespace().equals(
                name.getNamespaceURI() ) ) {
            throw new SchemaValidityException(
                    new ResourceKey(
                            "xml.schema.som.base.otherns" ),
                    new Object[] {
                        SchemaUtils.getTargetNS( this ),
                        name,
                        value },
                    new BasicLocation( getLocation() ) );
        }

        // The same QName replaces the earlier value.
        otherNamespaceAttributes.put( name, value );
        setValidated( false );
    }

    /**
     * Get a map of QName to String value for the other namespaces attributes
     * @return a Map which must NOT be modified
     */
    public Map getOtherNSAttributeMap() {

        // This is the live internal map, possibly the shared immutable empty map, so callers must
        // not modify it.
        return otherNamespaceAttributes;
    }

    /**
     * Accessor for individual values.
     *
     * @param name The QName of the individual Attribute to retrieve
     * @return The string value, or null if no attribute was found
     */
    public String getOtherNSAttribute( QName name ) {

        return ( String ) otherNamespaceAttributes.get( name );
    }

    /**
     * Remove an other namespace from the list of attributes
     *
     * @param name the name of the XsdAttribute to remove
     */
    public void removeOtherNSAttribute( QName name )
            throws SchemaValidityException {

        // Nothing has been stored yet, so there is nothing to remove or invalidate.
        if ( otherNamespaceAttributes == Collections.EMPTY_MAP ) {
            return;
        }

        otherNamespaceAttributes.remove( name );
        setValidated( false );
    }

    /**
     * Get the owning schema
     */
    public Schema getOwningSchema() {

        return ownerSchema;
    }

    /**
     * Set the owning schema.
     */
    protected void setOwningSchema( Schema schema ) {

        ownerSchema = schema;
    }

    /**
     * Get the target namespace uri of the owning schema
     */
    public String getTargetNamespaceUri() {

        return getOwningSchema().getTargetNamespaceUri();
    }

    /**
     * Set the parent node
     */
    protected void setParent( SchemaDeclBase parent ) {

        // Moving to a different parent invalidates the old parent, whose contents changed. The new
        // parent is invalidated through setValidated(false) below.
        if ( this.parent != null &&
                this.parent != parent ) {
            this.parent.setValidated( false );
        }

        this.parent = parent;
        setValidated( false );
    }

    /**
     * Get the parent node
     */
    public SchemaDeclBase getParent() {

        return parent;
    }

    /**
     * Get the location for this object.
     * Uses the sequential list returned from getPeerList, or a simple
     * location if getPeerList returns null or an empty list.
     */
    public String getLocation() {

        List peerList = getPeerList();

        // A null or empty peer list falls back to the simple location.
        return ( peerList == null || peerList.size() == 0 ) ?
                SchemaUtils.getSimpleLocation( this ) :
                SchemaUtils.getLocationFromList( this, peerList );
    }

    /**
     * Return null unless the sub class overrides it.
     */
    protected List getPeerList() {

        return null;
    }

    /**
     * Determine if this is represents a global object or not.
     */
    public boolean isGlobal() {

        // An item is global only when it is a direct child of its owning schema (identity
        // comparison).
        return getParent() == getOwningSchema();
    }

    /**
     * The name of a schema item has changed.
     * Update any other dependent objects.
     *
     * @param oldName Old name of the schema item
     * @param newName New name of the schema item
     */
    abstract void nameChanged( int typeIndex, QName oldName, QName newName )
            throws SchemaValidityException;

    /**
     * The target namespace has changed.
     * Consequently any name values which fall within that namespace must
     * change their value and be consistent to the namespace changes.
     *
     * @param oldNS the old target namespace
     * @param newNS the new target namespace
     */
    abstract void targetNamespaceChanged( String oldNS, String newNS );

    /**
     * Handle the change of reference for Qnames being referenced by differing
     * target namespaces.
     *
     * @param orig the items's Qname
     * @param oldNS the old target namespace
     * @param newNS the new target namespace
     */
    QName changeTargetNamespace( QName orig, String oldNS, String newNS ) {

        // A null name passes through unchanged.
        if ( orig == null ) {
            return orig;
        }

        // QName reports no namespace as "", so a null oldNS must become "" to match. For example,
        // oldNS null with {""}item gives {newNS}item.
        oldNS = ( oldNS == null ) ? "" : oldNS;

        if ( !oldNS.equals( orig.getNamespaceURI() ) ) {
            // not in the old namespace, so unchanged
            return orig;
        }

        // The prefix of the original QName is not carried over, and a null newNS becomes ""
        // through the QName constructor.
        return new QName( newNS, orig.getLocalPart() );
    }

    /**
     * Special version of changeTargetNamespace that takes an object
     * rather than a QName.
     *
     * @param decl the object that may change its target namespace
     * @param oldNS the old target namespace
     * @param newNS the new target namespace
     */
    void changeTargetNamespace(
            SchemaDeclBase decl, String oldNS, String newNS ) {

        if ( decl == null ) return;
        // This guard stops a decl passed to itself from recursing back into its own
        // targetNamespaceChanged.
        if ( decl == this ) return;
        decl.targetNamespaceChanged( oldNS, newNS );
    }

    /**
     * Version of changeTargetNamespace for a list of decls
     *
     * @param list the objects that may change their target namespace
     * @param oldNS the old target namespace
     * @param newNS the new target namespace
     */
    void changeTargetNamespace(
            List list, String oldNS, String newNS ) {

        // Null and empty lists are skipped; every element must be a SchemaDeclBase.
        if ( list == null || list.isEmpty() ) return;

        Iterator iter = list.iterator();

        while ( iter.hasNext() ) {
            ( ( SchemaDeclBase ) iter.next() ).targetNamespaceChanged( oldNS, newNS );
        }
    }

    /**
     * Get the bitmask showing the possible allowed attributes.
     *
     * @param omitSet Does the allowed list omit the attribute set?
     */
    public long getAttributesAllowMask( boolean omitSet ) {

        // Attribute bit 12 follows whether an id is present.
        return SchemaUtils.setMaskBit(
                0L,
                omitSet, hasId(), 12 );
    }

    /**
     * Get the bitmask showing the possible allowed content types.
     *
     * @param omitSet Does the allowed list omit the attribute set?
     */
    public abstract long getContentAllowMask( boolean omitSet );

    /**
     * The hook for the subclass to complete the validation of itself.
     *
     * @exception SchemaValidityException The schema does not comply
     */
    public abstract void validate() throws SchemaValidityException;

    /**
     * Set the validated state.
     * If set to false, the parent is also marked as not validated.
     */
    protected void setValidated( boolean validated ) {

        SchemaDeclBase parent = getParent();

        // True marks only this object. False is pushed up through every ancestor on each call,
        // even ones already invalid, so a child change always reaches the root.
        if ( validated ) {
            isValidated = true;
        } else {
            // If invalid, then must notify the parent and
            // any globals which might refer to this item, that is handled at
            // the schema level.
            if ( parent != null ) {
                parent.setValidated( false );
            }
            isValidated = false;
        }
    }

    /**
     * Is this schema validated.
     */
    public boolean isValidated() {

        return isValidated;
    }

    /**
     * Ensure that the particular content type is allowed.
     *
     * @param index content type to check (see Visitable).
     */
    protected void checkContentAllowed( int index ) throws SchemaValidityException {

        long contentMask = getContentAllowMask( false );

        // The content index selects one bit. For example, index 5 tests 1L << 5 = 32.
        if ( (contentMask & (1L << index)) == 0 ) {

            String tagName = getTagName();
            String contentName = SchemaUtils.getTagFromIndex( index );

            throw new SchemaValidityException(
                    new ResourceKey(
                            "xml.schema.som.base.notallowed" ),
                    new Object[] {
                        SchemaUtils.getTargetNS( this ),
                        contentName,
                        tagName,
                        SchemaUtils.getListFromTagMask(
                        contentMask, ", " ) + ")" },
                    new BasicLocation( getLocation() ) );
        }
    }

    /**
     * Get the tag name for this SchemaBase item.
     */
    protected String getTagName() {

        // The tag comes from the subclass's getTypeIndex, so an index with no tag gives whatever
        // SchemaUtils returns for it.
        return SchemaUtils.getTagFromIndex( getTypeIndex() );
    }

    /**
     * Accept the visitor object.
     */
    public abstract void accept( XsdVisitor visitor )
            throws SchemaValidityException;

    /**
     * Return a String representation of this object
     */
    public String toString() {

        return new StringBuffer()
                .append( "SchemaDeclBase[id='" )
                .append( id )
                .append( "'" )
                .append( ", otherNamespaceAttribs=" )
                .append( otherNamespaceAttributes )
                .append( "]" )
                .toString();
    }
}
