/*
 * Lets a schema component pass itself to the matching visit method.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

public interface XsdVisitable {
    void accept(XsdVisitor visitor) throws SchemaValidityException;
}
