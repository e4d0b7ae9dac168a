/*
 * Turns JavaBeans into CompoundValue members by calling each readable-and-writable property's
 * getter, and rebuilds beans by calling the matching setters. `getProperties` introspects a class,
 * keeps only properties that can be both read and written, orders them, and caches the array. The
 * array is cached under the class name plus the identity hash of its loader. Both directions walk
 * the array in this fixed order. Indexed properties are read by calling the indexed getter with
 * rising indexes until it throws. They are written by calling the indexed setter once per element.
 */
package com.jalmedex.ccvalue.corehelpers;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Helper that works with java beans using JavaBeans introspection.
 */
public class JavaBeanHelper extends ReflectionHelper {
    /**
     * Module name for use with debug and logging tools.
     */
    public static final String MODULE = JavaBeanHelper.class.getName();
    /**
     * Debug flag for use with debug and logging tools.
     */
    public static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    /**
     * Used for the debug traces and for logging setter failures during deserialization.
     */
    protected static final Logger logger = LogControl.getLogger(MODULE);
    /**
     * Shared empty argument array for every plain getter call.
     */
    private final static Object[] NO_ARGS = new Object[0];

    /**
     * Cache for property descriptors. Use system hashcode of the class loader to ensure
     * correct retrieval of properties for each class.
     */
    private final static Map propertiesMap = new HashMap();

