/*
 * Models a unique identity constraint in the schema object model, leaving construction and most
 * validation to UniqueConstraintBase. getPeerList supplies the parent's unique list, or null when
 * the parent cannot provide one. validate runs the base checks once per change cycle, guarded by
 * the validated flag, and accept dispatches to the visitor's unique callback.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

/**
 * Represents &lt;unique> element in schema.
 * 
 */
public class
XsdUnique extends UniqueConstraintBase
{
//-----------------------------------------------------------------------------
// Bit mask constants for content allow method
//-----------------------------------------------------------------------------

    /** Content allow mask for &lt;unique> */
    public static final long CONTENT_UNIQUE = 50331656L;

//-----------------------------------------------------------------------------
// Constructors
//-----------------------------------------------------------------------------

    protected
    XsdUnique(Schema owningSchema, Capabilities.UniqueListCapable parent, String name)
        throws SchemaValidityException
    {
        super(owningSchema, parent, name);
    }

//-----------------------------------------------------------------------------
// XsdSchemaComponent API
//-----------------------------------------------------------------------------

    public int
    getTypeIndex()
    {
        return SchemaConstants.INDEX_UNIQUE;
    }

//-----------------------------------------------------------------------------
// Implementation methods
//-----------------------------------------------------------------------------

    protected List
    getPeerList()
    {
        List result = null;
        Object parent = getParent();
        // Result stays null when the parent does not implement UniqueListCapable, including a null
        // parent, since instanceof is false for null.
        if ( parent instanceof Capabilities.UniqueListCapable )
        {
            result = ((Capabilities.UniqueListCapable) parent).getUniqueList();
        }
        return result;
    }

    public void
    validate()
        throws SchemaValidityException
    {
        if ( isValidated() == false )
        {
            // The flag is set only after super.validate() returns without throwing, so a failed
            // validation is attempted again on the next call.
            super.validate();
            setValidated(true);
        }
    }
    
    public void accept(XsdVisitor visitor) throws SchemaValidityException {
    	visitor.visitXsdUnique(this);
    }
}
