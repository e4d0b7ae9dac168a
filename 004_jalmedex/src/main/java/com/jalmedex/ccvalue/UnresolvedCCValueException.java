package com.jalmedex.ccvalue;

/** Thrown when an unresolved value is encountered and cannot be
    resolved or, if it is a value to be resolved externally,
    the external id may be accessed and the resolution caught.
    This value is not intended to be cached, since all references
    need to know of its resolution - if external resolution may
    make it unresolvable, then it must resolve itself externally
    and provide this mechanism to track the resolution.
 */
public class UnresolvedCCValueException extends RuntimeException
{

  /** default Ctor */
  public UnresolvedCCValueException()
  {
  }

  /** ctor containing message */
  public UnresolvedCCValueException(String msg)
  {
    super(msg);
  }


  public String toString() {
    String prefix = "UnresolvedCCValueException";
    String message = getLocalizedMessage();

    return (message != null) ? (prefix + ": " + message) : prefix;
  }
}
