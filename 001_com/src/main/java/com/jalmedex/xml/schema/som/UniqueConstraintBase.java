/*
 * Holds the selector and the ordered field list shared by key, unique and keyref declarations, and
 * requires a non-empty name and at most one selector created through createSelector. The field
 * list starts as the shared empty list and becomes an ArrayList on the first add, while
 * getFieldList hands out a read-only view through SchemaUtils. validate runs the base checks
 * first, then requires a selector and a name, and then validates the selector and every field.
 * getContentAllowMask builds the content mask from whether an annotation, a selector or fields are
 * present.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class for all key, unique, keyref declarations.
 * 
 * <p>
 * Encapsulates the shared behavior associated to all key definitions.
 * </p>
 */
public abstract class UniqueConstraintBase extends NamedSchemaDecl implements Capabilities.FieldListCapable, Capabilities.SelectorCapable {

    // ---------------------------------------------------------------------
    // Constants
    // ---------------------------------------------------------------------

    public static final long CONTENT_SELECTOR = 8L;
    /**
     * Has the same value, 8, as CONTENT_SELECTOR, so the two constants name one mask bit.
     */
    public static final long CONTENT_FIELD = CONTENT_SELECTOR;

    // ---------------------------------------------------------------------
    // Private Fields
    // ---------------------------------------------------------------------

    private XsdSelector selector;
    /**
     * Every constructor sets this to Collections.EMPTY_LIST; addField replaces it with an
     * ArrayList on first use, so other code must add through addField rather than directly.
     */
    private List fieldList;

    // ---------------------------------------------------------------------
    // Public Methods
    // ---------------------------------------------------------------------

    /**
     * @see com.jalmedex.xml.schema.som.Capabilities.FieldListCapable#createField(String)
     */
    public XsdField createField(String xpath) throws SchemaValidityException {
        // The new field gets this declaration as its parent, and Integer.MAX_VALUE makes addField
        // append it at the end.
        XsdField field = new XsdField(getOwningSchema(), this, xpath);
        addField(field, Integer.MAX_VALUE);
        return field;
    }

    /**
     * @see com.jalmedex.xml.schema.som.Capabilities.FieldListCapable#addField(XsdField)
     */
    public void addField(XsdField field) throws SchemaValidityException {
        addField(field, Integer.MAX_VALUE);
    }

    /**
     * @see com.jalmedex.xml.schema.som.Capabilities.FieldListCapable#addField(XsdField,int)
     */
    public void addField(XsdField field, int location) throws SchemaValidityException {
        if (field == null) {
            return;
        }
        // Adding to the immutable shared empty list would throw UnsupportedOperationException, so
        // it is swapped for a fresh ArrayList first.
        if (this.fieldList == Collections.EMPTY_LIST) {
            this.fieldList = new ArrayList();
        }
        // Any position outside 0..size-1 appends: with two fields, location 5 or -1 both put the
        // new field at index 2.
        if (location >= 0 && location < this.fieldList.size()) {
            this.fieldList.add(location, field);
        } else {
            this.fieldList.add(field);
        }
    }

    /**
     * @see com.jalmedex.xml.schema.som.Capabilities.FieldListCapable#getFieldList()
     */
    public List getFieldList() {
        return SchemaUtils.getReadOnlyList(this.fieldList);
    }

    /**
     * @see com.jalmedex.xml.schema.som.Capabilities.FieldListCapable#removeField(XsdField)
     */
    public void removeField(XsdField field) throws SchemaValidityException {
        // Removes by identity, scanning from the end, and clears the removed field's parent; a
        // null field or one not in the list leaves everything unchanged.
        SchemaUtils.removeComponent(field, this.fieldList);
    }

    /**
     * @see com.jalmedex.xml.schema.som.Capabilities.SelectorCapable#createSelector(String)
     */
    public XsdSelector createSelector(String xpath) throws SchemaValidityException {
        // A second createSelector call throws, whereas setSelector below replaces the selector
        // without this check.
        if (this.selector != null) {
            throw new SchemaValidityException(new ResourceKey("xml.schema.som.unique.dupselector"), new Object[] { SchemaUtils.getTargetNS(this), getTagName() }, new BasicLocation(
                    getLocation()));
        }
        this.selector = new XsdSelector(getOwningSchema(), this, xpath);
        return this.selector;
    }

