package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
	Owns interfaces for various capabilities that an XSDDeclaration object can
	optionally have.
*/


public interface Capabilities
{

	/**
		Tests an object for whether it can have an annotation.
	*/
	public interface AnnotationListCapable  {
		/**
			Creates and adds a child <code>XsdAnnotation</code> object to this decl.
			For internal use only.

			@see com.jalmedex.xml.schema.som.XsdAnnotation
			@see #getAnnotationList
			@see #removeAnnotation
			@return the newly created and added annotation
			@throws SchemaValidityException if a second annotation is added to a schema decl (only one permitted)
		*/
		public XsdAnnotation createAnnotation() throws SchemaValidityException;

		/**
			Returns a valid <code>List</code> of <code>XsdAnnotation</code> objects that are children
			of this object.

			@return A valid List of annotations committed to this object.
			
			@see com.jalmedex.xml.schema.som.XsdAnnotation
		*/
		public List getAnnotationList();

		/**
			Removes the <code>XsdAnnotation</code> object specified as a parameter.
			For internal use only.

			@see com.jalmedex.xml.schema.som.XsdAnnotation
			@see #getAnnotationList
			@throws SchemaValidityException if <code>annotation</code> cannot be removed.
		*/
		public void removeAnnotation( XsdAnnotation annotation) throws SchemaValidityException;

		/**
			Queries an object for whether it has any annotations.

			@return <code>true</code> if the object has annotations, <code>false</code> if not.
		*/
		public boolean hasAnnotation();
	}//end AnnotationListCapable


	/**
		Tests an object for whether it has an <code>any</code> attribute.
	*/

	public interface AnyAttributeCapable {

		/**
			Gets the <code>anyAttribute</code> member for this object, if one exists.

			@return the <code>anyAttribute</code> member for this object, if any.
		*/
	 	public XsdAnyAttribute getAnyAttribute();

		/**
			Creates an <code>anyAttribute</code> member for this object.

			@return the created <code>anyAttribute</code>.
		*/
		public XsdAnyAttribute createAnyAttribute() throws SchemaValidityException;

		/**
			For internal use only.
		*/
		public void removeAnyAttribute() throws SchemaValidityException;

		/**
			Queries an object for whether it has an <code>anyAttribute</code>.

			@return <code>true</code> if the object has <code>anyAttribute</code> member,
			<code>false</code> if not.
		*/
		public boolean hasAnyAttribute();
	}//end AnyAttributeCapable
	

	/**
		Tests an object for whether it can have an <code>any</code> child.
	*/
	public interface AnyListCapable {

		/**
			Returns a valid <code>List</code> of <code>XsdAny</code> children.

			@return a valid <code>List</code> of <code>XsdAny</code> children.

			@see com.jalmedex.xml.schema.som.XsdAny
		*/
		public List getAnyList();

		/**
			Creates an <code>XsdAny</code> child.

			@see com.jalmedex.xml.schema.som.XsdAny
			@return the newly created <code>XsdAny</code> child.
		*/
		public XsdAny createAny() throws SchemaValidityException;

	
		/**
			Removes the <code>XsdAny</code> object specified as a parameter.
			For internal use only.

			@see com.jalmedex.xml.schema.som.XsdAny
			@see #getAnyList
			@throws SchemaValidityException if <code>any</code> cannot be removed.
		*/
		public void removeAny( XsdAny any) throws SchemaValidityException;

	}//end AnyListCapable


	/**
		Tests an object for whether it can have an <code>attribute</code> child.
	*/
	public interface AttributeListCapable {
		/**
			Returns a valid <code>List</code> of <code>XsdAttribute</code> children.
			
			@return a valid <code>List</code> of <code>XsdAttribute</code> children.

			@see com.jalmedex.xml.schema.som.XsdAttribute
		*/
		public List getAttributeList();

		/**
			Creates an <code>XsdAttribute</code> child.
			
			@param name The name for the attribute.
			@see com.jalmedex.xml.schema.som.XsdAttribute
			@return the newly created <code>XsdAttribute</code> child.
		*/
		public XsdAttribute createAttribute( String name) throws SchemaValidityException;

	
		/**
			Removes the <code>XsdAttribute</code> object specified as a parameter.
			For internal use only.

			@see com.jalmedex.xml.schema.som.XsdAttribute
			@see #getAttributeList
			@throws SchemaValidityException if <code>attribute</code> cannot be removed.
		*/
		public void removeAttribute( XsdAttribute attribute) throws SchemaValidityException;
	}//end AttributeListCapable

	
	/**
		Tests an object for whether it can have an <code>attributeGroup</code> child.
	*/
	public interface AttributeGroupListCapable {
		/**
			Returns a valid <code>List</code> of <code>XsdAttributeGroup</code> children.
			
			@return a valid <code>List</code> of <code>XsdAttributeGroup</code> children.

			@see com.jalmedex.xml.schema.som.XsdAttributeGroup
		*/
		public List getAttributeGroupList();

		/**
			Creates an <code>XsdAttributeGroup</code> child.
			
			@param name The name for the attributeGroup.
			@return the newly created <code>XsdAttributeGroup</code> child.
			
			@see com.jalmedex.xml.schema.som.XsdAttributeGroup
		*/
		public XsdAttributeGroup createAttributeGroup( String name) throws SchemaValidityException;
		
		/**
			Removes the <code>XsdAttributeGroup</code> object specified as a parameter.
			For internal use only.

			@see com.jalmedex.xml.schema.som.XsdAttributeGroup
			@see #getAttributeGroupList
			@throws SchemaValidityException if <code>group</code> cannot be removed.
			
		*/
	
		public void removeAttributeGroup( XsdAttributeGroup group) throws SchemaValidityException;

	}//end AttributeGroupListCapable
	

	/**
		Tests for whether an object is complex (has a complexContent child).
	*/
	public interface ComplexContentCapable 
		extends ContentModelCapable
	{
		/**
			Creates and returns a new <code>XsdComplexContent</code> object to the content
			model for this complex type.

			@see #getContentModel
			@see com.jalmedex.xml.schema.som.XsdComplexContent
		*/
		public XsdComplexContent createComplexContent() throws SchemaValidityException;
	}//end ComplexContentCapable

	/**
		Tests for whether an object can have a complexType child.
	*/
	public interface ComplexTypeCapable {
		
		/**
			Create and add a new <code>XsdComplexType</code> child to
			this object.
			
			@param name The name of the created <code>complexType</code>.
			@see com.jalmedex.xml.schema.som.XsdComplexType
			@return a newly created <code>XsdComplexType</code> child
		*/
		public XsdComplexType createComplexType( String name) throws SchemaValidityException;
		
	}//end ComplexTypeCapable
	

