/*
 * Models an attribute declaration: either a named local or global attribute, or a ref to a global
 * one. It can carry an optional form, and a simple type given by name or as an inline anonymous
 * type; use, fixed and default live in a lazily created Uses object. Setters enforce that a ref
 * excludes form and type in both directions, and they clear the validated flag. getType resolves
 * the effective type through the ref, the inline type or a schema lookup. validate checks the ref
 * or name and then validates the type.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

import javax.xml.namespace.QName;

public class XsdAttribute extends ReferencableSchemaDecl
        implements Capabilities.UseCapable, Capabilities.FixedCapable, Capabilities.DefaultCapable,
        Capabilities.FormCapable, Capabilities.TypeCapable, Capabilities.SimpleTypeCapable
{
    /**
     * Null means no form was given, so getFormQualified falls back to defaults; TRUE or FALSE
     * records an explicit qualified or unqualified.
     */
    private Boolean qualifiedForm;
    /**
     * Set only for an unnamed type, so anonType and typeName are never both non-null after the
     * setters run.
     */
    private XsdSchemaType anonType;
    private QName typeName;
    private Uses uses;

    /**
     * Bits 3 and 4, the two bits getContentAllowMask can set from the annotation and the type.
     */
    public static final long CONTENT_ATTRIBUTE = (1 << 3) | (1 << 4);


    protected XsdAttribute(Schema owningSchema, Capabilities.AttributeListCapable parent) {
        super(owningSchema, (SchemaDeclBase)parent);
    }


    /**
     * setName runs after construction, so an invalid name makes the constructor throw.
     */
    protected XsdAttribute(Schema owningSchema, Capabilities.AttributeListCapable parent, String localName)
            throws SchemaValidityException {
        super(owningSchema, (SchemaDeclBase)parent);
        setName(localName);
    }


    /**
     * Null clears the ref through the superclass; a real ref is refused while a form or type is
     * present, since getFormQualified and getType answer for a ref without them.
     */
    public void setRef(QName ref) throws SchemaValidityException {
        if (ref == null) {
            super.setRef(null);
            return;
        }
        if (hasForm()) {
            throw new SchemaValidityException(
                new ResourceKey("xml.schema.som.attr.refform"),
                new Object[]{ SchemaUtils.getTargetNS(this), ref },
                new BasicLocation(getLocation())
            );
        }

        if (hasType()) {
            throw new SchemaValidityException(
                new ResourceKey("xml.schema.som.attr.reftype"),
                new Object[]{ SchemaUtils.getTargetNS(this), ref },
                new BasicLocation(getLocation())
            );
        }

        super.setRef(ref);
    }


    public void setForm(String form) throws SchemaValidityException {
        // Null or empty clears the explicit form instead of failing.
        if (StringUtils.isNullOrEmpty(form, false)) {
            qualifiedForm = null;
            setValidated(false);
            return;
        }

        if (hasRef()) {
            throw new SchemaValidityException(
                new ResourceKey("xml.schema.som.attr.formref"),
                new Object[]{ SchemaUtils.getTargetNS(this), form },
                new BasicLocation(getLocation())
            );
        }

        // Matching is exact and case-sensitive: "qualified" gives true, "unqualified" gives false,
        // and "Qualified" throws.
        boolean qualified = false;
        if ("qualified".equals(form)) {
            qualified = true;
        } else if (!"unqualified".equals(form)) {
            throw new SchemaValidityException(
                new ResourceKey("xml.schema.som.attr.invalidform"),
                new Object[]{ SchemaUtils.getTargetNS(this), form },
                new BasicLocation(getLocation())
            );
        }

        setFormQualified(qualified);
    }


    public void setFormQualified(boolean isQualified) throws SchemaValidityException {
        // A global attribute cannot carry a form, so even an explicit value is refused.
        if (isGlobal()) {
            throw new SchemaValidityException(
                new ResourceKey("xml.schema.som.attr.formtoplevel"),
                new Object[]{ SchemaUtils.getTargetNS(this) },
                new BasicLocation(getLocation())
            );
        }

        qualifiedForm = isQualified ? Boolean.TRUE : Boolean.FALSE;
        setValidated(false);
    }


    /**
     * Resolution order: global and referencing attributes are always qualified, then an explicit
     * form applies, then the schema's attributeFormDefault. For example, a local attribute with no
     * form in a schema whose default is false reads false.
     */
    public boolean getFormQualified() {
        if (isGlobal()) {
            return true;
        }
        if (hasRef()) {
            return true;
        }
        if (qualifiedForm != null) {
            return qualifiedForm.booleanValue();
        }
        return getOwningSchema().getAttributeFormDefault();
    }


    public boolean hasForm() {
        return qualifiedForm != null;
    }


    public NamedSchemaDecl resolveReference() throws SchemaValidityException {
        if (!hasRef()) {
            return this;
        }

        // Only the owning schema's global attributes are searched; a missing target throws rather
        // than returning null.
        XsdAttribute referenced = getOwningSchema().getAttribute(getRef());
        if (referenced == null) {
            throw new SchemaValidityException(
                new ResourceKey("xml.schema.som.attr.resolveref"),
                new Object[]{ SchemaUtils.getTargetNS(this), getRef() },
                new BasicLocation(getLocation())
            );
        }
        return referenced;
    }


    /////////////////////////////////////////////////////
    //
    // TypeCapable
    //
    /////////////////////////////////////////////////////


    public XsdSimpleType createSimpleType(String localName) throws SchemaValidityException {
        // An inline type must be anonymous, and a referencing attribute cannot declare one.
        if (localName != null) {
            throw new SchemaValidityException(
                new ResourceKey("xml.schema.som.attr.localsimplename"),
                new Object[]{ SchemaUtils.getTargetNS(this), localName },
                new BasicLocation(getLocation())
            );
        }
        if (hasRef()) {
            throw new SchemaValidityException(
                new ResourceKey("xml.schema.som.attr.typeref"),
                new Object[]{ SchemaUtils.getTargetNS(this) },
                new BasicLocation(getLocation())
            );
        }

        // Drops any previous inline or named type before the new anonymous type replaces it.
        removeSimpleType();
        anonType = new XsdSimpleType(getOwningSchema(), this, null);
        return (XsdSimpleType)anonType;
    }


    public void removeSimpleType() throws SchemaValidityException {
        // A global type is only referred to, so only a local inline type is detached as this
        // attribute's component.
        if (anonType != null && !anonType.isGlobal()) {
            SchemaUtils.removeComponent(this, anonType);
        }
        anonType = null;
        typeName = null;
        setValidated(false);
    }


    public XsdSchemaType getType() throws SchemaValidityException {
        // The inline type wins. Otherwise a ref delegates to the referenced attribute, and
        // otherwise typeName is looked up in the schema; the result is null when no type is
        // declared.
        XsdSchemaType result = anonType;
        if (result == null) {
            if (hasRef()) {
                // Because _all_ attribute references refer to global attributes,
                // we don't need to look for local references.
                XsdAttribute refed = (XsdAttribute)resolveReference();
                result = refed.getType(); // Indirect throws -- okay.
            } else if (typeName != null) {
                result = getOwningSchema().getType(typeName);
            }
        }

        // An unfound named type is an error only when no ref exists. A found type must be simple,
        // so a typeName naming a complex type throws the second exception.
        if (result == null && !hasRef() && typeName != null) {
            throw new SchemaValidityException(
                new ResourceKey("xml.schema.som.attr.typeresolve"),
                new Object[]{ SchemaUtils.getTargetNS(this), typeName },
                new BasicLocation(getLocation())
            );
        } else if (result != null && !(result instanceof XsdSimpleType)) {
            throw new SchemaValidityException(
                new ResourceKey("xml.schema.som.attr.attrsimpleonlynamed"),
                new Object[]{ SchemaUtils.getTargetNS(this), typeName },
                new BasicLocation(getLocation())
            );
        }

        return result;
    }


    public QName getTypeName() {
        // Hides the name while an inline type is set.
        return anonType == null ? typeName : null;
    }


    public void setType(QName typeName) throws SchemaValidityException {
        // An attribute reference cannot also declare a type.
        if (typeName != null && hasRef()) {
            throw new SchemaValidityException(
                new ResourceKey("xml.schema.som.attr.settyperef"),
                new Object[]{ SchemaUtils.getTargetNS(this), typeName },
                new BasicLocation(getLocation())
            );
        }

        // Clearing first drops any inline type, so passing null removes every type, even on a
        // referencing attribute.
        removeSimpleType();
        this.typeName = typeName;
    }


    public void setType(XsdSchemaType type) throws SchemaValidityException {
        // Null clears both fields and marks the attribute for revalidation.
        if (type == null) {
            removeSimpleType();
            return;
        }

        if (hasRef()) {
            throw new SchemaValidityException(
                new ResourceKey("xml.schema.som.attr.settyperef"),
                new Object[]{
                    SchemaUtils.getTargetNS(this),
                    type.getName() == null
                    ? "(anon)"
                    : type.getName().toString()
                },
                new BasicLocation(getLocation())
            );
        }

        if (!(type instanceof XsdSimpleType)) {
            throw new SchemaValidityException(
                new ResourceKey("xml.schema.som.attr.attrsimpleonly"),
                new Object[]{ SchemaUtils.getTargetNS(this) },
                new BasicLocation(getLocation())
            );
        }

        // A named type is kept only by name and looked up again on each getType; an unnamed one is
        // kept as the object itself.
        removeSimpleType();
        typeName = type.getName();
        anonType = typeName == null ? type : null;
    }


    public void removeType() throws SchemaValidityException {
        removeSimpleType();
    }


    public boolean hasType() {
        return anonType != null || typeName != null;
    }


    public void typeAdded(XsdSchemaType type) {
    }


    public void typeRemoved(XsdSchemaType removed) {
    }


    /////////////////////////////////////////////////////
    //
    // FixedCapable
    //
    /////////////////////////////////////////////////////


    public String getFixed() throws SchemaValidityException {
        return getUses().getFixed();
    }


    public void setFixed(String fixed) throws SchemaValidityException {
        getUses().setFixed(fixed);
        setValidated(false);
    }


    public boolean hasFixed() {
        // Like the other use, fixed and default accessors, this creates the Uses holder on first
        // call.
        return getUses().getFixed() != null;
    }


    /////////////////////////////////////////////////////
    //
    // DefaultCapable
    //
    /////////////////////////////////////////////////////


    public String getDefault() throws SchemaValidityException {
        return getUses().getDefault();
    }


    public void setDefault(String defaultValue) throws SchemaValidityException {
        getUses().setDefault(defaultValue);
        setValidated(false);
    }

    public boolean hasDefault() {
        return getUses().getDefault() != null;
    }


    /////////////////////////////////////////////////////
    //
    // UseCapable
    //
    /////////////////////////////////////////////////////


    public String getUse() throws SchemaValidityException {
        String result = getUses().getUse();
        // No explicit use reads as "optional".
        return result == null ? "optional" : result;
    }


    public void setUse(String use) throws SchemaValidityException {
        // Only a non-empty use is refused on a global attribute, so clearing it there still
        // succeeds.
        if (!StringUtils.isNullOrEmpty(use, false) && isGlobal()) {
            throw new SchemaValidityException(
                new ResourceKey("xml.schema.som.attr.usetoplevel"),
                new Object[]{ SchemaUtils.getTargetNS(this), use },
                new BasicLocation(getLocation())
            );
        }

        getUses().setUse(use);
        setValidated(false);
    }


    public boolean hasUse() {
        return getUses().getUse() != null;
    }


    public int getTypeIndex() {
        return SchemaConstants.INDEX_ATTRIBUTE;
    }


    void nameChanged(int altTypeIndex, QName from, QName to)
            throws SchemaValidityException {
        super.nameChanged(altTypeIndex, from, to);
        // The stored type name is rewritten only for alternate type indexes 4 and 5.
        if (altTypeIndex == 5
                || altTypeIndex == 4) {
            typeName = SchemaUtils.changeName(this.typeName, from, to);
        }
    }


    public void targetNamespaceChanged(String oldTNS, String newTNS) {
        super.targetNamespaceChanged(oldTNS, newTNS);
        // Keeps typeName pointing at the same type after the target namespace changes.
        this.typeName = changeTargetNamespace(this.typeName, oldTNS, newTNS);
    }


    //////////////////////////////////////////////////
    //
    // SchemaDeclBase
    //
    //////////////////////////////////////////////////


    protected List getPeerList() {
        // Siblings are the parent's attribute list, or null when the parent cannot hold
        // attributes.
        List result = null;
        SchemaDeclBase parent = getParent();
        if (parent instanceof Capabilities.AttributeListCapable) {
            result = ((Capabilities.AttributeListCapable)parent).getAttributeList();
        }
        return result;
    }


    public long getAttributesAllowMask(boolean omitSet) {
        long result = super.getAttributesAllowMask(omitSet);
        result = SchemaUtils.setMaskBit(result, omitSet, hasDefault(), 6);
        result = SchemaUtils.setMaskBit(result, omitSet, hasFixed(), 9);
        // A ref makes both arguments of the bit 28 call true, whatever hasType says. Bit 17 is
        // cleared when a ref exists, and bit 23 when the attribute is named or global.
        result = SchemaUtils.setMaskBit(result, omitSet || hasRef(), hasType() || hasRef(), 28);
        result = SchemaUtils.unsetMaskBit(result, true, hasRef(), 17);
        result = SchemaUtils.unsetMaskBit(result, true, hasName() || isGlobal(), 23);

        // Bits 29 and 10 are computed only for local attributes, with a ref again forcing bit 10.
        if (!isGlobal()) {
            result = SchemaUtils.setMaskBit(result, omitSet, hasUse(), 29);
            result = SchemaUtils.setMaskBit(result, omitSet || hasRef(), hasForm() || hasRef(), 10);
        }

        return result;
    }


    public long getContentAllowMask(boolean applyOrder) {
        long result = 0;
        result = SchemaUtils.setMaskBit(result, true, hasAnnotation(), 3);
        // hasType counts a type name as well as an inline type.
        result = SchemaUtils.setMaskBit(result, true, hasType(), 4);
        return result;
    }


    public void validate() throws SchemaValidityException {
        if (!isValidated()) {
            super.validate();

            // A ref must resolve; without a ref, a name is required.
            if (hasRef()) {
                resolveReference();
            } else if (!hasName()) {
                throw new SchemaValidityException(
                    new ResourceKey("xml.schema.som.attr.validate.2"),
                    new Object[]{ SchemaUtils.getTargetNS(this) },
                    new BasicLocation(getLocation())
                );
            }

            // getType throws for an unresolved or non-simple type. The flag is set only after
            // every check passes, so a failure leaves it unset and the next call repeats the
            // checks.
            XsdSchemaType type = getType();
            if (type != null) {
                type.validate();
            }

            setValidated(true);
        }
    }


    public void accept(XsdVisitor visitor) throws SchemaValidityException {
        visitor.visitXsdAttribute(this);
    }


    /////////////////////////////////////////////////////
    //
    // Helper methods
    //
    /////////////////////////////////////////////////////


    synchronized Uses getUses() {
        // Synchronized lazy creation makes concurrent first calls share one Uses instance.
        if (this.uses == null) {
            this.uses = new Uses(this);
        }
        return this.uses;
    }


    //////////////////////////////////////////////////
    //
    // Object
    //
    //////////////////////////////////////////////////


    public String toString() {
        // Calls getUses, so printing creates the holder if missing; "anon" is printed whenever
        // typeName is null, including when no type is set.
        return new StringBuffer()
            .append("XsdAttribute[")
            .append("super=").append(super.toString()).append(", ")
            .append("qualified=").append(qualifiedForm).append(", ")
            .append("type=").append(typeName == null ? "anon" : typeName.toString()).append(", ")
            .append("uses=").append(getUses())
            .append("]")
            .toString();
    }
}
