package com.jalmedex.xml.schema.som;

import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

/**
 *	Implementation of the XSD Element capability.
 *	The XsdElement class implements the XSD specific capabilities and 
 *	XSD Schema specific logic for elements.
 */
public class XsdElement extends XsdParticle 
               implements Capabilities.AbstractCapable,
                          Capabilities.BlockCapable,
                          Capabilities.DefaultCapable,
                          Capabilities.FinalCapable,
                          Capabilities.FixedCapable, 
                          Capabilities.FormCapable,
                          Capabilities.NillableCapable,
                          Capabilities.SubstitutionGroupCapable,
                          Capabilities.ComplexTypeCapable,
                          Capabilities.KeyListCapable,
                          Capabilities.KeyRefListCapable,
                          Capabilities.SimpleTypeCapable,
                          Capabilities.TypeCapable,
                          Capabilities.UniqueListCapable,
						  Capabilities.TypeListener {
	
	// Data members
	private Boolean isAbstract;          // Value of the abstract attribute in the element	
	/**
	 * -1 means the final attribute is absent and the getters fall back to the schema's setting;
	 * any other value, 0 included, is an explicit list on this element.
	 */
	private long finalMask = -1;         // Value of the final attribute in the element
	private long blockMask = -1;         // Value of the block attribute in the element
	private Uses uses = new Uses();      // Value of the default or fixed attribute in the element
	private Boolean isNillable;          // Value of the nillable attribute in the element
	private QName substitutionGroup;         // Value of the substitutionGroup attribute in the element
	private Boolean qualifiedForm;       // True if element values are qualified with target namespace 
	private XsdSchemaType type;          // The element's type. It is set to anyType if not specified.
	private QName unresolvedTypeName;    // Used to track types that have not been resolved from the schema
	/**
	 * The shared immutable EMPTY_LIST stands in until the first create call swaps in an ArrayList;
	 * the create methods test for it by identity.
	 */
	private List keyList = Collections.EMPTY_LIST;        // List of key elements for the element 
	private List uniqueList = Collections.EMPTY_LIST;     // List of unique elements for the element
	private List keyRefList = Collections.EMPTY_LIST;     // List of keyRef elements for the element
	
	
	// Mask of the tags allowed in the final attribute
	private static final long finalAllMask = 196608L;


	// Mask for the content of the element
	public static final long MASK_CONTENT = 7340088L;	
		 
	
	
	/**
	 * Constructor. Prevents this class from being instantiated except from 
	 * the com.jalmedex.xml.schema package.
	 *
	 * @param	owningSchema the Schema that this element is in.
	 * 
	 * @param	parent the parent of this element 
	 */
	protected XsdElement(Schema owningSchema, 
	                     SchemaDeclBase parent) 
    {
    	super(owningSchema, parent, 1, 1);
  	}
    

  	
  	
	/**
	 * Constructor. Prevents this class from being instantiated except from 
	 * the com.jalmedex.xml.schema package.
	 *
	 * @param	owningSchema the Schema that this element is in.
	 * 
	 * @param	parent the parent of this element
	 *  
	 * @param	name the name of this element
	 *
	 * @exception SchemaValidityException if the element name is not valid
	 */
	protected XsdElement(Schema owningSchema, 
	                     SchemaDeclBase parent, 
	                     String name) 
		throws SchemaValidityException
    {
    	super(owningSchema, parent, 1, 1);
		setName(name);
  	}
	
	

  	

	/**
	 * Returns the abstract tag of the element; true is the element declaration is 
	 * an abstract element: if it is abstract, then no actual elements can have 
	 * this element name, but other elements can be members of the substitution 
	 * group for the element
	 *
	 * @return the abstract setting for the element
	 */
	public boolean isAbstract() 
	{
		// Unset and explicit false both read as false here; use hasAbstract to tell them apart.
		return isAbstract != null && isAbstract.booleanValue();
	}
	  

	
	
	/**
	 * Sets the abstract property of the element. True means the element
	 * declared is an abstract element.
	 *
	 * @param abstractTag the abstract tag to be set for the element. 
	 * 		  <code>true</code> sets the abstract attribute; 
	 * 		  <code>false</code> unsets it.
	 * 
	 * @exception SchemaValidityException if this is a local element. Local elements
	 * cannot have an abstract tag set.
	 */
	public void setAbstract(boolean abstractTag) throws SchemaValidityException 
	{
		// Only an element whose parent is the schema itself may be abstract. The check runs before
		// any state changes, so a rejected call leaves the element untouched.
		if (getParent() != getOwningSchema()) 
		{
			throw new SchemaValidityException(resources.msg(
				"xml.schema.som.elem.abstractlocal"));
		}	
		// Stored as a Boolean so that null can keep meaning the attribute is absent.
		this.isAbstract = abstractTag ? Boolean.TRUE : Boolean.FALSE;
		// Every setter clears the validated flag so the next validate call re-runs all checks.
		setValidated(false);
	}
    
    
    
    
	/**
	 * Returns whether the element has the abstract attribute set.
	 *
	 * @return <code>true</code>, if the abstract attribute is set; 
	 *         <code>false</code>, otherwise.
	 */
	public boolean hasAbstract() 
	{
		return isAbstract != null;
	}

	
	
	
	/**
	 * Sets the block tags for the element. Blocking the element means the element
	 * cannot be substituted with another element. A null value is equivalent to
	 * setting block to the <code>#default</code> value.
	 *
	 * @param block a space-delimited list of values; valid list tags are 
	 * 			"substitution", "extension", and "restriction".
	 * 
	 * @exception SchemaValidityException thrown if the block list is not valid.
	 */
	public void setBlockList(String block) throws SchemaValidityException 
	{
		if (block == null) 
		{
			this.blockMask = -1;
		}
		else 
		{
			// The contract says an invalid list throws; that happens before blockMask is assigned,
			// so the old mask stays.
			this.blockMask = SchemaUtils.getTagMaskFromList(block, -9223372036854579200L);
		}
		setValidated(false);
	}




	/**
	 * Returns the block tag value. The element cannot be substituted in a substitutionGroup 
	 * attribute of another element of this type.
	 * If the block attribute of the element is not set, the schema's block setting is returned.
	 *
	 * @return a bitmask of the block tags.
	 */
	public long getBlockMask() 
	{
		// An absent attribute inherits the schema's block setting, so this can differ from what
		// getBlockList reports.
		return (blockMask == -1) ? getOwningSchema().getBlockMask() : blockMask; 
	}
	
	

	public String getBlockList() 
	{
		// Unlike getBlockMask there is no schema fallback: an absent attribute lists as mask 0, so
		// the string reflects only this element's own attribute.
		return SchemaUtils.getListFromTagMask(blockMask == -1 ? 0 : blockMask, -9223372036854579200L);
	}

	
	
	
	/**
	 * Returns whether the element has a block attribute.
	 *
	 * @return <code>true</code>, if a block attribute has been set for this element; 
	 * 		   <code>false</code>, otherwise.
	 */
	public boolean hasBlock() {
		return blockMask != -1;
	}




	/**
	 * Sets the final tags for the element. The final tag prevents derivation for
	 * the element. Valid final values are "restriction" or "extension".
	 * A null value is equivalent to setting the final attribute to the 
	 * <code>#default</code> value.
	 *
	 * @param finalList a space-delimited list of values for the final attribute.
	 * 
	 * @exception SchemaValidityException thrown if the final list is not valid, or if this
	 * is a local element. Local elements cannot have their final attribute set.
	 */
	public void setFinalList(String finalList) throws SchemaValidityException 
	{
		if (finalList == null) 
		{
			this.finalMask = -1;
		}
		else 
		{
			// Clearing with null is allowed even on a local element; only a non-null list is
			// rejected there.
			if (getParent() != getOwningSchema()) 
			{
				throw new SchemaValidityException(resources.msg(
					"xml.schema.som.elem.finallocal"));
			}
			this.finalMask = SchemaUtils.getTagMaskFromList(finalList, finalAllMask);
		}
		setValidated(false);
	}




	/**
	 * Returns the final tag value. Derivation is prevented when the final value is set to
	 * "restriction" or "extension".
	 * If the final attribute of the element is not set, the schema's final setting is returned.
	 *
	 * @return a bitmask of the final tags.
	 */
	public long getFinalMask() 
	{
		return (finalMask == -1) ? getOwningSchema().getFinalMask() : finalMask; 
	}
	
	

	public String getFinalList() 
	{
		// Same as getBlockList: no schema fallback, an absent attribute gives the list for mask 0.
		return SchemaUtils.getListFromTagMask(finalMask == -1 ? 0 : finalMask, finalAllMask);
	}

	
	
	
	/**
	 * Returns whether the element has a final attribute.
	 *
	 * @return <code>true</code>, if a final attribute has been set for this element; 
	 * 		   <code>false</code>, otherwise.
	 */
	public boolean hasFinal() {
		return finalMask != -1;
	}
	
	

	
	/**
	 * Sets the nillable attribute of the element. 
	 * This method is relegated to the NillableCapable interface.
	 *
	 * @param nillable the nillability setting of the element.
	 *
	 * @exception SchemaValidityException thrown if the element is fixed, and nillable
	 * is being set to true. Fixed elements cannot be nillable.
	 */
	public void setNillable(boolean nillable) throws SchemaValidityException 
	{
		// Fixed and nillable exclude each other and setFixed enforces the other direction, so
		// whichever is set first wins. Setting nillable to false is always accepted.
		if (hasFixed() && nillable) 
		{
			throw new SchemaValidityException(resources.msg(
				"xml.schema.som.elem.nilfixed"));
		}
		this.isNillable = nillable ? Boolean.TRUE : Boolean.FALSE;	
		setValidated(false);						  
	}
	
	
	
	
	/**
	 * Returns the nillable setting for the element, defaults to false.
	 *
	 * @return <code>true</code> if the element attributes can be NILed; 
	 *         <code>false</code> otherwise.
	 */
	public boolean isNillable() 
	{
		return isNillable != null && isNillable.booleanValue();
	}




	/**
	 * Returns whether the element sets the nillable attribute.
	 *
	 * @return <code>true</code>, if the nillable attribute is set;
	 *         <code>false</code>, otherwise.
	 */
	public boolean hasNillable() 
	{
		return isNillable != null;
	}




	/**
	 * Sets the substitutionGroup attribute of the element. A null value removes
	 * the element from its substitution group.
	 *
	 * @param groupName a qualified name for the element that forms the substitution
	 * groupName. 
	 * 
	 * @exception SchemaValidityException thrown if this is a local element. Local elements
	 * cannot have their substitutionGroup attribute set.
	 */
	public void setSubstitutionGroup(QName groupName) throws SchemaValidityException 
	{
		// Checked before anything is touched, so even clearing with null throws on a local
		// element.
		if (!isGlobal()) 
		{
			throw new SchemaValidityException(resources.msg(
				"xml.schema.som.elem.sglocal"));
		}				
		if (groupName == null)
		{
			// The schema is told which group to leave, so this must run before the field is
			// cleared. With no group set, the old value passed is null.
			getOwningSchema().removeElementFromSubstitutionGroup(this.substitutionGroup, getName());
			this.substitutionGroup = null;
		}
		else
		{
			if (this.substitutionGroup != null)
				getOwningSchema().removeElementFromSubstitutionGroup(this.substitutionGroup, getName());
			this.substitutionGroup = groupName;
			getOwningSchema().addElementToSubstitutionGroup(groupName, getName());
		}					 
		setValidated(false);		
	}
	
	
	
	
	/**
	 * Returns the substitionGroup attribute of the element.
	 *
	 * @return the qualified name of the element that this element can be
	 * substituted for.
	 */
	public QName getSubstitutionGroup() 
	{
		return this.substitutionGroup;
	}
	
	
	
		
	/**
	 * Returns whether the element has the substitionGroup attribute set.
	 *
	 * @return <code>true</code>, if a substitution group has been set; 
	 *         <code>false</code>, otherwise.
	 */
	public boolean hasSubstitutionGroup() 
	{
		return this.substitutionGroup != null;
	}




	/**
	 * Sets the form tag of the element. This tag determines what namespace
	 * the local element name is in. A null value is equivalent to setting the
	 * form attribute to <code>#default</code>.
	 *
	 * @param form the form tag value: "unqualified", "qualified", or <code>null</code>.
	 * 
	 * @exception SchemaValidityException thrown if the form value is not valid, or if the
	 * element is a top-level element. Top-level elements cannot have the form attribute set.
	 */
	public void setForm(String form) throws SchemaValidityException 
	{
		// The top-level check comes first, so even a null form throws on a global element.
		if (getParent() == getOwningSchema()) 
		{
			throw new SchemaValidityException(resources.msg(
				"xml.schema.som.elem.formtoplevel"));
		}
		else if (form == null) 
		{
			// Null clears the attribute here; the two named values go through setFormQualified,
			// which clears the validated flag itself.
			qualifiedForm = null;
			setValidated(false);
		}
		else if ("unqualified".equals(form)) 
		{
			setFormQualified(false);
		}
		else if ("qualified".equals(form)) 
		{
			setFormQualified(true);
		}
		else 
		{
			throw new SchemaValidityException(resources.msg("xml.schema.som.elem.formvalue",
			                                                form));
		}
	}



	/**
	 * Sets whether the local element name is in the target namespace. 
	 *
	 * @param isQualified whether the local element name is in the target namespace, 
	 * <code>true</code>, or not in the target namespace, <code>false</code>.
	 * 
	 * @exception SchemaValidityException thrown if this element is a global element. Global
	 * elements always have the form of "qualified" and are in the target namespace.
	 */
	public void setFormQualified(boolean isQualified) throws SchemaValidityException 
	{
		if (isGlobal()) 
		{
			throw new SchemaValidityException(resources.msg(
				"xml.schema.som.elem.formtoplevel"));
		}
		this.qualifiedForm = isQualified ? Boolean.TRUE : Boolean.FALSE;
		setValidated(false);
	}




	/**
	 * Gets the form setting of the element. If the form attribute is not set, 
	 * the default is to use the elementFormDefault attribute of the schema. 
	 *
	 * @return <code>true</code> if this is a global element, or if the form of the 
	 *         element attributes is "qualified"; <code>false</code> otherwise.
	 */
	public boolean getFormQualified() 
	{
		// Global elements are always qualified; a local element without its own form inherits the
		// schema's elementFormDefault.
		return isGlobal() ? 
		       true : 
		       (qualifiedForm == null ?
		        getOwningSchema().getElementFormDefault() :
		        qualifiedForm.booleanValue());
	}



	/**
	 * Returns whether the element has a form attribute.
	 *
	 * @return <code>true</code> if the form attribute has been set for this element; 
	           <code>false</code> otherwise.
	 */
	public boolean hasForm() 
	{
		return qualifiedForm != null;
	}




	/**
	 * Returns any default string specified for the element.
	 *
	 * @return default string.
	 * 
	 * @exception SchemaValidityException if the default value cannot be read.
	 */
	public String getDefault() throws SchemaValidityException 
	{
		return uses.getDefault();
	}




	/**
	 * Sets a default string for the element, which will be used if the element 
	 * occurs without any value. If the default value is null, no default is set.
	 *
	 * @param dflt the default string for the element. 
	 * 
	 * @exception SchemaValidityException if the default value cannot be set.
	 */
	public void setDefault(String dflt) throws SchemaValidityException 
	{
		uses.setDefault(dflt);
		setValidated(false);
	}




	/**
	 * Returns whether the element has a default attribute.
	 *
	 * @return <code>true</code>, if the default attribute has been set for this 
	 *         element; <code>false</code>, otherwise.
	 */
	public boolean hasDefault() 
	{
		return uses.getDefault() != null;
	}




	/**
	 * Returns any fixed value string for the element, which must be used for the 
	 * element. The element cannot then have any other value.
	 *
	 * @return fixed value string.
	 * 
	 * @exception SchemaValidityException if the fixed value cannot be read.
	 */
	public String getFixed() throws SchemaValidityException 
	{
		return uses.getFixed();
	}




	/**
	 * Sets a fixed string for the element. The element cannot contain other content.
	 * a null value unsets any fixed value.
	 *
	 * @param fixed the fixed string for the element. A null string unsets any fixed 
	 * string for the element. 
	 * 
	 * @exception SchemaValidityException when an attempt is made to set the fixed value for
	 * a nillable element.
	 */
	public void setFixed(String fixed) throws SchemaValidityException 
	{
		// Only a non-null fixed value clashes with nillable; clearing fixed always succeeds.
		if (fixed != null && isNillable()) 
		{
			throw new SchemaValidityException(
				resources.msg("xml.schema.som.elem.fixednil"));
		}
		uses.setFixed(fixed);		
		setValidated(false);
	}




	/**
	 * Returns whether the element has a fixed attribute.
	 *
	 * @return <code>true</code>, if the fixed attribute has been set for this element.
	 */
	public boolean hasFixed() {
		return uses.getFixed() != null;
	}




	/**
	 * Creates a complex type for the element.
	 *
	 * @param name the name of the new complex type
	 *
	 * @return the new complex type
	 * 
	 * @exception SchemaValidityException if the name is not null, or if the element 
	 * is a reference. Complex types defined at the element level must have its name 
	 * attribute set to null.
	 */
	public XsdComplexType createComplexType(String name) throws SchemaValidityException 
	{
		if (name != null) 
		{
			throw new SchemaValidityException(resources.msg("xml.schema.som.elem.localcomplexname",
			                                                name));
		}
		// Rejected before removeType runs, so a ref element keeps its current state when this
		// throws.
		if (hasRef()) 
		{
			throw new SchemaValidityException(resources.msg("xml.schema.som.elem.refandtype",
			                                                getRef()));
		}
		// Drops any previous anonymous type, type listener and pending type name before the new
		// type is attached.
		removeType();
		this.type = new XsdComplexType(getOwningSchema(), this, name);
		return (XsdComplexType)this.type;
	}




	/**
	 * Creates a simple type definition for the element.
	 *
	 * @param name the name of the new simple type.
	 *
	 * @return the new simple type
	 * 
	 * @exception SchemaValidityException if the name is not null, or the element is a reference. 
	 * Simple type definitions defined at the element level must have its name attribute set 
	 * to null.
	 */
	public XsdSimpleType createSimpleType(String name) throws SchemaValidityException 
	{
		if (name != null) 
		{
			throw new SchemaValidityException(resources.msg("xml.schema.som.elem.localsimplename",
			                                                name));
		}
		if (hasRef()) 
		{
			throw new SchemaValidityException(resources.msg("xml.schema.som.elem.refandtype",
			                                                getRef()));
		}
		removeType();
		this.type = new XsdSimpleType(getOwningSchema(), this, name);
		return (XsdSimpleType)this.type;
	}

		



	/**
	 * Returns the schema type of the element.
	 *
	 * @return the schematype of the element.
	 * 
	 * @exception SchemaValidityException thrown if the element has a type reference that cannot 
	 * be resolved.
	 */
	public XsdSchemaType getType() 
		throws SchemaValidityException 
	{
		// The field is never overwritten with the resolved type; an UnresolvedType is resolved
		// again on each call.
		XsdSchemaType result = this.type;
		// Placeholder types from imported schemas are resolved when needed
		if (result == null && substitutionGroup == null) {
		}		
		else if (result instanceof UnresolvedType) 
		{
			result = ((UnresolvedType)result).resolveType();
		}
		// An element without a type and without a reference defaults to anyType
		if (result == null && !hasRef()) 
		{
			// A pending name is a same-namespace type that has not been added yet; it is reported
			// instead of falling back to anyType.
			if (unresolvedTypeName != null) {
				throw new SchemaValidityException(resources.msg("xml.schema.som.resolvetype", unresolvedTypeName));
			}
			result = getOwningSchema().getType(SchemaConstants.TYPE_ANYTYPE);
		}
		// Null only when the element is a ref without a type.
		return result;
	}




	/**
	 * Returns the name of the schema type of the element.
	 *
	 * @return the name of the schema type of the element.
	 *
	 */
	public QName getTypeName() 
	{
		// Never throws and never resolves: a pending name is returned as it is, and an untyped
		// element reports anyType.
		return type == null ? 
			(unresolvedTypeName == null ? SchemaConstants.TYPE_ANYTYPE : unresolvedTypeName) : 
			type.getName();		
	}




	/**
	 * Sets the name of the schema type for the element. If the typeName is null,
	 * the type of this element is removed.
	 *
	 * @param typeName the name of a schema type. Use null to remove the type attribute 
	 * setting.
	 *
	 * @exception SchemaValidityException thrown if this is a reference to another element.
	 * Such elements cannot have a type attribute set.  If you want to change the type of 
	 * an element, use either the createSimpleType or createComplexType methods to create 
	 * the simple/complex types.
	 */
	public void setType(QName typeName) 
		throws SchemaValidityException 
	{
		// Checked before removeType, so a ref element keeps its state when this throws.
		if (hasRef()) 
		{
			throw new SchemaValidityException(resources.msg("xml.schema.som.elem.typeref"));
		}
		// Remove existing type, if it was re-created from the type name
		removeType();
		// Null just leaves the element untyped after the removal above.
		if (typeName == null)
			return;
		// Get the type name. If the type specified has not been defined, create 
		// a placeholder type, and resolve it when it is added.		
		this.type = getOwningSchema().getType(typeName);
		if (this.type == null) 
		{
			// Types defined in the actual schema being validated are created as UnresolvedTypes
			// and listen for types as they are added to the schema
			if (typeName.getNamespaceURI().equals(StringUtils.normalizeToEmpty(getTargetNamespaceUri(), false))) 
			{
				// The type stays null here; typeAdded fills it in once the schema gains a type of
				// this name, and until then getType throws.
				getOwningSchema().addTypeListener(this);
				unresolvedTypeName = typeName;
			}
			// Otherwise, for schemas being imported, create UnresolvedType objects, which check 
			// the parent xsd objects when their name is actually needed.
			else 
			{
				// Other namespaces get a placeholder that getType resolves on demand.
				this.type = new UnresolvedType(getOwningSchema(), this, typeName);
			}
		}
	} 

	/**
	 * A message is received from the schema when a type has been added to the schema.
	 * This is used to resolve types defined by the schema that have not yet been 
	 * resolved because they were also missing from all included/imported schemas.
	 *
	 * @param addedType the type that was added to the schema
	 */
	public void typeAdded(XsdSchemaType addedType) 
	{
		// Only a still-untyped element takes the type; an element typed some other way ignores the
		// event. The listener stays registered.
		if (type == null && addedType.getName().equals(unresolvedTypeName)) 
		{
			type = addedType;
			unresolvedTypeName = null;
		}
	}
	
	/**
	 * A message is received from the schema when a type has been removed from the schema.
	 * This is used to unresolve element type references when the type is removed.
	 *
	 * @param removedType the type that is being removed from the schema
	 */
	public void typeRemoved(XsdSchemaType removedType) 
	{
		// Compared by identity, so only the exact instance this element holds counts. Its name is
		// kept so getType reports it as unresolved instead of falling back to anyType.
		if (removedType == type) 
		{
			unresolvedTypeName = type.getName();
			type = null;
		}
	}
	
	
	    

	/**
	 * Removes any existing type for the element.
	 * If this element is using an anonymous schema type, it is removed from 
	 * the element.
	 *
	 * @exception SchemaValidityException if the anonymous type cannot be removed.
	 */
	public void removeType() throws SchemaValidityException 
	{
		// Runs on every type change, whether or not this element was listening.
		getOwningSchema().removeTypeListener(this);
		// Global types are shared by name and stay in the schema; only an anonymous type owned by
		// this element is detached.
		if (type != null && !type.isGlobal()) 
		{
			SchemaUtils.removeComponent(this, type);
		}
		type = null;
		unresolvedTypeName = null;
		setValidated(false);
	}

									 



	/**
	 * Returns whether the element has a type attribute.
	 *
	 * @return <code>true</code>, if a type reference has been set for this element or a 
	 * simple/ complex type has been added locally; <code>false</code>, otherwise.
	 */
	public boolean hasType() 
	{
		// A pending unresolved name counts as having a type, even though getType may throw for it.
		return type != null || unresolvedTypeName != null;
	}




	
	
	/**
	 * Resolves the element reference to the actual global element.
	 *
	 * @return the global element declaration that this element is referencing.
	 * 
	 * @exception SchemaValidityException thrown if the global element cannot be found.
	 */
	public NamedSchemaDecl resolveReference() 
		throws SchemaValidityException 
	{
		if (!hasRef()) 
		{
			throw new SchemaValidityException(resources.msg("xml.schema.som.elem.nullref",
			                                                getName()));
		}
		XsdElement referenced = getOwningSchema().getElement(getRef());
		if (referenced == null) 
		{
			throw new SchemaValidityException(resources.msg("xml.schema.som.elem.resolveref",
			                                                getRef()));
		}
		return referenced;
	}

	
    
    
	
	/**
	 * Creates a new keyref for this element.
	 *
	 * @param name optional name for the keyref.
	 *
	 * @return the newly created keyref for the element.
	 * 
	 * @exception SchemaValidityException if the keyref cannot be created.
	 */
	public XsdKeyRef createKeyRef(String name) 
		throws SchemaValidityException 
	{
		XsdKeyRef result = new XsdKeyRef(getOwningSchema(), this, name);
		// Identity test against the shared empty list: a mutable list is swapped in before the
		// first add.
		if (keyRefList == Collections.EMPTY_LIST)
			keyRefList = new ArrayList(); 
		keyRefList.add(result);
		return result;
	}
	
	
	


	/**
	 * Removes a keyref element for the element.
	 * 
	 * @param keyRef the keyref to be removed from the element.
	 * 
	 * @exception SchemaValidityException if the keyref cannot be removed.
	 */
    public void removeKeyRef(XsdKeyRef keyRef) throws SchemaValidityException 
    {
    	SchemaUtils.removeComponent(keyRef, keyRefList);
    }
    
    
    
        

	/**
	 * Returns a list of keyref elements for the element.
	 *
	 * @return a <code>List</code> of keyrefs for the element, which cannot be modified.
	 */
	public List getKeyRefList() 
	{
		return SchemaUtils.getReadOnlyList(keyRefList);
	}
	
	

	
	/**
	 * Creates a new key for the element.
	 *
	 * @param name optional name for the key.
	 *
	 * @return the newly created key for the element.
	 * 
	 * @exception SchemaValidityException if the key cannot be created.
	 */
	public XsdKey createKey(String name) 
		throws SchemaValidityException 
	{
		XsdKey result = new XsdKey(getOwningSchema(), this, name);
		if (keyList == Collections.EMPTY_LIST)
			keyList = new ArrayList(); 
		keyList.add(result);
		return result;
	}
	
	
	
	
	/**
	 * Returns a list of keys for the element.
	 *
	 * @return a <code>List</code> of keys for the element, which cannot be modified.
	 */
	public List getKeyList() 
	{
		return SchemaUtils.getReadOnlyList(keyList);
	}
	
	
	
	
	/**
	 * Removes a key element for the element.
	 * 
	 * @param key the key to be removed from the element.
	 * 
	 * @exception SchemaValidityException if the key cannot be removed.
	 */
    public void removeKey(XsdKey key) throws SchemaValidityException 
    {
    	SchemaUtils.removeComponent(key, keyList);
    }
    
    
    
        

	/**
	 * Creates a new unique element for this element.
	 *
	 * @param name optional name for the unique element.
	 *
	 * @return the newly created unique for the element.
	 * 
	 * @exception SchemaValidityException if the unique element cannot be created.
	 */
	public XsdUnique createUnique(String name) 
		throws SchemaValidityException 
	{
		XsdUnique result = new XsdUnique(getOwningSchema(), this, name);
		if (uniqueList == Collections.EMPTY_LIST)
			uniqueList = new ArrayList(); 
		uniqueList.add(result);
		return result;
	}
	
	
	


	/**
	 * Returns a list of unique elements for the element.
	 *
	 * @return a <code>List</code> of uniques for the element, which cannot be modified.
	 */
	public List getUniqueList() 
	{
		return SchemaUtils.getReadOnlyList(uniqueList);
	}
	
	

	
	
	/**
	 * Removes a unique element for the element.
	 * 
	 * @param unique the unique element to be removed from the element.
	 * 
	 * @exception SchemaValidityException if the unique element cannot be removed.
	 */
    public void removeUnique(XsdUnique unique) throws SchemaValidityException 
    {
    	SchemaUtils.removeComponent(unique, uniqueList);
    }
    
    
    
        

	/**
	 * Gets the valid attributes of the element. The result is generated
	 * from the attribute tag constants, based on whether the element is an anonymous
	 * element or a global element, and whether certain attributes have been set.
	 *
	 * @param omitSet whether attributes that have already been set are left out
	 * of the mask.
	 *
	 * @return a bitmask of allowable attributes.
	 */
	public long getAttributesAllowMask(boolean omitSet) 
	{
		// Starts from the superclass mask, then applies the element-specific attribute bits.
		long result = super.getAttributesAllowMask(omitSet);
		result = SchemaUtils.setMaskBit(result, omitSet, hasBlock(), 4);
		result = SchemaUtils.setMaskBit(result, omitSet, hasDefault(), 6);
		result = SchemaUtils.setMaskBit(result, omitSet, hasType(), 28);
		// Which attributes apply depends on global versus local; each branch sets its own bits and
		// then clears the ones that scope forbids.
		if (isGlobal()) 
		{
			result = SchemaUtils.setMaskBit(result, omitSet, hasAbstract(), 1);
			result = SchemaUtils.setMaskBit(result, omitSet, hasFinal(), 8);			
			result = SchemaUtils.setMaskBit(result, omitSet, hasSubstitutionGroup(), 26);
			// Attributes not allowed on global elements
			result &= ~0x80c000L;
		}
		else 
		{
			result = SchemaUtils.setMaskBit(result, omitSet, hasForm(), 10);
			// Attributes not allowed on local elements
			result &= ~0x20000L;
		}
		// These two bits both depend on fixed and nillable together, since setNillable and
		// setFixed reject each other.
		result = SchemaUtils.setMaskBit(result, omitSet, hasFixed() || isNillable(), 9);
		result = SchemaUtils.setMaskBit(result, omitSet, hasNillable() || hasFixed(), 19);
		return result;
	}	




	/**
	 * Gets the valid content for the element. The result is generated
	 * from the content tag constants, based on the presence of an annotation,
	 * a local type and identity constraints, and the order of declarations.<p>
	 * 
	 * If applyOrder is false, then the order of declarations is not taken into
	 * account.<p>
	 * 
	 * In addition to order, this method also accounts for the presence of 
	 * children in the allowable tags. If a child of a particle is present, its tag 
	 * can be subtracted from the allowable tags. So if the particle has annotation 
	 * or other contents, the annotation tag can be subtracted from the result.
	 *
	 * @param applyOrder whether the order of declarations is applied.
	 *
	 * @return a bitmask of allowable contents.
	 */
	public long getContentAllowMask(boolean applyOrder) 
	{
		long result = MASK_CONTENT;
		boolean hasAnnotation = hasAnnotation();
		boolean hasLocalType = type != null && !type.isGlobal();
		// Counted through the read-only views; an empty list counts as no constraint.
		boolean hasConstraint = getUniqueList().size() > 0 ||
		                        getKeyList().size() > 0 || 
		                        getKeyRefList().size() > 0;

		// Remove annotation
		if (hasAnnotation || (applyOrder && (hasConstraint || hasLocalType))) 
		{
			// Annotation may appear once, and under ordering only before a local type or identity
			// constraints.
			result &= ~8L;
		}
		// Remove simpleType, complexType
		// If local type, cannot have global type
		if ((applyOrder && hasConstraint) || hasLocalType) 
		{
			result &= ~0x30L;
		}
		return result;
	}	




	/**
	 * Validates the element. All failures validating elements throw a 
	 * SchemaValidityException. If the element has been validated and no 
	 * components have been changed, then it returns immediately.<p>
	 * 
	 * Validation fails when the element is a reference and also has a type, when
	 * a global element is a reference, when the reference cannot be resolved, or
	 * when the element of the substitution group cannot be found. A local type is
	 * validated with the element; an element without a type and without a
	 * reference gets anyType.
	 * 
	 * @exception SchemaValidityException
	 * when the element fails validation.
	 */
	public void validate() 
		throws SchemaValidityException 
	{
		// Skips all work until a setter clears the flag.
		if (isValidated()) 
		{
			return;
		}
		// Base checks run before anything element-specific.
		super.validate();

		// Resolve the type of the element
		XsdSchemaType type = getType();
		// getType above has already thrown if a same-namespace type name is still pending, before
		// any of these checks.
		if (hasRef()) 
		{
			if (type != null) 
			{
				throw new SchemaValidityException(resources.msg("xml.schema.som.elem.refandtype"));
			}
		}
		else if (type == null) 
		{
			// getType already falls back to anyType, so this runs only when that lookup returned
			// null.
			setType(SchemaConstants.TYPE_ANYTYPE);
		}
		else if (!type.isGlobal()) 
		{
			// Anonymous types belong to this element and are validated with it; global types are
			// not validated here.
			type.validate();
		}
		// A global element cannot be a ref.
		if (isGlobal() && hasRef()) 
		{
			throw new SchemaValidityException(resources.msg("xml.schema.som.elem.refglobal", getName()));
		}
		if (hasRef()) 
		{
			resolveReference();
		}
		if (hasSubstitutionGroup() && getOwningSchema().getElement(getSubstitutionGroup()) == null) 
		{
			throw new SchemaValidityException(resources.msg("xml.schema.som.elem.invalidsubgrp",
			                                                getName(),
			                                                getSubstitutionGroup()));
		}                                   
		// Set last, so any failure above leaves the element unvalidated and the next call repeats
		// every check.
		setValidated(true);
	}




	/**
	 * Returns the type index for this object type.
	 */
	public int getTypeIndex() 
	{
		return 9;
	}
	
	
	
	
	/**
	 * Returns the list within the component's parent in which this component
	 * participates. The list is used to remove this component from its list of
	 * parents.
	 *
	 * @return the parent's list of components for this component, or null if 
	 * no list is used.
	 */
	protected List getPeerList() 
	{
		SchemaDeclBase parent = getParent();
		// Inside a parent that keeps an element list, that list is the peer list; otherwise the
		// superclass decides.
		return parent instanceof Capabilities.ElementListCapable ? 
		       ((Capabilities.ElementListCapable)parent).getElementList() : 
		       super.getPeerList();
	}
	
	
	
	
	/**
	 *	Returns a string representation of the object.
	 *
	 *	@return a string representation of the object.
	 */
	public String toString()
	{
		return new StringBuffer()
			   .append("XsdElement[super=").append(super.toString())
			   .append(", abstract=").append(isAbstract)
			   .append(", final='").append(getFinalList())
			   .append("', block='").append(getBlockList())
			   .append("', uses=").append(uses)
			   .append("', nillable=").append(isNillable)
			   .append(", qualified=").append(qualifiedForm)
			   .append(", type=").append(type)
			   .append(", substitutionGroup=").append(substitutionGroup)
			   .append("]")
			   .toString();
	}	
}
