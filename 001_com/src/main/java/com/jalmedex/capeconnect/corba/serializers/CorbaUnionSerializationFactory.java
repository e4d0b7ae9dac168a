/*
 * Serializes generated union classes to XML and reads them back by reflection. canHandleClass
 * accepts a class whose type code is a union, and it caches the answer per class name. serialize
 * writes a discriminator element and then one element named after the active member, whose getter
 * UnionClassInfo finds. deserialize skips the discriminator and takes the next element's name as
 * the member name. It reads a value of that member setter's parameter type and calls the setter on
 * a new instance. UnionClassInfo holds reflective data per class, cached in unionClassCache, while
 * UnionValue wraps one instance and fetches each piece of it at most once.
 */
package com.jalmedex.capeconnect.corba.serializers;

import com.jalmedex.capeconnect.CapeConnectException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.omg.CORBA.TCKind;

public class CorbaUnionSerializationFactory extends DefaultSerializableFactory {

    private static final Logger logger = LogControl.getLogger(CorbaUnionSerializationFactory.class);

    private static final I18NHelper resources = I18NHelper.getInstance(CorbaUnionSerializationFactory.class);

    private static final String DISCRIMINATOR_NAME = "discriminator";

    private static final String ACTIVE_METHOD_NAME = "active";

    public static final QName QNAME_DISCRIMINATOR = new QName(null, DISCRIMINATOR_NAME);

    public static final QName QNAME_VALUE = new QName(null, "value");

    /**
     * When true, serialize calls active() and the method it names directly, bypassing
     * UnionClassInfo. It starts false, so serializeActiveField is the path taken unless something
     * sets it.
     */
    private static boolean USE_MODIFIED_JACORB_STUBS = false;

    private CorbaSerializationUtils utils = new CorbaSerializationUtils();

    /**
     * Keyed by class name, valued Boolean.TRUE or Boolean.FALSE, so negative answers are cached
     * too.
     */
    private Map isAUnionCache;

    /**
     * Keyed by Class, so reflective scanning of a union class happens once per factory instance.
     */
    private Map unionClassCache;

    public CorbaUnionSerializationFactory() {
        isAUnionCache = CollectionsFactory.createMap(89);
        unionClassCache = CollectionsFactory.createMap(17);
    }

    /**
     *
     * @see com.jalmedex.serialization.SerializableFactory#canHandleClass(Class)
     */
    public boolean canHandleClass(Class checkClass) {
        boolean canHandle = false;
        try {
            canHandle = isAUnion(checkClass.getName());
        } catch (SerializationException e) {
            // The exception is logged and the class reported as unhandled; because isAUnion caches
            // only after typeCodeMatches returns, a failing class is retried on the next call.
            logger.error(resources.msg("corbaserializers.error.canhandleclassexception", checkClass.getName()), e);
        }
        return canHandle;
    }

    /**
     * Determines if the specified java class (name) is mapped to an OMG Union.  A cache is kept mapping
     * classes to a boolean indicating if the class is an OMG Union.
     *
     * @param instanceClassName java class name
     * @return true if the java class is mapped to an OMG Union, otherwise false
     * @throws SerializationException
     */
    private boolean isAUnion(String instanceClassName) throws SerializationException {

        Object cacheValue = isAUnionCache.get(instanceClassName);
        if (cacheValue != null) {
            return ((Boolean)cacheValue).booleanValue();
        }

        // The type-code check runs only on a cache miss.
        boolean result = utils.typeCodeMatches(instanceClassName, TCKind._tk_union, "union");

        isAUnionCache.put(instanceClassName, (result) ? Boolean.TRUE : Boolean.FALSE);

        return result;
    }

