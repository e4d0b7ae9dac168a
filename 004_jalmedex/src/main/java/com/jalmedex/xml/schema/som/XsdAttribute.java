package com.jalmedex.xml.schema.som;

import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Wrapper class for objects representing &lt;attribute&gt; in an XML Schema.
 */
public class XsdAttribute extends ReferencableSchemaDecl implements Capabilities.UseCapable, Capabilities.FixedCapable, Capabilities.DefaultCapable, Capabilities.FormCapable, Capabilities.TypeCapable, Capabilities.SimpleTypeCapable, Capabilities.TypeListener {
    /** Form qualified. */
    private Boolean qualifiedForm;

    /** Type reference, or null if not present. */
    private XsdSchemaType type;

    /** Type name, if present. */
    private QName unresolvedTypeName;

    /** Uses. */
    private Uses uses = new Uses();

    public static final long CONTENT_ATTRIBUTE = 24L;

    //--------------------------------------------------------------------------
    // Constructor/initialization methods
    //--------------------------------------------------------------------------

    /**
     * Creates a new instance, does not set name.
     */
    protected XsdAttribute(Schema schema,
                           Capabilities.AttributeListCapable parent) {
        // The parent is cast to SchemaDeclBase, so any AttributeListCapable passed in must also be
        // a SchemaDeclBase or construction fails with a ClassCastException.
        super(schema, (SchemaDeclBase) parent);
    }

    /**
     * Creates a new instance.
     */
    protected XsdAttribute(Schema schema,
                           Capabilities.AttributeListCapable parent,
                           String name)
      throws SchemaValidityException {
        // The same cast applies here, and the name is set only after super has attached the
        // parent.
        super(schema, (SchemaDeclBase) parent);
        setName(name);
    }

