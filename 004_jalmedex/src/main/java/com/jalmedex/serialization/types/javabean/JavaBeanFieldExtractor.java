package com.jalmedex.serialization.types.javabean;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaFieldExtractor;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.reflection.ReflectionField;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.I18NHelper;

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
 * implementation of JavaFieldExtractor interface for JavaBeans types
 */
public class JavaBeanFieldExtractor implements JavaFieldExtractor
{
    /**
     * The bundle is found through the JavaTypeFactory class and the logger through this class,
     * each loaded once and cached in its static field.
     */
    private final static I18NHelper resources =
        I18NHelper.getInstance(JavaBeanFieldExtractor.javaTypeFactoryClass == null ?
        (JavaBeanFieldExtractor.javaTypeFactoryClass = classForName("com.jalmedex.serialization.types.JavaTypeFactory"))
        : JavaBeanFieldExtractor.javaTypeFactoryClass
    );
    private static final Logger logger =
        LogControl.getLogger(JavaBeanFieldExtractor.javaBeanFieldExtractorClass == null ? (JavaBeanFieldExtractor.javaBeanFieldExtractorClass =
        classForName("com.jalmedex.serialization.types.javabean.JavaBeanFieldExtractor"))
        : JavaBeanFieldExtractor.javaBeanFieldExtractorClass);

