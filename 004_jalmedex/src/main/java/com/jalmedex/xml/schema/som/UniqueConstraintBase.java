/*
 * Shared base for identity-constraint components: it holds at most one selector and an ordered
 * list of fields, both created through this object so that they get it as their parent. Every
 * constructor requires a non-empty name. validate checks that a selector and a name exist before
 * it validates the selector and then the fields. getContentAllowMask derives which child kinds may
 * still be added from the current annotation, selector and field state.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is the base class for the <b>key</b>, <b>unique</b> and <b>keyref</b> elements.
 *
 */
public abstract class UniqueConstraintBase extends NamedSchemaDecl
                                          implements Capabilities.FieldListCapable,
                                                     Capabilities.SelectorCapable {

	/**
	 * Starts as the shared EMPTY_LIST and is replaced by a private ArrayList on the first
	 * createField. The identity test in createField depends on this.
	 */
	private List fieldList = Collections.EMPTY_LIST;

	/**
	 * At most one selector exists at a time. It is null until createSelector is called.
	 */
	private XsdSelector selector;

	public static final long CONTENT_SELECTOR = 8L;
	
	public static final long CONTENT_FIELD = 8L;
	
	protected UniqueConstraintBase(Schema schema, Capabilities.KeyListCapable parent, String name) throws SchemaValidityException {
		super(schema, (SchemaDeclBase)parent);
		setName(name);
	}
	
	/**
	 * Constructors call this during construction, so the name check applies to every instance.
	 */
	public void setName(String name) throws SchemaValidityException {
		if ((name == null) || "".equals(name)) {
			throw new SchemaValidityException(resources.msg("xml.schema.som.ucname", SchemaUtils.getTagFromIndex(getTypeIndex())));
		}
		super.setName(name);
	}
	
	protected UniqueConstraintBase(Schema schema, Capabilities.UniqueListCapable parent, String name) throws SchemaValidityException {
		super(schema, (SchemaDeclBase)parent);
		// Checked here with a constraint-specific message before setName, so setName's own check
		// never fires from this path.
		if ((name == null) || "".equals(name)) {
			throw new SchemaValidityException(resources.msg("xml.schema.som.unique.name"));
		}
		setName(name);
	}

	protected UniqueConstraintBase(Schema schema, Capabilities.KeyRefListCapable parent, String name) throws SchemaValidityException {
		super(schema, (SchemaDeclBase)parent);
		if ((name == null) || "".equals(name)) {
			throw new SchemaValidityException(resources.msg("xml.schema.som.keyref.name"));
		}
		setName(name);
	}
	
    public XsdField createField(String xpathField) throws SchemaValidityException {
    	// Allocates lazily, so a constraint that has no fields keeps sharing the empty list.
    	if (fieldList == Collections.EMPTY_LIST) {
    		fieldList = new ArrayList();
    	}
    	XsdField field = new XsdField(getOwningSchema(), this, xpathField);
    	fieldList.add(field);
    	return field;
    }
    
    public List getFieldList() {
    	// Callers get an unmodifiable view and must add or remove fields through createField and
    	// removeField.
    	return SchemaUtils.getReadOnlyList(fieldList);
	}

    public void removeField(XsdField field) throws SchemaValidityException {
    	// Throws if the field has no parent or is not in this list. On success the field's parent
    	// is cleared.
    	SchemaUtils.removeComponent(field, fieldList);
    }
    
    public XsdSelector createSelector(String xpathSelector) throws SchemaValidityException {
    	// A second selector is rejected. Call removeSelector first to replace one.
    	if (selector != null) {
    		throw new SchemaValidityException(resources.msg("xml.schema.som.dup.selector"));
    	}
    	selector = new XsdSelector(getOwningSchema(), this, xpathSelector);
    	return selector;
    }
    
    public XsdSelector getSelector() {
    	return selector;
    }

    public void removeSelector() throws SchemaValidityException {
    	// The helper checks that the selector belongs to this object, clears its parent, and
    	// returns null, which empties the field. With no selector it simply stores null.
    	selector = (XsdSelector)SchemaUtils.removeComponent(this, selector);
    }

    public boolean hasSelector() {
    	return (selector != null);
    }
    
    public long getContentAllowMask(boolean orderOn) {
        long allowMask = 33554432L;
        boolean hasContent = hasSelector() || (getFieldList().size() > 0);
        // The field bit is allowed only when there is no annotation, and either ordering is off or
        // no selector or field exists yet.
        if ((hasAnnotation() == false) && (!orderOn || !hasContent)) {
            allowMask |= CONTENT_FIELD;
        }
        // bit 24 stays clear once a selector exists
        allowMask = SchemaUtils.setMaskBit(allowMask, true, hasSelector(), 24);
        // For example, with orderOn true and an empty constraint, the result is 33554432 | 8 | (1
        // << 24). Once a selector exists, bit 24 is absent.
        return (allowMask);
    }
	
	public void validate() throws SchemaValidityException {
		// Checks only on the first call. The selector is validated before the fields, and the
		// fields are validated last to first.
		if (!isValidated()) {
			super.validate();
			if (!hasSelector()) {
				throw new SchemaValidityException(resources.msg("xml.schema.som.uc.validate.1", SchemaUtils.getTagFromIndex(getTypeIndex())));
			}
			if (!hasName()) {
				throw new SchemaValidityException(resources.msg("xml.schema.som.uc.validate.2", SchemaUtils.getTagFromIndex(getTypeIndex())));
			}
			selector.validate();
			SchemaUtils.validateList(fieldList);
		}
	}
}
