/*
 * Models an annotation node with two kinds of child, appinfo and documentation, each made by a
 * factory method that binds the new child to this annotation and to the owning schema. Both child
 * lists start as the shared empty list and are replaced by an ArrayList on the first create, so an
 * annotation with no children allocates nothing. Callers see the lists only through
 * SchemaUtils.getReadOnlyList. validate walks documentation first, then app info.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XsdAnnotation extends SchemaDeclBase {
    /**
     * Compared by identity in createAppInfo to detect the first child.
     */
    private List appInfoList = Collections.EMPTY_LIST;
    private List documentationList = Collections.EMPTY_LIST;
    // mask bits for content (appinfo and documentation)
    public static final long MASK_CONTENT = 805306368L;

    // In the default case, there are no attributes for the annotation, so we don't have longs to config here.
    
    protected XsdAnnotation(Schema schema, Capabilities.AnnotationListCapable parent) {
        // The parent must also be a SchemaDeclBase, or this cast throws ClassCastException.
        super(schema,(SchemaDeclBase)parent);
    }

    // AppInfo handling section
    public XsdAppInfo createAppInfo() {
        // The swap has to come before add, because Collections.EMPTY_LIST is immutable and add on
        // it throws UnsupportedOperationException.
        if( appInfoList == Collections.EMPTY_LIST ) appInfoList = new ArrayList();
        XsdAppInfo result = new XsdAppInfo(getOwningSchema(),this);
        appInfoList.add(result);
        return result;
    }

    public List getAppInfoList() {
        return SchemaUtils.getReadOnlyList(appInfoList);
    }

    public void removeAppInfo(XsdAppInfo appInfo) throws SchemaValidityException {
        // Removal and its failure rules are left to SchemaUtils.removeComponent.
        SchemaUtils.removeComponent(appInfo,appInfoList);
    }

    // Documentation facet section
    public XsdDocumentation createDocumentation() {
        if( documentationList == Collections.EMPTY_LIST ) documentationList = new ArrayList();
        XsdDocumentation documentation = new XsdDocumentation(getOwningSchema(),this);
        documentationList.add(documentation);
        return documentation;
    }

    public void removeDocumentation(XsdDocumentation documentation) throws SchemaValidityException {
        SchemaUtils.removeComponent(documentation,documentationList);
    }

    public List getDocumentationList() {
        return SchemaUtils.getReadOnlyList(documentationList);
    }
    
    protected List getPeerList() {
        SchemaDeclBase parent = getParent();
        // The annotation's peers are the parent's annotation list; a parent without that
        // capability yields null.
        return parent instanceof Capabilities.AnnotationListCapable ? ((Capabilities.AnnotationListCapable)parent).getAnnotationList() : null;
    }
    
    public long getAttributesAllowMask(SchemaDeclBase parent, boolean encoding) {
        long result = super.getAttributesAllowMask(encoding);

        return result;
    }

    public long getContentAllowMask(boolean encoding) {
        // The same fixed mask is returned whatever the encoding flag.
        long result = MASK_CONTENT;

        return result;
    }

    public void validate() throws SchemaValidityException {
        if( !isValidated() ) {
            SchemaUtils.validateList(getDocumentationList());
            SchemaUtils.validateList(getAppInfoList());
        }
    }

    public int getTypeIndex() {
        return 3;
    }

    public String toString() {
        return new StringBuffer().append("Annotation[super=").append(super.toString()).append(", appInfoList=").append(appInfoList).append(", documentationList=").append(documentationList).append("]").toString();
    }
}
