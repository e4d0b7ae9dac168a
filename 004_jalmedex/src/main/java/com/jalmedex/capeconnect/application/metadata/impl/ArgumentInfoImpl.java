/*
 * Holds the metadata for one WSDL message part: its XML name, element and type names, parameter
 * mode, bound Java and holder classes, input and output positions and optional attachment info. A
 * caller sets the mode first and then calls bindJavaType to resolve classes from the type and
 * holder maps. After that, getSignatureType picks the holder class for non-IN parts and the plain
 * class for IN parts. At invocation, getInvokeValue turns an incoming value into the object passed
 * to the method, and getHeldValue reads a result back out of a holder through its public value
 * field.
 */
package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.AttachmentInfo;
import com.jalmedex.capeconnect.application.metadata.JavaHoldersMap;
import com.jalmedex.capeconnect.application.metadata.XmlJavaTypeMap;
import com.jalmedex.utils.TypeUtils;

import java.lang.reflect.Field;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

/**
 * Implementation of ArgumentInfo.
 *
 * @see com.jalmedex.capeconnect.application.metadata.ArgumentInfo
 */

public class ArgumentInfoImpl implements ArgumentInfo {
    /**
     * The name of the wsdl:part or xsd:element
     */
    private QName xmlName;

    /**
     * The name of the element associated with the complexType
     * (if xmlName is the same as xmlType)
     */
    private QName elementName;

    /**
     * The name of the xsd:complexType
     */
    private QName xmlType;

    /**
     * Part name as given at construction; it is only read back by getPartName and toString.
     */
    private String partName;

    /**
     * Any mode other than IN makes bindJavaType look up a holder class and makes getInvokeValue
     * wrap values in holders.
     */
    private ParameterMode parameterMode;

    /**
     * Null until bindJavaType or setJavaType runs.
     */
    private Class javaType;

    /**
     * Stays null for IN parts unless set directly, since bindJavaType only resolves it for other
     * modes.
     */
    private Class holderType;

    /**
     * The index of this argument or -1 if not an input param.
     */
    private int inputIndex;
    /**
     * The index of this argument or -1 if not an output param.
     */
    private int outputIndex;

    /**
     * Null, or an info with no content types, means the part is not an attachment.
     */
    private AttachmentInfo attachmentInfo;

    /**
     * Constructor
     */
    public ArgumentInfoImpl(QName anXmlName, QName anXmlType, String aPartName) {
       // Delegates with a null element name.
       this(anXmlName, null, anXmlType, aPartName);
    }
    
    /**
     * Constructor
     * 
     * @param anXmlName the name of the wsdl:part or xsd:element
     * @param anElementName the name of the xsd:element
     * @param anXmlType the QName of the xsd:complexType
     * @param aPartName
     */
    public ArgumentInfoImpl(QName anXmlName,QName anElementName, QName anXmlType, String aPartName) {
        this.xmlName = anXmlName;
        this.elementName = anElementName;
        this.xmlType = anXmlType;
        this.partName = aPartName;

        // This is the default, so setParameterMode must be called before bindJavaType for an OUT
        // or INOUT part, or no holder type is resolved.
        parameterMode = ParameterMode.IN;

        // -1 marks the part as not placed in the input or output message until setInputIndex or
        // setOutputIndex runs.
        inputIndex = -1;
        outputIndex = -1;
    }


    public javax.xml.namespace.QName getXmlName() {
        return xmlName;
    }

    public javax.xml.namespace.QName getElementName() {
        return elementName;
    }
    
    public javax.xml.namespace.QName getXmlType() {
        return xmlType;
    }

    public javax.xml.rpc.ParameterMode getParameterMode() {
        return parameterMode;
    }

    public void setParameterMode(javax.xml.rpc.ParameterMode aParameterMode) {
        this.parameterMode = aParameterMode;
    }

    public String getPartName() {
        return this.partName;
    }

    public void bindJavaType(XmlJavaTypeMap aXmlJavaTypeMap, JavaHoldersMap aJavaHoldersMap) {
        // The Java class is looked up by xmlType, not by xmlName.
        setJavaType(aXmlJavaTypeMap.getJavaType(this.xmlType));

        // The holder lookup receives the Java class resolved on the line above, so these two steps
        // must keep this order.
        if (getParameterMode() != ParameterMode.IN) {
            setHolderType(aJavaHoldersMap.getHolderTypeFor(this.javaType, this.xmlType));
        }
    }

