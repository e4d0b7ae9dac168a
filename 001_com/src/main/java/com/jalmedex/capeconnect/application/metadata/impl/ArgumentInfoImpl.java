package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.AttachmentInfo;
import com.jalmedex.capeconnect.application.metadata.JavaHoldersMap;
import com.jalmedex.capeconnect.application.metadata.XmlJavaTypeMap;
import com.jalmedex.utils.DefaultPropertySupport;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.schema.som.XsdElement;
import com.jalmedex.xml.schema.som.XsdSchemaType;

import java.lang.reflect.Field;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

/**
 * Describes one WSDL message part as a Java method argument. The mode starts as IN, and both
 * message indexes start at -1 until they are assigned.
 */
class ArgumentInfoImpl extends DefaultPropertySupport implements
        ArgumentInfo {

    private QName xmlName;

    private QName elementName;

    private QName xmlType;

    private String partName;

    private ParameterMode parameterMode;

    private Class javaType;

    private Class holderType;

    private boolean isHeader;

    private int inputIndex;

    private int outputIndex;

    private AttachmentInfo attachmentInfo;

    private boolean bound;

    /**
     * XsdElement declaration associated with this argument. Only available if
     * the WsdlDefinition is bound during parsing of the WSDL
     */
    private XsdElement elementDecl;

    /**
     * XsdSchemaType associated with this argument. Only available if the
     * WsdlDefinition is bound during parsing of the WSDL
     */
    private XsdSchemaType xmlTypeDecl;

    /**
     * Creates a new <code>ArgumentInfo</code>
     * 
     * @param anXmlName
     *            the qname of the xml part
     * @param anXmlType
     *            the qname of the xml type
     * @param aPartName
     *            the part name as defined in the WSDL
     */
    public ArgumentInfoImpl(QName anXmlName, QName anXmlType, String aPartName) {
        this(anXmlName, null, anXmlType, aPartName);
    }

    public ArgumentInfoImpl(QName anXmlName, QName anElementName,
            QName anXmlType, String aPartName) {
        this.xmlName = anXmlName;
        this.elementName = anElementName;
        this.xmlType = anXmlType;
        this.partName = aPartName;
        this.parameterMode = ParameterMode.IN;
        // -1 means the argument has no position in the input or output message until setInputIndex
        // or setOutputIndex assigns one.
        this.inputIndex = -1;
        this.outputIndex = -1;
    }

    public void bind() {
        bound = true;
    }

    public boolean isBound() {
        return bound;
    }

    /**
     * @return the xml name of this argument
     */
    public QName getXmlName() {
        return xmlName;
    }

    public void setXmlName(QName name) {
        this.xmlName = name;
    }

    public QName getElementName() {
        return elementName;
    }

    public void setElementName(QName name) {
        this.elementName = name;
    }

    public XsdElement getElementDecl() {
        return elementDecl;
    }

    public void setElementDecl(XsdElement elementDecl) {
        this.elementDecl = elementDecl;
    }

    public QName getXmlType() {
        return xmlType;
    }

    public void setXmlType(QName type) {
        this.xmlType = type;
    }

    public XsdSchemaType getXmlTypeDecl() {
        return xmlTypeDecl;
    }

    public void setXmlTypeDecl(XsdSchemaType xmlTypeDecl) {
        this.xmlTypeDecl = xmlTypeDecl;
    }

    public ParameterMode getParameterMode() {
        return parameterMode;
    }

    public void setParameterMode(ParameterMode aParameterMode) {
        this.parameterMode = aParameterMode;
    }

    public String getPartName() {
        return partName;
    }

    public void bindJavaType(XmlJavaTypeMap aXmlJavaTypeMap,
            JavaHoldersMap aJavaHoldersMap) {
        // initialize the mapped java types
        this.setJavaType(aXmlJavaTypeMap.getJavaType(xmlType));

        // initialize the holder type for arguments that are not IN, so that
        // the webservice implementation gets the correct holder type passed in
        // as argument to the method implementation.
        if (getParameterMode() != ParameterMode.IN) {
            // The holder is looked up from the javaType set just above, so these two steps must
            // stay in this order. For IN arguments holderType keeps its earlier value, which is
            // null unless setHolderType was called.
            this.setHolderType(aJavaHoldersMap.getHolderTypeFor(this.javaType,
                    this.xmlType));
        }
    }

    /**
     * sets the java counterpart of the arguments' javaType. This is a
     * convenience method.
     */
    public void setJavaType(Class aJavaType) {
        this.javaType = aJavaType;
    }

    /**
     * sets the holder type for the argument. This is a convenience method.
     * Note that the holder argument can be null in case of a
     * <code>ParameterMode.IN</code> argument!
     */
    public void setHolderType(Class aHolderType) {
        this.holderType = aHolderType;
    }

    public Class getJavaType() {
        return javaType;
    }

    public Class getHolderType() {
        return holderType;
    }

    public boolean isAttachment() {
        // An AttachmentInfo with zero content types does not make this argument an attachment.
        return attachmentInfo != null
                && attachmentInfo.getContentTypesCount() > 0;
    }

    public void setAttachmentInfo(AttachmentInfo anAttachmentInfo) {
        // Keeps the back-reference in step on both sides: the old AttachmentInfo is detached
        // before the new one is linked. Passing null only detaches.
        if (attachmentInfo != null) {
            attachmentInfo.setArgumentInfo(null);
        }
        attachmentInfo = anAttachmentInfo;
        if (attachmentInfo != null) {
            attachmentInfo.setArgumentInfo(this);
        }
    }

    public AttachmentInfo getAttachmentInfo() {
        return attachmentInfo;
    }

    public Class getSignatureType() {
        // For OUT and INOUT the method parameter is the holder class, which stays null until
        // bindJavaType or setHolderType has run.
        return (getParameterMode() != ParameterMode.IN) ? getHolderType()
                : getJavaType();
    }

    public Object getInvokeValue(Object aParameter, Class aClass)
            throws Exception {
        // for the IN argument just convert to the right primitive type (if
        // needed)
        if (getParameterMode() == ParameterMode.IN) {
            // aClass is the plain parameter type here. For OUT and INOUT it must be a holder class
            // with a public no-arg constructor.
            return TypeUtils.convertValue(aParameter, aClass);
        } else if (getParameterMode() == ParameterMode.OUT) {
            // we need the user to NOT pass in a value for the OUT argument,
            // but we still need a new value holder for the OUT argument.
            return newHolder(null, aClass);
        } else {
            // INOUT: the holder is seeded with the caller's value.
            return newHolder(aParameter, aClass);
        }
    }

    public Object getHeldValue(Object aParameter) throws Exception {
        if (getParameterMode() == ParameterMode.IN) {
            throw new java.lang.IllegalStateException(
                    "an IN argument can't have an OUT value :" + this.getXmlName());
        } else {
            // aParameter must be a non-null holder instance with a public "value" field. Otherwise
            // reflection or a NullPointerException fails the call.
            Field field = getHolderValueField(aParameter.getClass());
            return field.get(aParameter);
        }
    }

    /**
     * sets the argument index for input handling
     * 
     * @param aInputIndex
     */
    public void setInputIndex(int aInputIndex) {
        this.inputIndex = aInputIndex;
    }

    /**
     * sets the argument index for output handling.
     * 
     * @param aOutputIndex
     */
    public void setOutputIndex(int aOutputIndex) {
        this.outputIndex = aOutputIndex;

    }

    public int getIndexAsInputPart() {
        return inputIndex;
    }

    public int getIndexAsOutputPart() {
        return outputIndex;
    }

    /*
     * isHeader
     */
    public boolean isHeader() {
        return isHeader;
    }

    /*
     * setIsHeader
     */
    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    /**
     * creates a new Holder of the given class. If a initial non null value is
     * passed in, then this value is assigned to the 'value' field of the new
     * Holder.
     */
    protected Object newHolder(Object aParameter, Class aClass)
            throws Exception {
        // Class.newInstance needs an accessible no-arg constructor and rethrows whatever that
        // constructor throws.
        Object _result = aClass.newInstance();
        // With a null value, the holder's field keeps whatever value its constructor gave it.
        if (aParameter != null) {
            // get the value field, and convert the value to the type of that
            // field, which is not necessarily the mapped java type.
            Field field = getHolderValueField(aClass);
            field.set(_result,
                    TypeUtils.convertValue(aParameter, field.getType()));
        }
        return _result;
    }

    /**
     * @return the <code> Field</code> instance that represents the 'value'
     *         field for our <code>Holder</code> classes
     */
    protected Field getHolderValueField(Class aClass) throws Exception {
        // Class.getField only finds public fields, including inherited ones, and throws
        // NoSuchFieldException when there is none named "value".
        return aClass.getField("value");
    }

    public String toString() {
        return "ArgumentInfo[ xmlName=" + xmlName + " xmlType=" + xmlType
                + " partName=" + partName + " parameterMode=" + parameterMode
                + " javaType=" + javaType + " holderType=" + holderType
                + " isHeader=" + isHeader + " ]";
    }
}