	/**
		Tests for whether an object is either complex or simple (can have a content model)
	*/
	public interface ContentModelCapable {
		/**
			Returns a valid <code>ContentModel</code> associated with this decl.

			@see com.jalmedex.xml.schema.som.ContentModel
			@return the valid content model for this decl.
		*/
		public ContentModel getContentModel();
		
		/**
			Removes the current contentModel associated with this decl.
			
			@see com.jalmedex.xml.schema.som.ContentModel
		*/
		public void removeContentModel() throws SchemaValidityException;
		
		
		/**
			Queries this object for whether it has a content model.
			
			@return <code>true</code> if it has a content model, <code>false</code> if not.
		*/
		public boolean hasContentModel();
	}//end ContentModelCapable

	/**
		Tests for whether an object has a derivation object.
	*/
	public interface DerivationCapable {

		/**
			Returns a valid <code>Derivation</code> associated with this decl.

			@see com.jalmedex.xml.schema.som.Derivation
			@return the valid derivation for this type decl.
		*/
		public Derivation getDerivation();

		/**
			Removes the current derivation associated with this decl.

			@see com.jalmedex.xml.schema.som.Derivation
		*/
		public void removeDerivation() throws SchemaValidityException;
		
		/**
			Queries this object for whether it has a derivation.
			
			@return <code>true</code> if it has a derivation, <code>false</code> if not.
		*/
		public boolean hasDerivation();
	}//end DerivationCapable

	/**
		Tests for whether an object can have an <code>element</code> child.
	*/
	public interface ElementListCapable {
		/**
			Returns a valid <code>List</code> of <code>XsdElement</code> children.
			
			@return a valid <code>List</code> of <code>XsdElement</code> children.
			@see com.jalmedex.xml.schema.som.XsdElement
		*/
		public List getElementList();
		
		/**
			Create and add a new <code>XsdElement</code> child to
			this object.
			
			@param name The name of the created <code>element</code>.
			@return a newly created <code>XsdElement</code> child.
			@throws SchemaValidityException if <code>name</code> conflicts with
			previously set name.
		*/
		public XsdElement createElement( String name) throws SchemaValidityException;


		/**
		 * This overload adds an int argument to createElement(String). This interface sets no
		 * range for that value, so what it accepts is up to each implementation.
		 */
		public XsdElement createElement( String name, int type) throws SchemaValidityException;
		
		
		/**
			Removes the <code>XsdElement</code> object specified as a parameter.
			For internal use only.

			@see com.jalmedex.xml.schema.som.XsdElement
			@see #getElementList
			@throws SchemaValidityException if <code>element</code> cannot be removed.
		*/
		public void removeElement( XsdElement element) throws SchemaValidityException;
		
	}//end ElementListCapable

	/**
		Tests for whether an object has an extension child element.
	*/
	public interface ExtensionCapable 
		extends DerivationCapable
	{
		/**
			Creates an <code>extension</code> and adds it to this
			derivation.

			@return the newly created <code>extension</code>
			@throws SchemaValidityException if this derivation does
			not currently possess a restriction or extension.
		*/
		public Derivation createExtension() throws SchemaValidityException;
	}//end ExtensionCapable

	/**
		Tests for whether an object contains a FacetList.
	*/
	public interface FacetCapable {
		/**
			Returns a valid <code>List</code> of <code>XsdFacet</code> children.
			
			@return a valid <code>List</code> of <code>XsdFacet</code> children.

			@see com.jalmedex.xml.schema.som.XsdFacet
		*/
		public List getFacetList();
		
		/**
			Creates an <code>XsdFacet</code> child with the given name and value.
			
			@return the newly created <code>XsdFacet</code> child.

			@see com.jalmedex.xml.schema.som.XsdFacet
		*/
		public XsdFacet createFacet( String name, String value) throws SchemaValidityException;
		
		/**
			Removes the <code>XsdFacet</code> object specified as a parameter.
			For internal use only.

			@see com.jalmedex.xml.schema.som.XsdFacet
			@see #getFacetList
			@throws SchemaValidityException if <code>facet</code> cannot be removed.
		*/
		public void removeFacet( XsdFacet facet) throws SchemaValidityException;

		/**
			Tests an object to see if it has an enumeration.
		*/
		public boolean hasEnumeration();
		
		/**
			Gets the number of Facets contained in this object.
		*/
		public int getFacetCount();
	}//end FacetCapable

	/**
		Tests an object to see if it can have a <code>field</code> child.
	*/
	public interface FieldListCapable {
		/**
			Returns a valid <code>List</code> of <code>XsdField</code> children.
			
			@return a valid <code>List</code> of <code>XsdField</code> children.
			@see com.jalmedex.xml.schema.som.XsdField
		*/
		public List getFieldList();

		/**
			Creates an <code>XsdField</code> child.
			
			@param xPath The xPath for the field.
			@see com.jalmedex.xml.schema.som.XsdField
			@return the newly created <code>XsdField</code> child.
		*/
		public XsdField createField( String xPath) throws SchemaValidityException;
	
		/**
			Removes the <code>XsdField</code> object specified as a parameter.
			For internal use only.

			@see com.jalmedex.xml.schema.som.XsdField
			@see #getFieldList
			@throws SchemaValidityException if <code>field</code> cannot be removed.
		*/
		public void removeField( XsdField field) throws SchemaValidityException;
	}//end FieldListCapable

	/**
		Tests an object for whether it can have a <code>group</code> child.
	*/
	public interface GroupCapable {
		/**
			Creates a <code>group</code> child.

			@param name the name for the <code>group</code> child.
			@return the created <code>group</code> child.
		*/
		public XsdGroup createGroup( String name) throws SchemaValidityException;
		
		/**
			Gets the <code>group</code> child for this object, if one exists.

			@return the <code>group</code> child, if there is one.
		*/
		public XsdGroup getGroup() throws SchemaValidityException;
		
		/**
			For internal use only.
		*/
		public void removeGroup() throws SchemaValidityException;

		/**
			Queries this object for whether it has a <code>group</code> child.
			
			@return <code>true</code> if the object has a <code>group</code> child, <code>false</code> if not.
		*/
		public boolean hasGroup();
	}//end GroupCapable


	/**
		Tests an object for whether it can have <code>group</code> children.
	*/
	public interface GroupListCapable {
		/**
			Returns a valid <code>List</code> of <code>XsdGroup</code> children.
			
			@return a valid <code>List</code> of <code>XsdGroup</code> children.
			
			@see com.jalmedex.xml.schema.som.XsdGroup
		*/
		public List getGroupList();
		
		/**
			Create and add a new <code>XsdGroup</code> child to
			this object.
			
			@param name The name of the created <code>group</code>.
			@see com.jalmedex.xml.schema.som.XsdGroup
			@return a newly created <code>XsdGroup</code> child.
		*/
		public XsdGroup createGroup( String name) throws SchemaValidityException;
		
