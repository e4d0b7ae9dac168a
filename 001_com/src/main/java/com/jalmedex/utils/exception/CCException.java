package com.jalmedex.utils.exception;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.resource.SimpleResourceBundle;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;

/**
 * This class represents an base exception for support for localization and location tracking.
 */
public abstract class CCException extends Exception {

  /**
   * Shared bundle that getDefaultResourceBundle returns when no bundle was given to a constructor.
   */
  public static final CCResourceBundle BUNDLE = new SimpleResourceBundle("CCException");

  private static final Logger logger = LogControl.getLogger(CCException.class);
  private CCResourceBundle bundle;
  private ResourceKey messageKey;
  private Object[] messageParameters;
  private Throwable cause;
  private String title;
  /**
   * -1 means no error number. addQualifiers omits the number only for exactly -1, so a real error
   * number of -1 cannot be shown.
   */
  private int errorNumber = -1;

  /**
   * Create a new CCException without a message key.
   */
  public CCException() {
  }

  /**
   * Create a new CCException.
   *
   * @param messageKey the identifier for the exception.
   */
  public CCException(ResourceKey messageKey) {
    this(messageKey, (Object[]) null, null);
  }

  /**
   * Create a new CCException where parameters may be substituted
   * in the message according to the <code>MessageFormat</code>
   * parameter semantics.
   *
   * @param messageKey the unique name identifying the error.
   * @param messageParameters the array of objects used to format the message.
   * (Not used if message is null.)
   *
   * @see MessageFormat
   */
  public CCException(ResourceKey messageKey, Object[] messageParameters) {
    this(messageKey, messageParameters, null);
  }

  /**
   * Create a new CCException with a nested exception.
   *
   * @param messageKey the unique name identifying the error
   * @param cause the nested exception
   */
  public CCException(ResourceKey messageKey, Throwable cause) {
    this(messageKey, (Object[]) null, cause);
  }

  /**
   * Create a new CCException with a nested exception where parameters
   * may be substituted in the message according to the
   * <code>MessageFormat</code> parameter semantics.
   *
   * @param messageKey the unique name identifying the error.
   * @param messageParameters the array of objects used to format the message.
   * (Not used if message is null.)
   * @param cause the nested exception
   *
   * @see MessageFormat
   */
  public CCException(ResourceKey messageKey, Object[] messageParameters, Throwable cause) {
    this(messageKey, messageParameters, cause, null, -1);
  }

  /**
   * Create a new CCException using the specified CCResourceBundle, with a nested exception
   * where parameters
   * may be substituted in the message according to the
   * <code>MessageFormat</code> parameter semantics.
   *
   * @param bundle the <code>CCResourceBundle</code> containing this exception's message.
   * @param messageKey the unique name identifying the error.
   * @param messageParameters the array of objects used to format the message.
   * (Not used if message is null.)
   * @param aThrowable the nested exception
   *
   * @see MessageFormat
   */
  public CCException(CCResourceBundle bundle, ResourceKey messageKey, Object[] messageParameters, Throwable aThrowable) {
    this(bundle, messageKey, messageParameters, aThrowable, null, -1);
  }

  /**
   * This constructor leaves bundle null, so getResourceBundle falls back to
   * getDefaultResourceBundle on first use.
   */
  public CCException(
                     ResourceKey messageKey,
                     Object messageParameters[],
                     Throwable cause,
                     String title,
                     int errorNumber
                     ) {
    this.messageKey = messageKey;
    this.messageParameters = messageParameters;
    this.cause = cause;
    this.title = title;
    this.errorNumber = errorNumber;
  }

  public CCException(
                     CCResourceBundle bundle,
                     ResourceKey messageKey,
                     Object messageParameters[],
                     Throwable cause,
                     String title,
                     int errorNumber
                     ) {
    this.bundle = bundle;
    this.messageKey = messageKey;
    this.messageParameters = messageParameters;
    this.cause = cause;
    this.title = title;
    this.errorNumber = errorNumber;
  }

  /*
   * Get the <code>CCResourceBundle</code> for this exception.
   *
   * @return The <code>CCResourceBundle</code> for this exception.
   *
   * @see com.jalmedex.utils.exception.CCException#BUNDLE
   */
  public final CCResourceBundle getResourceBundle() {
    // The default is cached in the field, so later calls return that same bundle even if
    // getDefaultResourceBundle would later return another.
    bundle = bundle == null ? getDefaultResourceBundle() : bundle;

    return bundle;
  }

  /**
   * Get the default <code>CCResourceBundle</code> for this exception.
   * The default implementation returns <code>CCException.BUNDLE</code>.
   *
   * @return The default <code>CCResourceBundle</code> for this exception.
   *
   * @see com.jalmedex.utils.exception.CCException#BUNDLE
   */
  protected CCResourceBundle getDefaultResourceBundle() {
    return CCException.BUNDLE;
  }

  /**
   * Get the nested exception, if any.
   *
   * @return the nested exception or <code>null</code>.
   */
  public Throwable getCause() {
    return cause;
  }

  public int getErrorNumber() {
    return errorNumber;
  }

