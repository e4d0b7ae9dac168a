package com.jalmedex.xml.schema.som;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.io.Serializable;

/**
 * This class maps to the attribute use definition.
 *
 */
public class Uses implements Serializable {
    
    static final I18NHelper resources = I18NHelper.getInstance(Uses.class);
    
    /**
     * The value of the uses attribute is prohibited.
     */
    final static int U_PROHIBITED = 1;
    /**  
     * The value of the uses attribute is required.
     */
    final static int U_REQUIRED = 2;
    
    /**
     * The attribute is optional (default).
     */
    final static int U_OPTIONAL = 0;
    
    /**
     * The value of the uses attribute is fixed.
     */
    final static int U_FIXED = 3;
    
    /**
     * For use with default value.
     */
    final static int U_DEFAULT = 4;
    
    /**
     * Undefined value of the uses attribute.
     */
    final static int U_UNDEFINED = 10;
    
    /**
     * Combinations of fixed, default and use bits that are not allowed.
     */
    private static final long invalidUses[] = { (1L<<U_FIXED) | (1L<<U_PROHIBITED),	// ILLEGAL STATE
		                                        (1L<<U_DEFAULT) | (1L<<U_PROHIBITED),	// ILLEGAL STATE
                                                (1L<<U_DEFAULT) | (1L<<U_REQUIRED) };	// ILLEGAL STATE
    
    private String defaultValue;
    
    private String fixedValue;
    
    private int use;
    
    public Uses() {
    	this(true);
    }
    
    public Uses(boolean reset) {
    	use = reset ? Uses.U_OPTIONAL : Uses.U_UNDEFINED; // defaults to optional
    }
    
    public void setFixed(String fixedValue) throws SchemaValidityException {
    	this.fixedValue = fixedValue;
    }
    
    public String getFixed() {
    	return (this.fixedValue);
    }
    
	/**
	 * Null resets use to U_UNDEFINED without any check. A new use is checked against the fixed and
	 * default values already set, so those must be set first for the check to see them.
	 */
	public void setUse(String usesValue) throws SchemaValidityException {
		if (usesValue == null) {
			this.use = U_UNDEFINED;
		} else {
			Integer index = (Integer)SchemaConstants.useMap.get(usesValue);
			if (index == null) {
				throw new SchemaValidityException(resources.msg("xml.schema.som.uses.value", usesValue));
			} else if (!checkUses(fixedValue, this.defaultValue, index.intValue())) {
				throw new SchemaValidityException(resources.msg("xml.schema.som.uses.state"));
			}
			this.use = index.intValue();
		}
	}
	
	/**
	 * Maps the stored number back to its name through useMap; the is* checks below compare that
	 * name.
	 */
	public String getUse() {
		return ((String)SchemaConstants.useMap.get(new Integer(use)));
	}
	
	public boolean isOptional() {
		return "optional".equals(getUse());
	}
	
    public boolean isRequired() {
    	return "required".equals(getUse());
	}
	
    public boolean isProhibited() {
    	return "prohibited".equals(getUse());
	}
    
    /**
     * A default equal to the fixed value is accepted but not stored.
     * @param dflt
     * @throws SchemaValidityException
     */
    public void setDefault(String dflt) throws SchemaValidityException {
    	// A null dflt always clears the default, even when a fixed value exists. A non-null
    	// default that differs from the fixed value throws.
    	if ((fixedValue == null) || (dflt == null)) {
    		defaultValue = dflt;
    	} else if (!dflt.equals(fixedValue)) {
    		throw new SchemaValidityException(resources.msg("xml.schema.som.uses.dfltfixed"));
    	}
    }
    
    public String getDefault() {
    	return (defaultValue);
    }

	/**
	 * 
	 * @param fixedValue
	 * @param defaultValue
	 * @param currentState
	 * @return false if the state is invalid.
	 */
	private boolean checkUses(String fixedValue, String defaultValue, int currentState) {
		// One bit is set per present value, plus the bit of the use. A state is invalid when it
		// holds every bit of any invalidUses entry. Fixed with prohibited gives 1<<3 | 1<<1 = 10,
		// which contains the first entry, so it is rejected.
		long checkState = (fixedValue == null) ? 0 : (1L << U_FIXED);
		checkState |= (defaultValue == null) ? 0 : (1L << U_DEFAULT);
		checkState |= (1L << currentState);
		for (int i = 0; i < invalidUses.length; i++) {
			if ((checkState & invalidUses[i]) == invalidUses[i]) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * use is printed as its number, not its name.
	 */
	public String toString() {
		return "Uses[" + 
		  (defaultValue == null ? "" : "default='" + defaultValue + "' ") +
		     (fixedValue == null ? "" : "fixed='" + fixedValue + "' ") +
		                                    "use=" + use + "]";
	}
}