		/**
			Removes the <code>XsdGroup</code> object specified as a parameter.
			For internal use only.

			@see com.jalmedex.xml.schema.som.XsdGroup
			@see #getGroupList
			@throws SchemaValidityException if <code>group</code> cannot be removed.
		*/
		public void removeGroup( XsdGroup group) throws SchemaValidityException;

	}//end GroupListCapable


	/**
		Tests an object for whether it can have an <code>import</code> child.
	*/
	public interface ImportListCapable {

		/**
			Returns a valid <code>List</code> of <code>XsdImport</code> children.

			@return a valid <code>List</code> of <code>XsdImport</code> children.
			
			@see com.jalmedex.xml.schema.som.XsdImport
		*/
		public List getImportList();


		/**
			Creates an <code>XsdImport</code> child.

			@param namespace the namespace URI for the created <code>XsdImport</code>.
			@param location the schemaLocation for the created <code>XsdImport</code>
			@return the newly created <code>XsdImport</code> object
		*/
		public XsdImport createImport( String namespace, String location) throws SchemaValidityException;

		/**
			Removes the <code>XsdImport</code> object specified as a parameter.
			For internal use only.

			@see com.jalmedex.xml.schema.som.XsdImport
			@see #getImportList
			@throws SchemaValidityException if <code>importDecl</code> cannot be removed.
		*/
		public void removeImport( XsdImport importDecl) throws SchemaValidityException;

	}//end ImportListCapable


	/**
		Tests an object for whether it can have a <code>key</code> child.
	*/
	public interface KeyListCapable {
		/**
			Returns a valid <code>List</code> of <code>XsdKey</code> children.
			
			@return a valid <code>List</code> of <code>XsdKey</code> children.
			@see com.jalmedex.xml.schema.som.XsdKey
		*/
		public List getKeyList();

		/**
			Creates an <code>XsdKey</code> child.
			
			@param name The name for the key.
			@return the newly created <code>XsdKey</code> child.
		*/
		public XsdKey createKey( String name) throws SchemaValidityException;
	
		/**
			Removes the <code>XsdKey</code> object specified as a parameter.
			For internal use only.

			@see com.jalmedex.xml.schema.som.XsdKey
			@see #getKeyList
			@throws SchemaValidityException if <code>key</code> cannot be removed.
		*/
		public void removeKey( XsdKey key) throws SchemaValidityException;
	}//end KeyListCapable

	
	/**
		Tests an object for whether it can have a <code>keyref</code> child.
	*/
	public interface KeyRefListCapable {
		/**
			Returns a valid <code>List</code> of <code>XsdKeyRef</code> children.
			
			@return a valid <code>List</code> of <code>XsdKeyRef</code> children.
			@see com.jalmedex.xml.schema.som.XsdKeyRef
		*/
		public List getKeyRefList();

		/**
			Creates an <code>XsdKeyRef</code> child.
			
			@param name The name for the keyRef.
			@return the newly created <code>XsdKeyRef</code> child.
		*/
		public XsdKeyRef createKeyRef( String name) throws SchemaValidityException;
	
		/**
			Removes the <code>XsdKeyRef</code> object specified as a parameter.
			For internal use only.

			@see com.jalmedex.xml.schema.som.XsdKeyRef
			@see #getKeyRefList
			@throws SchemaValidityException if <code>key</code> cannot be removed.
		*/
		public void removeKeyRef( XsdKeyRef key) throws SchemaValidityException;
	}//end KeyRefListCapable

	/**
		Tests an object for whether it can have a <code>list</code> child.
	*/
	public interface ListCapable {
		/**
			Queries this object for whether it has a <code>list</code> child.
			
			@return <code>true</code> if the object has a <code>list</code> child, <code>false</code> if not.
		*/
		public boolean hasList();
		
		/**
			The <code>list</code> object associated with this object,
			if one exists.
			
			@return the <code>list</code> object for this object, if there is one.
		*/
		public XsdList getList();
		
		/**
			Creates a list for this object.
			
			@return the newly created list.
		*/
		public XsdList createList() throws SchemaValidityException;
		
		/**
			Removes the <code>list</code> object of this object.
			For internal use only.

			@see #getList
			@throws SchemaValidityException if the <code>list</code> cannot be removed.
		*/
		public void removeList() throws SchemaValidityException;
		
	}//end ListCapable

	
	/**
		Tests an object for whether it can have a <code>modelGroup</code> child.
	*/
	public interface ModelGroupCapable {
		/**
			Returns the <code>modelGroup</code> associated
			with this object, if one exists.
			
			@return the <code>modelGroup</code> for this object, if any.
		*/
		public XsdModelGroup getModelGroup();
		
		/**
			Creates a <code>modelGroup</code> child.

			@param compositor The compositor that the created <code>modelGroup</code> will have
			(compositor.ALL, compositor.CHOICE, or compositor.SEQUENCE).
			@see com.jalmedex.xml.schema.som.Compositor
			@return the created <code>modelGroup</code> child.
		*/
		public XsdModelGroup createModelGroup( int compositor) throws SchemaValidityException;
		
		/**
			For internal use only.
		*/
		public void removeModelGroup() throws SchemaValidityException;

		/**
			Queries this object for whether it has a <code>modelGroup</code> child.
			
			@return <code>true</code> if the object has a <code>modelGroup</code> child, <code>false</code> if not.
		*/
		public boolean hasModelGroup();
	}//end ModelGroupCapable

	/**
		Tests an object for whether it can have <code>modelGroup</code> children.
	*/
	public interface ModelGroupListCapable {
		/**
			Returns a valid <code>List</code> of <code>XsdModelGroup</code> children.
			
			@return a valid <code>List</code> of <code>XsdModelGroup</code> children.
			@see com.jalmedex.xml.schema.som.XsdModelGroup
		*/
		public List getModelGroupList();
		
		/**
			Create and add a new <code>XsdModelGroup</code> child to
			this object.
			
			@param compositor The compositor
			(com.jalmedex.xml.schema.som.Compositor.ALL,
			com.jalmedex.xml.schema.som.Compositor.CHOICE, or
			com.jalmedex.xml.schema.som.Compositor.SEQUENCE).
			@return a newly created <code>XsdModelGroup</code> child.
		*/
		public XsdModelGroup createModelGroup(int compositor) throws SchemaValidityException;
		
		/**
			Removes the <code>XsdModelGroup</code> object specified as a parameter.
			For internal use only.

			@see com.jalmedex.xml.schema.som.XsdModelGroup
			@see #getModelGroupList
			@throws SchemaValidityException if <code>group</code> cannot be removed.
		*/
		public void removeModelGroup( XsdModelGroup group) throws SchemaValidityException;

	}//end ModelGroupListCapable



	/**
		Tests an object for whether it can have a <code>notation</code> child.
	*/
	public interface NotationListCapable {
		