    /**
     * @see com.jalmedex.serialization.SerializableFactory#serialize(Object, CCSerializerOutput)
     */
    public void serialize(Object value, CCSerializerOutput output) throws SerializationException {
        Class unionClass = value.getClass();

        UnionClassInfo unionClassInfo = getUnionClassInfo(unionClass);
        UnionValue unionValue = new UnionValue(value, unionClassInfo);

        XmlWriter writer = (XmlWriter)output;

        // The discriminator is written first, but deserialize does not read it back and relies
        // only on the member element's name.
        writer.startElement(QNAME_DISCRIMINATOR);
        writer.writeObject(unionValue.getDiscriminator());
        writer.endElement();

        if(USE_MODIFIED_JACORB_STUBS) {
            // This path needs the union class to expose a no-argument active() returning the
            // member name and a getter with that same name.
            fastSerializeActiveField(writer, value);
        } else {
            serializeActiveField(writer, unionValue);
        }
    }

    /**
     * Gets a cached UnionClassInfo for the specified class, or creates one if necessary.
     * @param unionClass
     * @return a UnionClassInfo instance for the union class.
     */
    private UnionClassInfo getUnionClassInfo(Class unionClass) {
        UnionClassInfo unionClassInfo = (UnionClassInfo)unionClassCache.get(unionClass);
        if (unionClassInfo == null) {
            // A missing UnionClassInfo constructor method raises IllegalArgumentException, which
            // is unchecked and escapes serialize and deserialize unwrapped.
            unionClassCache.put(unionClass, unionClassInfo = new UnionClassInfo(unionClass));
        }
        return unionClassInfo;
    }

    private void fastSerializeActiveField(XmlWriter writer, Object unionInstance) throws SerializationException {
        Class unionClass = unionInstance.getClass();
        // Two reflective calls: active() yields the member name, for example "longVal", and then
        // the method longVal() yields the value written under element longVal.
        String activeField = (String)utils.methodFindAndInvoke(unionClass, unionInstance, ACTIVE_METHOD_NAME);
        Object unionValue = utils.methodFindAndInvoke(unionClass, unionInstance, activeField);

        QName activeFieldQName = new QName(null, activeField);
        writer.writeElement(activeFieldQName, unionValue);
    }

    private void serializeActiveField(XmlWriter writer, UnionValue unionValue) throws SerializationException {
        // The element name is the getter's method name, which is also the setMethods key, so
        // deserialize can find the setter from this element name.
        QName activeFieldQName = new QName(null, unionValue.getName());
        writer.writeElement(activeFieldQName, unionValue.getMemberValue());
    }

    /* (non-Javadoc)
     * @see com.jalmedex.serialization.SerializableFactory#deserialize(Object, Class, CCDeserializerInput)
     */
    public Object deserialize(Object value, Class cls, CCDeserializerInput input)
            throws SerializationException {
        // The instance class comes from the factory's configured Java class; the cls argument is
        // ignored.
        Class instanceClass = this.getJavaClass();
        Object unionInstance = null;
        XmlReader reader = (XmlReader)input;

        reader.enterElement();
        // skip discriminator, use name of member set

        String choice;
        // The QName returned here is taken as the active member; if there is none, the union
        // cannot be rebuilt and a SerializationException carrying the reader location is thrown.
        QName activeQName = reader.nextSibling();
        if (activeQName == null) {
            throw new SerializationException(CapeConnectException.BUNDLE,
                 new ResourceKey("capeconnect.corba.serialization.union.noqname"),
                 new Object[] {instanceClass.getName()},
                 new BasicLocation(reader.getLocation()));
        }
        choice = activeQName.getLocalPart();

        try {
            // Requires an accessible no-argument constructor; any failure is wrapped with the
            // reader location.
            unionInstance = instanceClass.newInstance();
        } catch (Exception e) {
            throw new SerializationException(CapeConnectException.BUNDLE,
                 new ResourceKey("capeconnect.corba.serialization.union.newinstance"),
                 new Object[] {instanceClass.getName(), e.getMessage()},
                 new BasicLocation(reader.getLocation()));
        }

        UnionValue unionValue = new UnionValue(unionInstance, getUnionClassInfo(instanceClass));
        // A name with no complete getter/setter pair throws the "union.invalid"
        // SerializationException here, before any value is read.
        Method m = unionValue.getSetMethod(choice);
        // The setter's single parameter type tells the reader what Java type to build for the
        // member element.
        Object fieldValue = reader.readObject(null, m.getParameterTypes()[0], null);
        unionValue.setMemberValue(choice, fieldValue);

        // Leaves the union element so the caller's reader position is past it.
        reader.leaveElement();

        return unionInstance;
    }

