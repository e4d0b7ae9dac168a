package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * An attribute group holds attributes, nested attribute groups and at most one anyAttribute. Both
 * lists start as the shared Collections.EMPTY_LIST and are swapped for an ArrayList on the first
 * add.
 */
public class XsdAttributeGroup extends ReferencableSchemaDecl
    implements Capabilities.AttributeListCapable, Capabilities.AttributeGroupListCapable,
               Capabilities.AnyAttributeCapable
{
    /**
     * Every adder compares this field with Collections.EMPTY_LIST by identity and replaces it
     * before adding. Adding to the shared empty list would throw UnsupportedOperationException, so
     * new add paths must keep that check.
     */
    private List attributeList = Collections.EMPTY_LIST;
    private List attributeGroupList = Collections.EMPTY_LIST;
    private XsdAnyAttribute anyAttribute;

    // Annotation, attribute, attribute group and anyAttribute content bits
    public static final long MASK_CONTENT = 15L;

    /**
     * Constructs a <code>XsdAttributeGroup</code> using <code>schema</code> and <code>parent</code> as
     * the Schema and parent respectively.
     *
     * @param schema The Owning Schema.
     * @param parent The Parent Capable.
     */
    protected XsdAttributeGroup(Schema schema, Capabilities.AttributeGroupListCapable parent) {
        // The parent must also be a SchemaDeclBase, or this cast throws ClassCastException.
        super(schema, (SchemaDeclBase)parent);
    }

    /**
     * Constructs a <code>XsdAttributeGroup</code> using <code>schema</code>, <code>parent</code> and
     * <code>name</code> as the Schema, parent and name respectively.
     *
     * @param schema The Owning Schema.
     * @param parent The Parent Capable.
     * @param name The name of the new attribute group.
     * @exception <code>SchemaValidityException</code> if there is an error affecting the Schema Validity.
     */
    protected XsdAttributeGroup(Schema schema, Capabilities.AttributeGroupListCapable parent, String name)
        throws SchemaValidityException
    {
        super(schema, (SchemaDeclBase)parent);

        // setName is only called for a name the check accepts, so an unnamed group never reaches
        // the global-only name rule in setName.
        if (!StringUtils.isNullOrEmpty(name, false))
            setName(name);
    }

    /**
     * Overridden to add the constraint that only global attribute groups may have a name.
     *
     * @param name The name of the group.
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public void setName(String name) throws SchemaValidityException {
        // Attribute Groups which aren't global can't have a name
        if (!isGlobal() && !StringUtils.isNullOrEmpty(name, true))
            throw new SchemaValidityException(new ResourceKey("xml.schema.som.attrgr.namelocal"),
                                              new Object [] { SchemaUtils.getTargetNS(this), name },
                                              new BasicLocation(getLocation()));

        // The name rule is checked before the superclass stores the name, so a rejected name
        // leaves the old one in place.
        super.setName(name);
    }

    /**
     * Adds an <code>XsdAttribute</code> object to the collection of attributes.
     * The attribute is appended to the end of the list.
     *
     * @param attribute The attribute to add to this attribute group.
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public void addAttribute(XsdAttribute attribute) throws SchemaValidityException {
        // Integer.MAX_VALUE is the append sentinel understood by the two-argument overload.
        addAttribute(attribute, Integer.MAX_VALUE);
    }

    /**
     * Adds an <code>XsdAttribute</code> object to the collection of attributes.
     * The attribute is inserted at the specified location.
     *
     * @param attribute The attribute to add to this attribute group.
     * @param index The location to which to add the attribute.
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public void addAttribute(XsdAttribute attribute, int index) throws SchemaValidityException {
        if (attributeList == Collections.EMPTY_LIST)
            attributeList=new ArrayList();

        // The parent is set before insertion. If setParent throws, the list may already have been
        // allocated, but the attribute is not added.
        attribute.setParent(this);

        // Any index at or past the end appends instead of failing. For example, with 3 entries an
        // index of 7 lands at position 3. A negative index reaches List.add(int, Object) and
        // throws IndexOutOfBoundsException.
        if ((index == Integer.MAX_VALUE) || (index >= attributeList.size()))
            attributeList.add(attribute);
        else
            attributeList.add(index, attribute);
    }

    /**
     * Creates and returns the new <code>XsdAttribute</code> with the specified <code>name</code>.
     *
     * @param name The Name of the new attribute.
     * @return The newly created <code>XsdAttribute</code>.
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public XsdAttribute createAttribute(String name) throws SchemaValidityException {
        if (attributeList == Collections.EMPTY_LIST)
            attributeList=new ArrayList();

        // There is no setParent call here; this group is handed to the constructor as the parent.
        // The list is allocated first, so a throwing constructor leaves an empty ArrayList behind.
        XsdAttribute attribute = new XsdAttribute(getOwningSchema(), this, name);
        attributeList.add(attribute);
        return attribute;
    }

    /**
     * Returns the read-only collection of attributes for this attribute group.
     *
     * @return The read-only list of attributes. This will never be null.
     */
    public List getAttributeList() {
        // Callers get a read-only list, so all changes must go through the add, create and remove
        // methods.
        return SchemaUtils.getReadOnlyList(attributeList);
    }

    /**
     * Removes the specified attribute from the attribute group.
     *
     * @param attribute The attribute to be removed.
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public void removeAttribute(XsdAttribute attribute) throws SchemaValidityException {
        SchemaUtils.removeComponent(attribute, attributeList);
    }

    /**
     * Adds an <code>XsdAttributeGroup</code> to the list of child attribute groups
     * of this attribute group. The attribute group is appended to the end of the list.
     *
     * @param attributeGroup The attribute group to add to this attribute group.
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public void addAttributeGroup(XsdAttributeGroup attributeGroup) throws SchemaValidityException {
        addAttributeGroup(attributeGroup, Integer.MAX_VALUE);
    }

    /**
     * Adds an <code>XsdAttributeGroup</code> to the list of child attribute groups
     * of this attribute group. The attribute group is added to the specified location.
     *
     * @param attributeGroup The attribute group to add to this attribute group.
     * @param index The location to which to add the attribute group.
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public void addAttributeGroup(XsdAttributeGroup attributeGroup, int index) throws SchemaValidityException {
        if (attributeGroupList == Collections.EMPTY_LIST)
            attributeGroupList=new ArrayList();

        attributeGroup.setParent(this);

        if ((index == Integer.MAX_VALUE) || (index >= attributeGroupList.size()))
            attributeGroupList.add(attributeGroup);
        else
            attributeGroupList.add(index, attributeGroup);
    }

    /**
     * Returns the read-only list of attribute groups for this attribute group.
     *
     * @return The read-only list of attribute groups. This will never return null.
     */
    public List getAttributeGroupList() {
        return SchemaUtils.getReadOnlyList(attributeGroupList);
    }

    /**
     * Creates and returns the new <code>XsdAttributeGroup</code> with the specified <code>name</code>.
     * The new attribute group is appended to the end of the list.
     *
     * @param name The Name of the new attribute group.
     * @return The newly created <code>XsdAttributeGroup</code>.
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public XsdAttributeGroup createAttributeGroup(String name) throws SchemaValidityException {
        // The group is constructed before the list is touched, so if the constructor throws (for
        // example from setName), nothing is added.
        XsdAttributeGroup attributeGroup = new XsdAttributeGroup(getOwningSchema(), this, name);
        if (attributeGroupList == Collections.EMPTY_LIST)
            attributeGroupList=new ArrayList();
        attributeGroupList.add(attributeGroup);
        return attributeGroup;
    }

    /**
     * Removes the specified attribute group from the attribute group.
     *
     * @param attributeGroup The attribute group to be removed.
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public void removeAttributeGroup(XsdAttributeGroup attributeGroup) throws SchemaValidityException {
        SchemaUtils.removeComponent(attributeGroup, attributeGroupList);
    }

    /**
     * Resolves the Reference to the <code>XsdAttributeGroup</code>.
     *
     * @return The referenced Attribute Group.
     * @exception <code>SchemaValidityException</code> is there is an error that affects Schema Validity.
     */
    public NamedSchemaDecl resolveReference() throws SchemaValidityException {
        // A group without a ref resolves to itself, which is what validate relies on for global
        // groups.
        if (!hasRef())
            return this;

        // Get the group from the schema object
        XsdAttributeGroup attrGroup = getOwningSchema().getAttributeGroup(getRef());
        // A ref naming no attribute group known to the owning schema is a validity error, not a
        // null result.
        if (attrGroup == null)
            throw new SchemaValidityException(new ResourceKey("xml.schema.som.attrgr.resolveref"),
                                              new Object [] { SchemaUtils.getTargetNS(this),
                                                              getRef() },
                                              new BasicLocation(getLocation()));

        return attrGroup;
    }

    /**
     * Creates the <code>anyAttribute</code> object and sets it for this attribute group.
     *
     * @return The new <code>XsdAnyAttribute</code>.
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public XsdAnyAttribute createAnyAttribute() throws SchemaValidityException {
        // Creating a second wildcard is rejected, whereas setAnyAttribute replaces an existing
        // one.
        if (anyAttribute != null)
            throw new SchemaValidityException(new ResourceKey("xml.schema.som.attrgr.dupanyattr"),
                                              new Object [] { SchemaUtils.getTargetNS(this) },
                                              new BasicLocation(getLocation()));

        anyAttribute = new XsdAnyAttribute(getOwningSchema(), this);
        // Going through setAnyAttribute is what gives the new wildcard this group as its parent.
        setAnyAttribute(anyAttribute);
        return anyAttribute;
    }

    /**
     * Sets the <code>anyAttribute</code> to the object supplied. If an existing <code>anyAttribute</code>
     * is set, that <code>anyAttribute</code> is first removed.
     *
     * @param anyAttribute The Any Attribute that defines the attribute wildcard.
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public void setAnyAttribute(XsdAnyAttribute anyAttribute) throws SchemaValidityException {
        // The current wildcard is always removed first, so passing null simply clears it.
        removeAnyAttribute();
        if (anyAttribute != null) {
            this.anyAttribute = anyAttribute;
            anyAttribute.setParent(this);
        }
    }

    /**
     * Returns the <code>XsdAnyAttribute</code> if defined. Return null if one hasn't been defined.
     *
     * @return The <code>XsdAnyAttribute</code> defining the attribute wildcard.
     */
    public XsdAnyAttribute getAnyAttribute() {
        return anyAttribute;
    }

    /**
     * Removes the <code>anyAttribute</code> for this object.
     *
     * @exception <code>SchemaValidityException</code> if there is an error that affects Schema Validity.
     */
    public void removeAnyAttribute() throws SchemaValidityException {
        anyAttribute = (XsdAnyAttribute)SchemaUtils.removeComponent(this, anyAttribute);
    }

    /**
     * Returns whether the object has an anyAttribute defined.
     *
     * @return <code>true</code> if the object has anyAttribute, <code>false</code> otherwise.
     */
    public boolean hasAnyAttribute() {
        return (anyAttribute != null);
    }

    /**
     * Returns the peer list for this object. For <code>XsdAttributeGroup</code> the
     * peers are the attribute groups of its parent.
     *
     * @return The peer list for this object, or null if the parent holds no attribute groups.
     */
    protected List getPeerList() {
        // A missing parent also fails the instanceof test, so an orphaned group has no peer list
        // (null).
        SchemaDeclBase parent = getParent();
        if (parent instanceof Capabilities.AttributeGroupListCapable)
            return ((Capabilities.AttributeGroupListCapable)parent).getAttributeGroupList();
        else
            return null;
    }

    /**
     * Renames propagate to the child attributes and attribute groups after this component has
     * handled its own name.
     */
    void nameChanged(int typeIndex, QName oldName, QName newName) throws SchemaValidityException {
        super.nameChanged(typeIndex, oldName, newName);

        SchemaUtils.changeName(attributeList, typeIndex, oldName, newName);
        SchemaUtils.changeName(attributeGroupList, typeIndex, oldName, newName);
    }

    /**
     * The namespace change is pushed down to both child lists after this component is updated.
     */
    public void targetNamespaceChanged(String oldNS, String newNS) {
        super.targetNamespaceChanged(oldNS, newNS);

        changeTargetNamespace(attributeList, oldNS, newNS);
        changeTargetNamespace(attributeGroupList, oldNS, newNS);
    }

    public long getAttributesAllowMask(boolean omitSet) {
        long result = super.getAttributesAllowMask(omitSet);
        // Global and local attribute groups each drop a different attribute bit
        if (isGlobal())
            result &= ~0x800000L;
        else
            result &= ~0x20000L;

        return result;
    }

    /**
     * Bits 0 to 3 stand for attribute, attribute group, anyAttribute and annotation, with 15
     * allowing all four. For example, with an anyAttribute present and applyOrder true, only bit 2
     * (value 4) is left set.
     */
    public long getContentAllowMask(boolean applyOrder) {
        long result = MASK_CONTENT;

        // The read-only getters never return null, so size() is safe even before anything has been
        // added.
        boolean hasAttributes       = getAttributeList().size() > 0;
        boolean hasAttributeGroups  = getAttributeGroupList().size() > 0;
        boolean hasAnyAttribute     = getAnyAttribute() != null;

        // Only one annotation allowed
        result = SchemaUtils.unsetMaskBit(result, true, hasAnnotation(), 3);

        // Ordering
        if (applyOrder) {
            // No annotation after attributes, attribute groups or anyAttribute
            result = SchemaUtils.unsetMaskBit(result, true, hasAttributes || hasAttributeGroups || hasAnyAttribute, 3);
            // No attributes or attribute groups after anyAttribute
            result = SchemaUtils.unsetMaskBit(result, true, hasAnyAttribute, 0);
            result = SchemaUtils.unsetMaskBit(result, true, hasAnyAttribute, 1);
        }

        return result;
    }

    /**
     * For local attribute groups, checks that they are an unnamed reference and validates
     * the referenced attribute group.
     *
     */
    public void validate() throws SchemaValidityException {
        if (isValidated())
            return;

        super.validate();

        // A local attribute group must be an unnamed reference. Its content is checked through the
        // referenced global group.
        if (!isGlobal()) {
            if (!hasRef())
                throw new SchemaValidityException(new ResourceKey("xml.schema.som.attrgr.localref"),
                                                  new Object [] { SchemaUtils.getTargetNS(this) },
                                                  new BasicLocation(getLocation()));

            if (hasName())
                throw new SchemaValidityException(new ResourceKey("xml.schema.som.attrgr.localname"),
                                                  new Object [] { SchemaUtils.getTargetNS(this), getName() },
                                                  new BasicLocation(getLocation()));

            // resolveReference here returns either this or a group from getAttributeGroup, so the
            // cast always holds.
            XsdAttributeGroup refed = (XsdAttributeGroup)resolveReference();
            refed.validate();
        }
    }

    public int getTypeIndex() {
        return SchemaConstants.INDEX_ATTRIBUTEGROUP;
    }

    /**
     * A call-back method invoked for classes implementing the <code>XsdVisitor</code> interface. This
     * method is normally used to implement the Visitor Design Pattern for Schema components.
     *
     * @param visitor The implementor of the <code>XsdVisitor</code> interface.
     * @exception <code>SchemaValidityException</code> if the visitor signals that there is an error that affects Schema Validity.
     */
    public void accept(XsdVisitor visitor) throws SchemaValidityException {
        visitor.visitXsdAttributeGroup(this);
    }

    public String toString() {
        return new StringBuffer("XsdAttributeGroup[super=").append(super.toString())
                                                           .append(", attributeList=").append(attributeList)
                                                           .append(", attributeGroupList=").append(attributeGroupList)
                                                           .append("]")
                                                           .toString();
    }
}
