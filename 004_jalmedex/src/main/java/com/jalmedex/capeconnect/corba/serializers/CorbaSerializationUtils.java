/*
 * Supplies type-code and reflection helpers shared by the CORBA serialization factories. A fixed
 * table maps CORBA type-code kinds to the QName used for each primitive, string, any and
 * object-reference kind. Most of these are XML Schema types; the rest come from
 * CorbaSerializationConstants. typeCodeMatches resolves a class's stub helper through the
 * CorbaStubFactory of the current thread's context class loader and checks the helper's type-code
 * kind. The remaining methods wrap reflective lookups and calls, turning reflection failures into
 * SerializationException with a localized message.
 */
package com.jalmedex.capeconnect.corba.serializers;

import com.jalmedex.capeconnect.corba.stubs.CorbaStubException;
import com.jalmedex.capeconnect.corba.stubs.CorbaStubHelper;
import com.jalmedex.capeconnect.corba.stubs.impl.CorbaStubFactory;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.builtin.corba.CorbaSerializationConstants;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.MethodFinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

public class CorbaSerializationUtils {
  private final static Logger logger = LogControl.getLogger(CorbaSerializationUtils.class);
  private final static I18NHelper resources = I18NHelper.getInstance(CorbaSerializationUtils.class);
  protected static final String RESOURCE_PREFIX = "corbaserializers.";
  /**
   * Filled once in the static initializer and read-only afterwards; keyed by TCKind objects.
   */
  private static final Map typeCodeKindToSchemaTypeMap;
  
  static {
    Map _tempMap = new HashMap();
    // Kinds with no XML Schema built-in, such as any, char and object references, use QNames from
    // CorbaSerializationConstants.
    _tempMap.put(TCKind.from_int(TCKind._tk_any), CorbaSerializationConstants.JALMEDEX_CORBA_ANY_TYPE);
    _tempMap.put(TCKind.from_int(TCKind._tk_boolean), new QName("http://www.w3.org/2001/XMLSchema",
        "boolean"));
    _tempMap.put(TCKind.from_int(TCKind._tk_char), CorbaSerializationConstants.JALMEDEX_CORBA_CHAR_TYPE);
    _tempMap.put(TCKind.from_int(TCKind._tk_double),
        new QName("http://www.w3.org/2001/XMLSchema", "double"));
    _tempMap.put(TCKind.from_int(TCKind._tk_float), new QName("http://www.w3.org/2001/XMLSchema",
        "float"));
    // CORBA octet is mapped to xsd:byte.
    _tempMap.put(TCKind.from_int(TCKind._tk_octet), new QName("http://www.w3.org/2001/XMLSchema",
        "byte"));
    // IDL long is 32-bit, hence xsd:int; IDL long long maps to xsd:long below.
    _tempMap.put(TCKind.from_int(TCKind._tk_long),
        new QName("http://www.w3.org/2001/XMLSchema", "int"));
    _tempMap.put(TCKind.from_int(TCKind._tk_longlong), new QName("http://www.w3.org/2001/XMLSchema",
        "long"));
    _tempMap.put(TCKind.from_int(TCKind._tk_objref), CorbaSerializationConstants.JALMEDEX_CORBA_OBJECT_REFERENCE_TYPE);
    _tempMap.put(TCKind.from_int(TCKind._tk_short), new QName("http://www.w3.org/2001/XMLSchema",
        "short"));
    _tempMap.put(TCKind.from_int(TCKind._tk_string), new QName("http://www.w3.org/2001/XMLSchema",
        "string"));
    _tempMap.put(TCKind.from_int(TCKind._tk_ushort), new QName("http://www.w3.org/2001/XMLSchema",
        "unsignedShort"));
    _tempMap.put(TCKind.from_int(TCKind._tk_ulong), new QName("http://www.w3.org/2001/XMLSchema",
        "unsignedInt"));
    _tempMap.put(TCKind.from_int(TCKind._tk_ulonglong), new QName("http://www.w3.org/2001/XMLSchema",
        "unsignedLong"));
    // Wide strings share xsd:string with plain strings, so the QName alone does not tell the two
    // kinds apart.
    _tempMap.put(TCKind.from_int(TCKind._tk_wstring), new QName("http://www.w3.org/2001/XMLSchema",
        "string"));
    
    // Wrapped so that callers of the static lookup cannot change the table.
    typeCodeKindToSchemaTypeMap = Collections.unmodifiableMap(_tempMap);
  }
  
  public static QName getQNameForTypeCode(TypeCode typeCode) {
    // Kinds never put in the table, such as struct or enum, yield null, so callers must handle a
    // null QName.
    return (QName) typeCodeKindToSchemaTypeMap.get(typeCode.kind());
  }
  
