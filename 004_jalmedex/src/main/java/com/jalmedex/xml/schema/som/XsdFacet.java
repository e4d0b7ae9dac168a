package com.jalmedex.xml.schema.som;

import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

/**
 *	Implementation of the XSD Facet capability.
 *	The XsdFacet class implements the XSD specific capabilities and 
 *	XSD Schema specific logic for facets.
 */
public class XsdFacet extends Annotated 
                      implements Capabilities.FixedCapable, Capabilities.ValueCapable {
		
	
	// Data members
	private String name;           // Name of the facet
	private String value;          // Value of the facet
	/**
	 * Comes from facetMap and is used as a bit position in the int masks; it must stay below 64,
	 * since Java uses only the low six bits of a long shift count.
	 */
	private int typeIndex;         // The type constant for the facet 
	/**
	 * Null means unset and reads as false in isFixed.
	 */
	private Boolean isFixed;       // If true, facet cannot be changed during derivation
	
	
	// Facets whose values are integers
	public static final long MASK_INT_CONTENT = 57101590200320L;



	// Integer facets whose values may also be negative
	public static final long MASK_POS_INT_CONTENT = 57037165690880L;

	

	// Mask for the content of the facet
	public static final long MASK_CONTENT = 8L;
		
	

		

	
	/**
	 * Constructor. Prevents this class from being instantiated except from 
	 * the com.jalmedex.xml.schema package.
	 *
	 * @param owningSchema the Schema that this facet is in.
	 * 
	 * @param parent the parent of this facet 
	 *
	 * @param name the facet name
	 *
	 * @exception SchemaValidityException if the facet name is not recognized.
	 */
	protected XsdFacet(Schema owningSchema, 
	                   SchemaDeclBase parent, 
	                   String name) 
		throws SchemaValidityException 
	{
		this(owningSchema, parent, name, null);
  	}

  	
  	

  	
	/**
	 * Constructor. Prevents this class from being instantiated except from 
	 * the com.jalmedex.xml.schema package.
	 *
	 * @param owningSchema the Schema that this facet is in.
	 * 
	 * @param parent the parent of this facet 
	 *
	 * @param name the facet name
	 *
	 * @param value the facet value
	 *
	 * @exception SchemaValidityException if the facet name is not recognized.
	 */
	protected XsdFacet(Schema owningSchema, 
	                   SchemaDeclBase parent, 
	                   String name, 
	                   String value) 
		throws SchemaValidityException 
	{
		super(owningSchema, parent);
		// Unknown facet names are rejected before any field is set.
		Integer index = (Integer)SchemaConstants.facetMap.get(name);
		if (index == null) {
			throw new SchemaValidityException(resources.msg(
				"xml.schema.som.facet.invalid", name));
		}
		this.name = name;
		// May be null here although setValue refuses null; validate then fails until a value is
		// given.
		this.value = value;
		this.typeIndex = index.intValue();
  	}
	
	
	
	
	/**
	 * Returns the name of the facet.
	 *
	 * @return the name of the facet.
	 */
	public String getName() 
	{
		return name;
	}
	
	
	
	
	/**
	 * Returns the value of the facet.
	 *
	 * @return the value of the facet.
	 */
	public String getValue() 
	{
		return value;
	}
	
	
	
	/**
	 * Sets the value of the facet. 
	 *
	 * @param value the value of the facet.
	 * 
	 * @exception SchemaValidityException when the value is explicitly set to null.
	 */
	public void setValue(String value) 
		throws SchemaValidityException 
	{
		if (value == null) 
		{
			throw new SchemaValidityException(resources.msg(
				"xml.schema.som.facet.nullvalue"));
		}
		this.value = value;
		setValidated(false);
	}




	/**
	 * Returns whether the facet has the value attribute set.
	 *
	 * @return <code>true</code>, if the value attribute is set; 
	 *         <code>false</code>, otherwise.
	 */
	public boolean hasValue() 
	{
		return value != null;
	}
	
	
	
	
	/** 
	 * Sets the isFixed property, determining whether this attribute can be modified during
	 * derivation.
	 *
	 * @param isFixed the new isFixed value for the facet.
	 */
	public void setFixed(String isFixed) 
	{
		this.isFixed = TypeUtils.getBoolean(isFixed);		
		setValidated(false);
	}




	/** 
	 * Returns the isFixed property, in string format.
	 *
	 * @return the string value of this facet's isFixed setting
	 * 
	 * @exception SchemaValidityException never thrown.
	 */
	public String getFixed() 
		throws SchemaValidityException 
	{
		// An unset property reads as "false", not null.
		return isFixed() ? "true" : "false";
	}
	
	
	
	
	/** 
	 * Returns whether the isFixed property is true. The default return
	 * value is false.
	 *
	 * @return <code>true</code> if the property has been set to true,
	 *         <code>false</code> otherwise.
	 */
	public boolean isFixed() 
	{
		return isFixed != null && isFixed.booleanValue();
	}




	/**
	 * Returns whether the facet has the fixed attribute set. Always
	 * returns <code>false</code>.
	 *
	 * @return <code>false</code>.
	 */
	public boolean hasFixed() 
	{
		return false;
	}

	


	/**
	 * Gets the valid content for the facet. The allowable elements are
	 * annotation.
	 *
	 * @param applyOrder whether the order of declarations is applied.
	 * 
	 * @return a bitmask of allowable contents. 
	 */
	public long getContentAllowMask(boolean applyOrder) 
	{
		// Annotation is the only allowed content, and at most one; once present nothing more is
		// allowed.
		return hasAnnotation() ? 0 : MASK_CONTENT;
	}


	/**
	 * Gets the valid attributes of the facet. The result is generated
	 * from the attribute tag constants.
	 *
	 * @param omitSet whether attributes that have already been set are left out
	 * of the mask.
	 *
	 * @return a bitmask of allowable attributes.
	 */
	public long getAttributesAllowMask(boolean omitSet)  {
		return super.getAttributesAllowMask(omitSet); 
	}
	

	
	
	/**
	 * Validates the facet. All failures validating facets throw a 
	 * SchemaValidityException. If the facet has been validated and no
	 * components have been changed, then it returns immediately.<p>
	 * 
	 * Validation succeeds only when the facet has a name and a value, and the
	 * value of an integer facet is not negative unless the facet allows it.
	 * 
	 * @exception SchemaValidityException when the facet does not conform to the schema constraints.
	 */
	public void validate() 
		throws SchemaValidityException 
	{
		if (isValidated()) {
			return;
		}
		if (name == null) {
			throw new SchemaValidityException(resources.msg(
				"xml.schema.som.facet.validate.1"));
		}
		if (value == null) {
			throw new SchemaValidityException(resources.msg(
				"xml.schema.som.facet.validate.2", name));
		}
		// Integer facets must not be negative unless they allow negative values
		if ((MASK_INT_CONTENT & (1L << typeIndex)) != 0) {
			// A value that is not a plain decimal int is reported as a SchemaValidityException.
			int intValue;
			try {
				intValue = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				throw new SchemaValidityException(resources.msg(
					"xml.schema.som.facet.validate.3", name));
			}
			// A negative value passes only when the facet's bit is also set in
			// MASK_POS_INT_CONTENT; zero always passes.
			if (intValue < 0 && 
			    (MASK_POS_INT_CONTENT & (1L << typeIndex)) == 0) {
				throw new SchemaValidityException(resources.msg(
					"xml.schema.som.facet.validate.3", name));
			}
		}
		// Set last, so a failed check leaves the facet unvalidated.
		setValidated(true);
	}
	

	


	/**
	 * Returns the type index for this object type.
	 */
	public int getTypeIndex() 
	{		
		return typeIndex;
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
		// Outside a facet-capable parent there is no peer list.
		return parent instanceof Capabilities.FacetCapable ? 
		       ((Capabilities.FacetCapable)parent).getFacetList() : 
		       null;
	}

		
	

	/**
	 *	Returns a string representation of the object.
	 *
	 *	@return a string representation of the object.
	 */
	public String toString()
	{
		return new StringBuffer()
			   .append("XsdFacet[name=").append(this.name)
			   .append(",value=").append(this.value)
			   .append("]")
			   .toString();
	}
}
