package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

import javax.xml.namespace.QName;

/*
 *	Implementation of the XSD Group capability.
 *	The XsdGroup class implements the XSD specific capabilities and 
 *	XSD Schema specific logic for groups.
 */
public class XsdGroup extends XsdParticle 
	                  implements Capabilities.ModelGroupCapable {
		
	
	// Data members
	private XsdModelGroup modelGroup;         // The model group in the element
	
	
	// Mask for the contents of the group
	public static final long CONTENT_GROUP = 14344L; 
	
	
	
	/**
	 * Constructor. Prevents this class from being instantiated except from 
	 * the com.jalmedex.xml.schema package.
	 *
	 * @param owningSchema the Schema that this group is in.
	 * 
	 * @param parent the parent of this group
	 */
	protected XsdGroup(Schema owningSchema, 
	                   SchemaDeclBase parent) 
    {
    	super(owningSchema, parent, 1, 1);
  	}
    

  	
  	
	/**
	 * Constructor. Prevents this class from being instantiated except from 
	 * the com.jalmedex.xml.schema package.
	 *
	 * @param owningSchema the Schema that this group is in.
	 * 
	 * @param parent the parent of this group
	 *  
	 * @param name the name of this group
	 *
	 * @exception SchemaValidityException if the group name is not valid
	 */
	protected XsdGroup(Schema owningSchema, 
	                   SchemaDeclBase parent, 
	                   String name) 
		throws SchemaValidityException
    {
    	super(owningSchema, parent, 1, 1);
	    // A null or empty name leaves the group unnamed, which any parent allows; a name requires
	    // the schema as parent.
	    if (name != null && !"".equals(name)) 
	    {
			// The parent is tested directly here, before setName applies its own isGlobal check.
			if (!(parent instanceof Schema)) 
			{
				throw new SchemaValidityException(resources.msg(
					"xml.schema.som.group.namelocal"));
			}
			setName(name);
		}
  	}    
    
	
	
    
  	

	/**
	 * Sets the name of the group. Groups can only have names if they are 
	 * global (ie defined at the schema level). A null value is allowed for
	 * this method, since it is used by subclasses to unset the name.
	 *
	 * @param name the group name.
	 *
	 * @exception SchemaValidityException if the group is not global, or if the
	 * name is not valid.
	 */
	public void setName(String name) throws SchemaValidityException
	{
		// A null or whitespace-only name skips the global check and is passed on, so the name can
		// be unset.
		if (name != null && !"".equals(name.trim()) && !isGlobal())
		{
			throw new SchemaValidityException(
				resources.msg("xml.schema.som.group.namelocal"));
		}
		super.setName(name);
	}



    

  	

	/**
	 * Creates a new model group definition for the group. References cannot 
	 * have content, so the ref attribute in the group must be unset 
	 * in order to add a model group.
	 *
	 * @param type the type of model group.
	 *
	 * @exception SchemaValidityException if a model group is already present in this group,
	 * or if the group is a reference.
	 */
	public XsdModelGroup createModelGroup(int type) 
		throws SchemaValidityException   
	{
		// One model group per group. A ref and a model group exclude each other, and setRef
		// enforces the other direction.
		if (modelGroup != null) 
		{
			throw new SchemaValidityException(resources.msg(
				"xml.schema.som.group.dupgroup"));
		}
		if (hasRef()) 
		{
			throw new SchemaValidityException(resources.msg(
				"xml.schema.som.group.ref"));
		}
		modelGroup = new XsdModelGroup(getOwningSchema(), this, type);
		return modelGroup;
	}




	/**
	 * Returns the model group definition for the group, if present. 
	 *
	 * @return the model group definition, if present; <code>null</code> otherwise.
	 */
	public XsdModelGroup getModelGroup() 
	{
		return modelGroup;
	}
	
	
	



	/**
	 * Removes the model group for the group. 
	 *
	 * @exception SchemaValidityException if the model group cannot be removed.
	 */
	public void removeModelGroup() 
		throws SchemaValidityException
	{
		// The field takes whatever removeComponent returns.
		modelGroup = (XsdModelGroup) SchemaUtils.removeComponent(this, modelGroup);
	}





	/**
	 * Returns whether the group has a model group declaration.
	 *
	 * @return <code>true</code>, if the group has a model group declaration; 
	 *         <code>false</code>, otherwise.
	 */
	public boolean hasModelGroup() 
	{
		return modelGroup != null;
	}




	
	
	/**
	 * Resolves the group reference to the actual global group.
	 *
	 * @return the global group declaration that this group is referencing.
	 * 
	 * @exception SchemaValidityException thrown if the global group cannot be found.
	 */
	public NamedSchemaDecl resolveReference() 
		throws SchemaValidityException 
	{
		if (!hasRef()) 
		{
			throw new SchemaValidityException(resources.msg("xml.schema.som.group.nullref",
			                                                getName()));
		}
		XsdGroup referenced = getOwningSchema().getGroup(getRef());
		if (referenced == null) 
		{
			throw new SchemaValidityException(resources.msg("xml.schema.som.group.resolveref",
			                                                getRef()));
		}
		return referenced;
	}

	
    
    
	 

	/**
	 * Sets the referenced global group for this group. A group reference
	 * cannot have a model group defined.
	 *
	 * @param ref the name of a global group.
	 *
	 * @exception SchemaValidityException if a content model for the group has been 
	 * defined.
	 */
	public void setRef(QName ref) 
		throws SchemaValidityException   
	{
		if (modelGroup != null) 
		{
			throw new SchemaValidityException(resources.msg(
				"xml.schema.som.group.refcontent"));
		}
		super.setRef(ref);           
	}
	
		


	
	/**
	 * Gets the valid attributes of the group. The result is generated
	 * from the attribute tag constants, based on whether the group is an anonymous
	 * group or a global group.
	 *
	 * @param omitSet whether attributes that have already been set are left out
	 * of the mask.
	 *
	 * @return a bitmask of allowable attributes.
	 */
	public long getAttributesAllowMask(boolean omitSet) 
	{
		long result = super.getAttributesAllowMask(omitSet);
		if (isGlobal()) 
		{
			// Attributes not allowed on global groups
			result &= ~0x800000L;
		}
		else 
		{
			// Attributes not allowed on local groups
			result &= ~0x20000L;
		}
		return result;
	}	



	/**
	 * Gets the valid content for the group. The result is generated
	 * from the content tag constants.
	 *
	 * @param applyOrder whether the order of declarations is applied.
	 * 
	 * @return a bitmask of allowable contents.
	 */
	public long getContentAllowMask(boolean applyOrder) 
	{
		long mask = 0;
		boolean hasMG = hasModelGroup();

		// Annotation only if none is present and, under ordering, not after the model group.
		if (!hasAnnotation() && !(applyOrder && hasMG)) 
		{
			mask |= 8L;
		}
		// Model group tags are allowed only while the group has none.
		if (!hasMG) 
		{
			mask |= 0x3800L;
		}
		return mask;
	}




	/**
	 * Validates the group. All failures validating groups throw a 
	 * SchemaValidityException. If the group has been validated and no components 
	 * have been changed, then it returns immediately.<p>
	 * 
	 * A global group must have a model group, which is validated; a local group
	 * must reference a global group that can be resolved.
	 * 
	 * @exception SchemaValidityException when the component does not conform to the 
	 * schema constraints.
	 */
	public void validate() 
		throws SchemaValidityException 
	{
		if (isValidated()) 
		{
			return;
		}
		// Annotations are validated first, so their errors are reported before the group's own.
		SchemaUtils.validateList(getAnnotationList());
		if (isGlobal()) 
		{
			if (!hasModelGroup()) 
			{
				throw new SchemaValidityException(resources.msg(
					"xml.schema.som.group.validate.1"));
			}
			// A global group's model group is validated along with it.
			modelGroup.validate();
		}
		else 
		{
			if (!hasRef()) 
			{
				throw new SchemaValidityException(resources.msg(
					"xml.schema.som.group.validate.2"));
			}
			// A local group must be a reference that resolves; a model group alone does not make
			// it valid.
			resolveReference();
		}
		// Set last, so a failure leaves the group unvalidated.
		setValidated(true);
	}




	/**
	 * Returns the type index for this object type.
	 */
	public int getTypeIndex() 
	{
		return 10;
	}
	
	
	
	
	/**
	 *	Returns a string representation of the object.
	 *
	 *	@return a string representation of the object.
	 */
	public String toString()
	{
		return new StringBuffer()
			   .append("XsdGroup")
			   .append("[super=").append(super.toString())
			   .append(", contentModel=").append(this.modelGroup)
			   .append("]")
			   .toString();
	}
	

	
	protected List getPeerList() 
	{
		SchemaDeclBase parent = getParent();
		// Inside a parent that keeps a group list, that list is the peer list; otherwise the
		// superclass decides.
		return parent instanceof Capabilities.GroupListCapable ? 
		       ((Capabilities.GroupListCapable)parent).getGroupList() : 
		       super.getPeerList();
	}
	
}
