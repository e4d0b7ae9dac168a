package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * The base for Extension and Restriction.
 *
 */
public abstract class Derivation
        extends Annotated
        implements Capabilities.BaseTypeCapable,
			Capabilities.AttributeListCapable,
			Capabilities.AttributeGroupListCapable,
			Capabilities.AnyAttributeCapable {

    /**
     * Value for restriction
     */
    public static final boolean RESTRICTION = false;

    /**
     * Value for extension
     */
    public static final boolean EXTENSION = true;
    /**
     * Name of the base type if anonBaseType is null.
     */
    private QName baseTypeName;

    /**
     * Anonymous base type.
     */
    private XsdSchemaType anonBaseType;

    /**
     * The expanded any attribute
     */
    private XsdAnyAttribute anyAttribute;

    /**
     * List for the <code>&lt;attributeGroup&gt;</code> elements
     */
    private List attributeGroupList = Collections.EMPTY_LIST;

    /**
     * List for the <code>&lt;attribute&gt;</code> elements
     */
    private List attributeList = Collections.EMPTY_LIST;

    /**
     * Whether the derivation is an extension or a restriction
     */
    private boolean isExtension;	// false == restriction, true = extension

    /**
     * Create a new Derivation instance
     *
     * @param schema           the owning schema
     * @param parent           the parent schema node
     * @param isExtension      the derivation type (true = extension)
     */
    protected Derivation( Schema schema, SchemaDeclBase parent, boolean isExtension ) {

        // The parent is set first, and the super constructor's setParent can call back into
        // overridden methods, so nothing here may depend on fields set below.
        super( schema, parent );
        this.isExtension = isExtension;
    }

    /**
     * Test if derivation is a restriction
     */
    public boolean isRestriction() {

        return ! isExtension;
    }

    /**
     * Test if derivation is an extension
     */
    public boolean isExtension() {

        return isExtension;
    }

    /**
     * Get the base type for the extension/restriction.
     * Returns null if no base type has been set.
     */
    public XsdSchemaType getBaseType() throws SchemaValidityException {

        // The anonymous base type wins over the name. A named base is looked up in the owning
        // schema on every call, so a later rename or redefinition is picked up.
        XsdSchemaType result = null;
        if ( anonBaseType != null ) {
            result = anonBaseType;
        } else if ( baseTypeName != null ) {
            result = getOwningSchema().getType( baseTypeName );

	        // A name that does not resolve is an error, not a null return; null is returned only
	        // when no base type is set at all.
	        if ( result == null ) {
                throw new SchemaValidityException(
                        new ResourceKey( "xml.schema.som.derivation.basetype" ),
                        new Object[] {
                            SchemaUtils.getTargetNS( this ),
                            baseTypeName },
                        new BasicLocation( getLocation() ) );
	        }
        }

        return result;
    }

    /**
     * Does this derivation have a base type.
     */
    public boolean hasBaseType() {

        // This is true even when baseTypeName would fail to resolve; only getBaseType reports
        // that.
        return anonBaseType != null || baseTypeName != null;
    }

    /**
     * set the base type.
     */
    public void setBaseType( QName name ) throws SchemaValidityException {

        // The name and the anonymous type are mutually exclusive, so setting a name drops any
        // anonymous base; null clears both.
        anonBaseType = null;
        baseTypeName = name;
    }

    /**
     * Set the base type.
     */
    protected void setBaseType( XsdSchemaType type )
            throws SchemaValidityException {

        // Null clears both forms of the base type.
        if ( type == null ) {
            baseTypeName = null;
            anonBaseType = null;

            return;
        }

        // A named type is stored only by its QName so it keeps following the schema lookup; the
        // object itself is kept only when it has no name.
        baseTypeName = type.getName();
        anonBaseType = (baseTypeName == null) ? type : null;
    }

    /**
     * Create an extended any attribute
     */
    public XsdAnyAttribute createAnyAttribute()
            throws SchemaValidityException {

        XsdAnyAttribute result;

        // setAnyAttribute throws if an any attribute already exists, so this fails rather than
        // replacing it.
        result = new XsdAnyAttribute( getOwningSchema(), this );
        this.setAnyAttribute( result );

        return result;
    }

    /**
     * Set the anyAttribute.
     *
     * @exception SchemaValidityException this item already has an any
     *                        attribute
     */
    public void setAnyAttribute( XsdAnyAttribute anyAttribute )
            throws SchemaValidityException {

        // Null clears the current any attribute.
        if ( anyAttribute == null ) {
            this.anyAttribute = null;
            return;
        }

        // Only one any attribute is allowed; remove the existing one before setting another.
        if ( this.anyAttribute != null ) {
            throw new SchemaValidityException( new ResourceKey( "xml.schema.som.dupanyattrib" ) );
        }

        this.anyAttribute = anyAttribute;
        // Adopt the new child and mark this derivation (and its ancestors) as needing validation.
        anyAttribute.setParent( this );
        setValidated( false );
    }

    /**
     * Get the anyAttribute for this derivation
     */
    public XsdAnyAttribute getAnyAttribute() {

        return anyAttribute;
    }

    /**
     * Remove the anyAttribute for this derivation
     */
    public void removeAnyAttribute() throws SchemaValidityException {

        if ( anyAttribute != null ) {

            // Detach before dropping the reference so the old child no longer points here.
            anyAttribute.setParent( null );
            anyAttribute = null;
        }
    }

    /**
     * Does this element have an any attribute.
     */
    public boolean hasAnyAttribute() {

        return anyAttribute != null;
    }

    /**
     * Add a new attribute
     */
    public void addAttribute( XsdAttribute attribute )
            throws SchemaValidityException {

        // Integer.MAX_VALUE is always >= size, so this appends.
        addAttribute( attribute, Integer.MAX_VALUE );
    }

    /**
     * Add a new attribute at a specific index
     */
    public void addAttribute( XsdAttribute attribute, int index )
            throws SchemaValidityException {

        if ( attribute == null ) {
            return;
        }

        // The shared immutable empty list is compared by identity and replaced with a real list on
        // first add.
        if ( attributeList == Collections.EMPTY_LIST ) {
            attributeList = new ArrayList();
        }

        // Nothing rejects duplicates; the same attribute added twice appears twice.
        attribute.setParent( this );
        // An index out of range appends instead of throwing. With size 3: index 1 inserts at 1 and
        // shifts later entries, while 5 or -1 lands at 3.
        if ( index >= attributeList.size() || index < 0 ) {
            attributeList.add( attribute );
        } else {
            attributeList.add( index, attribute );
        }
    }

    /**
     * Create a new attribute.
     * Automatically adds to the end of the reference list.
     */
    public XsdAttribute createAttribute( String name )
            throws SchemaValidityException {

        XsdAttribute attrib = new XsdAttribute( getOwningSchema(), this, name );
        addAttribute( attrib );

        return attrib;
    }

    /**
     * Get the attribute list
     */
    public List getAttributeList() {

        return SchemaUtils.getReadOnlyList( attributeList );
    }

    /**
     * Remove the attribute
     */
    public void removeAttribute( XsdAttribute attribute )
            throws SchemaValidityException {

        if ( attribute == null ) {
            return;
        }

        // Only the first occurrence is removed, and the parent is cleared only if something was
        // actually removed.
        if ( attributeList.remove( attribute ) ) {
            attribute.setParent( null );
        }
    }

    /**
     * Add a new attributeGroup reference
     */
    public void addAttributeGroup( XsdAttributeGroup attributeGroup )
            throws SchemaValidityException {

        addAttributeGroup( attributeGroup, Integer.MAX_VALUE );
    }

    /**
     * Add a new attribute group at a specific index
     */
    public void addAttributeGroup( XsdAttributeGroup attributeGroup,
                                   int index ) throws SchemaValidityException {

        if ( attributeGroup == null ) {
            return;
        }

        if ( attributeGroupList == Collections.EMPTY_LIST ) {
            attributeGroupList = new ArrayList();
        }

        attributeGroup.setParent( this );
        if ( index >= attributeGroupList.size() || index < 0 ) {
            attributeGroupList.add( attributeGroup );
        } else {
            attributeGroupList.add( index, attributeGroup );
        }
    }

    /**
     * Create a new attributeGroup reference.
     * Automatically adds to the end of the reference list.
     */
    public XsdAttributeGroup createAttributeGroup( String name )
            throws SchemaValidityException {

        XsdAttributeGroup attribGroup;

        attribGroup = new XsdAttributeGroup( getOwningSchema(), this, name );
        addAttributeGroup( attribGroup );

        return attribGroup;
    }

    /**
     * Get the attribute group reference list
     */
    public List getAttributeGroupList() {

        return SchemaUtils.getReadOnlyList( attributeGroupList );
    }

    /**
     * Remove the attributeGroup reference
     */
    public void removeAttributeGroup( XsdAttributeGroup attribGroup )
            throws SchemaValidityException {

        if ( attribGroup == null ) {
            return;
        }

        if ( attributeGroupList.remove( attribGroup ) ) {
            attribGroup.setParent( null );
        }
    }

    /**
     * The name of a type has changed.
     * Update the baseType if necessary.
     *
     * @param oldName Old name of the schema item
     * @param newName New name of the schema item
     */
    void nameChanged( int typeIndex, QName oldName, QName newName )
            throws SchemaValidityException {

        // Only type indexes 4 and 5 can rename the base type name; every index is still passed on
        // to the anonymous base and the attribute lists.
        if (typeIndex  == SchemaConstants.INDEX_SIMPLETYPE ||
		typeIndex  == SchemaConstants.INDEX_COMPLEXTYPE ) {
            // base type name

            baseTypeName = SchemaUtils.changeName( baseTypeName, oldName,
                    newName );
        }
        // An anonymous base type has no name of its own but may refer to the renamed item.
        if ( anonBaseType != null ) {
            anonBaseType.nameChanged(typeIndex, oldName, newName );
        }

        SchemaUtils.changeName(
		attributeGroupList, typeIndex, oldName, newName );
        SchemaUtils.changeName( attributeList, typeIndex, oldName, newName );
        setValidated( false );
    }

    /**
     * The target namespace has changed; update the base type and
     * the attribute and attribute group references.
     */
    public void targetNamespaceChanged( String oldNS, String newNS ) {

        // Only names that lie in oldNS are rewritten; others come back unchanged.
        baseTypeName = changeTargetNamespace(
            baseTypeName, oldNS, newNS );

        // The anonymous base type updates its own references.
        changeTargetNamespace( anonBaseType, oldNS, newNS );

        changeTargetNamespace( attributeGroupList, oldNS, newNS );
	changeTargetNamespace( attributeList, oldNS, newNS );

        setValidated( false );
    }

    /**
     * Verify the state of this schema object
     *
     * @exception SchemaValidityException The schema does not comply
     */
    public void validate() throws SchemaValidityException {

        // Already validated: skip the whole check.
        if ( isValidated() ) {
            return;
        }

        super.validate();

        // getBaseType itself throws when a named base does not resolve; null here means no base
        // type was ever set.
        XsdSchemaType type = getBaseType();

        if ( type == null ) {
            throw new SchemaValidityException(
                    new ResourceKey( "xml.schema.som.derivation.validation" ),
                    new Object[] {
                        SchemaUtils.getTargetNS( this ),
                        getTagName() },
                    new BasicLocation( getLocation() ) );
        }

        // Only an anonymous base type is validated from here; named types are not validated
        // through this derivation.
        if (type.getName() == null) {
            type.validate();
        }

        if ( anyAttribute != null ) {
            anyAttribute.validate();
        }
	
        // Empty lists, including the shared empty list, skip validateList.
        if ( attributeGroupList.size() > 0 ) {
            SchemaUtils.validateList( attributeGroupList );
        }

        if ( attributeList.size() > 0 ) {
            SchemaUtils.validateList( attributeList );
        }
    }

    /**
     * Get the type index - INDICATING IF THIS IS AN EXTENSION OR NOT!!
     */
    public int getTypeIndex() {

        // Extension and restriction report different indexes, so getTagName gives a different tag
        // for each.
        return isExtension() ?
                SchemaConstants.INDEX_EXTENSION : SchemaConstants.INDEX_RESTRICTION;
    }
}
