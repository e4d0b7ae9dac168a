/*
 * A qualified name value that can carry extension attributes and be validated.
 */
package com.jalmedex.ws.addressing;

import com.jalmedex.utils.api.Validatable;

import javax.xml.namespace.QName;

public interface AttributedQName
        extends AttributeExtensible, AddressingType, Validatable
{
    QName getQName();

    void setQName(QName name);
}