		/**
			Returns a valid <code>List</code> of <code>XsdNotation</code> children.
			
			@return a valid <code>List</code> of <code>XsdNotation</code> children.
			
			@see com.jalmedex.xml.schema.som.XsdNotation
		*/
		public java.util.List getNotationList();
		
		/**
			Create and add a new <code>XsdNotation</code> child to
			this object.
			
			@see #getNotationList

			@return a newly created <code>XsdNotation</code> child.
		*/
		public XsdNotation createNotation( String name, String publicValue) throws SchemaValidityException;

		/**
			Removes the <code>XsdNotation</code> object specified as a parameter.
			For internal use only.

			@see com.jalmedex.xml.schema.som.XsdNotation
			@see #getNotationList
			@throws SchemaValidityException if <code>notation</code> cannot be removed.
		*/
		public void removeNotation( XsdNotation notation) throws SchemaValidityException;

	}//end NotationListCapable

	
	/**
		Tests an object for whether it has a parent.
	*/
	public interface ParentCapable {
		/**
			Returns a valid reference to this object's parent, if any.
			
			@return this object's parent.
		*/
		public SchemaDeclBase getParent();
	}//end ParentCapable


	/**
		Tests an object for whether it can have <code>Particle</code> children.
	*/
	public interface ParticleListCapable {
		/**
			Returns a valid <code>List</code> of <code>Particle</code> children.
			
			@return a valid <code>List</code> of <code>Particle</code> children.
			@see com.jalmedex.xml.schema.som.Particle
		*/
		public List getParticleList();
	}//end ParticleListCapable


	/**
		Tests an object for whether it can have a <code>restriction</code> child.
	*/
	public interface RestrictionCapable
		extends DerivationCapable
	{
		/**
			If this derivation does not possess a restriction or extension,
			then one is created in this derivation. Otherwise an exception
			is thrown. This helper method is a fast and easy way to obtain
			a Restriction.

			@return A new restriction if this Derivation does not already contain a
			restriction or extension, and an exception otherwise.
		*/
		public Derivation createRestriction() throws SchemaValidityException;
	}//end RestrictionCapable

	
	/**
		Tests an object for whether it can have a <code>selector</code> child.
	*/	
	public interface SelectorCapable {
		
		/**
			Gets the <code>selector</code> for this object, if one exists.
			
			@return the <code>selector</code> for this object, if there is one.
		*/
		public XsdSelector getSelector();
		
		/**
			Creates and returns a new <code>selector</code> child object.
			
			@param xPath An xPath expression for the selector.
			@return the newly created <code>selector</code> object.
		*/
		public XsdSelector createSelector( String xPath) throws SchemaValidityException;
		
		/**
			For internal use only.
		*/
		public void removeSelector() throws SchemaValidityException;
		
		/**
			Queries this object for whether it has a <code>selector</code> child.
			
			@return <code>true</code> if the object has a <code>selector</code> child, <code>false</code> if not.
		*/
		public boolean hasSelector();
	}//end SelectorCapable

			
	/**
		Tests an object for whether it can have a <code>simpleContent</code> child.
	*/
	public interface SimpleContentCapable 
		extends ContentModelCapable
	{
		/**
			Creates and returns a new <code>XsdSimpleContent</code> object to the content
			model for this complex type.

			@see #getContentModel
			@see com.jalmedex.xml.schema.som.XsdSimpleContent
		*/
		public XsdSimpleContent createSimpleContent() throws SchemaValidityException;
	}//end SimpleContentCapable

	
	/**
		Tests an object for whether it can have a <code>simpleType</code> child.
	*/
	public interface SimpleTypeCapable {
		/**
			Create and add a new <code>XsdSimpleType</code> child to
			this object.
			
			@param name The name of the created <code>simpleType</code>.
			@return a newly created <code>XsdSimpleType</code> child.
		*/
		public XsdSimpleType createSimpleType( String name) throws SchemaValidityException;
		
	}//end SimpleTypeCapable
	
	/**
		Tests an object for whether it can have a <code>union</code> child.
	*/
	public interface UnionCapable {
		/**
			Queries this object for whether it has a <code>union</code> child.
			
			@return <code>true</code> if the object has a <code>union</code> child,
			<code>false</code> if not.
		*/
		public boolean hasUnion();
		
		/**
			Gets the <code>union</code> associated
			with this object, if one exists.
			
			@return the valid <code>union</code> for this object, if there is one.
			
			@see com.jalmedex.xml.schema.som.XsdUnion
		*/
		public XsdUnion getUnion();
		
		/**
			Creates a valid <code>union</code> child for this object.
			
			@see com.jalmedex.xml.schema.som.XsdUnion
			
			@return the created <code>union</code> child.
		*/
		public XsdUnion createUnion() throws SchemaValidityException;
		
		/**
			For internal use only.

			@see com.jalmedex.xml.schema.som.XsdUnion
			@see #getUnion
			@throws SchemaValidityException if the <code>union</code> cannot be removed.
		*/
		public void removeUnion() throws SchemaValidityException;

	}//end UnionCapable

	
	/**
		Tests an object for whether it can have a <code>unique</code> child.
	*/
	public interface UniqueListCapable {
		/**
			Returns a valid <code>List</code> of <code>XsdUnique</code> children.
			
			@return a valid <code>List</code> of <code>XsdUnique</code> children.
			@see com.jalmedex.xml.schema.som.XsdUnique
		*/
		public List getUniqueList();
		
		/**
			Creates an <code>XsdUnique</code> child.
			
			@param name the name for the created <code>XsdUnique</code>
			@return the newly created <code>unique</code> child.
		*/
		public XsdUnique createUnique( String name) throws SchemaValidityException;
		
		/**
			Removes the <code>XsdUnique</code> object specified as a parameter.
			For internal use only.

			@see com.jalmedex.xml.schema.som.XsdUnique
			@see #getUniqueList
			@throws SchemaValidityException if <code>unique</code> cannot be removed.
		*/
		public void removeUnique( XsdUnique unique) throws SchemaValidityException;
	}//end UniqueListCapable


	/**
		Tests an object for whether it can have <code>abstract</code> attribute.
	*/
	public interface AbstractCapable {

		/**
			Sets the value of an attribute.

			@param value The desired value of the <code>abstract</code> attribute,
			<code>true</code> or <code>false</code>.
		*/
		public void setAbstract( boolean value) throws SchemaValidityException;
		
		/**
			Returns the boolean value of this attribute.
			
			@return <code>true</code> or <code>false</code>, depending on the value set.
		*/
		public boolean isAbstract() throws SchemaValidityException;

		/**
			Indicates whether this attribute has a value
			
			@see #isAbstract
			@return <code>true</code> if the attribute has a value, <code>false</code> if not.
		*/
		public boolean hasAbstract();
	}//end AbstractCapable

	/**
		Tests an object for whether it can have <code>base</code> attribute.
	*/
	public interface BaseTypeCapable {
		/**
			For internal use only.
		*/
		public void setBaseType( QName value) throws SchemaValidityException;
		
