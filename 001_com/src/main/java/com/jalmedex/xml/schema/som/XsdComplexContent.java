package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

/**
 * Defines the complex content model for the schema. This class encapsulates
 * both the restriction content model and the extension content model for the
 * XML Schema for XML Schema.
 * <br>
 * The class also implements the MixedCapable interface to help the sharing
 * of code between the <code>XsdComplexType</code> and <code>XsdComplexContent</code>
 */
public class XsdComplexContent extends ContentModel implements Capabilities.MixedCapable {
    /**
     * Three states are kept: null means the mixed attribute is absent, which hasMixed
     * distinguishes from an explicit false.
     */
    private Boolean mixed;

    /**
     * Constructs a <code>XsdComplexContent</code> using the supplied Schema and parent as the
     * owning schema and parent schema declaration respectively.
     *
     * @param schema The Owning Schema.
     * @param parent The parent of this new <code>XsdComplexContent</code> object.
     */
    protected XsdComplexContent(Schema schema, SchemaDeclBase parent) {
        super(schema, parent);
    }

    /**
     * Creates an extension class for this content model.
     *
     * @return The extension object.
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public Derivation createExtension() throws SchemaValidityException {
        // Only one derivation is allowed, so extension and restriction are mutually exclusive.
        if (hasDerivation())
            throw new SchemaValidityException(new ResourceKey("xml.schema.som.complexcontent.dupderivation"),
                                              new Object [] { SchemaUtils.getTargetNS(this),
                                                              this.getTagName() },
                                              new BasicLocation(getLocation()));

        // true marks the derivation as an extension.
        setDerivation(new XsdComplexDerivation(getOwningSchema(), this, true));
        return getDerivation();
    }

    /**
     * Creates a restriction class for this content model.
     *
     * @return The restriction object.
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public Derivation createRestriction() throws SchemaValidityException {
        if (hasDerivation())
            throw new SchemaValidityException(new ResourceKey("xml.schema.som.complexcontent.dupderivation"),
                                              new Object [] { SchemaUtils.getTargetNS(this),
                                                              this.getTagName() },
                                              new BasicLocation(getLocation()));

        // false marks the derivation as a restriction.
        setDerivation(new XsdComplexDerivation(getOwningSchema(), this, false));
        return getDerivation();
    }

    public boolean isMixed() {
        // An absent mixed attribute reads as false.
        return (mixed == null) ? false : mixed.booleanValue();
    }

    public void setMixed(boolean mixed) {
        this.mixed = mixed ? Boolean.TRUE: Boolean.FALSE;
        // Changing mixed invalidates any earlier validation.
        setValidated(false);
    }

    public boolean hasMixed() {
        return mixed != null;
    }

    /**
     * Overriden to handle the <code>mixed</code> attribute.
     *
     * @param omitSet Indicates whether the set of allowable attributes for this object are
     * being fetched to determine what set are not allowed (omitSet is false) or the set
     * that are allowed (omitSet is true).
     * @return Either the allowed attributes or omitted attributes based on <code>omitSet</code>.
     *
     * @return The bitmask of the allowed (omitSet == true) or not allowed (omitSet == false) attributes
     * for this schema declaration.
     */
    public long getAttributesAllowMask(boolean omitSet) {
        long result = super.getAttributesAllowMask(omitSet);
        // Bit 16 reflects the mixed attribute and depends on whether it was explicitly set, not on
        // its value.
        result = SchemaUtils.setMaskBit(result, omitSet, hasMixed(), 16);
        return result;
    }

    /**
     * Marks the object as validated or not. This is done by validating the schema object
     * (and its children). If the validation ran okay, the schema object is marked as validated.
     *
     */
    public void validate() throws SchemaValidityException {
        if (isValidated())
            return;

        super.validate();
        // This is reached only if super.validate did not throw, so a failed validation leaves the
        // object unvalidated.
        setValidated(true);
    }

    public int getTypeIndex() {
        return SchemaConstants.INDEX_COMPLEXCONTENT;
    }

    /**
     * A call-back method invoked for classes implementing the <code>XsdVisitor</code> interface. This
     * method is normally used to implement the Visitor Design Pattern for Schema components.
     *
     * @param visitor The implementor of the <code>XsdVisitor</code> interface.
     * @exception <code>SchemaValidityException</code> if the visitor signals that there is an error that affects Schema Validity.
     */
    public void accept(XsdVisitor visitor) throws SchemaValidityException {
        visitor.visitXsdComplexContent(this);
    }
}
