/*
 * Appinfo child of an annotation; content handling comes from AnnotationContent. This class
 * supplies only its type index, visitor dispatch, no-op rename hooks and a debug string.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import javax.xml.namespace.QName;

public class XsdAppInfo extends AnnotationContent {

    /**
     * The parent is an XsdAnnotation; XsdAnnotation.createAppInfo passes itself here.
     */
    protected XsdAppInfo(Schema owningSchema, XsdAnnotation parent) {
        super(owningSchema, parent);
    }


    public int getTypeIndex() {
        return SchemaConstants.INDEX_APPINFO;
    }


    void nameChanged(int altTypeIndex, QName from, QName to) throws SchemaValidityException {
        // XsdAppInfo doesn't have a name
    }


    void targetNamespaceChanged(String from, String to) {
        // XsdAppInfo doesn't have a target namespace.
    }


    public void accept(XsdVisitor visitor) throws SchemaValidityException {
        visitor.visitXsdAppInfo(this);
    }

    public String toString() {
        return new StringBuffer()
            .append("XsdAppInfo[")
            .append("super=").append(super.toString())
            .append("]")
            .toString();
    }
}