		/**
			Retreives the <code>type</code> attribute referred to by this attribute,
			if there is one
		*/
		public XsdSchemaType getBaseType() throws SchemaValidityException;
		
		/**
			Indicates whether this attribute has a value.
		*/
		public boolean hasBaseType();

	}//end BaseTypeCapable

	
	/**
		Tests an object for whether it can have <code>block</code> attribute.
	*/
	public interface BlockCapable {
		/**
			Sets the value of an attribute.

			@param value The desired value of the <code>block</code> attribute.
		*/
		
		public void setBlockList( String value) throws SchemaValidityException;
		
		/**
			Returns a mask for the block list value.
		*/
		long getBlockMask() throws SchemaValidityException;

		/**
			Returns the String value of this attribute.
			
			@return a static total block, all or none, or a non-static list of values.
		*/
		public String getBlockList() throws SchemaValidityException;
		
		/**
			Indicates whether this attribute has a value
			@return <code>true</code> if the attribute has a value, <code>false</code> if not.
		*/
		public boolean hasBlock();
		
	}//end BlockCapable


	/**
		Tests an object for whether it can have <code>bounds</code> attributes.
	*/
	public interface BoundsCapable {

		/**
		 * Interface fields are implicitly public static final, so this is a shared constant. The
		 * occurrence getters use -1 to mean unbounded, so compare against UNBOUNDED, not a
		 * literal. Arithmetic on occurrence counts has to treat it separately: for example, adding
		 * 2 and UNBOUNDED gives 1, not an unbounded count.
		 */
		public int UNBOUNDED = -1;
		
		/**
			Sets the value of an attribute.

			@param value The desired value of the <code>minOccurs</code> attribute;
			a valid positive integer.
		*/		
		public void setMinOccurs( int value) throws SchemaValidityException;
		
		/**
			Returns the int value of this attribute.
			<code>(-1)</code> stands for UnBounded.
			
			@return int value of the <code>minOccurs</code> attribute.
		*/
		public int getMinOccurs() throws SchemaValidityException;
		
		/**
			Sets the value of an attribute.

			@param value The desired value of the <code>maxOccurs</code> attribute;
			a valid positive integer.
		*/
		public void setMaxOccurs( int value) throws SchemaValidityException;

		/**
			Returns the int value of this attribute.
			<code>(-1)</code> stands for UnBounded.
			
			@return int value of the <code>maxOccurs</code> attribute.
		*/
		public int getMaxOccurs() throws SchemaValidityException;

		/**
			Indicates whether the <code>minOccurs</code> attribute has been set.
			
			@return <code>true</code> if the attribute has a value, <code>false</code> if not.
		*/
		public boolean hasMinOccurs();
		
		/**
			Indicates whether the <code>maxOccurs</code> attribute has been set.
			
			@return <code>true</code> if the attribute has a value, <code>false</code> if not.
		*/
		public boolean hasMaxOccurs();

		
	}//end BoundsCapable

	/**
		Tests an object for whether it can have <code>default</code> attribute.
	*/
	public interface DefaultCapable {
		/**
			Retrieves the value of the <code>default</code> attribute.
			
			@return the value of the <code>default</code> attribute, if one exists.
		*/
		public String getDefault() throws SchemaValidityException;

		/**
			Sets the value of an attribute.

			@param defaultValue The desired value of the <code>default</code> attribute.
		*/
		public void setDefault( String defaultValue) throws SchemaValidityException;

		/**
			Queries an object for whether it has an <code>default</code> attribute.

			@return <code>true</code> if the object has a <code>default</code> attribute,
			<code>false</code> if not.
		*/
		public boolean hasDefault();
	}//end DefaultCapable

	
	/**
		Tests an object for whether it can have <code>fixed</code> attribute.
	*/
	public interface FixedCapable {
		/**
			Retrieves the value of the <code>fixed</code> attribute.
			
			@return the value of the <code>fixed</code> attribute, if one exists.
		*/
		public String getFixed() throws SchemaValidityException;

		/**
			Sets the value of an attribute.

			@param fixed The desired value of the <code>fixed</code> attribute.
		*/
		public void setFixed( String fixed) throws SchemaValidityException;

		/**
			Queries an object for whether it has a <code>fixed</code> attribute.

			@return <code>true</code> if the object has a <code>fixed</code> attribute,
			<code>false</code> if not.
		*/
		public boolean hasFixed();
	}//end FixedCapable

	

	/**
		Tests an object for whether it can have <code>final</code> attribute.
	*/
	public interface FinalCapable {

		/**
			 Sets the value of an attribute.

			@param finalValue The desired value of the <code>final</code> attribute.
		*/
		public void setFinalList( String finalValue) throws SchemaValidityException;

		/**
			Returns a mask for this list value. Especially helpful for
			non-static, quickly checked restriction lists.
		*/
		public long getFinalMask() throws SchemaValidityException;
		
		/**
			Retrieves the value of the <code>final</code> attribute.
			
			@return the <code>finalList</code> of the <code>final</code> attribute, if one exists.
		*/
		public String getFinalList() throws SchemaValidityException;


		/**
			Queries an object for whether it has a <code>final</code> attribute.

			@return <code>true</code> if the object has a <code>final</code> attribute,
			<code>false</code> if not.
		*/
		public boolean hasFinal();
	}//end FinalCapable


	/**
		Tests an object for whether it can have <code>form</code> attribute.
	*/
	public interface FormCapable {

		/**
			 Sets the value of an attribute.

			@param form The desired value of the <code>form</code> attribute,
			Can be unqualifed or qualified.
		*/
		public void setForm( String form) throws SchemaValidityException;

		/**
			 Sets whether the form attribute is qualified.

			@param form <code>true</code> for qualified, <code>false</code> for unqualified.
		*/
		public void setFormQualified( boolean form) throws SchemaValidityException;

		/**
			Returns whether the form attribute is qualified.
		*/
		public boolean getFormQualified() throws SchemaValidityException;


		/**
			Queries an object for whether it has a <code>form</code> attribute.

			@return <code>true</code> if the object has a <code>form</code> attribute,
			<code>false</code> if not.
		*/
		public boolean hasForm();
	}//end FormCapable


	/**
		Tests an object for whether it can have <code>id</code> attribute.
	*/
	public interface IdCapable {
		/**
			Sets the value of the <code>id</code> attribute for this object.
			
			@param value The desired value of the <code>id</code> attribute.
			@throws SchemaValidityException If the value provided conflicts with
			a previous value set, or is otherwise invalid.
		*/
		public void setId( String value) throws SchemaValidityException;
		
		/**
			Returns the value of the <code>id</code> attribute, if one exists.
			
			@return the value of the <code>id</code> attribute.
		*/
		public String getId();
		
