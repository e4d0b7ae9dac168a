package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaValidityException;

import javax.xml.namespace.QName;

/**
 * Defines the derivation for the complex content restriction/extension for the schema. This class
 * encapsulates both the restriction and extension for the XML Schema for XML Schema
 */
public class XsdComplexDerivation extends Derivation implements Capabilities.GroupCapable,
                                                                Capabilities.ModelGroupCapable {
    /**
     * The modelGroup and group fields are mutually exclusive. The setters and creators reject one
     * while the other is set.
     */
    private XsdModelGroup modelGroup;
    private XsdGroup group;

    /**
     * Constructs an <code>XsdComplexDerivation</code> using the supplied Schema and parent as the
     * owning schema and parent schema declaration respectively. Also, the derivation type is set.
     *
     * @param schema The Owning Schema.
     * @param parent The parent of this new <code>XsdComplexDerivation</code> object.
     * @param isExtension Set to <code>true</code> if this is an extension type, <code>false</code> otherwise.
     */
    protected XsdComplexDerivation(Schema schema, SchemaDeclBase parent, boolean isExtension) {
        super(schema, parent, isExtension);
    }

    /**
     * Sets the <code>modelGroup</code> for this derivation. Note, that the the passed in <code>modelGroup</code>
     * can be null if the current model group is to be removed (@see{#removeModelGroup}).
     *
     * @param newGroup The model group to set to.
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public void setModelGroup(XsdModelGroup newGroup) throws SchemaValidityException {
        // Null is let through so the model group can be cleared even while a group is set.
        if ((newGroup != null) && (group != null))
            throw new SchemaValidityException(new ResourceKey("xml.schema.som.complexderivation.dupgroup"),
                                              new Object [] { SchemaUtils.getTargetNS(this),
                                                              newGroup.getTagName(),
                                                              getTagName(),
                                                              group.getTagName() },
                                              new BasicLocation(getLocation()));

        // The old model group is detached before it is replaced.
        if (modelGroup != null)
            removeModelGroup();

        modelGroup = newGroup;
        if (modelGroup != null)
            modelGroup.setParent(this);
    }

    /**
     * Creates and returns an <code>XsdModelGroup</code> of the specified type and adds it to this derivation.
     * Fails if a model group or group is already set.
     *
     * @param groupType The new type of model group. This can be: xsd:choice, xsd:sequence, xsd:all.
     * @return The newly created <code>XsdModelGroup</code>.
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public XsdModelGroup createModelGroup(int groupType) throws SchemaValidityException {
        // Creation fails if either a model group or a group is already set.
        if (modelGroup != null)
            throw new SchemaValidityException(new ResourceKey("xml.schema.som.complexderivation.dupgroup"),
                                              new Object [] { SchemaUtils.getTargetNS(this),
                                                              SchemaUtils.getTagFromIndex(groupType),
                                                              getTagName(),
                                                              modelGroup.getTagName() },
                                              new BasicLocation(getLocation()));
        else if (group != null)
            throw new SchemaValidityException(new ResourceKey("xml.schema.som.complexderivation.dupgroup"),
                                              new Object [] { SchemaUtils.getTargetNS(this),
                                                              SchemaUtils.getTagFromIndex(groupType),
                                                              getTagName(),
                                                              group.getTagName() },
                                              new BasicLocation(getLocation()));

        // There is no setParent call; this derivation is passed to the constructor as the parent.
        modelGroup = new XsdModelGroup(getOwningSchema(), this, groupType);
        return modelGroup;
    }

    /**
     * Returns the <code>XsdModelGroup</code> for this object if it has one, otherwise it
     * returns null.
     *
     * @return The <code>modelGroup</code> for this object.
     */
    public XsdModelGroup getModelGroup() {
        return modelGroup;
    }

    /**
     * Removes the model group from this object.
     *
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public void removeModelGroup() throws SchemaValidityException {
        if (modelGroup != null) {
            modelGroup.setParent(null);
            modelGroup = null;
        }
        // The object is invalidated even when there was no model group to remove.
        setValidated(false);
    }

    /**
     * Returns whether the object has a model group.
     *
     * @return <code>true</code> if the object has a model group, <code>false</code> otherwise.
     */
    public boolean hasModelGroup() {
        return this.modelGroup != null;
    }

    /**
     * Creates and returns an <code>XsdGroup</code> of the specified name and adds it to this derivation.
     * Fails if a group is already set.
     *
     * @param name The name to set for this group.
     * @return The newly created <code>XsdGroup</code>.
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public XsdGroup createGroup(String name) throws SchemaValidityException {
        // Only an existing group is checked here. An existing model group is caught by setGroup
        // after the new group has been constructed.
        if (this.group != null)
            throw new SchemaValidityException(new ResourceKey("xml.schema.som.complexderivation.dupgroup"),
                                              new Object [] { SchemaUtils.getTargetNS(this),
                                                              "group",
                                                              getTagName(),
                                                              this.group.getTagName() },
                                              new BasicLocation(getLocation()));

        XsdGroup group = new XsdGroup(getOwningSchema(), this, name);
        this.setGroup(group);
        return group;
    }

    /**
     * Sets the <code>group</code> in this derivation. Fails if a model group is already set.
     * Passing null removes the current group.
     *
     * @param group The group to add to this derivation.
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public void setGroup(XsdGroup group) throws SchemaValidityException {
        // If setting to null, special case
        if (group == null) {
            // Passing null clears the group, so the model group check below never blocks a
            // removal.
            removeGroup();
            return;
        }

        if (modelGroup != null)
            throw new SchemaValidityException(new ResourceKey("xml.schema.som.complexderivation.dupgroup"),
                                              new Object [] { SchemaUtils.getTargetNS(this),
                                                              "group",
                                                              getTagName(),
                                                              modelGroup.getTagName() },
                                              new BasicLocation(getLocation()));

        this.group = group;
        group.setParent(this);
    }

    /**
     * Returns the <code>XsdGroup</code> for this object if it has one, otherwise it
     * returns null.
     *
     * @return The <code>group</code> for this object.
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public XsdGroup getGroup() throws SchemaValidityException {
        return group;
    }

    /**
     * Removes the group from this derivation.
     *
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public void removeGroup() throws SchemaValidityException {
        if (this.group != null) {
            this.group.setParent(null);
            this.group = null;
        }
        // The object is invalidated even when there was no group to remove.
        setValidated(false);
    }

    /**
     * Returns whether the object has a group.
     *
     * @return <code>true</code> if the object has a group, <code>false</code> otherwise.
     */
    public boolean hasGroup() {
        return group != null;
    }

    /**
     * Renames propagate to whichever of group or model group is present.
     */
    void nameChanged(int typeIndex, QName oldName, QName newName) throws SchemaValidityException {
        super.nameChanged(typeIndex, oldName, newName);

        // Check for group and model group
        if (group != null)
            group.nameChanged(typeIndex, oldName, newName);
        if (modelGroup != null)
            modelGroup.nameChanged(typeIndex, oldName, newName);
    }

    public void targetNamespaceChanged(String oldNS, String newNS) {
        super.targetNamespaceChanged(oldNS, newNS);

        changeTargetNamespace(group, oldNS, newNS);
        changeTargetNamespace(modelGroup, oldNS, newNS);
    }

    /**
     * The bits are 1 attribute, 2 attribute group, 4 anyAttribute, 8 annotation, 0x400 group and
     * 0x3800 model groups. For example, with no content and applyOrder true, the bits gathered
     * before the anyAttribute step are 3 | 0x3c00 | 8 = 0x3c0b.
     */
    public long getContentAllowMask(boolean applyOrder) {
        long result = 0;

        boolean hasModelGroup       = hasGroup() || hasModelGroup();
        boolean hasAttribute        = getAttributeList().size() > 0;
        boolean hasAttributeGroup   = getAttributeGroupList().size() > 0;
        boolean hasAttributeAndGroup= hasAttribute || hasAttributeGroup;
        boolean hasAnyAttribute     = hasAnyAttribute();

        if (applyOrder) {
            // Only objects that can be allowed are those that enforce strict ordering
            if (!hasAnyAttribute) {
                // Attribute and attribute group
                result |= 3L;
                // A group, a model group or an annotation is offered only before any model group,
                // attribute or attribute group exists.
                if (!hasModelGroup && !hasAttributeAndGroup) {
                    // Group and model groups
                    result |= 0x3c00L;
                    // Annotation
                    if (!hasAnnotation())
                        result |= 8L;
                }
            }
            if (!hasAnyAttribute && !hasModelGroup && !hasAttribute && !hasAttributeGroup) {
                result |= 3L;
            }
        } else {
            // No ordering applied
            result = SchemaUtils.setMaskBit(result, true, hasAnnotation(), 3);
            result |= 3L;
            // Group and Model group are mutually exclusive
            if (!hasModelGroup) {
                // A derivation holds at most one group or model group, so all of those bits are
                // dropped once either one exists.
                result |= 0x3c00L;
            }
        }

        result = SchemaUtils.setMaskBit(result, true, hasAnyAttribute, 2);

        return result;
    }

    /**
     * Marks the object as validated or not. This is done by validating the schema component (and its children).
     * If the validation ran okay, the schema object is marked as validated.
     *
     */
    public void validate() throws SchemaValidityException {
        if (isValidated())
            return;

        super.validate();

        // Only one of the two can be set, so only the one present is validated.
        if (hasModelGroup())
            getModelGroup().validate();
        else if (hasGroup())
            getGroup().validate();

        if (hasAnyAttribute())
            getAnyAttribute().validate();

        setValidated(true);
    }

    /**
     * Each present component sets its bits. For example, an annotation, a model group and one
     * attribute give 8 | 0x3800 | 1 = 0x3809.
     */
    long getContentMask() {
        long result = 0;

        if (this.hasAnnotation())
            result |= 8L;
        if (this.hasGroup())
            result |= 0x400L;
        if (this.hasModelGroup())
            result |= 0x3800L;
        if (this.getAttributeList().size() > 0)
            result |= 1L;
        if (this.getAttributeGroupList().size() > 0)
            result |= 2L;
        if (this.hasAnyAttribute())
            result |= 4L;

        return result;
    }

    /**
     * A call-back method invoked for classes implementing the <code>XsdVisitor</code> interface. This
     * method is normally used to implement the Visitor Design Pattern for Schema components.
     *
     * @param visitor The implementor of the <code>XsdVisitor</code> interface.
     * @exception <code>SchemaValidityException</code> if the visitor signals that there is an error that affects Schema Validity.
     */
    public void accept(XsdVisitor visitor) throws SchemaValidityException {
        visitor.visitXsdComplexDerivation(this);
    }
}