    /**
     * Compares method names only, so overloads compare equal. Arrays.sort on objects is stable, so
     * such methods keep the order getDeclaredMethods gave them.
     */
    private static final Comparator methodComparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Method) o1).getName().compareTo(((Method) o2).getName());
            }
        };

    public JavaBeanHelper() {
        super();
    }
    protected void reflectClass(Object value, Class cls, CompoundValue ct) throws
        IllegalAccessException,
        CCValueException {

        // At debug level 'X' it logs the class loader and protection domain of this helper, not of
        // the bean being serialized.
        if (DEBUG.getDebugLevel() == 'X') {
            logger.debug(getClass().getName() + " :" +
                                 " ClassLoader=" + getClass().getClassLoader());
            logger.debug(getClass().getName() + " :" +
                                 " ProtectionDomain=" +
                                 getClass().getProtectionDomain());
        }

        try {
            PropertyDescriptor props[] = getProperties(cls);

            int size = props.length;

            for (int i = 0; i < size; i++) {
                PropertyDescriptor desc = props[i];

                /**
                 * ignore getClass() call.
                 */
                if (Class.class == desc.getPropertyType())
                {
                    continue;
                }

                // A plain getter's result is stored directly as a member under the property name.
                Method method = desc.getReadMethod();
                if (method != null)
                    ct.setMemberValue(desc.getName(), method.invoke(value,
                                                                    NO_ARGS));
                else {
                    // getProperties keeps a non-indexed descriptor only when it has a getter, so a
                    // missing plain getter here means the descriptor is indexed.
                    IndexedPropertyDescriptor ipd = (IndexedPropertyDescriptor) desc;
                    method = ipd.getIndexedReadMethod();
                    ArrayValue array = CCValueFactory.getArrayValue();
                    array.setName(desc.getName());
                    try {
                        Object[] args = new Object[1];
                        // No upper bound: the loop ends only when the indexed getter throws. A
                        // getter backed by three elements returns indexes 0 to 2, and its call
                        // with 3 is expected to throw.
                        for (int x = 0;; x++) {
                            args[0] = new Integer(x);
                            array.addValue(method.invoke(value, args));
                        }
                    } catch (Exception e) {
                        //Exception thrown by above code is termination condition
                        Class type = ipd.getPropertyType();
                        // With no array-typed property type, the array class is built from the
                        // element type, e.g. String gives String[].class.
                        if (type == null) {
                            type = Array.newInstance(ipd.
                                    getIndexedPropertyType(), 0).getClass();
                        }
                        array.setJavaType(type);
                        // The array member is added only here, after the read loop has ended by an
                        // exception.
                        ct.setMemberRepresentation(array);
                    }
                }
            }
        } catch (CCValueException e) {
            // Rethrown as is, so it is not wrapped a second time by the generic handler below.
            throw e;
        } catch (Exception e) {           
            // Any other failure, including IllegalAccessException from invoke, becomes a
            // CCValueException naming the class.
            throw new CCValueException(new StringBuffer().
                                       append("failed to serialize instance of class '").
                                       append(cls.getName()).
                                       append("': ").
                                       append(e.getMessage()).
                                       toString());
        }
    }

    /**
     * If passed an instance of type CompoundValue, reflection is utilized to instantiate the object from
     * information stored inside of instance of CompoundValue
     * @param value Object
     * @param attributeType Class
     * @param representation CompoundValue
     * @throws IllegalAccessException
     * @throws CCValueException
     * @return Object
     */
    protected Object reflectClassOut(Object value,
                                     Class attributeType,
                                     CompoundValue representation) throws
        IllegalAccessException,
        CCValueException {
        /**
         * if field value not found, then make sure we
         * have the object to reference. If not then construct one
         */
        if (value == null) {
            // Builds the target from the representation when the caller has no existing object to
            // fill.
            value = constructInstance(attributeType, representation);
        }

        PropertyDescriptor props[] = getProperties(attributeType);

        Class type;
        Method method;
        String name;
        CCValue rep;

        //on an unknown element, skip it and resume with the following property
        boolean allDone = false;
        // Declared outside the loops so the for loop can resume after a skipped property, not
        // restart at 0.
        int i = 0;
        Object[] args = new Object[1];
        // Each NoSuchElementException moves i past the failing property and re-enters the for
        // loop. The loop ends only when the for loop finishes normally.
        while (!allDone) {
            try {
                for (; i < props.length; i++) {
                    boolean indexed = false;
                    PropertyDescriptor desc = props[i];
                    type = desc.getPropertyType();
                    method = desc.getWriteMethod();
                    // No plain write method means an indexed property. The indexed setter is
                    // called once per element as (index, element).
                    if (method == null) {
                        // Property type may be null for an indexed-only property; the array class
                        // is then derived from the element type.
                        IndexedPropertyDescriptor ipd = (IndexedPropertyDescriptor) desc;
                        method = ipd.getIndexedWriteMethod();
                        if (type == null) {
                            type = Array.newInstance(ipd.getIndexedPropertyType(), 0).
                                    getClass();
                        }
                        indexed = true;
                    }

                    name = desc.getName();
                    rep = representation.getMemberRepresentation(name);

                    // Converts the member representation to the property type. A
                    // NoSuchElementException raised while handling a property is caught below, and
                    // that property is skipped.
                    Object fieldValue = getFieldValue(name, rep, type);

                    // Debug trace for levels above 'P'. value is never null at this point, since a
                    // null value was replaced by a constructed instance above.
                    if (DEBUG.getDebugLevel() > 'P') {
                        logger.debug("setting field '" + name + "'" +
                                             " on object " + (value == null ? "(null)" :
                                                              value.getClass().
                                                              getName()) +
                                             " from classloader=" +
                                             (value == null ? "(null)" :
                                              value.getClass().getClassLoader().
                                              toString()) +
                                             " to " + rep + "(" + type.getName() + ")");
                    }

                    if (indexed) {
                        // fieldValue must be an array. For two elements a and b, the setter is
                        // called as (0, a) and then (1, b).
                        int len = Array.getLength(fieldValue);
                        for (int x = 0; x < len; x++) {
                            Object[] iargs = new Object[2];
                            iargs[0] = new Integer(x);
                            iargs[1] = Array.get(fieldValue, x);
                            method.invoke(value, iargs);
                        }
                    } else {
                        // The same one-element array is reused for every plain setter call.
                        args[0] = fieldValue;
                        method.invoke(value, args);
                    }
                }
            } catch (NoSuchElementException e) {
                //we've found unknown element - skip it
                ++i;
                continue;
            } catch (InvocationTargetException e) {
                // The cause thrown by the setter is logged before wrapping. IllegalAccessException
                // is not caught here and leaves through the throws clause.
                logger.error("creating instance of class: " + attributeType.getName(),
                             e.getTargetException());
                throw new CCValueException(new StringBuffer().
                                           append(
                                                  "failed to deserialize object of type ").
                                           append(value.getClass().getName()).
                                           append(" (on field=").
                                           append(props[i].getName()).
                                           append("): ").
                                           append(e.getMessage()).
                                           toString());
            }
            allDone = true;
        }

        return value;
    }

    /**
     * Every call for the same class and loader returns the same cached array instance, so callers
     * must not reorder or modify it.
     */
    public static PropertyDescriptor[] getProperties(Class cls) throws
            CCValueException {

        /**
         * Key values are formed from the class's name and the identity hash of its class loader.
         */
        String key = new StringBuffer().append(cls.getName()).append("|").append(System.identityHashCode(cls.getClassLoader())).toString();
        PropertyDescriptor [] properties = (PropertyDescriptor[])propertiesMap.get(key);

        if (properties != null) return properties;

        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(cls);
            if (beanInfo == null) {
                throw new CCValueException(new StringBuffer().
                                           append(
                        "Failed to get BeanInfo for class '").
                                           append(cls.getName()).
                                           append("'").toString());
            }
            // Introspection includes properties inherited from superclasses.
            properties = beanInfo.getPropertyDescriptors();
        } catch (IntrospectionException e) {
        }

        // An IntrospectionException is swallowed above, so it ends here as this exception with
        // properties still null.
        if (properties == null) {
            throw new CCValueException(new StringBuffer().
                                       append(
                                              "Failed to get PropertyDescriptors for class '").
                                       append(cls.getName()).
                                       append("' using JavaBean framework").
                                       toString());
        }

        /**
         * Remove write-only and read-only properties.
         */
        List rwProps = new ArrayList(properties.length); 
        // A non-indexed property needs both a getter and a setter. An indexed property needs some
        // read method (plain or indexed) and some write method.
        for (int i = 0; i < properties.length; i++) {
           PropertyDescriptor pd = properties[i];
           boolean hasRead = pd.getReadMethod() != null;
           boolean hasWrite = pd.getWriteMethod() != null;
           if (pd instanceof IndexedPropertyDescriptor) {
              IndexedPropertyDescriptor ipd = (IndexedPropertyDescriptor) pd;
              if ((hasRead || ipd.getIndexedReadMethod() != null) &&
                      (hasWrite || ipd.getIndexedWriteMethod() != null)
                 ) {
                 rwProps.add(pd);
              }
           } else if (hasRead && hasWrite) rwProps.add(pd);
        }

        // Copies into a new array only when some properties were dropped.
        if (rwProps.size() < properties.length) {
          properties = new PropertyDescriptor[rwProps.size()];
          properties = (PropertyDescriptor[]) rwProps.toArray(properties);
        }

        /**
         * Order properties by declaring class, superclass first, then by
         * read method name.
         */
        orderProperties(properties, cls);

        /**
         * Cache the results
         */
        propertiesMap.put(key, properties);
        return properties;
    }

    protected static void orderProperties(PropertyDescriptor[] props,
                                          Class cls) throws CCValueException {


        // Chain from cls up through its superclasses, stopping before Object.
        List supers = new ArrayList(5);
        supers.add(cls);
        Class superClass = cls.getSuperclass();
        while (superClass != null && superClass != Object.class) {
            supers.add(superClass);
            superClass = superClass.getSuperclass();
        }
        // Read methods map to descriptors; an indexed-only property is keyed by its indexed read
        // method.
        Map propMap = new HashMap();
        /**
         * Build map for easy retrieval of property descriptors by their read methods.
         */
        for (int i = 0; i < props.length; i++) {
           PropertyDescriptor pd = props[i];
           Method readMethod = pd.getReadMethod();
           if (readMethod == null) {
              //Indexed property
              readMethod = ((IndexedPropertyDescriptor) pd).getIndexedReadMethod();
           }
           propMap.put(readMethod, props[i]);
        }

        //We start from the superclass and proceed to derived classes
        int len = supers.size();
        int pos = 0;
        // Walks the chain from the topmost superclass down to cls, so inherited properties come
        // first.
        for (int i = len; --i >=0;)
        {
           Class current = (Class)supers.get(i);
           // Only methods declared by this class itself, so each read method is matched at the
           // class that declares it.
           Method [] methods = current.getDeclaredMethods();
           if (methods == null) continue;

           sortMethods(methods);

           for (int m = 0; m < methods.length; m++) {
              // Removing the entry places each descriptor once. With superclass methods getB and
              // getA and subclass method getC, the result is a, b, c.
              Object method = propMap.remove(methods[m]);
              if (method != null) {
                 props[pos++] = (PropertyDescriptor)method;
              }
           }
        }

        // A read method declared outside the walked classes is never matched, so pos falls short
        // and ordering fails. When this throws, getProperties does not cache the result.
        if (pos != props.length) {
            throw new CCValueException(new StringBuffer().
                                       append("failed to order properties. Got ").
                                       append(pos).
                                       append(" read methods but required ").
                                       append(props.length).
                                       toString());
        }
    }


    /**
     * Sorts the given array in place, by name only.
     */
    public static final void sortMethods(Method[] methods) {
         Arrays.sort(methods,methodComparator);
    }
}
