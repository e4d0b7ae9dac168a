package com.jalmedex.serialization.types.javabean;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaFieldExtractor;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.reflection.ReflectionField;
import com.jalmedex.utils.ClassUtils;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extract fields from a JavaBean class: its read/write properties
 * and its public, non-static, non-transient, non-final fields.
 */
public class JavaBeanFieldExtractor implements JavaFieldExtractor
{
    
    /**
     * Our logger
     */
    private static final Logger logger =
        LogControl.getLogger (JavaBeanFieldExtractor.class);

    /**
     * Method comparator
     */
    private static final Comparator methodComparator = new Comparator () {
        public int compare (Object o1, Object o2)
        {
            // Only names are compared, so overloads compare equal. Arrays.sort on objects is
            // stable, so overloads keep their getDeclaredMethods order.
            return ((Method) o1).getName ().compareTo (((Method) o2).getName ());
        }
    };
    

    /**
     * Extract the fields from the specified class
     * @param factory the JavaTypeFactory that is calling the extractor
     * @param fcls the class from which to extract fields
     * @return an array of JavaFields for the class
     * @exception TypesException if an error occurs extracting fields
     */
    public JavaField[] extractFields (JavaTypeFactory factory,
            Class fcls) throws TypesException
    {
        // Read-only properties are excluded because every returned field must be settable.
        PropertyDescriptor[] props = getProperties (fcls, false);
        // A HashSet is used, so the returned array does not keep the order produced by
        // orderProperties.
        Set result = new HashSet ();
        Set propNames = new HashSet ();
        for (int i = props.length; --i >= 0; ) {
            // A JavaBeanField reads and writes through the plain methods only, so an indexed
            // property without both of them is left out.
            if (props[i].getReadMethod () == null || props[i].getWriteMethod () == null) {
                continue;
            }
            result.add (new JavaBeanField (factory, fcls, props[i]));
            propNames.add (props[i].getName ());
        }
        // getFields returns public fields only, including inherited ones.
        Field[] fields = fcls.getFields ();  // Get the public fields
        for (int i = 0; i < fields.length; ++i) {
            Field field = fields[i];
            int mods = field.getModifiers ();
            // Static fields are not per-instance and final fields cannot be set, so both are
            // skipped. Transient fields are skipped too.
            if (!Modifier.isStatic (mods) && !Modifier.isTransient (mods)
                    && !Modifier.isFinal (mods)) {
                // Warn about a field clashing with a property of the same name
                if (propNames.contains (field.getName ())) {
                    logger.warning (TypesException.BUNDLE,
                        new ResourceKey (
                            "serialization.types.beanextractor.clash"),
                            new Object[] {field.getName (), fcls.getName ()});
                    // The property stands for the member, so the field is not added twice.
                    continue;
                }
                result.add (new ReflectionField (factory, fcls, field));
            }
        }
        return (JavaField[]) result.toArray (new JavaField [result.size ()]);
    }

    
    /**
     * Return the properties for the specified class.  The property descriptors
     * are ordered as done by {@link #orderProperties}.
     * @param beanClass the class to examine
     * @param includeReadOnly if <code>true</code> then properties that have a
     *      read method but no write method are included as well, except the
     *      class property read from Object.
     * @return an array of PropertyDescriptor objects
     * @exception TypesException if an error occurs
     */
    public static PropertyDescriptor[] getProperties (Class beanClass,
            boolean includeReadOnly)
        throws TypesException
    {
        PropertyDescriptor[] props = null;
        try {
            // explicitOnly is false, so when no BeanInfo class is deployed the Introspector
            // generates one.
            BeanInfo beanInfo = getBeanInfo (beanClass, false);
            if (beanInfo == null) {
                // This uses the same key as an introspection failure, with an empty message
                // argument.
                throw new TypesException (
                        new ResourceKey ("serialization.types.beanextractor.beaninfo"),
                        new Object[] {beanClass.getName (), ""});
            }
            props = beanInfo.getPropertyDescriptors ();
        } catch (IntrospectionException ex) {
            throw new TypesException (
                    new ResourceKey ("serialization.types.beanextractor.beaninfo"),
                    new Object[] {beanClass.getName (), ex.getMessage ()},
                    ex);
        }
        // We exclude any properties w/o a set method,
        // unless the includeReadOnly parameter is true
        List rwProps = new ArrayList (props.length);
        for (int i = 0; i < props.length; ++i) {
            PropertyDescriptor pd = props[i];
            boolean hasread = (pd.getReadMethod () != null);
            boolean haswrite = (pd.getWriteMethod () != null);
            // An indexed property is kept when each direction is available through either the
            // array method or the indexed method. includeReadOnly does not apply to indexed
            // properties.
            if (pd instanceof IndexedPropertyDescriptor) {
                // We exclude indexed properties that don't have
                // either read/write, or indexedRead/indexedWrite
                // methods.
                IndexedPropertyDescriptor ipd = (IndexedPropertyDescriptor) pd;
                if ((hasread || ipd.getIndexedReadMethod () != null)
                     && (haswrite || ipd.getIndexedWriteMethod () != null)) {
                    rwProps.add (pd);
                }
            } else if (hasread && (haswrite || includeReadOnly)
                    && pd.getReadMethod ().getDeclaringClass () != Object.class) {
                rwProps.add (pd);
            }
        }
        // A new array is built only when something was dropped. Otherwise the array from
        // getPropertyDescriptors is reordered in place.
        if (rwProps.size () < props.length) {
            PropertyDescriptor[] rwPropArray = new PropertyDescriptor[
                            rwProps.size ()];
            rwPropArray = (PropertyDescriptor[]) rwProps.toArray (rwPropArray);
            props = rwPropArray;
        }
        // Every remaining property must be found among the declared methods, or this throws.
        orderProperties (props, beanClass);
        return props;
    }


