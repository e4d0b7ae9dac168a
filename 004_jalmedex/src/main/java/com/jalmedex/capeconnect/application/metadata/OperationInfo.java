package com.jalmedex.capeconnect.application.metadata;

/**
 * A single web service operation entry for a given port.
 */
public interface OperationInfo {
  
  /**
   * Back-reference to the binding holding this operation.
   */
  public BindingInfo getBindingInfo();

  /** Sets the bindinfo for this operation */
  public void setBindingInfo(BindingInfo bindingInfo);
  
  public String getName();

  public void setName(String name);

  /**
   * The SOAP Action for the operation.
   */
  public String getSoapAction();

  /** sets the SoapAction */
  public void setSoapAction(String soapAction);

  /**
   * The style for the operation.
   */
  public Style getStyle();

  /**
   * Sets the style for the operation.
   */
  public void setStyle(Style style);

  /**
   * Input and output messages are held separately; each carries its own encoding and use.
   */
  public InputOutputInfo getInput();

  public void setInput(InputOutputInfo input);

  public InputOutputInfo getOutput();

  public void setOutput(InputOutputInfo output);

  public Faults getFaults();

  public void setFaults(Faults faults);

  public boolean isOneWay();

  /**
   * Set together with the other arguments through setMethodArgs.
   */
  public ArgumentInfo getReturnArg();

  /** sets the method argument metadata objects */
  public void setMethodArgs(ArgumentInfo returnInfo, ArgumentInfo[] argInfos);
  
  public ArgumentInfo[] getSignatureArgs();

  public MethodInfo getMethodInfo();

  /** sets the java method object */
  public void setMethodInfo(MethodInfo method);

  /**
   * Binds the operation's arguments to Java types.
   * @param mapping
   * @param holdersMap
   */
  public void bindToJava(XmlJavaTypeMap mapping, JavaHoldersMap holdersMap );
}
