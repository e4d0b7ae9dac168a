package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

/**
 * Wrapper class for objects representing &lt;complexContent&gt; in an XML
 * Schema.
 */
public class XsdComplexContent extends ContentModel implements Capabilities.MixedCapable {
    /** Mixed. */
    private Boolean mixed;

    //--------------------------------------------------------------------------
    // Constructor/initialization methods
    //--------------------------------------------------------------------------

    /**
     * Creates a new instance.
     */
    protected XsdComplexContent(Schema schema, SchemaDeclBase parent) {
        super(schema, parent);
    }

    //--------------------------------------------------------------------------
    // Property access methods
    //--------------------------------------------------------------------------

    // Derivation capable ----------------------------------------------------

    /**
     * Create an extension.
     */
    public Derivation createExtension()
      throws SchemaValidityException {
        // Only one derivation is allowed per complexContent, so a second extension or restriction
        // throws.
        if (hasDerivation()) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.cc.dupderivation"));
        }
        // true marks an extension.
        setDerivation(new XsdComplexDerivation(getOwningSchema(), this, true));
        return getDerivation();
    }

    /**
     * Create a restriction.
     */
    public Derivation createRestriction()
      throws SchemaValidityException {
        // This shares the single derivation slot with createExtension.
        if (hasDerivation()) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.cc.dupderivation"));
        }
        // false marks a restriction.
        setDerivation(new XsdComplexDerivation(getOwningSchema(), this, false));
        return getDerivation();
    }

    // Mixed capable ---------------------------------------------------------

    /**
     * Return the mixed value.
     */
    public boolean isMixed() {
        // An unset mixed reads as false, and hasMixed() tells unset apart from an explicit false.
        return (mixed == null ? false : mixed.booleanValue());
    }

    /**
     * Set the mixed.
     */
    public void setMixed(boolean mixed) {
        this.mixed = (mixed ? Boolean.TRUE : Boolean.FALSE);
        // Changing mixed invalidates an earlier validate() result.
        setValidated(false);
    }

    /**
     * Return whether a value of mixed has been set.
     */
    public boolean hasMixed() {
        return (mixed != null);
    }

    //--------------------------------------------------------------------------
    // Object implementation methods
    //--------------------------------------------------------------------------

    public long getAttributesAllowMask(boolean omitSet) {
        long mask = super.getAttributesAllowMask(omitSet);
        mask = SchemaUtils.setMaskBit(mask, omitSet, hasMixed(), 16);

        return mask;
    }

    /**
     * Validate.
     */
    public void validate()
      throws SchemaValidityException {
        // The result is cached until a setter resets the flag.
        if (!isValidated()) {
            super.validate();
            setValidated(true);
        }
    }

    // Object methods

    /**
     * Return a unique type index; 8
     */
    public int getTypeIndex() {
        return 8;
    }
}