  /**
   * The localized message is the same text as getMessage, looked up in the bundle.
   */
  public String getLocalizedMessage() {
    return getMessage();
  }

  /**
   * Get the message for this exception from its resource bundle,
   * with the message parameters substituted.
   *
   * @return the error message
   */
  public String getMessage() {
    return getMessage(getResourceBundle());
  }

  /**
   * Get the message for this exception. Uses the specified CCResourceBundle.
   *
   * @param aCCResourceBundle The specified CCResourceBundle to get this exception's message from.
   * @return The message found by looking up the ResourceKey from this exception in the CCResourceBundle.
   */
  public String getMessage(CCResourceBundle aCCResourceBundle) {
    return getMessage(aCCResourceBundle, null);
  }

  /**
   * Lookup order is key plus appendage, then the base key. If both are missing, the key text
   * itself is returned, with no qualifiers or parameter substitution.
   */
  private String getMessage(CCResourceBundle aCCResourceBundle, String appendage)
  {
    // A null key gives a null message, which getNestedMessage treats as having no outer message.
    if (null == messageKey)
      return null;

    String returnString;
    String message = messageKey.getKey();
    boolean hasAppendage = !StringUtils.isNullOrEmpty(appendage,true);
    if (hasAppendage) {
      message = message + appendage;
    }

    // With no bundle, the key text is the whole message: no title, number or parameters are added.
    if (null == aCCResourceBundle)
      return message;

    returnString = aCCResourceBundle.getResourceString(new ResourceKey(message));

      // check
    if (StringUtils.isNullOrEmpty(returnString,true)) {
      // Without an appendage there is no other key to try, so a missing resource yields the key
      // name.
      if (!hasAppendage)
        return message;
      // get base message
      returnString = aCCResourceBundle.getResourceString(messageKey);
      if (StringUtils.isNullOrEmpty(returnString,true)) {
        // Returns the key with its appendage, e.g. "some.key.user", not the base key.
        return message;
      }
    }

    if (logger.isDebugEnabled()) {
      logger.debug("got message for "+message+" = "+returnString);
    }

    StringBuffer buf = new StringBuffer();

    // Qualifiers come before the text. For example, title "Save", error number 42 and text "Disk
    // full" give "Save : 42 Disk full".
    addQualifiers(buf);

    addParameters(buf, returnString);

    if (logger.isDebugEnabled()) {
      logger.debug("got formatted message : "+buf.toString());
    }
    return buf.toString();
  }

  public ResourceKey getMessageKey() {
    return messageKey;
  }

  public Object[] getMessageParameters()
  {
    return messageParameters;
  }

  public String getUserMessage() {
    return getUserMessage(getResourceBundle());
  }

  public String getUserMessage(CCResourceBundle aCCResourceBundle) {
    // Looks up the key plus ".user" first and falls back to the ordinary message for the base key.
    return getMessage(aCCResourceBundle, ExceptionConstants.USER);
  }

  public String getNestedMessage()
  {
    // With a cause the result is, e.g., "Outer [inner]". With a null outer message it is just the
    // cause's message, which is the text "null" if that message is null.
    String message = getMessage();
    if (cause != null)
    {
      boolean supermsg = message != null;
      message =
        (supermsg ? message+" [" : "") +
        "" + cause.getMessage() +
        (supermsg ? "]" : "");
    }
    return message;
  }

  /**
   * Return the CC Exception title.
   *
   * @return the exception title.
   */
  public String getTitle()
  {
    return title;
  }

  public boolean hasCause() {
    return cause != null;
  }

    public void printStackTrace()
      {
        // Writes to System.out, not System.err as Throwable's default does.
        printStackTrace(System.out);
      }

    public void printStackTrace(PrintStream s)
      {
        super.printStackTrace(s);

        // Only on JDKs before 1.4. Later JDKs print the chain themselves through the overridden
        // getCause, so printing it here would repeat it.
        if (ExceptionConstants.FIX_STACK_TRACE && cause != null)
          {
            s.println(ExceptionConstants.NESTED_EXCEPTION);
            cause.printStackTrace(s);
          }
      }

    public void printStackTrace(PrintWriter s)
      {
        super.printStackTrace(s);

        if (ExceptionConstants.FIX_STACK_TRACE && cause != null)
          {
            s.println(ExceptionConstants.NESTED_EXCEPTION);
            cause.printStackTrace(s);
          }
      }

  /**
   * Subclasses call this first so the title and number stay ahead of their own qualifiers.
   */
  protected void addQualifiers(StringBuffer buf)
  {
    if (!StringUtils.isNullOrEmpty(title, true)) {
      buf.append(title + " : ");
    }

    // -1 means no error number was given
    if (errorNumber != -1) {
      buf.append(errorNumber + " ");
    }
  }

  protected void addParameters(StringBuffer buf, String message)
  {
    // Without parameters the text is appended as is. With parameters it goes through
    // MessageFormat, so single quotes in the resource text must be doubled.
    if (messageParameters == null || messageParameters.length == 0)
    {
      buf.append(message);
    }
    else
    {
      buf.append(MessageFormat.format(message, messageParameters));
    }
  }

}
