/*
 * Gives a schema declaration an optional local name, which must be a valid NCName and is reported
 * as a QName in the owning schema's target namespace. A global declaration must keep a name, while
 * a local one may drop it.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.utils.XmlUtils;

import javax.xml.namespace.QName;

/**
 * Base class for all global or named schema objects.
 */
public abstract class NamedSchemaDecl extends Annotated implements Capabilities.NameCapable {
    private String name;

    protected NamedSchemaDecl(Schema s, SchemaDeclBase p) {
        super(s, p);
    }

    /**
     * Null or blank clears the name, which only local declarations allow. Any accepted change
     * marks this object and its ancestors as not validated.
     */
    public void setName(String name) throws SchemaValidityException {
        if ((name == null) || "".equals(name.trim())) {
            if (isGlobal()) {
                throw new SchemaValidityException(resources.msg("xml.schema.som.set.name.global",
                                                                getName()));
            }
            this.name = null;
        } else if (!XmlUtils.isValidNCName(name)) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.set.name", name));
        } else {
            this.name = name;
        }
        setValidated(false);
    }

    /**
     * A new QName is built on each call from the target namespace and the local name.
     */
    public QName getName() {
        return (name == null) ? null : new QName(getTargetNamespaceUri(), name);
    }

    public String getLocalName() throws SchemaValidityException {
        return name;
    }

    public boolean hasName() {
        return name != null;
    }

    /**
     * Adds bit 17 to the superclass mask, depending on whether a name is set.
     */
    public long getAttributesAllowMask(boolean applyOrder) {
        long result = super.getAttributesAllowMask(applyOrder);
        result =
                SchemaUtils.setMaskBit(result, applyOrder, hasName(),
                                       17);
        return result;
    }

    public String toString() {
        return new StringBuffer().append("NamedSchemaDecl[").append("super=").append(super.toString())
                                 .append(", name='").append(name).append("]").toString();
    }
}
