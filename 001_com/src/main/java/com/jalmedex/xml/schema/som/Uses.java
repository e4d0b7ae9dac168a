package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.io.Serializable;

/**
 * Utility class that keeps tracks of the use, default and fixed settings for an
 * XmlAttribute declaration/reference.
 * 
 */
public class Uses implements Serializable {

    // ---------------------------------------------------------------------
    // Constants
    // ---------------------------------------------------------------------

    /** Constant value for the prohibited use attribute */
    static final int U_PROHIBITED = 1;

    /** Constant value for the required use attribute */
    static final int U_REQUIRED = 2;

    /** Constant value for the optional use attribute */
    static final int U_OPTIONAL = 0;

    /** Constant value for the default use attribute */
    static final int U_DEFAULT = 4;

    /** Constant value for the fixed use attribute */
    static final int U_FIXED = 3;

    /** Undefined. */
    static final int U_UNDEFINED = 10;

    // ---------------------------------------------------------------------
    // Private Fields
    // ---------------------------------------------------------------------

    private static final long[] invalidUses = { U_UNDEFINED, 1L << U_PROHIBITED | 1L << U_DEFAULT, 1L << U_REQUIRED | 1L << U_DEFAULT };

    /** Holder of the attributes value when use == Uses.DEFAULT */
    private String defaultValue;
    /** Holder of the attributes value when use == Uses.FIXED */
    private String fixedValue;
    /** The attributes use value */
    private int use;
    
    /**
     * Used only for error locations, so it must be non-null whenever a check fails.
     */
    private SchemaDeclBase owner; 


    // ---------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------

    /**
     * Creates a new Uses with a use of optional and nulls for the fixed and default values.
     */
    public Uses(SchemaDeclBase owner) {
        this(owner, true);
    }


    public Uses(SchemaDeclBase owner, boolean hasDefault) {
        this.owner = owner;
        // Use starts as optional with hasDefault, otherwise undefined (code 10).
        this.use = (hasDefault ? U_OPTIONAL : U_UNDEFINED);
    }

    // ---------------------------------------------------------------------
    // Public Methods
    // ---------------------------------------------------------------------


    /**
     * Set the value of the attribute if use is Uses.FIXED.
     * @param val - plain text version of the attribute.
     * @throws SchemaValidityException if val is invalid.
     */
    public void setFixed(String val) throws SchemaValidityException {
        // Checked against the use in effect now. setUse does not re-run the check, so set the use
        // first. Null clears the value.
        checkUses(val, this.defaultValue, this.use);
        this.fixedValue = val;
    }


    /**
     * Gets the fixed value.
     * @return String - the fixed value or null if not set.
     */
    public String getFixed() {
        return this.fixedValue;
    }


    /**
     * Sets the use type of the attribute.
     * @param use - one of the legal values, or null for undefined.
     * @throws SchemaValidityException if use is not one of legal values.
     */
    public void setUse(String use) throws SchemaValidityException {
        if (use == null) {
            this.use = U_UNDEFINED;
        } else {
            // useMap maps names to Integer codes and codes back to names. The code becomes a bit
            // index in checkUses, so it must be below 64.
            Integer value = (Integer) SchemaConstants.useMap.get(use);
            if (value == null) {
                throw new SchemaValidityException(new ResourceKey("xml.schema.som.uses.value"), new Object[] { use}, new BasicLocation(owner.getLocation()));
            }
            this.use = value.intValue();
        }
    }


    /**
     * Gets the use type of this attribute
     * @return String - one of the legal use types.
     */
    public String getUse() {
        return (String) SchemaConstants.useMap.get(new Integer(use));
    }

    /**
     * Is the use of the attribute optional?
     * @return true if use is optional.
     */
    public boolean isOptional() {
        return "optional".equals(getUse());
    }

    /**
     * Is the use of the attribute required?
     * @return true if use is required.
     */
    public boolean isRequired() {
        return "required".equals(getUse());
    }

    /**
     * Is the use of the attribute prohibited?
     * @return true if use is prohibited.
     */
    public boolean isProhibited() {
        return "prohibited".equals(getUse());
    }


    /**
     * Set the value of the attribute if use is Uses.DEFAULT.
     * @param val - plain text version of the attribute.
     * @throws SchemaValidityException if val is invalid or if an entry exists in the fixed value and default value.
     */
    public void setDefault(String val) throws SchemaValidityException {
        checkUses(this.fixedValue, val, this.use);
        this.defaultValue = val;
    }


    /**
     * Gets the default value of this attribute
     * @return String - default value or null if not set.
     */
    public String getDefault() {
        return this.defaultValue;
    }


    /**
     * Called to validate the state of this.use and whether fixed and default are occupied or not.
     * @param fixed - the current fixed value setting
     * @param defaults - the current defaults value setting
     * @param use - the current use value
     * @throws SchemaValidityException if the combination is invalid
     */
    private void checkUses(String fixed, String defaults, int use) throws SchemaValidityException {
        if (fixed != null && defaults != null) {
            throw new SchemaValidityException(new ResourceKey("xml.schema.som.uses.dfltfixed"), new Object[0], new BasicLocation(owner.getLocation()));
        }
        // Required (2) with a default gives 4 | 16 = 20, which matches the third entry and throws.
        // Required with fixed, 4 | 8 = 12, passes.
        long state = (fixed == null ? 0 : (1L << U_FIXED)) | (defaults == null ? 0 : (1L << U_DEFAULT)) | (1L << use);
        // An entry matches when all its bits are in state. The first entry is the raw value 10
        // (bits 1 and 3), so it rejects prohibited with fixed; the others reject a default with
        // prohibited or required.
        for (int i = 0; i < invalidUses.length; ++i) {
            if ((state & invalidUses[i]) == invalidUses[i]) {
                throw new SchemaValidityException(new ResourceKey("xml.schema.som.uses.state"), new Object[] { defaults == null ? "fixed" : "default", defaults == null ? fixed : defaults,
                        SchemaUtils.getListFromMask(SchemaConstants.useMap, (1L << use),",")}, new BasicLocation(owner.getLocation()));
            }
        }
    }


    /**
     * Creates a string version of this Uses object.
     *
     * @return String - object's state.
     */
    public String toString() {
        // Shows the numeric use code, e.g. "Uses[default='a' use=0]".
        return new StringBuffer().append("Uses[").append((defaultValue == null ? "" : new StringBuffer().append("default='").append(defaultValue).append("' ").toString())).append((fixedValue == null ? "" : new StringBuffer().append("fixed='").append(fixedValue).append("' ").toString())).append("use=").append(use).append("]").toString();
    }

}