  /**
   * Returns true or throws; there is no false result, and description only fills the
   * wrong-serializer message.
   */
  public boolean typeCodeMatches(String instanceClassName, int tckind, String description)
      throws SerializationException {
    try {
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      // The stub factory is chosen per context class loader, so the calling thread's loader must
      // be one that can load the generated stubs.
      CorbaStubFactory stubFactory = CorbaStubFactory.getInstance(cl);
      if (stubFactory == null)
        throw new SerializationException(resources.msg("corbaserializers.error.nostubfactory"));
      CorbaStubHelper helper = stubFactory.getHelper(instanceClassName);
      // Compares the int form of the helper type code's kind, e.g. TCKind._tk_enum for enums,
      // against the expected value.
      if (helper.getCorbaType().kind().value() != tckind)
        throw new SerializationException(resources.msg("corbaserializers.error.wrongserializer",
            description));
    } catch (CorbaStubException cse) {
      // Stub lookup failures are logged at error level, then rethrown carrying only the cause's
      // text.
      logger.error(resources.msg("corbaserializers.error.corbastubexception", cse.toString()));
      throw new SerializationException(cse.toString());
    }
    return true;
  }
  
  public Object methodFindAndInvoke(Class cls, Object instance, String methodName)
      throws SerializationException {
    Object result = null;
    Method m = null;
    try {
      // A null parameter-type array selects the public no-argument method; a null instance works
      // only when that method is static.
      m = cls.getMethod(methodName, null);
      result = m.invoke(instance, null);
    } catch (InvocationTargetException ite) {
      String exStr = resources.msg("corbaserializers.error.invocationtargetexception", m.getName(), ite
          .toString());
      logger.error(exStr);
      throw new SerializationException(exStr);
    } catch (NoSuchMethodException nsme) {
      String exStr = resources.msg("corbaserializers.error.nosuchmethodexception", methodName, nsme
          .toString());
      logger.error(exStr);
      throw new SerializationException(exStr);
    } catch (IllegalAccessException iae) {
      String exStr = resources.msg("corbaserializers.error.illegalaccessexception", m.getName(), iae
          .toString());
      logger.error(exStr);
      throw new SerializationException(exStr);
    }
    return result;
  }
  
  /**
   * Use the helper class to turn the object into the correct type. ie narrow object to the correct
   * type.
   * 
   * @param narrowMethod
   *          - the narrow method of the helper class
   * @param theHelperInstance
   *          - the helper class to use
   * @param corbaObj
   *          - the object to narrow
   * @return the narrowed object.
   */
  public Object narrowObject(Method narrowMethod, Object theHelperInstance, org.omg.CORBA.Object corbaObj)
      throws SerializationException {
    Object returnObject = null;
    try {
      // Invokes narrow with the CORBA object as its single argument; unlike methodFindAndInvoke,
      // failures here are wrapped without being logged.
      returnObject = narrowMethod.invoke(theHelperInstance, corbaObj);
    } catch (IllegalAccessException iae) {
      String exStr = resources.msg("corbaserializers.error.illegalaccessexception", narrowMethod
          .getName(), iae.toString());
      throw new SerializationException(exStr);
    } catch (IllegalArgumentException iarge) {
      String exStr = resources.msg("corbaserializers.error.illegalargumentexception", narrowMethod
          .getName(), iarge.toString());
      throw new SerializationException(exStr);
    } catch (Exception e) {
      String exStr = resources.msg("corbaserializers.error.exception", narrowMethod.getName(), e
          .toString());
      throw new SerializationException(exStr);
    }
    return returnObject;
  }
  
  /**
   * Given a method name and number of parameters, find the method using the method finder.
   * 
   * @param methodFinder
   *          MethodFinder
   * @param methodName
   *          String
   * @param numParams
   *          int
   * @return Method, or null if none was found
   */
  public Method getMethod(MethodFinder methodFinder, String methodName, int numParams)
      throws SerializationException {
    // A negative count raises an unchecked IllegalArgumentException rather than
    // SerializationException.
    if (numParams < 0) {
      throw new IllegalArgumentException(resources.msg("corbatargetprovider.error.number_of_params",
          numParams));
    }
    MethodFinder.MethodCallInfo methodInfo;
    try {
      methodInfo = methodFinder.findMethod(methodName, numParams, 0);
      // Finding no candidate is reported as null, so callers must check the result; a thrown
      // NoSuchMethodException is wrapped instead.
      if (methodInfo == null) {
        return null;
      }
      return methodInfo.getMethod();
    } catch (NoSuchMethodException nsme) {
      String exStr = resources.msg("corbaserializers.error.nosuchmethodexception", methodName, nsme
          .toString());
      throw new SerializationException(exStr);
    }
  }

}
