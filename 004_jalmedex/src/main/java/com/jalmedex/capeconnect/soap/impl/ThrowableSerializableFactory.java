package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.capeconnect.soap.CCSoapConstants;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.exception.ExceptionUtils;

import java.lang.reflect.Constructor;

import javax.xml.namespace.QName;

/**
 * Special factory to handle the throwable object and its subclasses separately.
 * We pick out the message and type. This is all stored as a simple XML structure
 * and is read back as a standard exception under most conditions unless the type
 * is known to the system and it can be revived.
 *
 */
public class ThrowableSerializableFactory extends DefaultSerializableFactory {

  private final static Logger logger = LogControl.getLogger(ThrowableSerializableFactory.throwableSerializableFactoryClass == null ? (throwableSerializableFactoryClass = classForName("com.jalmedex.capeconnect.soap.impl.ThrowableSerializableFactory")) : ThrowableSerializableFactory.throwableSerializableFactoryClass);  
  private static final I18NHelper resources = I18NHelper.getInstance(ThrowableSerializableFactory.throwableSerializableFactoryClass == null ? (throwableSerializableFactoryClass = classForName("com.jalmedex.capeconnect.soap.impl.ThrowableSerializableFactory")) : ThrowableSerializableFactory.throwableSerializableFactoryClass);

  private static final QName MESSAGE_DETAIL = new QName("http://schemas.capescience.com/ext-types/jalmedex-types.xsd", "message");
  private static final QName STACK_TRACE = new QName("http://schemas.capescience.com/ext-types/jalmedex-types.xsd", "trace");
  private static final QName TYPE = new QName("http://schemas.capescience.com/ext-types/jalmedex-types.xsd", "type");

  /**
   * Default constructor which sets it to accept and handle Throwable types.
   */
  public ThrowableSerializableFactory() {
    init(throwableClass==null? (throwableClass = classForName("java.lang.Throwable")) : throwableClass, CCSoapConstants.QNAME_DEFAULT_ERROR_TYPE, null);
  }

  /**
   * Converts into a special SOAP XML format holding the message, the type
   * and the stack trace of the throwable.
   * @see com.jalmedex.serialization.CCSerializer#serialize(java.lang.Object, com.jalmedex.serialization.CCSerializerOutput)
   */
  public void serialize(Object value, CCSerializerOutput output) throws SerializationException {

    // Cast object
    if (!(value instanceof Throwable))
      throw new SerializationException(resources.msg("soap.impl.exc.cannotser", value.getClass().getName()));

    // Cast as throwable an extract message
    Throwable _th = (Throwable) value;
    XmlWriter _xmlWriter = (XmlWriter) output;
    _xmlWriter.writeElement(MESSAGE_DETAIL, _th.getMessage());
        
    // Add exception type
    _xmlWriter.writeElement(TYPE, _th.getClass().getName());

    // Add stack trace
    String stackTrace = ExceptionUtils.stackTraceToString(_th);
    _xmlWriter.writeElement(STACK_TRACE, stackTrace);
    _xmlWriter.endElement();
  }

  /**
   * Gets the exception type from the element if it can be found (usually the type
   * from the definition).
   *
   * @see com.jalmedex.serialization.CCDeserializer#deserialize(java.lang.Object, java.lang.Class, com.jalmedex.serialization.CCDeserializerInput)
   */
  public Object deserialize(Object value, Class cls, CCDeserializerInput input)
                            throws SerializationException {
        
    // Read XML elements
    XmlReader _xmlReader = (XmlReader) input;
    _xmlReader.enterElement(TYPE);
    String _type = (String) _xmlReader.readObject(null, stringClass==null? (stringClass = classForName("java.lang.String")) : stringClass, null);
    _xmlReader.leaveElement();

    // Read message
    _xmlReader.enterElement(MESSAGE_DETAIL);
    String _message = (String) _xmlReader.readObject(null, stringClass==null? (stringClass = classForName("java.lang.String")) : stringClass, null);
    _xmlReader.leaveElement();
        
    // If we have a type name, try to revive it into a real throwable
    if (_type != null) {
      try {
        ClassLoader _loader = Thread.currentThread().getContextClassLoader();
        Class _typeClass = Class.forName(_type, false, _loader != null ? _loader : ThrowableSerializableFactory.class.getClassLoader());
        // Only throwable subtypes of the expected type may be instantiated
        if ((cls == null || cls.isAssignableFrom(_typeClass)) && canHandleClass(_typeClass))
          cls = _typeClass;
      }
      catch (Throwable ex) {
        logger.warning(resources.msg("soap.impl.exc.unknowntype", _type));
      }
    }

    // Try and revive throwable
    Throwable _result = null;
    if (cls != null) {
      try {
        Constructor cons = cls.getConstructor(new Class[] {stringClass==null? (stringClass = classForName("java.lang.String")) : stringClass });
        _result = (Throwable) cons.newInstance(new Object[] { _message });
      }
      catch (Exception ex) {
        logger.warning(resources.msg("soap.impl.exc.failedinstance", cls.getName()));
      }
    }
        
    // Create throwable if one could not be created
    if (_result == null)
      _result = new Exception(_message);
        
    // Return result
    return _result;
  }

  /**
   * @see com.jalmedex.serialization.CCSerializer#canHandleClass(java.lang.Class)
   */
  public boolean canHandleClass(Class checkClass) {
    return checkClass != null && (throwableClass==null? (throwableClass = classForName("java.lang.Throwable")) : throwableClass).isAssignableFrom(checkClass);
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class throwableSerializableFactoryClass;

  static Class throwableClass;

  static Class stringClass;
}
