package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.SchemaValidityException;

import javax.xml.namespace.QName;

/**
 * <code>UnresolvedType</code>
 *
 * This class represents the place holder for any deferred resolution of forward type references.
 * 
 */
public class UnresolvedType extends XsdSchemaType {

	private static final I18NHelper resources = I18NHelper.getInstance(UnresolvedType.class);

	private QName typeName;
	
    /**
     * Constructs an <code>UnresolvedType</code> for the given type name.
     * @param schema
     * @param parent
     * @param typeName must not be null
     */
    UnresolvedType(Schema schema, NamedSchemaDecl parent, QName typeName) {
    	super(schema, parent);
    	if (typeName == null) {
    		throw new IllegalArgumentException(resources.msg("xml.schema.som.unresolvedname"));
    	}
    	this.typeName = typeName;
    }

    public boolean isGlobal() {
    	return true;
    }
    
    /**
     * The name is that of the referenced type.
     */
    public QName getName() {
    	return getTypeName();
    }
    
	public QName getTypeName() {
		return typeName;
	}

	/**
	 * Any exception from the lookup is treated as not found, so every failure surfaces as the same
	 * SchemaValidityException naming typeName.
	 */
	public XsdSchemaType resolveType() throws SchemaValidityException {
		XsdSchemaType schemaType = null;
		try {
			schemaType = getOwningSchema().getType(typeName);
		} catch(Exception e) {
			// Ignore
		}
		if (schemaType == null) {
			throw new SchemaValidityException(new ResourceKey("xml.schema.som.resolvetype"), new Object[] {typeName});
		}
		return schemaType;
	}
	
	public String getDefaultDerivationMethod() {
		return "restriction";
	}
	
	public String getRefPrefix() {
		return null;
	}
	
	public long getContentAllowMask(boolean orderOn) {
	    return 0;
	}
	
	public int getTypeIndex() {
		return 64;
	}
	
	/**
	 * Marked validated only after resolution succeeds, so an unresolved type is looked up again on
	 * the next call.
	 */
	public void validate() throws SchemaValidityException {
		if (!isValidated()) {
			resolveType();	// If we don't throw an exception it's OK.
			setValidated(true);
		}
	}
	
	/**
	 * Visits the type this place holder resolves to.
	 */
	public void accept(XsdVisitor visitor) throws SchemaValidityException {
		resolveType().accept(visitor);
	}
	
	/**
	 * Throws a RuntimeException while the type still cannot be resolved.
	 */
	public String toString() {
		try {
			return resolveType().toString();
		} catch(SchemaValidityException ex) {
			throw new RuntimeException(ex.getMessage());
		}
	}
}
