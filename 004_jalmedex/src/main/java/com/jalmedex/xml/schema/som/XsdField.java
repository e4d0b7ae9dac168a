package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

/**
 *	Implementation of the XSD Field capability.
 *	The XsdField class implements the XSD specific capabilities and 
 *	XSD Schema specific logic for fields in key constraints.
 */
public class XsdField extends Annotated 
                      implements Capabilities.XPathCapable {

	// Data members
	private String xpathExpr;      // Value of the xpath attribute
	
	
	/**
	 * Constructor. Prevents this class from being instantiated except from 
	 * the com.jalmedex.xml.schema package.
	 *
	 * @param owningSchema the Schema that this field is in.
	 * 
	 * @param constraintParent the constraint parent of this xpath 
	 *
	 * @param xpath the xpath expression for the field
	 *
	 * @exception SchemaValidityException when the xpath expression is null or empty.
	 */
	protected XsdField(Schema owningSchema, 
	                   Capabilities.FieldListCapable constraintParent,
					   String xpath) 
		throws SchemaValidityException 
	{
		// The cast throws ClassCastException if the constraint parent is not a SchemaDeclBase. The
		// xpath goes through setXPath, so construction applies the same rules.
		super(owningSchema, (SchemaDeclBase)constraintParent);
		setXPath(xpath);
	}
	
	
	
	/** 
	 * Sets the xpath property, determining what components matching the selector 
	 * are involved in the key constraint.
	 *
	 * @param xpath the xpath expression to select the field.
	 *
	 * @exception SchemaValidityException when the xpath expression is null or empty.
	 */
	public void setXPath(String xpath) throws SchemaValidityException
	{
		// Null, empty and whitespace-only paths are rejected and the previous expression is kept;
		// an accepted string is stored untrimmed.
		if (xpath != null && !"".equals(xpath.trim()))
		{
			this.xpathExpr = xpath;
			setValidated(false);
		}
		else
		{
			throw new SchemaValidityException(resources.msg(
				"xml.schema.som.field.nullpath"));
		}
	}




	/** 
	 * Returns the xpath expression of the field.
	 *
	 * @return the xpath expression of the field.
	 */
	public String getXPath() 
	{
		return xpathExpr;
	}
	
	
	
	
	/**
	 * Returns whether the field has the xpath attribute set.
	 *
	 * @return <code>true</code>, if the xpath attribute is set; 
	 *         <code>false</code>, otherwise.
	 */
	public boolean hasXPath()
	{
		return xpathExpr != null;
	}
	

	

	/**
	 * Gets the valid attributes of the field. The result is generated
	 * from the attribute tag constants.
	 *
	 * @param omitSet whether attributes that have already been set are left out
	 * of the mask.
	 *
	 * @return a bitmask of allowable attributes.
	 */
	public long getAttributesAllowMask(boolean omitSet) 
	{
		long result = super.getAttributesAllowMask(omitSet);
		result = SchemaUtils.setMaskBit(result, omitSet, hasXPath(), 31);
		return result; 
	}
	



	/**
	 * Gets the valid content for the field. The result is generated
	 * from the content tag constants applicable to this field.
	 *
	 * @param applyOrder whether the order of declarations is applied.
	 *
	 * @return a bitmask of allowable contents. 
	 */
	public long getContentAllowMask(boolean applyOrder) 
	{
		// Annotation at most once; nothing else is allowed.
		return hasAnnotation() ? 0 : 8L;
	}
	
	


	/**
	 * Validates the field. All failures validating fields throw a 
	 * SchemaValidityException.<p>
	 * 
	 * Validation succeeds only when the annotations of the field are valid and
	 * the field has an xpath expression.<p>
	 * 
	 * If the field has been validated and no components have been
	 * changed, then it returns immediately.
	 * 
	 * @exception SchemaValidityException when the field does not conform to the schema constraints.
	 */
	public void validate() 
		throws SchemaValidityException 
	{
		if (isValidated()) 
		{
			return;
		}
		// Annotations are validated before the xpath check, so an annotation error is reported
		// first.
		SchemaUtils.validateList(getAnnotationList());
		if (!hasXPath()) 
		{
			throw new SchemaValidityException(resources.msg(
				"xml.schema.som.field.xpathmissing"));
		}
		setValidated(true);
	}




	/**
	 * Returns the type index for this object type.
	 */
	public int getTypeIndex() 
	{		
		return 25;
	}
	
	
	
	
	/**
	 * Returns the list within the component's parent in which this component
	 * participates.
	 *
	 * @return the parent's list of components for this component, or null if 
	 * no list is used.
	 */
	protected List getPeerList() 
	{
		SchemaDeclBase parent = getParent();
		// Outside a field-list parent there is no peer list.
		return parent instanceof Capabilities.FieldListCapable ? 
		       ((Capabilities.FieldListCapable)parent).getFieldList() : 
		       null;
	}
	
	
}
