package com.jalmedex.capeconnect.application.metadata;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

/**
 * Extends MethodArg with the XML side of an argument: names, wire type, mode, part name, bound
 * Java and holder types, attachment data and part indexes.
 */
public interface ArgumentInfo extends MethodArg 
{
  /**
   * The name of the Java method argument
   */ 
  public QName getXmlName();
  
  /**
   * The name of the element corresponding to the method argument
   */
  public QName getElementName();

  /**
   * The type of the argument on the wire (i.e. type as we marshalled)
   */
  public QName getXmlType();

  /**
   * Argument can, in and out or inout.
   */
  public ParameterMode getParameterMode();
  
  /**
   * Set the mode of this argument. Argument can be IN,OUT and INOUT.
   */ 
  public void setParameterMode(ParameterMode mode);

  /**
   * The name of the WSDL message part corresponding to the XML method argument 
   */
  public String getPartName();
      
  /**
   * Binds the Java types from the return arg and method arg info.
   */
  public void bindJavaType(XmlJavaTypeMap anXmlJavaMap, JavaHoldersMap holdersMap );

  /**
   * The associated Java type
   */
  public void setJavaType(Class javaType);

  /**
   * The associated holder type
   */
  public void setHolderType(Class holderType);
      
  /**
   * The matching java type
   */
  public Class getJavaType();

  /**
   * if OUT or INOUT, then HOLDER
   */
  public Class getHolderType();

  /**
   * An attachment?
   */
  public boolean isAttachment();
    
  /** 
   * Set the attachment info to be associated with this argument
   */ 
  public void setAttachmentInfo(AttachmentInfo info);
  
  /**
   * Attachment fields only. May be null
   */ 
  public AttachmentInfo getAttachmentInfo();

  /**
   * Redeclared from MethodArg with the same contract.
   */
  public Class getSignatureType();

  /**
   * For OUT arguments MethodArg puts a holder here in place of the value.
   */
  public Object getInvokeValue(Object thisObject, Class anInvokeClass) throws Exception;

  /**
   * Unwraps a holder after the call; for other modes the value comes back unchanged.
   */
  public Object getHeldValue(Object aParameter) throws Exception;
  
  /** 
   * Set the requested input part index
   */ 
  public void setInputIndex(int position);

  /** 
   * Set the requesed output part index
   */ 
  public void setOutputIndex(int position);
  
  /** 
   * Return the index in the input parts array matching this argument or <0 if not a input argument
   */ 
  public int getIndexAsInputPart();

  /** 
   * Return the index in the output parts array matching this argument or <0 if not a output argument
   */
  public int getIndexAsOutputPart();
}