    /**
     * Set the reference.
     *
     * @param qName  Reference QName
     * @throws SchemaValidityException
     */
    public void setRef(QName qName)
      throws SchemaValidityException {
        // ref is exclusive with form and type, so a ref can only be set while neither is present.
        // setForm and setType enforce the reverse order.
        if (hasForm()) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.attr.refform"));
        }
        if (hasType()) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.attr.reftype"));
        }
        super.setRef(qName);
    }

    //--------------------------------------------------------------------------
    // Property methods
    //--------------------------------------------------------------------------

    // Form capable

    /**
     * Set the form value.
     *
     * @param form Form
     * @throws SchemaValidityException
     */
    public void setForm(String form)
      throws SchemaValidityException {
        // A top-level attribute (its parent is the schema itself) may not carry form.
        // setFormQualified and setUse make the same check.
        if (getParent() == getOwningSchema()) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.attr.formtoplevel"));
        }

        // form is rejected once a ref is set, which mirrors the check in setRef.
        if (hasRef()) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.attr.formref"));
        }

        // A null or empty form clears the explicit setting, so getFormQualified falls back to the
        // schema's attributeFormDefault.
        if (form == null || "".equals(form)) {
            qualifiedForm = null;
            // Any change to form invalidates an earlier validate() result.
            setValidated(false);
        }
        else {
            // Delegating here repeats the top-level check and the validation reset.
            setFormQualified(SchemaUtils.isFormQualified(form));
        }
    }

    /**
     * Set whether the form is qualified.
     *
     * @param qualified Qualified state
     * @throws SchemaValidityException
     */
    public void setFormQualified(boolean qualified)
      throws SchemaValidityException {
        if (getParent() == getOwningSchema()) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.attr.formtoplevel"));
        }
        if (qualified) {
            qualifiedForm = Boolean.TRUE;
        }
        else {
            qualifiedForm = Boolean.FALSE;
        }
        setValidated(false);
    }

    /**
     * Get the effective form qualified state.
     *
     * @return  True if the form is 'qualified'
     */
    public boolean getFormQualified() {
        // Global attributes always report qualified, whatever form or schema default is set.
        if (isGlobal()) {
            return true;
        }
        // With no explicit form, the schema's attributeFormDefault decides.
        if (qualifiedForm == null) {
            return getOwningSchema().getAttributeFormDefault();
        }
        else {
            return qualifiedForm.booleanValue();
        }
    }

    /**
     * Return whether a form has been set on this attribute.
     */
    public boolean hasForm() {
        return (qualifiedForm!= null);
    }

    /**
     * Resolve reference.
     *
     * @return  the referenced global attribute
     * @throws  SchemaValidityException  if no reference is set or it cannot
     *                                   be resolved
     */
    public NamedSchemaDecl resolveReference()
      throws SchemaValidityException {
        if (!hasRef()) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.attr.nullref", getName()));
        }
        // The ref is looked up by QName in the owning schema. A missing target is reported as an
        // error and never returned as null.
        XsdAttribute ref = getOwningSchema().getAttribute(getRef());
        if (ref == null) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.attr.resolveref", getRef()));
        }
        return ref;
    }

    //--------------------------------------------------------------------------
    // Type capable
    //--------------------------------------------------------------------------

    /**
     * Create an inline simple type.
     *
     * @param name Type name, or null if anonymous
     * @return XsdSimpleType that was added
     * @throws SchemaValidityException
     */
    public XsdSimpleType createSimpleType(String name)
      throws SchemaValidityException {
        // An inline type cannot coexist with a ref.
        if (hasRef()) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.attr.typeref"));
        }

        // Only anonymous inline types are allowed, so any non-null name, even an empty one, is
        // rejected. The name passed on below is therefore always null.
        if (name != null) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.attr.localsimplename", name));
        }

        // The previous type and any pending forward-reference name are cleared first, so a
        // replaced local type is detached from this attribute.
        removeSimpleType();

        type = new XsdSimpleType(getOwningSchema(), this, name);
        return (XsdSimpleType)type;
    }

    /**
     * Remove the simple type.
     *
     * @throws SchemaValidityException
     */
    public void removeSimpleType()
      throws SchemaValidityException {
        // Only a local type is owned by this attribute and removed from it. A global type is
        // simply no longer referenced.
        if (type != null && !type.isGlobal()) {
            SchemaUtils.removeComponent(this, type);
        }
        // Clearing both fields makes hasType() false.
        type = null;
        unresolvedTypeName = null;
        setValidated(false);
    }

    /**
     * Return the simple type.
     *
     * @return XsdSimpleType object, or null if not present.
     * @throws SchemaValidityException
     * Note: throws SchemaValidityException if no simple type present and there
     * is a specified 'type=' attribute. Such a type should have been resolved,
     * and is caught by this check!
     */
    public XsdSchemaType getType() throws SchemaValidityException {
        XsdSchemaType result = type;
        if (result == null) {
            if (hasRef()) {
                // a referencing attribute has no local type; result stays null
            }
        } else {
            // An UnresolvedType is resolved on every call. The field keeps the UnresolvedType, and
            // only the result carries the resolved type.
            if (result instanceof UnresolvedType) {
                result = ((UnresolvedType) result).resolveType();
                if (result instanceof XsdComplexType)
                  throw new SchemaValidityException(
                    resources.msg("xml.schema.som.attr.attrsimpleonly", getLocation()));
            }
        }
        // if there was a type name (implying a type ref), but it could not be
        // resolved, and this attribute is not a reference (i.e.
        // !hasRef()), then throw exception.
        if ((result == null) && (!hasRef()) && (unresolvedTypeName != null)) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.attr.typeresolve", unresolvedTypeName, getLocation()));
        }

        return result;
    }

    /**
     * Get the type name.
     */
    public QName getTypeName() {
        // While a forward reference is pending, the pending name is reported.
        return (type == null ? unresolvedTypeName : type.getName());
    }

    /**
     * Set the type name, resolving now.
     *
     * @param typeName  the type name, or null to remove the type
     * @throws SchemaValidityException  if a reference is set or the type is
     *                                  complex
     */
    public void setType(QName typeName)
      throws SchemaValidityException {
        // type= cannot coexist with a ref.
        if (hasRef()) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.attr.typeref"));
        }
        // Any existing type and pending name are cleared first, so a null typeName simply removes
        // the type.
        removeSimpleType();

        if (typeName == null) {
            return;
        }

        type = getOwningSchema()
          .getType(typeName);
        if (type == null) {

            // if the type name is in the targetNamespace then it might just
            // be a violation of "declare before reference". Mark this
            // attribute as unresolved, and a TypeListener will be called
            // whenever a type is added.
            if (typeName.getNamespaceURI()
              .equals(StringUtils.normalizeToEmpty(
                          getTargetNamespaceUri(), false))) {
                // typeAdded will fill in the type once a type with exactly this QName is added to
                // the schema.
                getOwningSchema()
                  .addTypeListener(this);
                unresolvedTypeName = typeName;
            }
            else {

                // A name outside the target namespace is wrapped and resolved lazily in getType().
                // No listener is registered for it.
                type = new UnresolvedType(getOwningSchema(), this, typeName);
            }
        }
        else {
            // A type that resolves immediately must be simple.
            if (type instanceof XsdComplexType)
              throw new SchemaValidityException(
                resources.msg("xml.schema.som.attr.attrsimpleonly", getLocation()));
        }
    }

    /**
     * Remove the reference to a type.
     *
     * @throws SchemaValidityException
     */
    public void removeType()
       throws SchemaValidityException {
         removeSimpleType();

     }

    /**
     * Has a type been set on the attribute?
     *
     * @return true/false
     */
    public boolean hasType() {
        // True for a resolved type and for a pending forward reference alike.
        return (type != null || unresolvedTypeName != null);
    }

    /* Only add the type if it matches the previously unresolved
       (i.e. forward referenced) type name
    */
    public void typeAdded(XsdSchemaType addedType) {
        // Only an empty slot is filled, and only by a type whose QName equals the pending name.
        if (type == null && addedType
          .getName()
          .equals(unresolvedTypeName)) {
            type = addedType;
        }
    }

    /* Remove the type, and track the removed type name */
    public void typeRemoved(XsdSchemaType removed) {
        // This is an identity comparison, so only the exact instance held here is detached. Its
        // name becomes pending again, so a later typeAdded can restore it.
        if (removed == type) {
            unresolvedTypeName = type.getName();
            type = null;
        }
    }

    // Fixed capable

    /**
     * Get the fixed value.
     */
    public String getFixed()
      throws SchemaValidityException {
        return uses.getFixed();
    }

    /**
     * Set the fixed value.
     */
    public void setFixed(String fixed)
      throws SchemaValidityException {
        uses.setFixed(fixed);
        // Changing fixed invalidates an earlier validate() result.
        setValidated(false);
    }

    /**
     * Has a fixed value been set?
     */
    public boolean hasFixed() {
        return (uses.getFixed() != null);
    }

    // Default capable

    /**
     * Get the default.
     */
    public String getDefault()
      throws SchemaValidityException {
        return uses.getDefault();
    }

    /**
     * Set the default.
     */
    public void setDefault(String dflt)
      throws SchemaValidityException {
        uses.setDefault(dflt);
        // Changing default invalidates an earlier validate() result.
        setValidated(false);
    }

    /**
     * Has a default been set?
     */
    public boolean hasDefault() {
        return (uses.getDefault() != null);
    }

    // use capable -----------------------------------------------------------

    /**
     * Get the use constraint.
     */
    public String getUse()
      throws SchemaValidityException {
        String use = uses.getUse();
        // When no use is stored, the effective value is "optional", although hasUse() still
        // reports false.
        return (use == null ? "optional" : use);
    }

    /**
     * Set the use constraint.
     */
    public void setUse(String use)
      throws SchemaValidityException {
        // A top-level attribute may not carry use.
        if (getParent() == getOwningSchema()) {
            throw new SchemaValidityException(resources.msg("xml.schema.som.attr.usetoplevel"));
        }

        uses.setUse(use);
        setValidated(false);
    }

    /**
     * Return whether a use has been specified.
     */
    public boolean hasUse() {
        return (uses.getUse() != null);
    }

    //--------------------------------------------------------------------------
    // Object methods
    //--------------------------------------------------------------------------

    /**
     * Return the type index of an attribute; 0
     */
    public int getTypeIndex() {
        return 0;
    }

    protected List getPeerList() {
        SchemaDeclBase parent = getParent();
        // Peers are the parent's attribute list. The result is null when the parent does not hold
        // attributes.
        if (parent instanceof Capabilities.AttributeListCapable) {
            return ((Capabilities.AttributeListCapable) parent).getAttributeList();
        }
        return null;
    }

    /**
     * Get the mask of the attributes that can be set/removed.
     *
     * @param omitSet  Whether we wish to defeat the checking.
     */
    public long getAttributesAllowMask(boolean omitSet) {
        long mask = super.getAttributesAllowMask(omitSet);

        mask = SchemaUtils.setMaskBit(mask, omitSet, hasDefault(),
                                      6);
        mask = SchemaUtils.setMaskBit(mask, omitSet, hasFixed(), 9);
        // With a ref present, this bit is computed as though omitSet were true, and its condition
        // is also true.
        mask = SchemaUtils.setMaskBit(mask, omitSet || hasRef(),
                                      (hasType() || hasRef()), 28);
        mask = SchemaUtils.unsetMaskBit(mask, true, hasRef(), 17);
        mask = SchemaUtils.unsetMaskBit(mask, true, (hasName() || isGlobal()),
                                        23);
        // The use and form bits are only considered for local attributes, in line with setUse and
        // setForm rejecting them at top level.
        if (!isGlobal()) {
            mask = SchemaUtils.setMaskBit(mask, omitSet, hasUse(), 29);
            mask = SchemaUtils.setMaskBit(mask, omitSet || hasRef(), hasForm() || hasRef(), 10);
        }
        return mask;
    }

    /**
     * Get the mask of the content that can be set/removed.
     *
     * @param applyOrder   Whether we need to take model group order into
     *                     account.
     */
    public long getContentAllowMask(boolean applyOrder) {
        // The content mask starts empty, and only the bits derived from annotation and type are
        // added.
        long mask = 0;

        mask = SchemaUtils.setMaskBit(mask, true, hasAnnotation(),
                                      3);
        mask = SchemaUtils.setMaskBit(mask, true, hasType(),
                                      4);
        return mask;
    }

    /**
     * Validate, ensuring that the name is explicitly specified, or else
     * explicitly a ref (but not both).
     */
    public void validate()
      throws SchemaValidityException {
        // The result is cached: once validated, calls skip all checks until a setter resets the
        // flag.
        if (!isValidated()) {
            super.validate();
            if (hasRef()) {
                // This throws if the ref does not resolve.
                resolveReference();
                if (type != null) { //no local type and reference
                    throw new SchemaValidityException( resources.msg("xml.schema.som.attr.validate.1"));
                }
            }
            else if (!hasName()) {
                // Without a ref, a name is required.
                throw new SchemaValidityException(resources.msg("xml.schema.som.attr.validate.2"));
            }
            if (type != null) {
                if (type instanceof XsdComplexType)
                  throw new SchemaValidityException(
                    resources.msg("xml.schema.som.attr.attrsimpleonly", getLocation()));
                else {
                    type.validate();
                }
            }
            else if (unresolvedTypeName != null) {
                // A forward reference still pending at validation time is an error.
                throw new SchemaValidityException(resources.msg("xml.schema.som.attr.typeresolve", unresolvedTypeName, getLocation()));
            }
            setValidated(true);
        }
    }

    public String toString() {
        return new StringBuffer()
          .append("XsdAttribute[super=")
          .append(super.toString())
          .append(", qualified=")
          .append(qualifiedForm)
          .append(", type=")
          .append(type)
          .append(", uses=")
          .append(uses)
          .append("]")
          .toString();
    }
}