    /**
     * Order properties in place: properties of the topmost superclass
     * (below Object) come first, down to the bean class itself; within
     * each class they follow the alphabetical order of their read methods.
     * @param props the properties to order
     * @param beanClass the bean class for which properties are being ordered
     * @exception TypesException if a mismatch occurs, which implies that
     *      the introspector returned properties that weren't in the declared
     *      set of methods.
     */
    protected static void orderProperties (PropertyDescriptor[] props, 
            Class beanClass)
        throws TypesException
    {
        // We need to create an ordered array of superclasses of the bean
        List supers = new ArrayList (5);
        // beanClass goes in first and the walk below runs in reverse, so the topmost superclass
        // comes first. Object and interfaces are never added. getProperties drops the properties
        // read from Object; a read method declared in an interface cannot be matched, and the
        // count check then throws.
        supers.add (beanClass);
        Class superClass = beanClass.getSuperclass ();
        while (superClass != null && superClass != Object.class) {
            supers.add (superClass);
            superClass = superClass.getSuperclass ();
        }
        // Next, we convert our property descriptor array to a map
        Map propmap = new HashMap ();
        for (int i = 0; i < props.length; ++i) {
            PropertyDescriptor pd = props[i];
            // Properties are keyed by read method. Method.equals compares declaring class, name,
            // parameters and return type, so a key matches only the method from getDeclaredMethods
            // of its declaring class.
            Method m = pd.getReadMethod ();
            if (m == null) {
                // must be an indexed property
                m = ((IndexedPropertyDescriptor) pd).getIndexedReadMethod ();
            }
            propmap.put (m, props[i]);
        }
        
        // finally, we go through the declared methods of each superclass
        // in reverse order and pick them out of the propmap in the
        // order of the sorted methods
        int pos = 0;
        for (int i = supers.size (); --i >= 0; ) {
            Class cls = (Class) supers.get (i);
            Method[] methods = cls.getDeclaredMethods ();
            if (methods != null) {
                // to ensure consistency, sort the methods alphabetically
                sortMethods (methods);
                for (int j = 0; j < methods.length; ++j) {
                    // Each match is removed, so a descriptor can be placed only once. pos counts
                    // the descriptors placed so far.
                    Object pd = propmap.remove (methods[j]);
                    if (pd != null) {
                        // Overwriting props in place is fine because propmap still holds every
                        // unplaced descriptor.
                        props[pos++] = (PropertyDescriptor) pd;
                    }
                }
            }
        }
        // For example, with 5 properties of which 4 matched, the error reports 4 and 5. props may
        // already be partly reordered when this throws.
        if (pos != props.length) {
            throw new TypesException (
                    new ResourceKey ("serialization.types.beanextractor.orderfailed"),
                    new Object[] {beanClass.getName (), new Integer (pos),
                        new Integer (props.length)});
        }
    }