		/**
			Queries an object for whether it has an <code>id</code> attribute.
			
			@return <code>true</code> if the object has an id attribute, <code>false</code> if not.
		*/
		public boolean hasId();
	}//end IDCapable

	/**
		Tests an object for whether it can have <code>mixed</code> attribute.
	*/
	public interface MixedCapable {

		/**
			 Sets the value of an attribute.

			@param value The desired value of the <code>mixed</code> attribute.
		*/
		public void setMixed( boolean value) throws SchemaValidityException;

		/**
			Returns the boolean value of the mixed attribute.
		*/
		public boolean isMixed() throws SchemaValidityException;
		
		/**
			Indicates whether this attribute has a value
			
			@return <code>true</code> if the attribute has a value, <code>false</code> if not.
		*/
		public boolean hasMixed();
	}//end MixedCapable

	
	/**
		Tests an object for whether it can have <code>name</code> attribute.
	*/
	public interface NameCapable {

		/**
			Sets the value of an attribute.

			@param name The desired value of the <code>name</code> attribute.
		*/
		public void setName( String name) throws SchemaValidityException;
		
		/**
			Returns the local part of the name of the object.

			@see #getName
			@return the local name.
		*/
		public String getLocalName() throws SchemaValidityException;
		

		/**
			Returns the name of the object.
			
			@return The name of the object.
		*/
		public QName getName() throws SchemaValidityException;
		
		/**
			Indicates whether this object possesses a name.
			
			@return <code>true</code> if the object has a name, <code>false</code> if not.
		*/
		public boolean hasName();

	}//end NameCapable

	
	/**
		Tests an object for whether it can have <code>namespace</code> attribute.
	*/
	public interface NamespaceUriCapable {

		/**
			 Sets the value of an attribute.

			@param namespace The desired value of the <code>namespace</code> attribute,
			can be <code>##any</code>, <code>##other</code>, <code>##local</code>,
			or <code>##targetNamespace</code>, as well as a specific namespace URI.
		*/
		public void setNamespace( String namespace) throws SchemaValidityException;
		
		/**
			Retrieves the value of the <code>namespace</code> attribute.
			
			@return the value of the <code>namespace</code> attribute, if one exists.
		*/
		public String getNamespace() throws SchemaValidityException;


		/**
			Queries an object for whether it has a <code>namespace</code> attribute.

			@return <code>true</code> if the object has a <code>namespace</code> attribute,
			<code>false</code> if not.
		*/
		public boolean hasNamespace();
		
	}//end NamespaceUriCapable

	


	/**
		Tests an object for whether it can have <code>nillable</code> attribute.
	*/
	public interface NillableCapable {

		/**
			 Sets the value of an attribute.

			@param value The desired value of the <code>nillable</code> attribute, <code>true</code>
			or <code>false</code>.
		*/
		public void setNillable( boolean value) throws SchemaValidityException;

		/**
			Returns the boolean value of the <code>nillable</code> attribute.
		*/
		public boolean isNillable() throws SchemaValidityException;
		
		/**
			Indicates whether this attribute has a value
			
			@return <code>true</code> if the attribute has a value, <code>false</code> if not.
		*/
		public boolean hasNillable();

	}//end NillableCapable



	/**
		Tests an object for whether it can possess attributes from other namespaces.
	*/
	public interface OtherNSAttributesCapable {

		/**
			Used to add an attribute which does not belong to the
			schema namespace.

			@param qName the Qualified/local name of the attribute.
			@param value the value of the attribute.
			@throws SchemaValidityException if the attribute cannot be added.
		*/
		public void addOtherNSAttribute( QName qName, String value) throws SchemaValidityException;
		
		/**
			Returns the map of attribute names to values.

			@see #addOtherNSAttribute
			@return the map of qualified names to values.
		*/
		public Map getOtherNSAttributeMap();

		/**
			For internal use only.
		*/
		public String getOtherNSAttribute( QName qName);

		/**
			For internal use only.
		*/
		public void removeOtherNSAttribute( QName qName) throws SchemaValidityException;
	}//end OtherNSAttributesCapable


	/**
		Tests an object for whether it can have <code>processContents</code> attribute.
	*/
	public interface ProcessContentsCapable {
		/**
			 Sets the value of an attribute.

			@param processContents The desired value of the <code>processContents</code>
			attribute. Can be <code>Lax</code>, <code>Strict</code> or <code>Skip</code>.
		*/
		public void setProcessContents( String processContents) throws SchemaValidityException;
		
		/**
			Retrieves the value of the <code>processContents</code> attribute.
			
			@return the value of the <code>processContents</code> attribute, if one exists.
		*/
		public String getProcessContents() throws SchemaValidityException;


		/**
			Queries an object for whether it has a <code>processContents</code> attribute.

			@return <code>true</code> if the object has a <code>processContents</code> attribute,
			<code>false</code> if not.
		*/
	
		public boolean hasProcessContents();
	}//end ProcessContentsCapable


	/**
		Tests an object for whether it can have <code>public</code> attribute.
	*/
	public interface PublicCapable {
		/**
			 Sets the value of an attribute.

			@param publicValue The desired value of the <code>public</code> attribute,
			a String representation of a publicID.
		*/
		public void setPublic( String publicValue) throws SchemaValidityException;
		
		/**
			Retrieves the value of the <code>public</code> attribute.
			
			@return the value of the <code>public</code> attribute, if one exists.
		*/
		public String getPublic() throws SchemaValidityException;


		/**
			Queries an object for whether it has a <code>public</code> attribute.

			@return <code>true</code> if the object has a <code>public</code> attribute,
			<code>false</code> if not.
		*/
		public boolean hasPublic();
	}//end PublicCapable

	
	/**
		Tests an object for whether it can have <code>ref</code> attribute.
	*/
	public interface RefCapable {
		/**
			Sets the value of the <code>ref</code> attribute.
			
			@param ref The QName for the <code>ref</code> attribute.
			@throws SchemaValidityException if <code>ref</code> is already set,
			or if the object already has a name.
		*/
		public void setRef( QName ref) throws SchemaValidityException;
		
		/**
			Returns the QName which makes up the <code>ref</code> attribute.
			
			@return the value of the <code>ref</code> attribute.
		*/
		public QName getRef() throws SchemaValidityException;

		/**
			For internal use only.
		*/
		public void removeRef() throws SchemaValidityException;
		
		/**
			Queries an object for whether it has a <code>ref</code> attribute.
			
			@return <code>true</code> if the object has a <code>ref</code> attribute,
			<code>false</code> if not.
		*/
		public boolean hasRef();

		/**
			Returns the <code>NamedSchemaDecl</code> referenced by this object.
			
			@return the object whose name matches the value of the <code>ref</code> attribute.
		*/
		public NamedSchemaDecl resolveReference() throws SchemaValidityException;

