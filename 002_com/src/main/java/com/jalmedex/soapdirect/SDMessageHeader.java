/*
 * Holds one header as a single StringNameValue and reads and writes its name and value through it;
 * SDMessageAttachment.addHeader passes that same object, from getNameValue, to its message part.
 */
package com.jalmedex.soapdirect;

import com.jalmedex.utils.Name;
import com.jalmedex.utils.StringNameValue;

import java.io.Serializable;

/**
 * A name value pair which maps to HTTP header name-value pairs.
 *
 */

public class SDMessageHeader implements Serializable
{
    private StringNameValue nameValue;


    public SDMessageHeader()
    {
        // Leaves both the name and the value null until the package-private setters fill them.
        this(null, null);
    }


    public SDMessageHeader(String name, String value)
    {
        nameValue = new StringNameValue(name, value);
    }


    SDMessageHeader(StringNameValue nameValue)
    {
        this.nameValue = nameValue;
    }


    public String getName()
    {
        return ((Name)nameValue).getName();
    }


    void setName(String name)
    {
        ((Name)nameValue).setName(name);
    }


    public String getValue()
    {
        return nameValue.getValue();
    }


    void setValue(String value)
    {
        nameValue.setValue(value);
    }


    /**
     * Returns the pair this header holds, not a new one.
     */
    StringNameValue getNameValue()
    {
        return nameValue;
    }

}
