package com.jalmedex.capeconnect.wsdl.generator.types;

import com.jalmedex.capeconnect.wsdl.generator.WsdlGenException;

/**
 * The Types Exception is thrown with an error processing a DataType.
 */
public class TypesException
        extends WsdlGenException
{
  /**
   * Each constructor passes its arguments straight to WsdlGenException.
   */
  public TypesException()
  {
    super();
  }

  /**
   * Create an exception with a message.
   *
   * @param msg the exception message.
   */
  public TypesException(String msg)
  {
    super(msg);
  }

  /**
   * Create a new TypesException with a message and a (nested) cause.
   *
   * @param msg    the exception message
   * @param nested the nested exception
   */
  public TypesException(String msg, Exception nested)
  {
    // When the argument's static type is Exception, overload resolution picks this constructor.
    // Other Throwables, such as Errors, go to the next one.
    super(msg, nested);
  }
  
    /**
     * Create a new TypesException with a message and a (nested) cause.
     * @param msg the exception message
     * @param nested the nested exception
     */
    public TypesException(String msg, Throwable nested)
    {
      super(msg, nested);
    }  
}