		/**
			Notifies this object that its <code>ref</code> has changed.
		*/
		public void refChanged() throws SchemaValidityException;

	}//end RefCapable
	
	/**
		Tests an object for whether it can have <code>system</code> attribute.
	*/
	public interface SystemCapable {
		/**
			 Sets the value of an attribute.

			@param system The desired value of the <code>system</code> attribute,
			a String representation of a systemID.
		*/
		public void setSystem( String system) throws SchemaValidityException;
		
		/**
			Retrieves the value of the <code>system</code> attribute.
			
			@return the value of the <code>system</code> attribute, if one exists.
		*/
		public String getSystem() throws SchemaValidityException;


		/**
			Queries an object for whether it has a <code>system</code> attribute.

			@return <code>true</code> if the object has a <code>system</code> attribute,
			<code>false</code> if not.
		*/
		public boolean hasSystem();
	}//end SystemCapable

	
	/**
		Tests an object for whether it can have <code>refer</code> attribute.
	*/
	public interface ReferCapable {
		/**
			For internal use only.
		*/
		public void setRefer( QName refer) throws SchemaValidityException;
		
		/**
			For internal use only.
		*/
		public QName getRefer() throws SchemaValidityException;
		
		/**
			Retreives the <code>key</code> attribute referred to by this attribute,
			if there is one
		*/
		public XsdKey getReferencedKey() throws SchemaValidityException;


		/**
			Queries an object for whether it has a <code>refer</code> attribute.
			
			@return <code>true</code> if the object has a <code>refer</code> attribute,
			<code>false</code> if not.
		*/
		public boolean hasRefer();
	}//end ReferCapable

	/**
		Tests an object for whether it can have <code>schemaLocation</code> attribute.
	*/
	public interface SchemaLocationCapable {
		/**
			 Sets the value of an attribute.

			@param location The desired value of the <code>schemaLocation</code> attribute,
			a String representation of the location of the schema.
		*/
		public void setSchemaLocation( String location) throws SchemaValidityException;
		
		/**
			Retrieves the value of the <code>schemaLocation</code> attribute.
			
			@return the value of the <code>schemaLocation</code> attribute, if one exists.
		*/
		public String getSchemaLocation() throws SchemaValidityException;


		/**
			Queries an object for whether it has a <code>schemaLocation</code> attribute.

			@return <code>true</code> if the object has a <code>schemaLocation</code> attribute,
			<code>false</code> if not.
		*/
		public boolean hasSchemaLocation();
	}//end SchemaLocationCapable



	
	/**
		Tests an object for whether it can have <code>source</code> attribute.
	*/
	public interface SourceCapable {
		/**
			 Sets the value of an attribute.

			@param source The desired value of the <code>source</code> attribute,
			a URI reference.
		*/
		public void setSource( String source) throws SchemaValidityException;
		
		/**
			Retrieves the value of the <code>source</code> attribute.
			
			@return the value of the <code>source</code> attribute, if one exists.
		*/
		public String getSource() throws SchemaValidityException;


		/**
			Queries an object for whether it has a <code>source</code> attribute.

			@return <code>true</code> if the object has a <code>source</code> attribute,
			<code>false</code> if not.
		*/
		public boolean hasSource();
	}//end SourceCapable

	/**
		Tests an object for whether it can have <code>substitutionGroup</code> attribute.
	*/
	public interface SubstitutionGroupCapable {
		/**
			 Sets the value of an attribute.

			@param substitutionGroup The desired value of the <code>substitutionGroup</code>
			attribute, a QName for an <code>element</code> in the schema.
		*/
		public void setSubstitutionGroup( QName substitutionGroup) throws SchemaValidityException;
		
		/**
			Retrieves the value of the <code>substitutionGroup</code> attribute.
			
			@return the value of the <code>substitutionGroup</code> attribute, if one exists.
		*/
		public QName getSubstitutionGroup() throws SchemaValidityException;


		/**
			Queries an object for whether it has a <code>substitutionGroup</code> attribute.

			@return <code>true</code> if the object has a <code>substitutionGroup</code> attribute,
			<code>false</code> if not.
		*/
		public boolean hasSubstitutionGroup();
	}//end SubstitutionGroupCapable

	/**
		Tests an object for whether it can have <code>type</code> attribute.
	*/
	public interface TypeCapable {
		
		/**
			Sets the type of this object.
			
			@param typeName A QName for the <code>type</code> attribute.
			@throws SchemaValidityException if the <code>type</code> is already set
			for this object, or if the object already possesses an internal type.
			
		*/
		public void setType( QName typeName) throws SchemaValidityException;
		
		/**
			Retrieves the type assigned to this object.
			
			@see com.jalmedex.xml.schema.som.XsdSchemaType
			@return the <code>XsdSchemaType</code> type assigned to this object, if any.
		*/
		public XsdSchemaType getType() throws SchemaValidityException;
		
		/**
			For internal use only.
		*/
		public void removeType() throws SchemaValidityException;
		
		/**
			Queries an object for whether it has a <code>type</code> attribute.
			
			@return <code>true</code> if the object has a <code>type</code> attribute, <code>false</code> if not.
		*/
		public boolean hasType();
		
		/**
			Returns the name of the type of this object.
			
			@return the QName of the type of this object, if any.
		*/
		public QName getTypeName();
		
	}//end TypeCapable



	/**
		Tests an object for whether it can have <code>use</code> attribute.
	*/
	public interface UseCapable {
		
		/**
			Sets the value of the <code>use</code> attribute for this object.
			
			This attribute can only have three values:
			"<code>optional</code>", "<code>required</code>", "<code>prohibited</code>".
			
			@param use one of the three allowable values, "<code>optional</code>",
			"<code>required</code>", "<code>prohibited</code>".
			@throws SchemaValidityException If the value provided does not match up with one
			of the allowable values.
		*/
		public void setUse( String use) throws SchemaValidityException;
		
		/**
			Returns the value of the <code>use</code> attribute, if one exists.
			
			@return the allowable value of the <code>use</code> attribute.
		*/
		public String getUse() throws SchemaValidityException;
		
		/**
			Queries an object for whether it has a <code>use</code> attribute.
			
			@return <code>true</code> if the object has a <code>use</code> attribute, <code>false</code> if not.
		*/
		public boolean hasUse();
		
	}//end UseCapable

	
	/**
		Tests an object for whether it can have types for value spaces.
	*/
	public interface TypeListCapable {

		/**
			Returns a valid <code>List</code> of <code>XsdSchemaType</code> objects
			associated with this object.
			
			@see com.jalmedex.xml.schema.som.XsdSchemaType
			@return a valid <code>List</code> of <code>XsdSchemaType</code> objects
			associated with this object.
		*/
		public List getTypeList() throws SchemaValidityException;

		/**
			For internal use only.
		*/
		public void removeType( XsdSchemaType schemaType) throws SchemaValidityException;
	}//end TypeListCapable

