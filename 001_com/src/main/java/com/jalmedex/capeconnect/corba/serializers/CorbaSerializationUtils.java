package com.jalmedex.capeconnect.corba.serializers;

import com.jalmedex.capeconnect.CapeConnectException;
import com.jalmedex.capeconnect.corba.stubs.CorbaStubException;
import com.jalmedex.capeconnect.corba.stubs.CorbaStubHelper;
import com.jalmedex.capeconnect.corba.stubs.impl.CorbaStubFactory;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.builtin.corba.CorbaSerializationConstants;
import com.jalmedex.utils.MethodFinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

/**
 * Miscellaneous generally useful methods
 */
public class CorbaSerializationUtils {


    protected static final String RESOURCE_PREFIX = "corbaserializers.";

    // basic mapping used by getQNameForTypeCode()
    private static final Map typeCodeKindToSchemaTypeMap;

    static {
        // The keys are TCKind objects, matching what TypeCode.kind() returns, and from_int hands
        // back the shared constant for each kind.
        Map tempMap = new HashMap();

        tempMap.put(TCKind.from_int(TCKind._tk_any), CorbaSerializationConstants.JALMEDEX_CORBA_ANY_TYPE); // for Anys
        tempMap.put(TCKind.from_int(TCKind._tk_boolean), new QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        tempMap.put(TCKind.from_int(TCKind._tk_char), CorbaSerializationConstants.JALMEDEX_CORBA_CHAR_TYPE);
        tempMap.put(TCKind.from_int(TCKind._tk_double), new QName("http://www.w3.org/2001/XMLSchema", "double"));
        tempMap.put(TCKind.from_int(TCKind._tk_float), new QName("http://www.w3.org/2001/XMLSchema", "float"));
        tempMap.put(TCKind.from_int(TCKind._tk_octet), new QName("http://www.w3.org/2001/XMLSchema", "byte"));
        // A CORBA long is 32 bits, so it maps to xsd:int, while long long is 64 bits and maps to
        // xsd:long.
        tempMap.put(TCKind.from_int(TCKind._tk_long), new QName("http://www.w3.org/2001/XMLSchema", "int"));
        tempMap.put(TCKind.from_int(TCKind._tk_longlong), new QName("http://www.w3.org/2001/XMLSchema", "long"));
        tempMap.put(TCKind.from_int(TCKind._tk_objref), CorbaSerializationConstants.JALMEDEX_CORBA_OBJECT_REFERENCE_TYPE);
        tempMap.put(TCKind.from_int(TCKind._tk_short), new QName("http://www.w3.org/2001/XMLSchema", "short"));
        tempMap.put(TCKind.from_int(TCKind._tk_string), new QName("http://www.w3.org/2001/XMLSchema", "string"));
        tempMap.put(TCKind.from_int(TCKind._tk_ushort), new QName("http://www.w3.org/2001/XMLSchema", "unsignedShort"));
        tempMap.put(TCKind.from_int(TCKind._tk_ulong), new QName("http://www.w3.org/2001/XMLSchema", "unsignedInt"));
        tempMap.put(TCKind.from_int(TCKind._tk_ulonglong), new QName("http://www.w3.org/2001/XMLSchema", "unsignedLong"));
        // string and wstring both map to xsd:string, so the reverse direction cannot tell them
        // apart.
        tempMap.put(TCKind.from_int(TCKind._tk_wstring), new QName("http://www.w3.org/2001/XMLSchema", "string"));

        // Wrapped so the shared static map cannot be changed after class initialization.
        typeCodeKindToSchemaTypeMap = Collections.unmodifiableMap(tempMap);
    }


    /**
     * Returns the QName (or null if we can't find a mapping) according to a basic set of mappings between
     * TCKind numbers and QNames that represent some schema type
     *
     * @return can be null
     */
    public static QName getQNameForTypeCode(TypeCode tc) {
        // Kinds absent from the map, such as enum or struct, give null.
        return (QName) typeCodeKindToSchemaTypeMap.get(tc.kind());
    }


    /**
     * Checks that the type code kind of the stub helper for the instance class equals the given kind.
     *
     * @return true if it matches; otherwise a SerializationException is thrown
     */
    public boolean typeCodeMatches(String instanceClassName, int tckind, String description) throws SerializationException {
        // The result is either true or an exception, so a false is never returned.
        boolean response = false;

        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            CorbaStubFactory stubFactory = CorbaStubFactory.getInstance(cl);
            // A missing stub factory is reported as its own error rather than as a type mismatch.
            if (stubFactory == null) {
                throw new SerializationException(CapeConnectException.BUNDLE
                        , new ResourceKey("capeconnect.corba.serialization.utils.nostub")
                        , null
                        , (Throwable) null);
            }
            // A failed helper lookup throws CorbaStubException, which the catch below converts.
            CorbaStubHelper helper = stubFactory.getHelper(instanceClassName);

            TypeCode instanceTypeCode = helper.getCorbaType();
            // Compares plain ints, the kind's value() against a TCKind._tk_* constant such as
            // _tk_enum.
            if (instanceTypeCode.kind().value() == tckind) {
                response = true;
            }
            else {
                throw new SerializationException(CapeConnectException.BUNDLE
                        , new ResourceKey("capeconnect.corba.serialization.utils.wrongser")
                        , new Object[]{description, instanceClassName}
                        , (Throwable) null);
            }
        }
        catch (CorbaStubException cse) {
            // A CorbaStubException with a null message must carry a cause, whose class name then
            // becomes the reason.
            String reason = ((cse.getMessage() == null) ? (cse.getCause().getClass().getName()) : (cse.getMessage()));
            throw new SerializationException(CapeConnectException.BUNDLE
                    , new ResourceKey("capeconnect.corba.serialization.utils.stubexc")
                    , new Object[]{description, instanceClassName, reason}
                    , cse);
        }

        return response;
    }


