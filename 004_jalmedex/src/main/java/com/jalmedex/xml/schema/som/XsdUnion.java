package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Implements XSD's &lt;union&gt; element.
 */
public class XsdUnion
    extends Annotated
    implements Capabilities.TypeListCapable, Capabilities.SimpleTypeCapable
{
    /**
     * List of member type QNames.
     */
    private List	memberTypeList = Collections.EMPTY_LIST;

    /**
     * List of anonymous simple member types.
     */
    private List	simpleTypeList = Collections.EMPTY_LIST;

    /**
     * Equals 16 | 8, what getContentAllowMask returns for a union with no annotation.
     */
    public static final long	CONTENT_UNION = 24L;

    protected
    XsdUnion ( Schema schema, XsdSimpleType parent )
    {
 	super(schema,parent);
    }	// ctor(2)

    /**
     * Returns the integer type code for a union.
     */
    public int 
    getTypeIndex()
    {
	return ( 19 );
    }	// getTypeIndex

    /**
     * Returns a read-only list of QName types for this union.
     */
    public List
    getMemberTypes()
    {
	return ( SchemaUtils.getReadOnlyList(memberTypeList) );
    }	// getMemberTypes

    /**
     * Returns a read-only list of XsdSimpleType for this union.
     */
    public List
    getSimpleTypes()
    {
	return ( SchemaUtils.getReadOnlyList(simpleTypeList) );
    }	// getSimpleTypes

    //
    // Capabilities.TypeListCapable
    //

    public void
    addMemberType ( QName typeName )
	throws SchemaValidityException
    {
	if ( typeName != null )
	{
	    // Null and duplicate names are ignored and leave the validated flag alone.
	    if ( ! memberTypeList.contains(typeName) )
	    {
		// EMPTY_LIST is an immutable shared sentinel compared by identity; it is swapped for an
		// ArrayList on the first real add.
		if ( memberTypeList == Collections.EMPTY_LIST )
		    memberTypeList = new ArrayList();
		memberTypeList.add ( typeName );
		setValidated ( false );
	    }   // name not in type list
	}	// non-null typeName
    }   // addMemberType

    public void
    removeMemberType ( QName typeName )
    {
	// Skipped while nothing was ever added, so the validated flag stays set.
	if ( typeName != null && memberTypeList != Collections.EMPTY_LIST )
	{
	    memberTypeList.remove ( typeName );
	    setValidated ( false );
	}   // name in type list
    }   // removeMemberType

    public boolean
    hasMemberType ( QName typeName )
    {
	return ( memberTypeList.contains(typeName) );
    }	// hasMemberType

    //
    // Capabilities.SimpleTypeCapable
    //

    /**
     * Creates a simple type created as a member of this union.
     *
     * @param	name	the name of the type to be created.
     */
    public XsdSimpleType
    createSimpleType ( String name )
	throws SchemaValidityException
    {
	// No name check here; the new type's peer list is this union's anonymous types.
	XsdSimpleType	simple = new XsdSimpleType (getOwningSchema(), this, name);

	if ( simpleTypeList == Collections.EMPTY_LIST )
	    simpleTypeList = new ArrayList();
	simpleTypeList.add ( simple );

	return ( simple );
    }	// createSimpleType

    /**
     * Returns a read-only list of all member types: the resolved member
     * type names followed by the anonymous simple types.
     *
     * @throws	SchemaValidityException if a member type name cannot be
     *		resolved or is not a simple type.
     */
    public List getTypeList() 
	throws SchemaValidityException
    {
	// Names resolve at call time, so the result reflects the schema's current types; named members
	// come first, then anonymous ones, each in insertion order.
	List	result = new ArrayList ( memberTypeList.size() + simpleTypeList.size() );

	Schema	schema = getOwningSchema();

	for ( int i = 0; i < memberTypeList.size(); i++ )
	{
	    QName	typeName = (QName) memberTypeList.get(i);
	    XsdSchemaType	type = schema.getType (typeName);
	    if ( type == null )
		throw new SchemaValidityException (
		    "could not resolve list itemType: " + typeName
		);

	    // A named member that resolves to a complex type fails here.
	    if ( ! ( type instanceof XsdSimpleType ) )
		throw new SchemaValidityException (
		    resources.msg("xml.schema.som.union.simple", typeName)
		);

	    result.add ( type );
	}	// loop over member types

	result.addAll ( simpleTypeList );

	return ( Collections.unmodifiableList(result) );
    }	// getTypeList

    public void
    removeType ( XsdSchemaType type )
	throws SchemaValidityException
    {
	SchemaUtils.removeComponent(type,simpleTypeList);
    }   // removeType

    public long 
    getAttributesAllowMask ( boolean omitSet )
    {
	long	result = super.getAttributesAllowMask(omitSet);
	
	// bit 34: memberTypes attribute
	result = SchemaUtils.setMaskBit ( 
	    result,omitSet,memberTypeList.size() > 0, 34 
	);

	return ( result );
    }

    public long 
    getContentAllowMask ( boolean applyOrder )
    {
	// 16L is always offered; the annotation bit 8 is dropped once an annotation exists, and in
	// ordered mode also once an anonymous member type exists.
	long	result = 16L;

	if ( ! hasAnnotation() )
	    if ( ! applyOrder || simpleTypeList.size() == 0 )
	    result |= 8L;

	return ( result );
    }

    public void 
    validate ()
	throws SchemaValidityException
    {
	if ( isValidated() )
	    return;

	super.validate();
	// Called only for its checks: it throws if a member name does not resolve to a simple type;
	// the list itself is discarded.
	getTypeList();

	setValidated ( true );
    }

    public String 
    toString()
    {
	return (
	    "XsdUnion[" +
		"super=" + super.toString() +
		", typeList=" + memberTypeList +
	    "]"
	);
    }	// toString
}	// XsdUnion