	/**
	 * Callbacks for changes to a set of types. Neither method declares an exception, so an
	 * implementation cannot pass the checked SchemaValidityException out of them; only unchecked
	 * exceptions can escape.
	 */
	public interface TypeListener {
		/**
		 * This is called with the type that was added. Nothing here requires the type to be
		 * non-null or ensures it is reported only once.
		 */
		public void typeAdded( XsdSchemaType type);
		/**
		 * This is the counterpart to typeAdded. Nothing here guarantees that the type was reported
		 * earlier through typeAdded.
		 */
		public void typeRemoved( XsdSchemaType type);
	}//end TypeListener

	/**
		Tests an object for whether it can have <code>value</code> attribute.
	*/
	public interface ValueCapable {
		/**
			 Sets the value of an attribute.

			@param value The desired value of the <code>value</code> attribute.
		*/
		public void setValue( String value) throws SchemaValidityException;
		
		/**
			Retrieves the value of the <code>value</code> attribute.
			
			@return the value of the <code>value</code> attribute, if one exists.
		*/
		public String getValue() throws SchemaValidityException;


		/**
			Queries an object for whether it has a <code>value</code> attribute.

			@return <code>true</code> if the object has a <code>value</code> attribute,
			<code>false</code> if not.
		*/
		public boolean hasValue();
	}//end ValueCapable

	/**
		Tests an object for whether it can have <code>xml:lang</code> attribute.
	*/
	public interface XmlLangCapable {
		/**
			 Sets the value of an attribute.

			@param value The desired value of the <code>xml:lang</code> attribute.
		*/
		public void setLang( String value) throws SchemaValidityException;
		
		/**
			Retrieves the value of the <code>xml:lang</code> attribute.
			
			@return the value of the <code>xml:lang</code> attribute, if one exists.
		*/
		public String getLang() throws SchemaValidityException;


		/**
			Queries an object for whether it has a <code>xml:lang</code> attribute.

			@return <code>true</code> if the object has a <code>xml:lang</code> attribute,
			<code>false</code> if not.
		*/
		public boolean hasLang();
	}//end XMLLangCapable

	/**
		Tests an object for whether it can have <code>xPath</code> attribute.
	*/
	public interface XPathCapable {
		/**
			Sets the value of the <code>xPath</code> attribute for this object.
			
			@param value The desired value of the <code>xPath</code> attribute, taken
			to be the expression.
			
			@throws SchemaValidityException If the value provided conflicts with
			a previous value set, or is otherwise invalid.
		*/
		public void setXPath( String value) throws SchemaValidityException;
		
		/**
			Returns the value of the <code>xPath</code> attribute, if one exists.
			
			@return the value of the <code>xPath</code> attribute.
		*/
		public String getXPath();
		
		/**
			Queries an object for whether it has an <code>xPath</code> attribute.
			
			@return <code>true</code> if the object has an <code>xPath</code> attribute, <code>false</code> if not.
		*/
		public boolean hasXPath();
	}//end XPathCapable

	/**
		Tests an object for whether it can have a Location property.
	*/
	public interface LocationCapable {
		/**
			Returns the location of this object within an XML Schema instance.
			
			@return the location of this object within an XML Schema instance.
		*/
		public String getLocation();
	}//end LocationCapable

	/**
		Tests an object for whether it can have a wildCardNSConstraint child.
	*/
	public interface WildcardNamespaceCapable {
		/**
			Returns whether this wildcard namespace allows <code>any</code> namespace URI.
			<code>any</code> can be mutually exclusive to all other wildcards.
			
			@see #setAny
			@return <code>true</code> if wildcard namespace allows any namespace.
		*/
		public boolean getAny();

		/**
			Sets whether this wildcard namespace allows any namespace URI.
			<code>any</code> can be mutually exclusive to all other wildcards.
			
			@see #getAny
			@throws SchemaValidityException if <code>any</code> is mutually exclusive to a previously set wildcard.
		*/
		public void setAny( boolean any) throws SchemaValidityException;


		/**
			Returns whether this wildcard namespace allows <code>other</code> namespace URIs.
			<code>other</code> can be mutually exclusive to all other wildcards.
			
			@see #setOther
			@return <code>true</code> if wildcard namespace allows other namespace URIs.
		*/
		public boolean getOther();

		/**
			Sets whether this wildcard namespace allows <code>other</code> namespace URIs.
			<code>other</code> can be mutually exclusive to all other wildcards.
			
			@see #getOther
			@throws SchemaValidityException if <code>other</code>
			is mutually exclusive to a previously set wildcard.
		*/
		public void setOther( boolean other) throws SchemaValidityException;

		/**
			Returns whether this wildcard namespace allows the <code>local</code> namespace URI.
			<code>local</code> can be mutually exclusive to all other wildcards.
			
			@see #setLocal
			@return <code>true</code> if wildcard namespace allows the local namespace URI.
		*/
		public boolean getLocal();

		/**
			Sets whether this wildcard namespace allows the <code>local</code> namespace URI.
			<code>local</code> can be mutually exclusive to all other wildcards.
			
			@see #getLocal
			@throws SchemaValidityException if <code>local</code>
			is mutually exclusive to a previously set wildcard.
		*/
		public void setLocal( boolean local) throws SchemaValidityException;


		/**
			Returns whether this wildcard namespace allows the <code>target</code> namespace URI.
			<code>target</code> can be mutually exclusive to all other wildcards.
			
			@see #setTarget
			@return <code>true</code> if wildcard namespace allows the target namespace URI.
		*/
		public boolean getTarget();

		/**
			Sets whether this wildcard namespace allows the <code>target</code> namespace URI.
			<code>target</code> can be mutually exclusive to all other wildcards.
			
			@see #getTarget
			@throws SchemaValidityException if <code>target</code>
			is mutually exclusive to a previously set wildcard.
		*/
		public void setTarget( boolean target) throws SchemaValidityException;







		/**
			Returns those namespaceURI that are possessed by this wildcard constraint,
			if it is not mutually exclusive.
			
			@see #addNamespaceUri
			@see #hasNamespaceConstraint
			@return The set of <code>String</code> namespace URIs that this constraint allows.
		*/
		public Set getAllowedNamespaces();

		/**
			Adds a specific namespace URI to this wildcard constraint.
			
			@param uri the namespace URI to add to the constraint.
			@throws SchemaValidityException if the URI added is mutually exclusive to a previously set wildcard.
		*/
		public void addNamespaceUri( String uri) throws SchemaValidityException;
		
		/**
			Queries an object for whether it has a namespace constraint.
			
			@see #getAllowedNamespaces
			@return <code>true</code> if the object has a namespace constraint,
			<code>false</code> if not.
		*/
		public boolean hasNamespaceConstraint();
	}//end WildcardNamespaceCapable


}//end Capabilities