    private class UnionClassInfo {
        Class cls;
        Map getMethods;
        Map setMethods;
        Method discriminatorMethod;

        UnionClassInfo(Class cls) {
            getMethods = CollectionsFactory.createMap(19);
            setMethods = CollectionsFactory.createMap(19);
            this.cls = cls;
            try {
                // Only a public discriminator() with no parameters qualifies, inherited or
                // declared.
                this.discriminatorMethod = cls.getMethod(DISCRIMINATOR_NAME);
                cacheMethods();
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("class '" + cls.getName() + "' does not have required union " +
                        DISCRIMINATOR_NAME + " method");
            }
        }

        /**
         * Pairs a public, non-static getter (no parameters, non-void return) with a setter of the
         * same name (one parameter, void return); only names having both become members.
         */
        void cacheMethods() {
            class Methods {
                String name;
                Method getMethod;
                Method setMethod;
            }
            Map methodsMap = CollectionsFactory.createMap(31);

            // getDeclaredMethods sees only methods declared on this class itself, so inherited
            // accessors are not members.
            Method[] methods = cls.getDeclaredMethods();

            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                // Excluded so the discriminator is never treated as a member, even if a setter
                // with the same name exists.
                if (DISCRIMINATOR_NAME.equals(method.getName())) {
                    continue;
                }
                int mods = method.getModifiers();
                // skip statics and non-public
                if (!Modifier.isStatic(mods) && Modifier.isPublic(mods)) {
                    // Getter and setter overloads share one name, so both halves accumulate in the
                    // same entry; an entry is stored only once one half matches.
                    Methods known = (Methods)methodsMap.get(method.getName());
                    if (known == null) {
                        known = new Methods();
                        known.name = method.getName();
                    }
                    Class returnType = method.getReturnType();
                    boolean hasReturn = !(returnType == Void.TYPE ||
                            returnType == Void.class ||
                            returnType == null);
                    Class[] paramTypes = method.getParameterTypes();
                    // require 2 or less parameters
                    if (paramTypes.length > 2) {
                        // Two-parameter methods pass this check but match neither branch below, so
                        // they are ignored as well.
                        continue;
                    }
                    if (paramTypes.length == 1 && !hasReturn) {
                        known.setMethod = method;
                        methodsMap.put(method.getName(), known);
                    } else if(paramTypes.length == 0 && hasReturn) {
                        known.getMethod = method;
                        methodsMap.put(method.getName(), known);
                    }
                }
            }

            // store all complete members
            for (Iterator iter = methodsMap.values().iterator(); iter.hasNext();) {
                Methods current = (Methods) iter.next();
                // Names with only one half, such as a lone getter, are dropped here.
                if (current.getMethod != null && current.setMethod != null) {
                    getMethods.put(current.name, current.getMethod);
                    setMethods.put(current.name, current.setMethod);
                }
            }
        }

        Object getDisciminator(Object instance) throws SerializationException {
            Object result = null;
            try {
                // Any reflective failure, including a null instance, is wrapped with the
                // instance's class name.
                result = discriminatorMethod.invoke(instance, (Object[])null);
            } catch (Exception e) {
                throw new SerializationException(CapeConnectException.BUNDLE,
                        new ResourceKey("capeconnect.corba.serialization.union.discriminator"),
                        new Object[] {instance == null ? "(null)" : instance.getClass().getName(), e.getMessage()},
                        e);
            }
            return result;
        }

