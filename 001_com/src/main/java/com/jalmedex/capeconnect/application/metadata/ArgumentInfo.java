/*
 * Declares the metadata for one operation argument: its XML name, element and schema type
 * declarations, Java and holder classes, parameter mode, attachment details, input and output part
 * indexes, and header flag. It extends MethodArg with setters and binding steps.
 */
package com.jalmedex.capeconnect.application.metadata;

import com.jalmedex.utils.PropertySupport;
import com.jalmedex.xml.schema.som.XsdElement;
import com.jalmedex.xml.schema.som.XsdSchemaType;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

public interface ArgumentInfo extends MethodArg, PropertySupport {

    void bind();
   
    boolean isBound();

    QName getXmlName();
    void setXmlName(QName aName);
    
    QName getElementName();
    void setElementName(QName anElementName);

    XsdElement getElementDecl();
    void setElementDecl(XsdElement anElementDecl);
    
    QName getXmlType();
    void setXmlType(QName aType);

    XsdSchemaType getXmlTypeDecl();
    void setXmlTypeDecl(XsdSchemaType aTypeDecl);
    
    void setParameterMode(ParameterMode aParameterMode);
   
    /**
     * Takes an XML-to-Java type map and a holders map. JavaHoldersMap.NULL_IMPL returns null for
     * every lookup, so it can be passed when no holder classes are known.
     */
    void bindJavaType(XmlJavaTypeMap aTypeMap, JavaHoldersMap aHoldersMap);
    
    void setJavaType(Class aJavaType);

    void setHolderType(Class aHolderType);

    Class getJavaType();

    Class getHolderType();

    boolean isAttachment();
    
    void setAttachmentInfo(AttachmentInfo anInfo);

    AttachmentInfo getAttachmentInfo();

    void setInputIndex(int anInputIndex);

    void setOutputIndex(int anOutputIndex);
    
    void setIsHeader(boolean anIsHeader);
    
    boolean isHeader();
}
