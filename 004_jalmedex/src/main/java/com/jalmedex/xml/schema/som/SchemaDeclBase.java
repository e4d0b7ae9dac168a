/*
 * Base of schema declarations, holding the owning schema, a parent link, an optional id and
 * attributes from other namespaces. It keeps a validated flag, and clearing it walks up the parent
 * chain, so any change to a node marks every ancestor unvalidated too. Subclasses supply the tag
 * index, the allowed-content mask and validation. checkContentAllowed and getTagName combine those
 * subclass values into tag names and error messages.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Base class of all schema elements excluding schema itself.
 */

public abstract class SchemaDeclBase
    implements Capabilities.OtherNSAttributesCapable, Capabilities.IdCapable, Capabilities.ParentCapable,
               Capabilities.LocationCapable, Serializable {
    /**
     * The class object is cached in schemaDeclBaseClass, looked up through classForName the first
     * time, and used to load the localized messages shared by all subclasses.
     */
    static final I18NHelper resources = I18NHelper.getInstance(
            (SchemaDeclBase.schemaDeclBaseClass == null) ?
                    (SchemaDeclBase.schemaDeclBaseClass =
                            classForName("com.jalmedex.xml.schema.som.SchemaDeclBase")) :
                    SchemaDeclBase.schemaDeclBaseClass);
    private Schema schema;
    private String id;
    private SchemaDeclBase parent;
    private Map otherNamespaceAttributes = Collections.EMPTY_MAP;
    private boolean isValidated;
  
    /**
     * Setting the parent here clears the validated flag on the new parent and all its ancestors.
     */
    protected SchemaDeclBase(Schema s, SchemaDeclBase p) {
        setOwningSchema(s);
        setParent(p);
    }
  
    // index of the schema tag that this declaration represents
    public abstract int getTypeIndex();
  
    public void setId(String id) {
        this.id = id;
    }
  
    public String getId() {
        return id;
    }
  
    public boolean hasId() {
        return id != null;
    }
  
    public void addOtherNSAttribute(QName name, String value) throws SchemaValidityException {
        // The shared empty map is swapped for a real map only on the first insert.
        if (otherNamespaceAttributes == Collections.EMPTY_MAP) {
            otherNamespaceAttributes = new HashMap();
        }
        otherNamespaceAttributes.put(name, value);
        // Any new attribute invalidates this node and its ancestors.
        setValidated(false);
    }
    
    /**
     * Returns the internal map itself, or the immutable empty map if nothing was ever added.
     */
    public Map getOtherNSAttributeMap() {
        return otherNamespaceAttributes;
    }
    
    public String getOtherNSAttribute(QName name) {
        return (String)otherNamespaceAttributes.get(name);
    }

    public void removeOtherNSAttribute(QName name) throws SchemaValidityException {
        // Removing from a never-populated map returns early and leaves the validated flags
        // untouched.
        if (otherNamespaceAttributes == Collections.EMPTY_MAP) {
            return;
        }
        otherNamespaceAttributes.remove(name);
        setValidated(false);
    }
  
    public Schema getOwningSchema() {
        return schema;
    }
  
    protected void setOwningSchema(Schema s) {
        schema = s;
    }
  
    public String getTargetNamespaceUri() {
        return getOwningSchema().getTargetNamespaceUri();
    }
  
    /**
     * Moving to a different parent invalidates the old parent; setValidated(false) then
     * invalidates this node and the new parent chain.
     */
    protected void setParent(SchemaDeclBase p) {
        if ((parent != null) && (parent != p)) parent.setValidated(false);
        parent = p;
        setValidated(false);
    }
  
    public SchemaDeclBase getParent() {
        return parent;
    }
  
    /**
     * With no peer list, which is the default here, the location comes from
     * SchemaUtils.getSimpleLocation alone.
     */
    public String getLocation() {
        List peerList = getPeerList();
        if (peerList == null) {
            return SchemaUtils.getSimpleLocation(this);
        } else {
            return SchemaUtils.getLocationFromList(this, peerList);
        }
    }
  
    protected List getPeerList() { return null; }
  
    /**
     * True only when the parent is the very same object as the owning schema.
     */
    public boolean isGlobal() {
        return getParent() == getOwningSchema();
    }
  
    public long getAttributesAllowMask(boolean applyOrder) {
        return SchemaUtils.setMaskBit(0, applyOrder, hasId(), 12);
    }

    public abstract long getContentAllowMask(boolean applyOrder);
  
    public abstract void validate() throws SchemaValidityException;
  
    /**
     * Setting true touches only this node; setting false recurses through every ancestor up to the
     * node with no parent.
     */
    protected void setValidated(boolean value) {
        SchemaDeclBase parent = getParent();
        if (value) isValidated = true; else {
            if (parent != null) parent.setValidated(false);
            isValidated = false;
        }
    }
  
    public boolean isValidated() {
        return isValidated;
    }
  
    /**
     * Example: contentName 5 tests bit 1L << 5 = 32 of the content mask; if it is clear, the
     * message names that content, this tag and the allowed tags.
     */
    protected void checkContentAllowed(int contentName) throws SchemaValidityException {
        long contentMask = getContentAllowMask(false);
        if ((contentMask & (1L << contentName)) == 0) {
            String tagName = SchemaUtils.getListFromTagMask(1L << getTypeIndex());
            String contentName1 = SchemaUtils.getListFromTagMask(1L << contentName);
            throw new SchemaValidityException(resources.msg("xml.schema.som.notallowed", contentName1, tagName,
                                                            SchemaUtils.getListFromTagMask(contentMask, "|") + ')'));
        }
    }

    protected String getTagName() {
        return SchemaUtils.getTagFromIndex(getTypeIndex());
    }
    
    public String toString() {
        return new StringBuffer().append("SchemaDeclBase[").append("id='").append(id)
                                 .append("', otherNamespaceAttribs=").append(otherNamespaceAttributes)
                                 .append("]").toString();
    }

  /* package private */ static Class schemaDeclBaseClass;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so it can be called
     * from the static initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
