/*
 * Represents an appinfo child of an annotation, made through XsdAnnotation.createAppInfo, with
 * type index 29.
 */
package com.jalmedex.xml.schema.som;

public class XsdAppInfo extends AnnotationContent {
    protected XsdAppInfo(Schema schema, XsdAnnotation parent) {
        super(schema,parent);
    }

    public int getTypeIndex() {
        return 29;
    }

    public String toString() {
        return new StringBuffer().append("XsdAppInfo[super=").append(super.toString()).append("]").toString();
    }
}