    /**
     * Sort an array of Method objects by name using our cached
     * comparator.
     * @param methods the methods to sort by name
     */
    public static final void sortMethods (Method[] methods)
    {
        Arrays.sort (methods, methodComparator );
    }


    /**
     * Get the BeanInfo for the specified class.  A nested class named
     * BeanInfo inside the Bean class is looked for first.  If it is not found
     * and explicitOnly is false, the BeanInfo is generated using the
     * Introspector.  If explicitOnly is true, a class with the BeanInfo suffix
     * in the same package is tried, then the class itself if it is a BeanInfo,
     * and finally the Introspector's standard search path.
     * @param cls the class for which to look for deployed BeanInfo
     * @param explicitOnly if <code>true</code> then only deployed BeanInfo
     *      classes are looked for and none is generated.
     * @return the BeanInfo, or <code>null</code> if explicitOnly is true and
     *      no BeanInfo class could be found
     * @throws IntrospectionException if the Introspector fails to generate
     *      the BeanInfo
     */
    public static final BeanInfo getBeanInfo (Class cls,
            boolean explicitOnly)
        throws IntrospectionException
    {
        // try the same package as the Bean class
        Class biClass = null;
        try {
            // This is the binary name of a nested class, e.g. a.b.Foo becomes a.b.Foo$BeanInfo.
            // Any Throwable (class not found, failed instantiation, ClassCastException) falls
            // through to the next attempt.
            biClass = ClassUtils.loadClass (cls.getName() + "$BeanInfo");
            return (BeanInfo) biClass.newInstance ();
        } catch (Throwable t) {
            // When explicitOnly is false, control leaves the catch and the Introspector generates
            // the BeanInfo.
            if (explicitOnly) {
                // look for a class with the BeanInfo suffix in the 
                // same package
                try {
                    // e.g. a.b.Foo becomes a.b.FooBeanInfo.
                    biClass = ClassUtils.loadClass (cls.getName() + "BeanInfo");
                    return (BeanInfo) biClass.newInstance ();
                } catch (Throwable t1) {
                    try {
                        // We also see if the "Bean" is itself a BeanInfo
                        // class.
                        if (BeanInfo.class.isAssignableFrom (cls)) {
                            // This needs an accessible no-arg constructor. Any failure is ignored
                            // and the search path is tried next.
                            return (BeanInfo) cls.newInstance();
                        }
                    } catch (Exception ex) {
                        // ignore it
                    }
                }
                
                // not found in the same package, so we go to the
                // Introspector's search path.
                String name = cls.getName ();
                // This keeps the text after the last dot, e.g. a.b.Foo gives Foo, and
                // a.b.Outer$Inner gives Outer$Inner.
                name = name.substring (name.lastIndexOf ('.') + 1);
                String[] paths =
                        Introspector.getBeanInfoSearchPath ();
                // The first search-path package that yields a loadable, instantiable BeanInfo
                // wins.
                for (int i = 0; i < paths.length; i++) {
                    try {
                        String qualifiedname = paths[i] + "." + name + "BeanInfo";
                        biClass = ClassUtils.loadClass (
                                        qualifiedname);
                        return (BeanInfo) biClass.newInstance ();
                    } catch (Throwable t2) {
                        // try the next path
                    }
                }
                // We haven't been able to find a BeanInfo class in any
                // of the normal places, so we return null.
                return null;
            }
        }
        // generate the BeanInfo using the Introspector
        return Introspector.getBeanInfo (cls);
    }



}
