/*
 * Pairs a value with the QName of its current schema type.
 */
package com.jalmedex.xml.schema.types;

import javax.xml.namespace.QName;

public interface Union
{
    public void setValue( Object value, QName type );
    public Object getValue();
    public QName getType();
}