    /**
     * Compares names only, so overloads compare equal. Arrays.sort on objects is stable, so ties
     * keep the order getDeclaredMethods returned.
     */
    private static final Comparator methodComparator = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            return ((Method)o1).getName().compareTo(((Method)o2).getName());
        }
    };

    /**
     * find the read/write bean properties and the public non-static, non-transient, non-final fields
     * of the specified class
     * 
     * @param clazz the class for which to extract the field information
     */
    public JavaField[] extractFields(JavaTypeFactory factory, Class clazz) throws TypesException
    {
        // Read-only plain properties are dropped here. Indexed ones still pass if they have both a
        // read and a write method, plain or indexed; those without both plain methods are skipped
        // below, as a JavaBeanField uses the plain methods only.
        PropertyDescriptor[] props = getProperties(clazz, false);
        Set result = new HashSet();
        Set propertyNames = new HashSet();
        
        for (int i = props.length; --i >= 0; )
        {
            if (props[i].getReadMethod() == null || props[i].getWriteMethod() == null)
            {
                continue;
            }
            result.add(new JavaBeanField(factory, clazz, props[i]));
            propertyNames.add(props[i].getName());
        }
        
        // find any public fields (e.g. from a JavaBean superclass) - call Class.getFields() rather than scanning
        // superclasses using Class.getDeclaredFields because the former does lookups in interfaces etc too.
         
        Field fields[] = clazz.getFields();
        for (int i = 0; i < fields.length; i++)
        {
            Field field = fields[i];
            int mods = field.getModifiers();

            // don't serialize static, transient or final fields.

            if (Modifier.isStatic(mods) || Modifier.isTransient(mods) || Modifier.isFinal(mods))
            {
                continue;
            }
            
            // A public field with the same name as a property is logged and left out; the
            // property stands for it.
            if (propertyNames.contains(field.getName()))
            {
                logger.warning(resources.msg("serialization.types.bean.clash", clazz.getName(), field.getName()));
                continue;
            }
            
            result.add(new ReflectionField(factory, clazz, field));
        }

        return (JavaField[])result.toArray(new JavaField[result.size()]);
    }

    /**
     * create an array of PropertyDescriptors representing the JavaBeans properties of the
     * specififed Class, discarding any read-only properties unless includeReadOnly is set.
     */
    public static PropertyDescriptor[] getProperties(Class cls, boolean includeReadOnly) throws TypesException
    {
        PropertyDescriptor[] properties = null;

        try
        {
            // explicitOnly is false, so the Introspector is used whenever no Xxx$BeanInfo class is
            // found.
            BeanInfo beanInfo = getBeanInfo(cls, false);
            if (beanInfo == null)
            {
                throw new TypesException(resources.msg("serialization.types.bean.beaninfo", cls.getName()));
            }
            properties = beanInfo.getPropertyDescriptors();
        }
        catch (IntrospectionException e)
        {
            throw new TypesException(resources.msg("serialization.types.bean.introspect", cls.getName()));
        }

        // get rid of anything not both readable and writeable (read-only is kept if includeReadOnly is set).

        List rwProps = new ArrayList(properties.length);
        for (int i = 0; i < properties.length; i++)
        {
            PropertyDescriptor pd = properties[i];
            boolean hasRead = (pd.getReadMethod() != null);
            boolean hasWrite = (pd.getWriteMethod() != null);
            
            if (pd instanceof IndexedPropertyDescriptor)
            {
                // indexed properties need a read and a write method, either plain or indexed.

                IndexedPropertyDescriptor ipd = (IndexedPropertyDescriptor)pd;
                if (!(hasRead || ipd.getIndexedReadMethod() != null)
                 || !(hasWrite || ipd.getIndexedWriteMethod() != null))
                {
                    continue;
                }
            } 
            else if (!hasRead || (!hasWrite && !includeReadOnly)
                || pd.getReadMethod().getDeclaringClass() == Object.class)
            {
                continue;
            }
            
            rwProps.add(pd);
        }

        // The original array is returned as is when nothing was filtered out.
        if (rwProps.size() < properties.length)
        {
            properties = new PropertyDescriptor[rwProps.size()];
            properties = (PropertyDescriptor[])rwProps.toArray(properties);
        }
        
        // orderProperties relies on every descriptor having a getter, or an indexed getter, which
        // the filter above ensures.
        orderProperties(properties, cls);
        return properties;
    }
    
    /**
     * re-order the array in place according to the specified class's inheritance and declaration order.
     */
    protected static void orderProperties(PropertyDescriptor[] props, Class cls) throws TypesException
    {
        // find all inherited classes up to but not including java.lang.Object
        
        List supers = new ArrayList(5);
        supers.add(cls);
        Class superClass = cls.getSuperclass();
        // supers holds cls first, then its ancestors. java.lang.Object is excluded, and the loop
        // also stops at null, e.g. when cls is an interface.
        while (superClass != null && superClass != (objectClass == null ?
            (objectClass = classForName("java.lang.Object")) :
            objectClass))
        {
            supers.add(superClass);
            superClass = superClass.getSuperclass();
        }

        // map read method => property descriptor

        Map propMap = new HashMap();
        for (int i = 0; i < props.length; i++)
        {
            PropertyDescriptor pd = props[i];
            Method readMethod = pd.getReadMethod();
            if (readMethod == null)
            {
            	// Only reached for an indexed descriptor without a plain getter. The filter in
            	// getProperties gives every plain descriptor a getter, so the cast holds.
            	readMethod = ((IndexedPropertyDescriptor)pd).getIndexedReadMethod();
            }
            // Keyed by Method, so two descriptors sharing a read method would keep only the later
            // one.
            propMap.put(readMethod, props[i]);
        }
        
        // iterate though the class hierarchy reordering the properties
        
        int i, m, len = supers.size(), pos = 0;
        // Walks from the root-most ancestor down to cls, so inherited properties come first.
        // Example: B extends A, A declares getZ, B declares getY and getA; the order is z, a, y.
        for (i = len; --i >= 0; )
        {
            Class current = (Class)supers.get(i);
            Method methods[] = current.getDeclaredMethods();
            if (methods != null)
            {
                // pretty arbitrary, sort by method name, but repeatable.
                // re-order the class methods as they are not returned in a 
                // deterministic order

                sortMethods(methods);
                for (m = 0; m < methods.length; m++)
                {
                    // Removing the entry places each descriptor once, at the class declaring the
                    // read method the descriptor holds.
                    Object method = propMap.remove(methods[m]);
                    if (method != null)
                    {
                        // Every descriptor is already held in propMap, so overwriting props in
                        // place loses nothing.
                        props[pos++] = (PropertyDescriptor)method;
                    }
                }
            }
        }
        // A descriptor whose read method is declared outside the walked classes, e.g. on
        // java.lang.Object, stays in the map. pos then falls short and an exception is thrown
        // instead of returning a partial array.
        if (pos != props.length)
        {
            throw new TypesException(resources.msg("serialization.types.bean.order", new Integer(pos), new Integer(props.length)));
        }
    }

    public static final void sortMethods(Method[] methods)
    {
        Arrays.sort(methods, methodComparator);
    }

    /**
     * find the BeanInfo for the specified class: an explicit Xxx$BeanInfo class is tried first,
     * then (unless explicitOnly) the Introspector; otherwise XxxBeanInfo, the class itself
     * and the Introspector's BeanInfo search path are checked. Returns null if nothing is found.
     */

    static Class beanInfoClass;

    public static final BeanInfo getBeanInfo(Class cls, boolean explicitOnly) throws IntrospectionException
    {
        // work out BeanInfo class name
        // We explicitly check for Xxx$BeanInfo also.
        
        Class infoClass = null;
        
        try 
        {
            // The nested Xxx$BeanInfo class is tried first whatever explicitOnly is. Any Throwable
            // while loading or instantiating it just moves on.
            infoClass = ClassUtils.loadClass(cls.getName() + "$BeanInfo");
            return (BeanInfo)infoClass.newInstance();
        }
        catch (Throwable t) 
        {
            // nothing to do, fall through
        }
        
        if (!explicitOnly)
        {
            // The Introspector's answer is returned directly, so the lookups below run only when
            // explicitOnly is true.
            return Introspector.getBeanInfo(cls);
        }
        
        try 
        {
            infoClass = ClassUtils.loadClass(cls.getName() + "BeanInfo");
            return (BeanInfo)infoClass.newInstance();
        }
        catch (Throwable t)
        {
            // nothing to do, fall through
        }
        
        {
            // is the class itself a BeanInfo
            
            try 
            {
                // A class that itself implements BeanInfo is instantiated and used as its own
                // BeanInfo.
                if ((beanInfoClass == null ? beanInfoClass 
                    = classForName("java.beans.BeanInfo") : beanInfoClass)
                    .isAssignableFrom(cls))
                {
                    return (BeanInfo)cls.newInstance();
                }
            } catch (Exception e) 
            {
                // nothing to do, fall through
            }
        }
        
        // look round the BeanInfo search path manually the way the Introspector does.
        
        {
            String name = cls.getName();        
            // Strips the package: "a.b.Foo" gives "Foo", and a nested class keeps its '$', as in
            // "Outer$Inner".
            name = name.substring(name.lastIndexOf('.') + 1);
            
            String searchPath[] = Introspector.getBeanInfoSearchPath();
            
            for (int i = 0; i < searchPath.length; i++) 
            {
                try 
                {
                    // With a search path entry "p", this loads "p.FooBeanInfo".
                    String infoClassName = searchPath[i] + "." + name + "BeanInfo";
                    infoClass = ClassUtils.loadClass(infoClassName);
                    return (BeanInfo)infoClass.newInstance();
                }
                catch (Throwable t) 
                {
                    // nothing to do, try another
                }
            }
        }

        // Only reachable when explicitOnly is true and every lookup failed.
        return null;
    }

    static Class javaTypeFactoryClass;
    static Class objectClass;
    static Class javaBeanFieldExtractorClass;

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException x)
        {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
