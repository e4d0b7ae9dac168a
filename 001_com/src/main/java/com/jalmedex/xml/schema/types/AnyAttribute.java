/*
 * The attribute-wildcard counterpart of Any, which keeps name, value and type in Wildcard without
 * deriving anything from the value. Equality first requires the other object to be an
 * AnyAttribute.
 */
package com.jalmedex.xml.schema.types;

import javax.xml.namespace.QName;

public class AnyAttribute extends Wildcard
{
//-----------------------------------------------------------------------------
// Constructor
//-----------------------------------------------------------------------------

    public AnyAttribute()
    {
    }

    public AnyAttribute(QName name, Object value)
    {
        // The two-argument form leaves the type null.
        this(name, value, null);
    }
    
    public AnyAttribute(QName name, Object value, QName type)
    {
        super(name, value, type);
    }

//-----------------------------------------------------------------------------
// Object API
//-----------------------------------------------------------------------------

    public boolean
    equals(Object object)
    {
        if ( object == null )
        {
            return false;
        }
        else if ( object instanceof AnyAttribute == false )
        {
            return false;
        }
        else
        {
            // Only AnyAttribute instances reach the Wildcard comparison, so an Any with equal
            // fields never matches.
            return super.equals(object);    
        }
    }
}
