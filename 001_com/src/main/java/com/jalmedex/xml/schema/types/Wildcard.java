package com.jalmedex.xml.schema.types;

import java.io.Serializable;

import javax.xml.namespace.QName;

/**
 * Value of a schema wildcard (xsd:any or xsd:anyAttribute): a name, a value and an optional
 * schema type.
 */
public abstract class Wildcard implements Serializable
{
    private QName name;
    private Object value;
    private QName type;

    public Wildcard()
    {
    }

    public Wildcard(QName name, Object value, QName type)
    {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public QName getName()
    {
        return name;
    }

    public void setName(QName name)
    {
        this.name = name;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public QName getType()
    {
        return type;
    }

    public void setType(QName type)
    {
        this.type = type;
    }

    /**
     * Equal when name, value and type are equal, as the getters report them.
     */
    public boolean equals(Object object)
    {
        if (!(object instanceof Wildcard))
        {
            return false;
        }
        Wildcard other = (Wildcard) object;
        return same(getName(), other.getName()) &&
               same(getValue(), other.getValue()) &&
               same(getType(), other.getType());
    }

    public int hashCode()
    {
        QName n = getName();
        return (n == null) ? 0 : n.hashCode();
    }

    private static boolean same(Object a, Object b)
    {
        return (a == null) ? (b == null) : a.equals(b);
    }
}
