/*
 * Represents an annotation component that owns the appinfo and documentation children created
 * through its factory methods. Both lists start as the shared empty list and are swapped for a
 * private ArrayList on the first create call. Getters return read-only views, and removals go
 * through SchemaUtils.removeComponent. validate walks the documentation list, then the appinfo
 * list.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

public class XsdAnnotation extends SchemaDeclBase {

    public static final long MASK_CONTENT = (1 << 28) | (1 << 29);

    /**
     * Identity with Collections.EMPTY_LIST marks a list that has never been written; the shared
     * empty list cannot take add calls, which is why the create methods replace it first.
     */
    private List appInfoList = Collections.EMPTY_LIST;

    private List documentationList = Collections.EMPTY_LIST;


    protected XsdAnnotation(Schema owningSchema, Capabilities.AnnotationListCapable parent) {
        // The cast requires every AnnotationListCapable parent to also be a SchemaDeclBase;
        // otherwise a ClassCastException is thrown here.
        super(owningSchema, (SchemaDeclBase)parent);
    }


    public XsdAppInfo createAppInfo() {
        if (appInfoList == Collections.EMPTY_LIST) {
            appInfoList = new ArrayList();
        }
        XsdAppInfo result = new XsdAppInfo(getOwningSchema(), this);
        appInfoList.add(result);
        return result;
    }


    public List getAppInfoList() {
        return SchemaUtils.getReadOnlyList(appInfoList);
    }


    public void removeAppInfo(XsdAppInfo appInfo) throws SchemaValidityException {
        SchemaUtils.removeComponent(appInfo, appInfoList);
    }


    public XsdDocumentation createDocumentation() {
        if (documentationList == Collections.EMPTY_LIST) {
            documentationList = new ArrayList();
        }
        XsdDocumentation documentation = new XsdDocumentation(getOwningSchema(), this);
        documentationList.add(documentation);
        return documentation;
    }


    public void removeDocumentation(XsdDocumentation documentation) throws SchemaValidityException {
        SchemaUtils.removeComponent(documentation, documentationList);
    }


    public List getDocumentationList() {
        return SchemaUtils.getReadOnlyList(documentationList);
    }


    /**
     * Siblings are the parent's annotation list; a parent that cannot hold annotations yields
     * null.
     */
    protected List getPeerList() {
        List result = null;
        SchemaDeclBase parent = getParent();
        if (parent instanceof Capabilities.AnnotationListCapable) {
            result = ((Capabilities.AnnotationListCapable)parent).getAnnotationList();
        }
        return result;
    }


    /**
     * The child argument is ignored; the result is the superclass mask for includeGlobal.
     */
    public long getAttributesAllowMask(SchemaDeclBase child, boolean includeGlobal) {
        return super.getAttributesAllowMask(includeGlobal);
    }


    public long getContentAllowMask(boolean includeGlobal) {
        // Always bits 28 and 29, whatever children exist.
        return MASK_CONTENT;
    }


    public void validate() throws SchemaValidityException {
        if (!isValidated()) {
            SchemaUtils.validateList(getDocumentationList());
            SchemaUtils.validateList(getAppInfoList());
        }
    }


    public int getTypeIndex() {
        return SchemaConstants.INDEX_ANNOTATION;
    }


    /**
     * An annotation has no name or type reference, so renames and target-namespace changes require
     * no update.
     */
    void nameChanged(int altTypeIndex, QName from, QName to) throws SchemaValidityException {
    }


    void targetNamespaceChanged(String from, String to) {
    }


    public void accept(XsdVisitor visitor) throws SchemaValidityException {
        visitor.visitXsdAnnotation(this);
    }


    //////////////////////////////////////////////////
    //
    // Object
    //
    //////////////////////////////////////////////////


    public String toString() {
        return new StringBuffer()
            .append("Annotation[")
            .append("super=").append(super.toString()).append(", ")
            .append("appInfoList=").append(appInfoList).append(", ")
            .append("documentationList=").append(documentationList)
            .append("]")
            .toString();
    }
}