    public void setJavaType(Class aJavaType) {
        this.javaType = aJavaType;
    }

    public void setHolderType(Class aHolderType) {
        this.holderType = aHolderType;
    }

    public Class getJavaType() {
        return this.javaType;
    }

    public Class getHolderType() {
        return this.holderType;
    }
    
    /**
     * Method isAttachment.
     *
     * @return boolean
     * @see com.jalmedex.capeconnect.application.metadata.ArgumentInfo#isAttachment()
     */
    public boolean isAttachment() {
        // An attachment info with zero content types counts as not an attachment.
        return  (this.attachmentInfo != null &&
                 this.attachmentInfo.getContentTypesCount() > 0);
    }

    /**
     * Method setAttachmentInfo.
     *
     * @param anAttachmentInfo AttachmentInfo
     * @see com.jalmedex.capeconnect.application.metadata.ArgumentInfo#setAttachmentInfo(AttachmentInfo)
     */
    public void setAttachmentInfo(AttachmentInfo anAttachmentInfo) {
        this.attachmentInfo = anAttachmentInfo;
    }
    
    /**
     * Method getAttachmentInfo.
     *
     * @return AttachmentInfo
     * @see com.jalmedex.capeconnect.application.metadata.ArgumentInfo#getAttachmentInfo()
     */
    public AttachmentInfo getAttachmentInfo() {
        return this.attachmentInfo;
    }
    
    public Class getSignatureType() {
        // Example: an INOUT part reports its holder class here, so a signature built from it names
        // the holder class instead of the plain Java type.
        return getParameterMode() != ParameterMode.IN ? 
            getHolderType():
            getJavaType();
    }

    public Object getInvokeValue(Object aParameter, Class aClass)
        throws Exception {
        // For IN the value is converted straight to aClass. For OUT an empty holder of aClass is
        // made and aParameter is ignored. Any other mode, such as INOUT, gets a holder filled with
        // the converted value.
        if (getParameterMode() == ParameterMode.IN) {
            return TypeUtils.convertValue(aParameter, aClass);
        }
        else if (getParameterMode() == ParameterMode.OUT) {
            return newHolder(null, aClass);
        }
        return newHolder(aParameter, aClass);
    }


    public Object getHeldValue(Object aParameter) throws Exception {
        // Only holder-based parts have a held value; aParameter must be a holder instance whose
        // class exposes a public field named value.
        if (getParameterMode() == ParameterMode.IN)
            throw new IllegalStateException(
                "an IN argument can't have an OUT value :" 
                + getXmlName());
        return getHolderValueField(aParameter.getClass()).get(aParameter);
    }


    public void setInputIndex(int aInputIndex) {
        this.inputIndex = aInputIndex;
    }
    public void setOutputIndex(int aOutputIndex) {
        this.outputIndex = aOutputIndex;
    }
    public int getIndexAsInputPart() {
        return this.inputIndex;
    }
    public int getIndexAsOutputPart() {
        return this.outputIndex;
    }

    /**
     * Create a new holder
     */
    protected Object newHolder(
        Object aParameter,
        Class aClass)
        throws Exception {
        Object result;
        // Needs an accessible no-argument constructor on aClass; reflection failures propagate as
        // the declared Exception.
        result = aClass.newInstance();
        // A null parameter leaves the holder's value field at its default, which is how OUT
        // holders are created.
        if (aParameter != null) {
            Field field = getHolderValueField(aClass);
            // The value is converted to the declared type of the value field, not to aClass.
            field.set(
                result,
                TypeUtils.convertValue(aParameter, field.getType()));
        }
        return result;
    }

    protected Field getHolderValueField(Class aClass)
        throws Exception {
        // getField finds only public fields, inherited ones included; a holder class without a
        // public value field throws NoSuchFieldException.
        return aClass.getField("value");
    }

    public String toString(){
        // elementName, the indices and the attachment info are left out of this text.
        return "ArgumentInfo[ xmlName=" + xmlName + " xmlType=" + xmlType + " partName=" + partName +
                " parameterMode=" + parameterMode + " javaType=" + javaType + " holderType=" + holderType + " ]";
    }
}
