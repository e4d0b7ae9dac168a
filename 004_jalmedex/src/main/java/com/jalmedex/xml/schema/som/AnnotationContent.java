package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
	A base class that provides support for the child elements of an annotation.

	@see com.jalmedex.xml.schema.som.XsdAnnotation
*/

public abstract class AnnotationContent
	extends SchemaDeclBase
	implements Capabilities.SourceCapable 
{
	private NodeList content;
	private String source;
	
	/**
	 * The constructor only links the owning schema and parent; source and content stay null until
	 * set.
	 */
	public AnnotationContent( Schema owningSchema, SchemaDeclBase parent) {
		super( owningSchema, parent);
	}//end constructor

	/**
	 * The default does nothing, so the element is dropped unless a subclass overrides this.
	 */
	public void addContent( Element element) throws SchemaValidityException {
		//by default we don't do anything
	}//end addContent
	
	// implements SourceCapable
	public void setSource(String source) throws SchemaValidityException {
		this.source = source;
	}//end setSource
	
	// implements SourceCapable
	public String getSource() throws SchemaValidityException {
		return source;
	}//end getSource

	// implements SourceCapable
	public boolean hasSource() {
		// Only null counts as absent; any string passed to setSource, whatever its content, makes
		// this return true.
		return (source != null);
	}//end hasSource
	
	
	/**
		Return the <code>true</code> if this object has a valid <code>content</code>
		associated with it.

		@see #getContent
	*/
	public boolean hasContent() {
		// Content counts as present whenever a NodeList was set, even one with no nodes.
		return (content != null);
	}//end hasContent

	/**
		Return the <code>content</code> associated with this attribute. The content
		of an annotation is not treated in any special way by <code>XMLSchemaAPI</code>.
		It is simply stored as a list of DOM elements that are passed to the application.
		
		@return the content, if any
	*/
	public NodeList getContent() {
		return content;
	}//end getContent

	/**
		For internal use only. This method is part of the SOM API, but it is not part
		of the visible public developers' API for this object.
	*/
	public void setContent( NodeList content) {
		// The NodeList is stored as given, and getContent returns that same reference.
		this.content = content;
	}//end setContent
	
	public long getAttributesAllowMask( boolean ordered) {
		long mask = super.getAttributesAllowMask( ordered);
			// The added bit depends on hasSource() and the ordered flag. A subclass that overrides
			// hasSource also changes this mask.
			mask = SchemaUtils.setMaskBit( mask, ordered, hasSource(), 25);
		return mask;
	}//end getAttributesAllowMask
	
	/**
		Any content is allowed.
	*/
	public long getContentAllowMask( boolean oderedCheck) {
		// In two's complement, -1L has all 64 bits set, so every content bit is reported as
		// allowed whatever the argument.
		return -1L;
	}//end getContentAllowMask


	public void validate() throws SchemaValidityException {
		// Annotation content is accepted without checks. The first call marks it validated, and
		// later calls do nothing.
		if ( !isValidated() ) {
			// we are valid
			setValidated( true);
		}//end if
	}//end validate
	
}//end AnnotationContent
