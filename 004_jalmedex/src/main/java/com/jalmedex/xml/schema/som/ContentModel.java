package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

/**
	Derived from Annotated.
*/
public abstract class ContentModel
	extends Annotated
	implements Capabilities.DerivationCapable, Capabilities.RestrictionCapable, Capabilities.ExtensionCapable
{
	/**
	 * This stays null until setDerivation is called. validate() throws while it is still null.
	 */
	private Derivation derivation;
    
	protected ContentModel( Schema owningSchema, SchemaDeclBase parent) {
		super( owningSchema, parent);
	}//end constructor

	/**
		Returns a valid <code>Derivation</code> associated with this decl.

		@see com.jalmedex.xml.schema.som.Derivation
		@return the valid derivation for this type decl.
	*/
	public Derivation getDerivation() {
		return derivation;
	}//end getDerivation

	/**
		For internal use only.
	*/
	public void removeDerivation() throws SchemaValidityException {
		// The field takes whatever removeComponent returns, so hasDerivation after removal depends
		// on that result.
		derivation = (Derivation) SchemaUtils.removeComponent( this, derivation);
	}//end removeDerivation

	/**
		Queries an object for whether it has a <code>derivation</code> child.
		
		@return <code>true</code> if the object has a <code>derivation</code> child, <code>false</code> if not.
	*/
	public boolean hasDerivation() {
		return (derivation != null);
	}//end hasDerivation

	
	/**
		For internal use only.
	*/
	protected void setDerivation( Derivation derivation) {
		this.derivation = derivation;
		// Clearing the flag makes the next validate() run again and check the new derivation.
		// Without it, an already validated content model would skip the check.
		setValidated( false); //make sure that we validate our derivation
	}//end setDerivation


	public long getContentAllowMask( boolean orderedCheck) {
		long mask = 0x0;

		// Any derivation counts as content; an annotation alone does not.
		boolean hasContent = hasDerivation();

		//an annotation is allowed only if there is none yet and,
		//when order is checked, it comes before the derivation
		if ( !hasAnnotation() && ( !orderedCheck || !hasContent)) {
			// For example, with no annotation and no derivation the mask is 0x30008. Once a
			// derivation is set, an ordered check gives 0, while an unordered check with still no
			// annotation gives 8.
			mask |= 8L;
		}//end if

		//an extension or restriction is allowed only if there is no derivation yet
		if ( !hasContent) {
			// The two bits are cleared as soon as any derivation exists, so a second derivation is
			// never offered.
			mask |= 0x30000L;
		}//end if

		return mask;
	}//end getContentAllowMask


	/**
		Makes a call to Annotated.validate() and then checks that the derivation has been set.
	*/
	public void validate() throws SchemaValidityException {
		if ( isValidated() == false) {
			// Annotations are validated before the derivation, so an invalid annotation is
			// reported ahead of a missing derivation.
			super.validate();
			//check that we have a valid derivation set
			if ( derivation != null) {
				//then we have a derivation
				derivation.validate();
			} else {
				//MSG = we must have a valid derivation
				throw new SchemaValidityException( resources.msg( "xml.schema.som.content.validate", getTagName() ) );
			}//end if-else
		}//end if
	}//end validate


}//end ContentModel