    /**
     * @see com.jalmedex.xml.schema.som.Capabilities.SelectorCapable#getSelector()
     */
    public XsdSelector getSelector() {
        return this.selector;
    }

    /**
     * @see com.jalmedex.xml.schema.som.Capabilities.SelectorCapable#setSelector(XsdSelector)
     */
    public void setSelector(XsdSelector selector) throws SchemaValidityException {
        this.selector = selector;
    }

    /**
     * @see com.jalmedex.xml.schema.som.Capabilities.SelectorCapable#removeSelector()
     */
    public void removeSelector() throws SchemaValidityException {
        // removeComponent clears the old selector's parent and always returns null, which resets
        // the field.
        this.selector = (XsdSelector) SchemaUtils.removeComponent(this, this.selector);
    }

    /**
     * @see com.jalmedex.xml.schema.som.Capabilities.SelectorCapable#hasSelector()
     */
    public boolean hasSelector() {
        return (this.selector != null);
    }

    /**
     * Indicates whether a declaration accepts children.
     * @param hasDefaults - whether child order is applied
     * @return See SchemaRules.
     */
    public long getContentAllowMask(boolean hasDefaults) {
        // CONTENT_SELECTOR is added only when there is no annotation and either defaults are off
        // or no selector or field exists yet; e.g. with defaults on and one field, it is left out.
        long result = 33554432L;
        boolean hasChildren = (hasSelector() || getFieldList().size() > 0);
        if (!hasAnnotation() && (!hasDefaults || !hasChildren)) {
            result |=  CONTENT_SELECTOR;
        }
        // Because readOnly is true, bit 24 is set only while no selector exists.
        result = SchemaUtils.setMaskBit(result, true, hasSelector(), 24);
        return result;
    }

    /**
     * @see com.jalmedex.xml.schema.som.SchemaDeclBase#validate()
     */
    public void validate() throws SchemaValidityException {
        // Once validated, repeat calls return at once without re-checking.
        if (isValidated()) {
            return;
        }
        super.validate();

        // The selector check comes before the name check, so a declaration missing both reports
        // the selector error.
        if (!hasSelector()) {
            throw new SchemaValidityException(new ResourceKey("xml.schema.som.unique.validate.selector"), new Object[] { SchemaUtils.getTargetNS(this), getTagName() }, new BasicLocation(getLocation()));
        }
        if (!hasName()) {
            throw new SchemaValidityException(new ResourceKey("xml.schema.som.unique.validate.name"), new Object[] { SchemaUtils.getTargetNS(this), getTagName() }, new BasicLocation(getLocation()));
        }
        this.selector.validate();
        // validateList walks the fields from last to first; an empty field list passes.
        SchemaUtils.validateList(this.fieldList);
    }

    /**
     * Each constructor casts its parent capability to SchemaDeclBase, starts with the empty field
     * list, and calls setName, which throws for a null or empty name.
     */
    protected UniqueConstraintBase(Schema owningSchema, Capabilities.KeyListCapable key, String name) throws SchemaValidityException {
        super(owningSchema, (SchemaDeclBase) key);
        this.fieldList = Collections.EMPTY_LIST;
        setName(name);
    }

    protected UniqueConstraintBase(Schema owningSchema, Capabilities.UniqueListCapable ul, String name) throws SchemaValidityException {
        super(owningSchema, (SchemaDeclBase) ul);
        this.fieldList = Collections.EMPTY_LIST;
        setName(name);
    }

    protected UniqueConstraintBase(Schema owningSchema, Capabilities.KeyRefListCapable kr, String name) throws SchemaValidityException {
        super(owningSchema, (SchemaDeclBase) kr);
        this.fieldList = Collections.EMPTY_LIST;
        setName(name);
    }

    /**
     * @see com.jalmedex.xml.schema.som.NamedSchemaDecl#setName(String)
     */
    public void setName(String name) throws SchemaValidityException {
        // An empty name is rejected like null, before the superclass setName runs.
        if (name == null || "".equals(name)) {
            throw new SchemaValidityException(new ResourceKey("xml.schema.som.unique.ucname"), new Object[] { SchemaUtils.getTargetNS(this), getTagName() },
                    new BasicLocation(getLocation()));
        }
        super.setName(name);
    }
}
