package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
	Represents objects that can own annotations.
*/

public abstract class Annotated
	extends SchemaDeclBase
	implements Capabilities.AnnotationListCapable
{

	/**
	 * The list starts as the shared immutable empty list, so objects without annotations allocate
	 * nothing. Collections.EMPTY_LIST rejects add, so anything that adds to this field must first
	 * swap in a mutable list, as addAnnotation does.
	 */
	private List annotationList = Collections.EMPTY_LIST;

	protected final static int END_INDEX = -1;
	
	protected Annotated( Schema owningSchema, SchemaDeclBase parent) {
		super( owningSchema, parent);
	}//end constructor

	/**
		Create and add a new XsdAnnotation to this Annotated object.
	*/
	public XsdAnnotation createAnnotation() throws SchemaValidityException {
		// A second annotation is refused before anything is created, unless a subclass allows
		// several. On refusal the list is left as it was.
		boolean allowMulti = allowMultipleAnnotations();
		int current = annotationList.size();
		if ( current > 0 && !allowMulti) {
			//MSG - cannot add more than one annotation to objects containing annotations
			throw new SchemaValidityException( resources.msg( "xml.schema.som.oneannotation" ) );
		}//end if

		// The new annotation gets this object as parent and the same owning schema, and it is in
		// the list before the caller sees it.
		XsdAnnotation annotation = new XsdAnnotation( getOwningSchema(), this);
		addAnnotation( annotation);
		return annotation;
	}//end createAnnotation

	/**
		Return a list of all the annotations belonging to this Annotated object.
		If there are no annotations, then the list will be an empty list.

		@see com.jalmedex.xml.schema.som.XsdAnnotation
	*/
	public List getAnnotationList() {
		// This returns the field itself, not a copy. While empty it is the immutable shared list.
		// Once an annotation has been added, changes made through the returned list change this
		// object.
		return annotationList;
	}//end getAnnotationList

	/**
		Remove the annotation indicated by the annotation parameter.

		@param annotation the annotation to remove
		@throws SchemaValidityException if the annotation cannot be removed.

		@see com.jalmedex.xml.schema.som.XsdAnnotation
		@see #getAnnotationList
	*/
	public void removeAnnotation( XsdAnnotation annotation) throws SchemaValidityException {
		// SchemaUtils.removeComponent gets the list by reference and cannot reassign the field.
		// After the last annotation is removed, the field keeps its ArrayList instead of going
		// back to EMPTY_LIST.
		SchemaUtils.removeComponent( annotation, annotationList);
	}//end removeAnnotation

	/**
		Determine if this Annotated object has annotations.
		A synonym for <code>getAnnotationList().size() > 0</code>.

		@see #getAnnotationList
	*/
 	public boolean hasAnnotation() {
		return (annotationList.size() > 0);
	}//end hasAnnotation

	/**
		For internal use only. This method is part of the XSD Object Model(SOM) API,
		but it is not part of the visible public developers' API for this object.
	*/
	void addAnnotation( XsdAnnotation annotation) {
		// A null annotation is ignored without error and the list is unchanged.
		if ( annotation != null) {
			// This is an identity check against the shared constant, so the ArrayList is created
			// only on the first add. addAnnotation itself does not check allowMultipleAnnotations;
			// only createAnnotation enforces the single-annotation rule.
			if ( annotationList == Collections.EMPTY_LIST)
				annotationList = new ArrayList();

			annotationList.add( annotation);
		}//end if
	}//end addAnnotation

	/**
		INTERNAL ONLY!
	*/
	public void validate() throws SchemaValidityException {
		// Only the annotations are validated here, and this object is not marked validated. A
		// subclass that calls super.validate() must handle its own children and its validated
		// flag.
		if ( isValidated() == false) {
			//call validate() on each of the annotations
			SchemaUtils.validateList( getAnnotationList() );
		}//end if
	}//end validate

	/**
		Overridable by subclasses to indicate whether this object
		can possess multiple annotations. By default, does not allow
		multiple annotations. If subclass allows for multiple annotations,
		then it should override this method and return true.
	*/
	protected boolean allowMultipleAnnotations() {
		// Returning false makes createAnnotation throw once one annotation exists.
		return false;
	}//end allowMultipleAnnotations

    public String toString()
    {
        return "Annotated[ " +
            "super=" + super.toString() +
            ", annotations=" + annotationList +
            " ]";
    }
	
}//end Annotated