    /**
     * This utility method is used to find the named method 'methodName' in the class 'cls' and them invoke it on the given object 'instance'.
     * A method that conforms to this criteron must be a zero argument method
     *
     * @param cls        the class to search for the named method
     * @param instance   the object instance to invoke the method on
     * @param methodName the name of the method being invoked
     * @return an Object return value - is an Object instance rather than the generic return type
     * @throws SerializationException if not (eg method doesn't exist, can't be accessed, can't be invoked)
     */
    public Object methodFindAndInvoke(Class cls, Object instance, String methodName) throws SerializationException {
        Object result = null;
        Method m = null;
        try {
            // A null parameter array matches only the zero-argument method, and getMethod sees
            // public methods, including inherited ones.
            m = cls.getMethod(methodName, (Class[]) null);
        }
        catch (NoSuchMethodException e) {
            throw new SerializationException(CapeConnectException.BUNDLE
                    , new ResourceKey("capeconnect.corba.serialization.utils.nomethod")
                    , new Object[]{methodName, cls.getName()}
                    , (Throwable)null);
        }

        try {
            // A null instance works only when the found method is static.
            result = m.invoke(instance, (Object[]) null);
        }
        catch (IllegalAccessException e) {
            throw new SerializationException(CapeConnectException.BUNDLE
                    , new ResourceKey("capeconnect.corba.serialization.utils.illegalaccess")
                    , new Object[]{methodName, cls.getName()}
                    , (Throwable)null);
        }
        catch (InvocationTargetException e) {
            // This unwraps to the exception the method itself threw, so its message and cause
            // reach the caller.
            Throwable ex = e.getTargetException() == null ? e : e.getTargetException();
            throw new SerializationException(CapeConnectException.BUNDLE
                    , new ResourceKey("capeconnect.corba.serialization.utils.invocation")
                    , new Object[]{methodName, cls.getName(), ex.getMessage()}
                    , ex);
        }

        return result;
    }


    /**
     * Turns the passed org.omg.CORBA.Object into a narrowed reference by invoking
     * the helper's narrow method. This will be, in most cases, a client-side stub.
     *
     * @param narrowMethod    Method object (passed in so we don't have to look for it with reflection) used to get a copy of the reference
     * @param theHelperInstance the helper class' instance, which performs the work when we invoke the narrowmethod
     * @param corbaObj          orb reference (can be null)
     * @return a Object reference (probably a client stub)
     */
    public Object narrowObject(Method narrowMethod, Object theHelperInstance, org.omg.CORBA.Object corbaObj) throws SerializationException {
        Object returnObject = null;

        try {
            // corbaObj is forwarded as the single argument, null included.
            returnObject = narrowMethod.invoke(theHelperInstance, corbaObj);
        }
        catch (IllegalAccessException iae) {
            throw new SerializationException(CapeConnectException.BUNDLE
                    , new ResourceKey("capeconnect.corba.serialization.utils.illegalaccess")
                    , new Object[]{narrowMethod.getName(), narrowMethod.getDeclaringClass().getName()}
                    , iae);
        }
        catch (IllegalArgumentException iarge) {
            // This is raised when corbaObj does not fit narrow's parameter type, and the message
            // names its class or "(null)".
            throw new SerializationException(CapeConnectException.BUNDLE
                    , new ResourceKey("capeconnect.corba.serialization.utils.illegalarg")
                    , new Object[]{narrowMethod.getName(), narrowMethod.getDeclaringClass().getName(),
                    ((corbaObj == null) ? "(null)" : (corbaObj.getClass().getName()))
                    }
                    , iarge);
        }
        catch (InvocationTargetException e) {
            Throwable ex = e.getTargetException() == null ? e : e.getTargetException();
            throw new SerializationException(CapeConnectException.BUNDLE
                    , new ResourceKey("capeconnect.corba.serialization.utils.invocation")
                    , new Object[]{narrowMethod.getName(), narrowMethod.getDeclaringClass().getName(), ex.getMessage()}
                    , ex);
        }

        return returnObject;
    }

    /**
     * This method returns the java.lang.reflect.Method for the given method name and number of arguments,
     * as found by the given MethodFinder.
     *
     * @param methodFinder         the finder for the class to search
     * @param methodName           the simple method name
     * @param numParams             the number of parameters the method must have
     * @return the Method object if found, or null
     * @throws SerializationException if there is no method by the given name with that many arguments
     */
    public Method getMethod(MethodFinder methodFinder, String methodName, int numParams) throws SerializationException {


        try {

            // A null result from the finder returns null to the caller, and only
            // NoSuchMethodException becomes a SerializationException.
            MethodFinder.MethodCallInfo methodInfo = methodFinder.findMethod(methodName, numParams, 0);
            if (methodInfo == null) {
                return null;
            }
            else {
                return methodInfo.getMethod();
            }

        }
        catch (NoSuchMethodException nsme) {
            throw new SerializationException(CapeConnectException.BUNDLE
                    , new ResourceKey("capeconnect.corba.serialization.utils.nomethod")
                    , new Object[]{methodName, methodFinder.getMethodClass().getName()}
                    , (Throwable) null);
        }

    }



}