        Method getGetMethod(Object instance, Object discriminator) throws SerializationException {
            Method result = null;
            // A null discriminator causes a fresh reflective read, so callers may pass null.
            if (discriminator == null) {
                discriminator = getDisciminator(instance);
            }
            // getMethods is keyed by member name, so a discriminator lookup usually misses the
            // first time.
            result = (Method) getMethods.get(discriminator);
            if (result == null) {
                // Each getter is tried in turn and the first that returns without throwing is
                // taken as the active member; this depends on the getters of inactive branches
                // throwing.
                for (Iterator iter = getMethods.values().iterator(); iter.hasNext();) {
                    Method method = (Method) iter.next();
                    try {
                        method.invoke(instance, (Object[]) null);
                        // The found getter is stored under the discriminator value, so a later
                        // instance with an equal discriminator resolves it in one lookup. The map
                        // then holds both name keys and discriminator keys.
                        getMethods.put(discriminator, result = method); // cache for future requests
                        break;
                    } catch (Exception e) {
                    }
                }
            }
            if (result == null) {
                // Reached when no getter succeeds for this instance.
                throw new SerializationException(CapeConnectException.BUNDLE,
                        new ResourceKey("capeconnect.corba.serialization.union.novalue"),
                        new Object[] {instance == null ? "(null)" : instance.getClass().getName()},
                        (Throwable)null);
            }
            return result;
        }

        Method getSetMethod(String name) throws SerializationException {
            // Looks up by member name only; the discriminator plays no part in deserialization.
            Method result = (Method) setMethods.get(name);
            if (result == null) {
                throw new SerializationException(CapeConnectException.BUNDLE,
                        new ResourceKey("capeconnect.corba.serialization.union.invalid"),
                        new Object[] {name, cls.getName()},
                        (Throwable)null);
            }
            return result;
        }

    }

    private class UnionValue {
        Object value;
        UnionClassInfo classInfo;

        Object discriminator;
        /**
         * logger serves as a "not yet fetched" marker because null is a legitimate member value;
         * getMemberValue compares identity against it.
         */
        Object memberValue = logger;
        Method getMethod;
        Method setMethod;

        UnionValue(Object instance, UnionClassInfo classInfo) {
            this.value = instance;
            this.classInfo = classInfo;
        }

        Object getDiscriminator() throws SerializationException {
            // null doubles as "not yet fetched", so a union whose discriminator is null triggers
            // another reflective read on each call.
            if (discriminator == null) {
                discriminator = classInfo.getDisciminator(value);
            }
            return discriminator;
        }

        Object getMemberValue() throws SerializationException {
            if (memberValue == logger) {
                try {
                    // The getter is resolved through getGetMethod, which may itself read the
                    // discriminator first.
                    memberValue = getGetMethod().invoke(value, (Object[])null);
                } catch (Exception e) {
                    throw new SerializationException(CapeConnectException.BUNDLE,
                            new ResourceKey("capeconnect.corba.serialization.union.getmethod"),
                            new Object[] {value.getClass().getName(), e.getMessage()},
                            e);
                }
            }
            return memberValue;
        }

        String getName() throws SerializationException {
            // Returns the member name used as the element name; it fails the same way getGetMethod
            // does when no getter succeeds.
            return getGetMethod().getName();
        }

        Method getGetMethod() throws SerializationException {
            if (getMethod == null) {
                // The resolved getter is kept per UnionValue, so getName and getMemberValue share
                // one lookup.
                getMethod = classInfo.getGetMethod(value, getDiscriminator());
            }
            return getMethod;
        }

        Method getSetMethod(String name) throws SerializationException {
            return classInfo.getSetMethod(name);
        }

        void setMemberValue(String name, Object memberValue) throws SerializationException {
            try {
                // Wrapped errors report the member name, the union class and the value's class, or
                // "(null)" when the value is null.
                getSetMethod(name).invoke(value, memberValue);
            } catch (Exception e) {
                throw new SerializationException(CapeConnectException.BUNDLE,
                        new ResourceKey("capeconnect.corba.serialization.union.setmethod"),
                        new Object[] {name,
                                      value.getClass().getName(),
                                      memberValue == null ? "(null)" : memberValue.getClass().getName(),
                                      e.getMessage()},
                        e);
            }
        }

    }

}
