package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

/**
	Default implementations of all visit()s. Unless constructed to default to
	errors, does not throw any exceptions or return any useful values.

*/

public class BaseXsdVisitor
	implements XsdVisitor
{

	/**
	 * This is fixed at construction and decides, for every visit method a subclass does not
	 * override, whether it throws or returns null.
	 */
	private final boolean defaultToError;
	
	/**
	 * The no-argument form is lenient: every visit method that is not overridden returns null.
	 */
	public BaseXsdVisitor() {
		this( false);
	}//end constructor

	/**
	 * With true, any visit method not overridden throws UnsupportedOperationException. That
	 * exception is unchecked and is not a SchemaValidityException, so callers that catch only
	 * SchemaValidityException will not catch it.
	 */
	public BaseXsdVisitor( boolean defaultToError) {
		this.defaultToError = defaultToError;
	}//ctor
	

	/**
		Default implementation of visitSchema; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitSchema( Schema decl) throws SchemaValidityException {
		// Every visit method here follows the same two-way pattern. A subclass overrides only the
		// declaration kinds it handles, and the flag decides what happens for the rest.
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitSchema not supported");
		} else {
			// Null is the "no result" value. Code that combines visit results has to expect null
			// from every kind a subclass does not override.
			return null;
		}//end if
	}//end visitSchema

	/**
		Default implementation of visitFacetList; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitFacetList( FacetList decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitFacetList not supported");
		} else {
			return null;
		}//end if
	}//end visitFacetList

	/**
		Default implementation of visitXsdAnnotation; throws an exception if defaultToError is set, otherwise returns null.
	*/	
	public Object visitXsdAnnotation( XsdAnnotation decl) throws SchemaValidityException {
		// Annotation visits use the same default as the others, so a strict visitor must override
		// this if annotations may be reached.
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdAnnotation not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdAnnotation


	/**
		Default implementation of visitXsdAny; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdAny( XsdAny decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdAny not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdAny

	/**
		Default implementation of visitXsdAnyAttribute; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdAnyAttribute( XsdAnyAttribute decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdAttribute not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdAnyAttribute


	/**
		Default implementation of visitXsdAppInfo; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdAppInfo( XsdAppInfo decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdAppInfo not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdAppInfo


	/**
		Default implementation of visitXsdAttribute; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdAttribute( XsdAttribute decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitAttribute not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdAttribute


	/**
		Default implementation of visitXsdAttributeGroup; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdAttributeGroup( XsdAttributeGroup decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdAttributeGroup not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdAttributeGroup


	/**
		Default implementation of visitXsdComplexContent; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdComplexContent( XsdComplexContent decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdComplexContent not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdComplexContent


	/**
		Default implementation of visitXsdComplexDerivation; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdComplexDerivation( XsdComplexDerivation decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdComplexDerivation not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdComplexDerivation


	/**
		Default implementation of visitXsdComplexType; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdComplexType( XsdComplexType decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdComplexType not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdComplexType


	/**
		Default implementation of visitXsdDocumentation; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdDocumentation( XsdDocumentation decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdDocumentation not supported");
		} else {
			// Documentation children are treated like any other declaration kind here; no visit
			// method handles them specially.
			return null;
		}//end if
	}//end visitXsdDocumentation

	/**
		Default implementation of visitXsdElement; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdElement( XsdElement decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdElement not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdElement

	/**
		Default implementation of visitXsdFacet; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdFacet( XsdFacet decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdFacet not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdFacet


	/**
		Default implementation of visitXsdField; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdField( XsdField decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdField not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdField


	/**
		Default implementation of visitXsdGroup; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdGroup( XsdGroup decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdGroup not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdGroup


	/**
		Default implementation of visitXsdImport; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdImport( XsdImport decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdImport not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdImport


	/**
		Default implementation of visitXsdKey; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdKey( XsdKey decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdKey not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdKey

	/**
		Default implementation of visitXsdKeyRef; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdKeyRef( XsdKeyRef decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdKeyRef not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdKeyRef


	/**
		Default implementation of visitXsdList; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdList( XsdList decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdList not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdList


	/**
		Default implementation of visitXsdModelGroup; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdModelGroup( XsdModelGroup decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdModelGroup not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdModelGroup


	/**
		Default implementation of visitXsdNotation; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdNotation( XsdNotation decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdNotation not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdNotation


	/**
		Default implementation of visitXsdSelector; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdSelector( XsdSelector decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdSelector not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdSelector


	/**
		Default implementation of visitXsdSimpleContent; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdSimpleContent( XsdSimpleContent decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdSimpleContent not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdSimpleContent


	/**
		Default implementation of visitXsdSimpleDerivation; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdSimpleDerivation( XsdSimpleDerivation decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdSimpleDerivation not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdSimpleDerivation


	/**
		Default implementation of visitXsdSimpleType; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdSimpleType( XsdSimpleType decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdSimpleType not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdSimpleType


	/**
		Default implementation of visitXsdUnion; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdUnion( XsdUnion decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitXsdUnion not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdUnion

	/**
		Default implementation of visitXsdUnique; throws an exception if defaultToError is set, otherwise returns null.
	*/
	public Object visitXsdUnique( XsdUnique decl) throws SchemaValidityException {
		if ( defaultToError) {
			throw new UnsupportedOperationException( "visitUnique not supported");
		} else {
			return null;
		}//end if
	}//end visitXsdUnique
	
	


}//end BaseXsdVisitor
