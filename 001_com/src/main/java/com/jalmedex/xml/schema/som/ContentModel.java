/*
 * Holds the single Derivation (restriction or extension) of a content model, setting itself as the
 * derivation's parent on assignment and forwarding name and namespace changes to it. Each
 * setDerivation call clears the validated flag so that the next validate runs again, and validate
 * requires a derivation and delegates to it.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaValidityException;

import javax.xml.namespace.QName;

public abstract class ContentModel extends Annotated implements Capabilities.DerivationCapable, Capabilities.RestrictionCapable, Capabilities.ExtensionCapable {

    private Derivation derivation;

    protected ContentModel(Schema ownerSchema, SchemaDeclBase parent) {
        super(ownerSchema, parent);
    }

    public Derivation getDerivation() {
        return derivation;
    }

    public void removeDerivation() throws SchemaValidityException {
        derivation = (Derivation) SchemaUtils.removeComponent(this, derivation);
    }

    public boolean hasDerivation() {
        return derivation != null;
    }

    /**
     * Narrows the interface's throws clause, which Java allows; a null argument clears the
     * derivation without any parent update.
     */
    public void setDerivation(Derivation derivation) {
        this.derivation = derivation;

		if (derivation != null)
			derivation.setParent(this);

        setValidated(false);
}

    void nameChanged(int input, QName oldName, QName newName) throws SchemaValidityException {
        if (derivation != null)
            derivation.nameChanged(input, oldName, newName);
	}

    public void targetNamespaceChanged(String oldNS, String newNS) {
        changeTargetNamespace(derivation, oldNS, newNS);
    }

    /**
     * Example: with no annotation and no derivation the result is 8 | 0x30000 = 0x30008, and once
     * a derivation exists with forAddition true the result is 0.
     */
    public long getContentAllowMask(boolean forAddition) {
        long mask = 0;

        boolean bHaveDerivation = hasDerivation();

        // an annotation may still be added
        if (!hasAnnotation() &&
            !(forAddition && bHaveDerivation))
            mask |= 8L;

        // a restriction or extension may still be added
        if (!bHaveDerivation)
            mask |= 0x30000L;

        return mask;
    }

    public void validate() throws SchemaValidityException {
        if (!isValidated()) {
            super.validate();

            // A content model without a derivation is rejected, and the message arguments are the
            // target namespace and the tag name.
            if (derivation == null)
                throw new SchemaValidityException(new ResourceKey("xml.schema.som.contentmodel.validate"), new Object[]{SchemaUtils.getTargetNS(this), getTagName()}, new BasicLocation(getLocation()));
            else
                derivation.validate();
        }
    }
}
