package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal support for a substitution group: a named list of
 * member elements.
 */
public class XsdSubstitutionGroup
    extends Annotated
{
    private final String	name;

    /**
     * List of {@link XsdElement}, in the order they were added.
     */
    private final List		members;

    protected
    XsdSubstitutionGroup ( Schema schema, String name )
	throws SchemaValidityException
    {
	// The schema is both the owner and the parent.
	super (schema, schema);

	// Unlike the selector's xpath, a whitespace-only name is accepted here.
	if ( name == null || "".equals(name) ) 
	    throw new SchemaValidityException (
		new ResourceKey("xml.schema.som.sg.name")
	    );

	this.name = name;
	members = new ArrayList (10);
    }	// ctor

    public String getName() { return ( name ); }

    /**
     * Adds the given element as a substitution group member;
     * null is ignored.
     */
    public void
    addMember ( XsdElement element )
	throws SchemaValidityException
    {
	// Null is skipped but still clears the validated flag; duplicates are kept, as the list is a
	// plain ArrayList.
	if ( element != null )
	    members.add ( element );

	setValidated ( false );
    }	// addMember

    public void removeMember ( XsdElement element )
    {
	// Removes only the first equal entry if the same element was added twice.
	members.remove ( element );
	setValidated ( false );
    }	// removeMember

    /**
     * Returns a read-only list of the members in this group.
     */
    public List getMemberList ()
    {
	return ( SchemaUtils.getReadOnlyList(members) );
    }	// getMemberList

    /**
     * Returns the annotation bit unless an annotation is present.
     */
    public long
    getContentAllowMask ( boolean applyOrder )
    {
	// 8L is the annotation bit.
	return (
	    !hasAnnotation() 
		? 8L : 0L
	);
    }	// getContentAllowMask

    public int getTypeIndex () 
    {
	return ( 27 );
    }	// getTypeIndex

    /**
     * Visits each member element in the order they were added.
     */
    public void
    accept ( XsdVisitor visitor )
	throws SchemaValidityException
    {
	for ( int i = 0; i < members.size(); i++ )
	    ( (XsdElement) members.get(i) ).accept ( visitor );
    }	// accept
} 	// XsdSubstitutionGroup
